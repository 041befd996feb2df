/*
 * Wraps the device list reply as a filter value and per-area device lists, each area a
 * CommonResponse. getAreas(int) removes one device type by rewriting the stored areas. Every later
 * call, including getAllDevices and toString, therefore sees the reduced lists.
 */
package com.veltemex.eas.android.rest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Iterator;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetDevicesResponse extends CommonResponse {
	protected int filter;
	protected ArrayList<AreaDevice> areas;

	public int getFilter() {
		return filter;
	}

	public void setFilter(int filter) {
		this.filter = filter;
	}

	protected ArrayList<AreaDevice> getAreas() {
		return areas;
	}
	
	// Removes devices of the given type from every area and keeps the filtered result.
	public ArrayList<AreaDevice> getAreas(int deviceType) {
		// Every area is kept, even one left with no devices; only devices whose type differs are
		// copied into the new list. For example, an area with types 1, 3, 1 filtered by 1 keeps
		// only the type 3 device.
		ArrayList<AreaDevice> results = new ArrayList<>();
		// Both areas and each area's device list are iterated directly, so both must be non-null
		// or a NullPointerException is thrown.
		Iterator<AreaDevice> it = areas.iterator();
		while (it.hasNext()) {
			AreaDevice d = it.next();
			ArrayList<Device> da = new ArrayList<>();
			Iterator<Device> id = d.devices.iterator();
			while (id.hasNext()) {
				Device dd = id.next();
				if(dd.deviceType !=  deviceType) {
					da.add(dd);
				}
			}
			d.devices = da;
			results.add(d);
		}
		areas = results;
		return areas;
	}

	public void setAreas(ArrayList<AreaDevice> areas) {
		this.areas = areas;
	}

	public ArrayList<Device> getAllDevices() {
		ArrayList<Device> devices = new ArrayList<>();
		// Concatenates the area device lists in area order. It needs areas and every devices list
		// to be set, because addAll of a null list throws.
		for(AreaDevice areaDevice : areas) {
			devices.addAll(areaDevice.getDevices());
		}
		return devices;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("GetDevicesResponse{ filter=");
		sb.append(filter);
		sb.append(", areas=");
		if (areas != null) {
			for (AreaDevice areaDevices : areas) {
				sb.append("\n    ");
				sb.append(areaDevices.toString());
			}
		}
		sb.append("\n}");
		return sb.toString();
	}


	public static class AreaDevice extends CommonResponse {
		private int areaNo;
		private String areaName;
		private ArrayList<Device> devices;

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

		public ArrayList<Device> getDevices() {
			return devices;
		}

		public void setDevices(ArrayList<Device> devices) {
			this.devices = devices;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();

			sb.append("AreaDevice{areaNo=" + areaNo + ", areaName='"
					+ areaName + '\'' + ", devices=");
			if (devices != null) {
				for (Device device : devices) {
					sb.append("\n    ");
					sb.append(device.toString());
				}
			}
			sb.append("\n}");

			return sb.toString();
		}
	}
}
