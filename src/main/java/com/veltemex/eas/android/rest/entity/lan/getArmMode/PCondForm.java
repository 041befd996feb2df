/*
 * Carries two String values, mode and f_arm, which Jackson binds through the setters while
 * skipping unknown keys; both stay null when their keys are absent.
 */
package com.veltemex.eas.android.rest.entity.lan.getArmMode;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PCondForm {

    private String mode;
    private String f_arm;

    public PCondForm() {

    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Jackson derives the key f_arm from this getter name by dropping get and lowercasing the
     * leading capital.
     */
    public String getF_arm() {
        return f_arm;
    }

    public void setF_arm(String f_arm) {
        this.f_arm = f_arm;
    }

    @Override
    public String toString() {
        return "PCondForm{" +
                "mode='" + mode + '\'' +
                ", f_arm='" + f_arm + '\'' +
                '}';
    }
}
