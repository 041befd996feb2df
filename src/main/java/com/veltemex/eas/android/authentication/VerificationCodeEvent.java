package com.veltemex.eas.android.authentication;

/**
 * Verification code to notify event bus
 */

public class VerificationCodeEvent {
    /**
     * The verification code is saved by VerificationCodeManager
     */
    public VerificationCodeEvent() {
    }
}
