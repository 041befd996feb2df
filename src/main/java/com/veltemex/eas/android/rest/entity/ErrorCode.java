/*
 * Turns a server error code, given as text or as an int, into a localized message from the app's
 * string resources. Any code it does not list gets a single fallback message.
 */
package com.veltemex.eas.android.rest.entity;

import android.text.TextUtils;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.R;

public class ErrorCode {

	/**
	 * The switch below uses literals, not these constants, so changing a value here does not
	 * change which message a code maps to.
	 */
	public static final int PASSWORD_INCORRECT = 1101;
	public static final int USER_NOT_EXIST = 1108;
	public static final int TERMINAL_NOT_REGISTERED = 1109;
	public static final int USER_NOT_ASSIGNED_TO_A_PANEL = 9999;

	/**
	 * Maps a server error code to its localized message.
	 */

	public static String getErrorText(String errorCode) {
		if (TextUtils.isEmpty(errorCode)) {
			return "empty or null error code";
		}

		// Non-numeric text such as "12a" makes Integer.parseInt throw NumberFormatException, which
		// is not caught here.
		return getErrorText(Integer.parseInt(errorCode));
	}

	public static String getErrorText(int errorCode) {
		int res;
		switch (errorCode) {
		case 9999:
			res = R.string.error_9999;
			break;
		case 1001:
			res = R.string.error_1001;
			break;
		case 1101:
			res = R.string.error_1101;
			break;
		case 1102:
			res = R.string.error_1102;
			break;
		case 1103:
			res = R.string.error_1103;
			break;
		case 1104:
			res = R.string.error_1104;
			break;
		case 1105:
			res = R.string.error_1105;
			break;
		case 1106:
			res = R.string.error_1106;
			break;
		case 1107:
			res = R.string.error_1107;
			break;
		case 1108:
			res = R.string.error_1108;
			break;
		case 1109:
			res = R.string.error_1109;
			break;
		case 1110:
			res = R.string.error_1110;
			break;
		case 1111:
			res = R.string.error_1111;
			break;
		case 1112:
			res = R.string.error_1112;
			break;
		case 1113:
			res = R.string.error_1113;
			break;
		case 1114:
			res = R.string.error_1114;
			break;

		default:
			// Any unlisted code, such as 1000 or 1115, falls back to this generic message.
			res = R.string.error_code_unknown;
			break;
		}

		return EasApplication.getInstance().getString(res);
	}

}
