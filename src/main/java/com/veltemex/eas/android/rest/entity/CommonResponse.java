/*
 * Base for the REST reply entities here: it carries the success flag, error code and error message
 * that each reply and each nested per-area entry extending it can report.
 */
package com.veltemex.eas.android.rest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommonResponse {
	protected boolean success;
	protected int errorCode;
	protected String errorMessage;

	public boolean isSuccess() {
		return success;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		// A null message comes back as an empty string, so callers never receive null here.
		return errorMessage == null ? "" : errorMessage;
	}

	public String getErrorMessageForLog() {
		// This reads the raw field, so code 1101 with no message gives "[1101]null".
		return "[" + errorCode + "]" + errorMessage;
	}

	@Override
	public String toString() {
		return "CommonResponse{" + "success=" + success + ", errorCode='"
				+ errorCode + '\'' + ", errorMessage='" + errorMessage + '\''
				+ '}';
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
