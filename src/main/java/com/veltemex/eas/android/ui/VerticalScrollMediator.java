/*
 * Holds one process-wide flag, created on the first getInstance call. SecurityMoreScrollView
 * writes it and isSecurityMoreScrolledToTop reads it; it is false until the first write.
 */
package com.veltemex.eas.android.ui;

public class VerticalScrollMediator {
	private boolean mToTop;

	private static VerticalScrollMediator sMediator;

	public synchronized static VerticalScrollMediator getInstance() {
		if (sMediator == null) {
			sMediator = new VerticalScrollMediator();
		}
		return sMediator;
	}

	public boolean isSecurityMoreScrolledToTop() {
		return mToTop;
	}

	public void setScrolledToTop(boolean toTop) {
		mToTop = toTop;
	}
}
