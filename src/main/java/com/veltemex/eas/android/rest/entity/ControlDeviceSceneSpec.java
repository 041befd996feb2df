package com.veltemex.eas.android.rest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One scene shown by SceneBarView. iconStatus is a drawable resource id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ControlDeviceSceneSpec {
	protected String name;
	protected String description;
	/**
	 * Being a resource id, the value only holds within the build that set it.
	 */
	protected int iconStatus;
	/**
	 * The getter is isTrigger and the setter setTrigger, so Jackson would bind this to "trigger".
	 */
	protected boolean isTrigger;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	/**
	 * The parameter is named isTrigger, but the bound property is "trigger".
	 */
	public void setTrigger(boolean isTrigger) {
		this.isTrigger = isTrigger;
	}
}
