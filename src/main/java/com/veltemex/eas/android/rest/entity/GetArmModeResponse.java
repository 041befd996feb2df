/*
 * Wraps the arm mode reply for a panel: an online value plus per-area AreaMode entries, where
 * index 0 is area 1 and index 1 is area 2. The mode and exit-delay getters check each entry's own
 * success flag, so a failed area reads as mode -1 or delay "0" regardless of the reply's own
 * success flag. The name getters skip that check and return the name even of a failed entry.
 */
package com.veltemex.eas.android.rest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetArmModeResponse extends CommonResponse {
	protected int online;
	protected ArrayList<AreaMode> areas;

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public ArrayList<AreaMode> getAreas() {
		return areas == null ? new ArrayList<AreaMode>() : areas;
	}

	public void setAreas(ArrayList<AreaMode> areas) {
		this.areas = areas;
	}

	public int getArea1Mode() {
		if (getAreas().size() > 0) {
			// The field is read directly because a size above 0 from getAreas() already proves it
			// is non-null.
			AreaMode areaModel = areas.get(0);
			// A failed area entry reports mode -1, the same as a missing area.
			if (!areaModel.isSuccess()) {
				return -1;
			}
			return areaModel.getMode();
		}
		return -1;
	}

	public String getArea1Name() {
		if (getAreas().size() > 0) {
			return areas.get(0).getAreaName();
		}
		return "";
	}

	public int getArea2Mode() {
		if (getAreas().size() > 1) {
			return getAreas().get(1).isSuccess() ? getAreas().get(1).getMode() : -1;
		}
		return -1;
	}

	public String getArea2Name() {
		if (getAreas().size() > 1) {
			return getAreas().get(1).getAreaName();
		}
		return "";
	}

	/**
	 * Delays are strings. A failed entry, a missing area and a null delay all give "0", so a
	 * single successful entry whose fullArmExitDelay is null also yields "0".
	 */
	public String getArea1FullArmExitDelay() {
		if (getAreas().size() > 0) {
			AreaMode areaModel = getAreas().get(0);
			if (!areaModel.isSuccess()) {
				return "0";
			}
			if (areaModel.getFullArmExitDelay() != null) {
				return areaModel.getFullArmExitDelay();
			}
		}

		return "0";
	}

	public String getArea2FullArmExitDelay() {
		if (getAreas().size() > 1) {
			AreaMode areaModel = getAreas().get(1);
			if (!areaModel.isSuccess()) {
				return "0";
			}
			if (areaModel.getFullArmExitDelay() != null) {
				return areaModel.getFullArmExitDelay();
			}
		}

		return "0";
	}

	public String getArea1SleepArmExitDelay() {
		if (getAreas().size() > 0) {
			AreaMode areaModel = getAreas().get(0);
			if (!areaModel.isSuccess()) {
				return "0";
			}
			if (areaModel.getSleepArmExitDelay() != null) {
				return areaModel.getSleepArmExitDelay();
			}
		}

		return "0";
	}

	/**
	 * This follows the same rule as the other delay getters but at index 1, so a reply with only
	 * one area always gives "0".
	 */
	public String getArea2SleepArmExitDelay() {
		if (getAreas().size() > 1) {
			AreaMode areaModel = getAreas().get(1);
			if (!areaModel.isSuccess()) {
				return "0";
			}
			if (areaModel.getSleepArmExitDelay() != null) {
				return areaModel.getSleepArmExitDelay();
			}
		}

		return "0";
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (areas != null) {
			for (AreaMode areaModel : areas) {
				if (areaModel.isSuccess()) {
					sb.append("\n");
					sb.append(areaModel.toString());
				} else {
					sb.append("\n");
					sb.append(areaModel.toString());
				}
			}
		}

		return "GetArmModeResponse{success=" + success + ", errorCode="
				+ errorCode + ", errorMessage='" + errorMessage + '\''
				+ ", online='" + online + "39" + ", areas='" + sb.toString()
				+ '\'' + '}';
	}
}
