/*
 * Stores one verification code string in a private SharedPreferences file through a lazily created
 * singleton. Clearing writes "" rather than removing the key, so the getter returns "" both when
 * nothing was saved and after a clear.
 */
package com.veltemex.eas.android.authentication;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * To manager the verification code by SharedPreferences.
 */

public class VerificationCodeManager {
    // Shared preference name
    private static String VERIFICATION_SP_NAME = "verification_code_sp";

    private static String VERIFICATION_KEY = "verification_code";
    private static VerificationCodeManager sInstance;

    private SharedPreferences mPreferences;
    /**
     * Only the first call's context opens the preferences, and later contexts are ignored.
     */
    public static VerificationCodeManager getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new VerificationCodeManager(context);
        }
        return sInstance;
    }

    private VerificationCodeManager(Context context) {
        mPreferences = context.getSharedPreferences(VERIFICATION_SP_NAME, Context.MODE_PRIVATE);
    }

    public String getVerificationCode() {
        return mPreferences.getString(VERIFICATION_KEY, "");
    }

    public void saveVerificationCode(String code) {
        // apply updates the in-memory value at once, so an immediate getVerificationCode already
        // sees the new code.
        mPreferences.edit().putString(VERIFICATION_KEY, code).apply();
    }

    public void clearVerificationCode() {
        saveVerificationCode("");
    }
}
