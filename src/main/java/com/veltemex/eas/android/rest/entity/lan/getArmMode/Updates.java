/*
 * Receives a flat set of status values from JSON, all as Strings, through Jackson's no-argument
 * construction and setters, and skips any key not modelled here. Several fields come in pairs of a
 * name and the same name with an _ok suffix, such as battery and battery_ok. Nothing is parsed or
 * checked: each value keeps the exact text Jackson read, and any key missing from the payload
 * leaves its field null. toString prints all fourteen fields in single quotes.
 */
package com.veltemex.eas.android.rest.entity.lan.getArmMode;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Updates {
    // Field names are bound to the JSON keys by Jackson

    private String mode_a1;
    /**
     * mode_a1 and mode_a2 are separate properties; nothing here ties them together or checks that
     * both arrived.
     */
    private String mode_a2;
    private String battery_ok;
    private String battery;
    private String tamper_ok;
    private String tamper;
    private String interference_ok;
    private String interference;
    private String ac_activation_ok;
    private String ac_activation;
    private String sys_in_inst;
    /**
     * Text as well, so a caller that needs a number must parse it itself and handle both null and
     * non-numeric input.
     */
    private String rssi;
    private String sig_gsm_ok;
    private String sig_gsm;

    /**
     * Jackson needs this constructor to create the object before any setter runs.
     */
    public Updates() {
    }


    public String getMode_a1() {
        return mode_a1;
    }

    public void setMode_a1(String mode_a1) {
        this.mode_a1 = mode_a1;
    }

    public String getMode_a2() {
        return mode_a2;
    }

    public void setMode_a2(String mode_a2) {
        this.mode_a2 = mode_a2;
    }

    /**
     * Each getter returns the raw text or null, so checks on an _ok field must compare strings,
     * such as calling equals on a literal so a null field gives false rather than an exception.
     */
    public String getBattery_ok() {
        return battery_ok;
    }

    public void setBattery_ok(String battery_ok) {
        this.battery_ok = battery_ok;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public String getTamper_ok() {
        return tamper_ok;
    }

    public void setTamper_ok(String tamper_ok) {
        this.tamper_ok = tamper_ok;
    }

    public String getTamper() {
        return tamper;
    }

    public void setTamper(String tamper) {
        this.tamper = tamper;
    }

    public String getInterference_ok() {
        return interference_ok;
    }

    public void setInterference_ok(String interference_ok) {
        this.interference_ok = interference_ok;
    }

    public String getInterference() {
        return interference;
    }

    public void setInterference(String interference) {
        this.interference = interference;
    }

    public String getAc_activation_ok() {
        return ac_activation_ok;
    }

    public void setAc_activation_ok(String ac_activation_ok) {
        this.ac_activation_ok = ac_activation_ok;
    }

    public String getAc_activation() {
        return ac_activation;
    }

    public void setAc_activation(String ac_activation) {
        this.ac_activation = ac_activation;
    }

    public String getSys_in_inst() {
        return sys_in_inst;
    }

    public void setSys_in_inst(String sys_in_inst) {
        this.sys_in_inst = sys_in_inst;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getSig_gsm_ok() {
        return sig_gsm_ok;
    }

    public void setSig_gsm_ok(String sig_gsm_ok) {
        this.sig_gsm_ok = sig_gsm_ok;
    }

    public String getSig_gsm() {
        return sig_gsm;
    }

    public void setSig_gsm(String sig_gsm) {
        this.sig_gsm = sig_gsm;
    }

    /**
     * A null field prints as 'null' in quotes, the same as the literal text null would, so this
     * output cannot tell the two apart.
     */
    @Override
    public String toString() {
        return "Updates{" +
                "mode_a1='" + mode_a1 + '\'' +
                ", mode_a2='" + mode_a2 + '\'' +
                ", battery_ok='" + battery_ok + '\'' +
                ", battery='" + battery + '\'' +
                ", tamper_ok='" + tamper_ok + '\'' +
                ", tamper='" + tamper + '\'' +
                ", interference_ok='" + interference_ok + '\'' +
                ", interference='" + interference + '\'' +
                ", ac_activation_ok='" + ac_activation_ok + '\'' +
                ", ac_activation='" + ac_activation + '\'' +
                ", sys_in_inst='" + sys_in_inst + '\'' +
                ", rssi='" + rssi + '\'' +
                ", sig_gsm_ok='" + sig_gsm_ok + '\'' +
                ", sig_gsm='" + sig_gsm + '\'' +
                '}';
    }
}
