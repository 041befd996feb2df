/*
 * Handles SMS Retriever broadcasts and ignores any other action. On success it extracts a
 * six-character code from the message, stores it through VerificationCodeManager and posts a
 * VerificationCodeEvent. Missing extras, a missing status or a timeout store an empty code
 * instead. Any other status code leaves the stored value as it was.
 */
package com.veltemex.eas.android.authentication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.greenrobot.eventbus.EventBus;

public class SMSBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // If we receive GmsCore intent, process it
        if(!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()))
            return;

        Bundle extras = intent.getExtras();
        if(extras == null) {
            VerificationCodeManager.getInstance(context).clearVerificationCode();
            return;
        }

        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) {
            VerificationCodeManager.getInstance(context).clearVerificationCode();
            return;
        }

        switch(status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                // Extract the code from the message
                String message =(String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                Log.w("SMSReceiver", "SMS received");
                String verificationCode = getVerificationCode(message);
                Log.w("SMSReceiver", "Code extracted");
                // A message that fails parsing stores "", the same value a cleared code holds, and
                // the event is still posted.
                VerificationCodeManager.getInstance(context).saveVerificationCode(verificationCode);
                // Notify subscribers that a new code has been saved.
                EventBus.getDefault().post(new VerificationCodeEvent());
                break;
            case CommonStatusCodes.TIMEOUT:
                Log.w("SMSReceiver", "TIME OUT");
                VerificationCodeManager.getInstance(context).clearVerificationCode();
                break;
        }
    }

    /**
     * Takes the last three characters before the single hyphen and the first three after it. For
     * example, "Code 123-456 ok" splits into "Code 123" and "456 ok", giving "123456". A message
     * with no hyphen, more than one hyphen, or a side shorter than three characters yields "".
     */
    private String getVerificationCode(String message){
        if (TextUtils.isEmpty(message)) return "";
        String[] parts = message.split("-");
        if (parts.length != 2) return "";
        if (parts[0].length() < 3 || parts[1].length() < 3) return "";
        return parts[0].substring(parts[0].length() - 3) + parts[1].substring(0,3);
    }
}
