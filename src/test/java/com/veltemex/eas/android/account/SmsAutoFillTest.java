/*
 * Checks that the SMS Retriever broadcast alone completes the code step. After smsStep reaches the
 * code screen, the broadcast carries the last SMS sent to the invited mobile. The app must take
 * the code from that text, submit it without typing, and start the e-mail step with the issued
 * code as the extra verificationCode. The code held by VerificationCodeManager is empty
 * afterwards.
 */
package com.veltemex.eas.android.account;

import static com.veltemex.eas.android.account.Account.INVITED_MOBILE;
import static com.veltemex.eas.android.account.Account.assertScreen;
import static com.veltemex.eas.android.account.Account.invite;
import static com.veltemex.eas.android.account.Account.lastSms;
import static com.veltemex.eas.android.account.Account.started;
import static com.veltemex.eas.android.account.Account.state;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.veltemex.eas.android.activity.setupwizard.SetupWizardEmailActivity;
import com.veltemex.eas.android.activity.setupwizard.SetupWizardSmsCodeActivity;
import com.veltemex.eas.android.authentication.VerificationCodeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.AppTestRunner;
import standin.CloudState;

/** The SMS Retriever's broadcast fills in and submits the code. */
@RunWith(AppTestRunner.class)
public class SmsAutoFillTest {

    @Test
    public void retrievedSmsFillsInAndSubmitsTheCode() {
        CloudState.User user = invite();
        SetupWizardSmsCodeActivity sms = SetupWizardTest.smsStep();

        // As Play services deliver it to the receiver the manifest declares.
        Intent retrieved = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, lastSms(INVITED_MOBILE));
        // Nothing is typed into the code screen, so only the broadcast receiver can fill in and
        // submit the code.
        RuntimeEnvironment.getApplication().sendBroadcast(retrieved);

        Intent emailStep = started(sms);
        assertScreen(SetupWizardEmailActivity.class, emailStep);
        assertEquals(state().verificationCodes.get(user.userId), emailStep.getStringExtra("verificationCode"));
        // Once submitted, the manager no longer holds the code.
        assertEquals("", VerificationCodeManager.getInstance(sms).getVerificationCode());
    }
}
