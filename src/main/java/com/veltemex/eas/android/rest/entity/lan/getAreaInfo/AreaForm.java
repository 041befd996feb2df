/*
 * Holds one set of settings read from a JSON object by Jackson. It has twelve Integer timing
 * fields in four groups suffixed _1 to _4, six String fields ending in _snd, and seven further
 * Integer fields. Jackson builds it through the no-argument constructor and fills it through the
 * setters, whose names give the JSON keys. Every value therefore starts as null and stays null
 * when its key is absent. Forms in the same package carries one instance under the key areaform,
 * and toString renders every field on one line.
 */
package com.veltemex.eas.android.rest.entity.lan.getAreaInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * JSON keys that match no property here are skipped instead of making Jackson throw, so the
 * payload may carry more fields than this class models.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AreaForm {

    /**
     * Integer rather than int, so a missing or null JSON value stays null and can be told apart
     * from 0; callers must check for null before unboxing, or a NullPointerException follows. The
     * same three-field pattern repeats below with the suffixes _2, _3 and _4.
     */
    private Integer entry_time1_1;
    private Integer entry_time2_1;
    private Integer exit_time_1;
    private Integer entry_time1_2;
    private Integer entry_time2_2;
    private Integer exit_time_2;
    private Integer entry_time1_3;
    private Integer entry_time2_3;
    private Integer exit_time_3;
    private Integer entry_time1_4;
    private Integer entry_time2_4;
    private Integer exit_time_4;

    /**
     * Kept as text: the string from the JSON is stored unchanged, and the class does no parsing or
     * checking of its content.
     */
    private String doorchime_snd;
    private String entimefull_snd;
    private String extimefull_snd;
    private String entimehome_snd;
    private String extimehome_snd;
    private String warning_snd;

    /**
     * Despite the snd in its name, this is an Integer, not a String like the six fields above, so
     * it follows the same null rules as the timing fields.
     */
    private Integer enex_last_snd_time;

    /**
     * Like the timing fields, these are boxed and default to null; no range is enforced here, so
     * any value Jackson can read as an Integer is stored as is.
     */
    private Integer final_door;
    private Integer arm_fault_type;
    private Integer tamper_alarm;
    private Integer alarm_len;
    private Integer su_check;
    private Integer su_t;


    /**
     * Jackson needs this no-argument constructor to create the object before calling the setters;
     * removing it without adding another creator breaks deserialization.
     */
    public AreaForm() {
    }

    /**
     * Jackson drops the get prefix and lowercases the leading capital, so this accessor pair binds
     * to the key entry_time1_1; renaming a getter or setter changes the key it binds to.
     */
    public Integer getEntry_time1_1() {
        return entry_time1_1;
    }

    /**
     * Stores the value as given, including null when the JSON key holds null, so a later read
     * cannot tell that case from an absent key.
     */
    public void setEntry_time1_1(Integer entry_time1_1) {
        this.entry_time1_1 = entry_time1_1;
    }

    public Integer getEntry_time2_1() {
        return entry_time2_1;
    }

    public void setEntry_time2_1(Integer entry_time2_1) {
        this.entry_time2_1 = entry_time2_1;
    }

    public Integer getExit_time_1() {
        return exit_time_1;
    }

    public void setExit_time_1(Integer exit_time_1) {
        this.exit_time_1 = exit_time_1;
    }

    public Integer getEntry_time1_2() {
        return entry_time1_2;
    }

    public void setEntry_time1_2(Integer entry_time1_2) {
        this.entry_time1_2 = entry_time1_2;
    }

    public Integer getEntry_time2_2() {
        return entry_time2_2;
    }

    public void setEntry_time2_2(Integer entry_time2_2) {
        this.entry_time2_2 = entry_time2_2;
    }

    public Integer getExit_time_2() {
        return exit_time_2;
    }

    public void setExit_time_2(Integer exit_time_2) {
        this.exit_time_2 = exit_time_2;
    }

    public Integer getEntry_time1_3() {
        return entry_time1_3;
    }

    public void setEntry_time1_3(Integer entry_time1_3) {
        this.entry_time1_3 = entry_time1_3;
    }

    public Integer getEntry_time2_3() {
        return entry_time2_3;
    }

    public void setEntry_time2_3(Integer entry_time2_3) {
        this.entry_time2_3 = entry_time2_3;
    }

    public Integer getExit_time_3() {
        return exit_time_3;
    }

    public void setExit_time_3(Integer exit_time_3) {
        this.exit_time_3 = exit_time_3;
    }

    public Integer getEntry_time1_4() {
        return entry_time1_4;
    }

    public void setEntry_time1_4(Integer entry_time1_4) {
        this.entry_time1_4 = entry_time1_4;
    }

    public Integer getEntry_time2_4() {
        return entry_time2_4;
    }

    public void setEntry_time2_4(Integer entry_time2_4) {
        this.entry_time2_4 = entry_time2_4;
    }

    public Integer getExit_time_4() {
        return exit_time_4;
    }

    public void setExit_time_4(Integer exit_time_4) {
        this.exit_time_4 = exit_time_4;
    }

    /**
     * Returns the text exactly as deserialized, or null when the key was absent.
     */
    public String getDoorchime_snd() {
        return doorchime_snd;
    }

    public void setDoorchime_snd(String doorchime_snd) {
        this.doorchime_snd = doorchime_snd;
    }

    public String getEntimefull_snd() {
        return entimefull_snd;
    }

    public void setEntimefull_snd(String entimefull_snd) {
        this.entimefull_snd = entimefull_snd;
    }

    public String getExtimefull_snd() {
        return extimefull_snd;
    }

    public void setExtimefull_snd(String extimefull_snd) {
        this.extimefull_snd = extimefull_snd;
    }

    public String getEntimehome_snd() {
        return entimehome_snd;
    }

    public void setEntimehome_snd(String entimehome_snd) {
        this.entimehome_snd = entimehome_snd;
    }

    public String getExtimehome_snd() {
        return extimehome_snd;
    }

    public void setExtimehome_snd(String extimehome_snd) {
        this.extimehome_snd = extimehome_snd;
    }

    public String getWarning_snd() {
        return warning_snd;
    }

    public void setWarning_snd(String warning_snd) {
        this.warning_snd = warning_snd;
    }

    public Integer getEnex_last_snd_time() {
        return enex_last_snd_time;
    }

    public void setEnex_last_snd_time(Integer enex_last_snd_time) {
        this.enex_last_snd_time = enex_last_snd_time;
    }

    /**
     * Returns null when the key was absent, so unboxing this into an int without a check throws.
     */
    public Integer getFinal_door() {
        return final_door;
    }

    public void setFinal_door(Integer final_door) {
        this.final_door = final_door;
    }

    public Integer getArm_fault_type() {
        return arm_fault_type;
    }

    public void setArm_fault_type(Integer arm_fault_type) {
        this.arm_fault_type = arm_fault_type;
    }

    public Integer getTamper_alarm() {
        return tamper_alarm;
    }

    public void setTamper_alarm(Integer tamper_alarm) {
        this.tamper_alarm = tamper_alarm;
    }

    public Integer getAlarm_len() {
        return alarm_len;
    }

    public void setAlarm_len(Integer alarm_len) {
        this.alarm_len = alarm_len;
    }

    public Integer getSu_check() {
        return su_check;
    }

    public void setSu_check(Integer su_check) {
        this.su_check = su_check;
    }

    public Integer getSu_t() {
        return su_t;
    }

    public void setSu_t(Integer su_t) {
        this.su_t = su_t;
    }

    /**
     * Any field added later must also be added here by hand to appear in the output.
     */
    @Override
    public String toString() {
        // String fields are wrapped in single quotes and Integer fields are not, so with nothing
        // set the output shows entry_time1_1=null but doorchime_snd='null'.
        return "AreaForm{" +
                "entry_time1_1=" + entry_time1_1 +
                ", entry_time2_1=" + entry_time2_1 +
                ", exit_time_1=" + exit_time_1 +
                ", entry_time1_2=" + entry_time1_2 +
                ", entry_time2_2=" + entry_time2_2 +
                ", exit_time_2=" + exit_time_2 +
                ", entry_time1_3=" + entry_time1_3 +
                ", entry_time2_3=" + entry_time2_3 +
                ", exit_time_3=" + exit_time_3 +
                ", entry_time1_4=" + entry_time1_4 +
                ", entry_time2_4=" + entry_time2_4 +
                ", exit_time_4=" + exit_time_4 +
                ", doorchime_snd='" + doorchime_snd + '\'' +
                ", entimefull_snd='" + entimefull_snd + '\'' +
                ", extimefull_snd='" + extimefull_snd + '\'' +
                ", entimehome_snd='" + entimehome_snd + '\'' +
                ", extimehome_snd='" + extimehome_snd + '\'' +
                ", warning_snd='" + warning_snd + '\'' +
                ", enex_last_snd_time=" + enex_last_snd_time +
                ", final_door=" + final_door +
                ", arm_fault_type=" + arm_fault_type +
                ", tamper_alarm=" + tamper_alarm +
                ", alarm_len=" + alarm_len +
                ", su_check=" + su_check +
                ", su_t=" + su_t +
                '}';
    }
}
