/*
 * Holds two PCondForm values, but both fields carry @JsonIgnore, so Jackson neither reads nor
 * writes them. A deserialized Forms keeps both null, and they hold values only when the setters
 * are called directly.
 */
package com.veltemex.eas.android.rest.entity.lan.getArmMode;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Forms {
    /**
     * Jackson applies an ignore on the field to its getter and setter as well, so the whole
     * property is left out on both read and write.
     */
    @JsonIgnore
    private PCondForm pcondform1;
    @JsonIgnore
    private PCondForm pcondform2;

    public Forms() {
    }

    public PCondForm getPcondform1() {
        return pcondform1;
    }

    public void setPcondform1(PCondForm pcondform1) {
        this.pcondform1 = pcondform1;
    }

    public PCondForm getPcondform2() {
        return pcondform2;
    }

    public void setPcondform2(PCondForm pcondform2) {
        this.pcondform2 = pcondform2;
    }

    @Override
    public String toString() {
        return "Forms{" +
                "pcondform1=" + pcondform1 +
                ", pcondform2=" + pcondform2 +
                '}';
    }
}
