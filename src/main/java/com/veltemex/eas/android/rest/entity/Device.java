package com.veltemex.eas.android.rest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One sensor as sent by the server. Fields without a setter are filled by Jackson through their
 * getters.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Device {
	private int deviceId;
	private String deviceId1;
	/**
	 * Read directly by GetDevicesResponse to filter devices by type.
	 */
	int deviceType;
	private String name;
	private String icon;
	/**
	 * Remote icon URL, replaced by the local cached file path once downloaded.
	 */
	private String icon1;
	private String extIcon;
	private String status;
	/**
	 * Null when the JSON has no statusList.
	 */
	private List<String> statusList;
	private String backgroundColour;
	/**
	 * bypass, signal and battery read 0 when absent, so a sent 0 cannot be told apart from no
	 * value.
	 */
	private int bypass;
	/**
	 * The getter is getIsIPCamera, so Jackson binds this to the JSON property "isIPCamera".
	 */
	private int isIPCamera;
	private int signal;
	private int battery;

	public int getDeviceId() {
		return deviceId;
	}

	public String getDeviceId1() {
		return deviceId1;
	}

	/**
	 * Jackson binds deviceType from JSON through this setter. With no getter and a non-public
	 * field, the value is not written out when serialised.
	 */
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getIcon1() {
		return icon1;
	}

	/**
	 * Once this holds the cached path, getIcon1 no longer returns the URL.
	 */
	public void setIcon1(String icon1) {
		this.icon1 = icon1;
	}

	public String getExtIcon() {
		return extIcon;
	}

	public String getStatus() {
		return status;
	}

	public List<String> getStatusList() {
		return statusList;
	}

	public String getBackgroundColour() {
		return backgroundColour;
	}

	public int getBypass() {
		return bypass;
	}

	public int getIsIPCamera() {
		return isIPCamera;
	}

	public int getSignal() {
		return signal;
	}

	public int getBattery() {
		return battery;
	}

	@Override
	public String toString() {
		return "Device{deviceId=" + deviceId + ", deviceId1='" + deviceId1 + '\''
				+ ", deviceType=" + deviceType + ", name='" + name + '\''
				+ ", icon='" + icon + '\'' + ", icon1='" + icon1 + '\''
				+ ", extIcon='" + extIcon + '\'' + ", status='" + status + '\''
				+ ", statusList=" + statusList + ", backgroundColour='"
				+ backgroundColour + '\'' + ", bypass=" + bypass
				+ ", isIPCamera=" + isIPCamera + ", signal=" + signal
				+ ", battery=" + battery + '}';
	}
}
