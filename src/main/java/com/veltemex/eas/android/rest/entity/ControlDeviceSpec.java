/*
 * Carries one controllable device as Jackson maps it from the server, ignoring unknown JSON
 * properties, and is the element type that GetControlDevicesResponse collects per area. It is a
 * plain holder: every getter returns its field unchanged and every setter stores its argument
 * without checks. Int fields left out of the JSON therefore stay at 0, and String fields stay
 * null. toString prints all nineteen fields for logging.
 */
package com.veltemex.eas.android.rest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ControlDeviceSpec {
	/**
	 * Two identifiers are kept side by side, the numeric deviceId and the string deviceId1, and
	 * neither is derived from the other here.
	 */
	protected int deviceId;
	protected String deviceId1;
	protected int deviceType;
	protected int deviceClass;
	protected String name;
	protected String icon;
	/**
	 * status is an int and statusName is a separate String, and this class does not keep the two
	 * in step.
	 */
	protected int status;
	protected String statusName;
	protected int controlType;
	protected int dimLevel;
	/**
	 * Held as text, so any numeric content arrives unparsed and no conversion happens in this
	 * class.
	 */
	protected String metre;
	protected int bypass;
	protected int iconStatus;
	/**
	 * Bean naming for isTrigger() and setTrigger() gives the JSON property name "trigger", not
	 * "isTrigger".
	 */
	protected boolean isTrigger;
	protected int statusHighlight;
	protected int signal;
	protected int battery;
	protected int momentary;
	protected int outputState;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId1() {
		return deviceId1;
	}

	public void setDeviceId1(String deviceId1) {
		this.deviceId1 = deviceId1;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getDeviceClass() {
		return deviceClass;
	}

	public void setDeviceClass(int deviceClass) {
		this.deviceClass = deviceClass;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public int getControlType() {
		return controlType;
	}

	public void setControlType(int controlType) {
		this.controlType = controlType;
	}

	public int getDimLevel() {
		return dimLevel;
	}

	public void setDimLevel(int dimLevel) {
		this.dimLevel = dimLevel;
	}

	public String getMetre() {
		return metre;
	}

	public void setMetre(String metre) {
		this.metre = metre;
	}

	public int getBypass() {
		return bypass;
	}

	public void setBypass(int bypass) {
		this.bypass = bypass;
	}

	public int getIconStatus() {
		return iconStatus;
	}

	public void setIconStatus(int iconStatus) {
		this.iconStatus = iconStatus;
	}

	public boolean isTrigger() {
		return isTrigger;
	}

	public void setTrigger(boolean isTrigger) {
		this.isTrigger = isTrigger;
	}

	public int getStatusHighlight() {
		return statusHighlight;
	}

	public void setStatusHighlight(int statusHighlight) {
		this.statusHighlight = statusHighlight;
	}

	public int getSignal() {
		return signal;
	}

	public void setSignal(int signal) {
		this.signal = signal;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}
	
	public int getMomentary() {
		return momentary;
	}

	public void setMomentary(int momentary) {
		this.momentary = momentary;
	}
	
	public int getOutputState() {
		return outputState;
	}

	public void setOutputState(int outputState) {
		this.outputState = outputState;
	}

	@Override
	public String toString() {
		// Log text only: the label is Device, and some numbers are quoted while others are not, so
		// the output is not a JSON form of the entity.
		return "Device{" + "deviceId='" + deviceId + '\'' + "deviceId1='"
				+ deviceId1 + '\'' + ", deviceType=" + deviceType
				+ ", deviceClass=" + deviceClass + ", name='" + name + '\''
				+ ", icon='" + icon + '\'' + ", status='" + status + '\''
				+ ", statusName='" + statusName + '\'' + ", controlType='"
				+ controlType + '\'' + ", dimLevel='" + dimLevel + '\''
				+ ", metre='" + metre + '\'' + ", bypass='" + bypass + '\''
				+ ", iconStatus='" + iconStatus + '\'' + ", isTrigger='"
				+ isTrigger + '\'' + ", statusHighlight='" + statusHighlight
				+ '\'' + ", signal=" + signal + ", battery=" + battery
				+ ", momentary=" + momentary + ", outputState=" + outputState
				+ '}';
	}
}
