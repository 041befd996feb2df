package com.veltemex.eas.android.rest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Mode of one area, with its own success flag. Also stored as part of the panel list JSON in
 * settings; Jackson fills the fields that have no setter through their getters.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AreaMode extends CommonResponse {
	/**
	 * Stays 0 until a setter or Jackson fills it; nothing here checks the range.
	 */
	protected int areaNo;
	protected String areaName;
	protected int mode;
	/**
	 * Both exit delays are kept as the text received; nothing in this class parses them.
	 */
	protected String fullArmExitDelay;
	protected String sleepArmExitDelay;
	/**
	 * hasPIN is text, not a boolean, so compare it as received.
	 */
	protected String hasPIN;
	protected int alarmStatus;

	public AreaMode() {
		// Entries built locally (LAN) are results, not failures; a server entry sets its own flag.
		success = true;
	}

	public int getAreaNo() {
		return areaNo;
	}

	public void setAreaNo(int areaNo) {
		this.areaNo = areaNo;
	}

	public String getAreaName() {
		return areaName;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getFullArmExitDelay() {
		return fullArmExitDelay;
	}

	public void setFullArmExitDelay(String fullArmExitDelay) {
		this.fullArmExitDelay = fullArmExitDelay;
	}

	public String getSleepArmExitDelay() {
		return sleepArmExitDelay;
	}

	public void setSleepArmExitDelay(String sleepArmExitDelay) {
		this.sleepArmExitDelay = sleepArmExitDelay;
	}

	public String getHasPIN() {
		return hasPIN;
	}

	public int getAlarmStatus() {
		return alarmStatus;
	}

	@Override
	public String toString() {
		// Ends with super.toString() so the CommonResponse fields follow in logs.
		return "AreaMode{areaNo=" + areaNo + ", areaName='" + areaName + '\''
				+ ", mode=" + mode + ", fullArmExitDelay='" + fullArmExitDelay + '\''
				+ ", sleepArmExitDelay='" + sleepArmExitDelay + '\'' + ", hasPIN='"
				+ hasPIN + '\'' + ", alarmStatus=" + alarmStatus + "}"
				+ super.toString();
	}
}
