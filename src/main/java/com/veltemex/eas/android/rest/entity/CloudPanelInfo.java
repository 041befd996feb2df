/*
 * Holds one panel entry that Jackson maps from JSON, ignoring unknown properties, and derives
 * per-area values from its areas list. Area 1 and area 2 are taken by list position, index 0 and
 * index 1, not by any area number. A missing area gives -1 for its mode and an empty name.
 * getHasPIN merges the PIN flag from the panel and its areas.
 */
package com.veltemex.eas.android.rest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudPanelInfo {
	private int panelId;
	private String panelIcon;
	private int online;
	private int faulty;
	private String panelName;
	protected String hasPIN;
	private ArrayList<AreaMode> areas;

	public int getPanelId() {
		return panelId;
	}

	public void setPanelId(int panelId) {
		this.panelId = panelId;
	}

	public String getPanelIcon() {
		return panelIcon;
	}

	public void setPanelIcon(String panelIcon) {
		this.panelIcon = panelIcon;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public int getFaulty() {
		return faulty;
	}

	public void setFaulty(int faulty) {
		this.faulty = faulty;
	}

	public String getPanelName() {
		return panelName;
	}

	public void setPanelName(String panelName) {
		this.panelName = panelName;
	}

	/**
	 * Any area reporting "1" wins over the panel's own value, so areas with "0" and "1" give "1"
	 * even when hasPIN is "0". With no such area, a null hasPIN becomes "0".
	 */
	public String getHasPIN() {
		for (AreaMode am : getAreas()) {
			if (am.getHasPIN().equals("1")) {
				return "1";
			}
		}

		return hasPIN == null ? "0" : hasPIN;
	}

	public void setHasPIN(String hasPIN) {
		this.hasPIN = hasPIN;
	}

	public ArrayList<AreaMode> getAreas() {
		// When unset, this returns a fresh empty list that is not stored, so callers can iterate
		// it, but anything they add to it is lost.
		return areas == null ? new ArrayList<AreaMode>() : areas;
	}

	public void setAreas(ArrayList<AreaMode> areas) {
		this.areas = areas;
	}

	public int getArea1Mode() {
		if (areas != null && areas.size() > 0) {
			return areas.get(0).getMode();
		}
		return -1;
	}

	public String getArea1Name() {
		if (areas != null && areas.size() > 0) {
			return areas.get(0).getAreaName();
		}
		return "";
	}

	public int getArea2Mode() {
		if (areas != null && areas.size() > 1) {
			return areas.get(1).getMode();
		}
		return -1;
	}

	public String getArea2Name() {
		if (areas != null && areas.size() > 1) {
			return areas.get(1).getAreaName();
		}
		return "";
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CloudPanelInfo{panelId=" + panelId + ", panelIcon='"
				+ panelIcon + '\'' + ", online=" + online + ", faulty="
				+ faulty + ", panelName='" + panelName + '\'' + ", hasPIN='"
				+ hasPIN + '\'' + ", areas=[");
		if (areas != null) {
			for (AreaMode am : areas) {
				sb.append("\n");
				sb.append(am.toString());
			}
		}
		sb.append("]}");
		return sb.toString();
	}

}
