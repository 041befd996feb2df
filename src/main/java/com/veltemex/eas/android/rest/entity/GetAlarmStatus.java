/*
 * Wraps the alarm status reply: a list of per-area entries, each its own CommonResponse, plus
 * lookups for areas 1 and 2. The lookups match on the entry's areaNo, not its list position, so
 * the order in the JSON does not matter.
 */
package com.veltemex.eas.android.rest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetAlarmStatus extends CommonResponse {

	private ArrayList<AreaAlarmStatus> areas;

	public ArrayList<AreaAlarmStatus> getAreas() {
		return areas == null ? new ArrayList<AreaAlarmStatus>() : areas;
	}

	public void setAreas(ArrayList<AreaAlarmStatus> areas) {
		this.areas = areas;
	}

	public int getArea1AlarmStatus() {
		// The first entry with areaNo 1 wins; when there is none, or areas is null, the result is
		// 0.
		for (AreaAlarmStatus aas : getAreas()) {
			if (aas.getAreaNo() == 1) {
				return aas.getAlarmStatus();
			}
		}
		return 0;
	}

	public int getArea2AlarmStatus() {
		for (AreaAlarmStatus aas : getAreas()) {
			if (aas.getAreaNo() == 2) {
				return aas.getAlarmStatus();
			}
		}
		return 0;
	}

	@Override
	public String toString() {
		// Prints only the areas, not the inherited success and error fields.
		return "GetAlarmStatus{" + "areas=" + areas + '}';
	}

	public static class AreaAlarmStatus extends CommonResponse {
		private int areaNo;
		private int alarmStatus;

		public int getAreaNo() {
			return areaNo;
		}

		public void setAreaNo(int areaNo) {
			this.areaNo = areaNo;
		}

		public int getAlarmStatus() {
			return alarmStatus;
		}

		public void setAlarmStatus(int alarmStatus) {
			this.alarmStatus = alarmStatus;
		}

		@Override
		public String toString() {
			return "AreaAlarmStatus{" + "areaNo=" + areaNo + ", alarmStatus="
					+ alarmStatus + '}';
		}
	}

}
