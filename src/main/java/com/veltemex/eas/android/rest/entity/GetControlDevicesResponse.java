/*
 * Wraps the control devices reply as a list of areas, each a CommonResponse carrying its number,
 * name and ControlDeviceSpec list. It also offers one flat list of all devices across the areas.
 */
package com.veltemex.eas.android.rest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetControlDevicesResponse extends CommonResponse {
	protected ArrayList<AreaControlDevice> areas;

	public ArrayList<AreaControlDevice> getAreas() {
		// Returns the field itself, which is null when never set, unlike getAllDevices, which
		// always returns a list.
		return areas;
	}

	public void setAreas(ArrayList<AreaControlDevice> areas) {
		this.areas = areas;
	}

	/**
	 * Flattens all areas in server order; an area whose devices list is null is skipped.
	 */
	public ArrayList<ControlDeviceSpec> getAllDevices() {
		// A new list is built on each call and is empty when areas is null; adding or removing
		// items in it does not alter the per-area lists.
		ArrayList<ControlDeviceSpec> allDevices = new ArrayList<>();
		if(areas != null) {
			for(AreaControlDevice areaDevice : areas) {
				if(areaDevice.getDevices() != null) {
					allDevices.addAll(areaDevice.getDevices());
				}
			}
		}
		return allDevices;
	}

	@Override
	public String toString() {
		// Builds a multi-line dump with each area on its own line, and each area lists its devices
		// one per line through AreaControlDevice.toString.
		StringBuilder sb = new StringBuilder("GetControlDevicesResponse{, areas=[");
		if (areas != null) {
			for (AreaControlDevice areaDevices : areas) {
				sb.append("\n");
				sb.append(areaDevices.toString());
			}
		}
		sb.append("]\n}");

		return sb.toString();
	}

	public static class AreaControlDevice extends CommonResponse {
		private int areaNo;
		private String areaName;
		private ArrayList<ControlDeviceSpec> devices;

		public int getAreaNo() {
			return areaNo;
		}

		public void setAreaNo(int areaNo) {
			this.areaNo = areaNo;
		}

		public String getAreaName() {
			return areaName;
		}

		public void setAreaName(String areaName) {
			this.areaName = areaName;
		}

		public ArrayList<ControlDeviceSpec> getDevices() {
			return devices;
		}

		public void setDevices(ArrayList<ControlDeviceSpec> devices) {
			this.devices = devices;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();

			sb.append("AreaControlDevice{areaNo=" + areaNo + ", areaName='"
					+ areaName + '\'' + ", devices=[");
			if (devices != null) {
				for (ControlDeviceSpec device : devices) {
					sb.append("\n");
					sb.append(device.toString());
				}
			}
			sb.append("]\n}");

			return sb.toString();
		}
	}
}
