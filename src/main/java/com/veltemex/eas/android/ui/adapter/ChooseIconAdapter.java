/*
 * Supplies a grid of square device icons from the shared DeviceIconManager, which answers count,
 * drawable and file name by position. The cell size is worked out once in the constructor from the
 * screen width. getView shows a spinning placeholder for any position whose drawable is still
 * null.
 */
package com.veltemex.eas.android.ui.adapter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.veltemex.eas.android.DeviceIconManager;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.util.Util;

public class ChooseIconAdapter extends BaseAdapter {

	private static final String TAG = "ChooseIconActivity";
	
	private DeviceIconManager mDeviceIconManager;
	private Context mContext;
	private int width;

	/**
	 * The context must be a FragmentActivity, because its window manager supplies the display
	 * width.
	 */
	public ChooseIconAdapter(Context context) {
		mContext = context;
		mDeviceIconManager = DeviceIconManager.getInstance();
		Point size = new Point();
		((FragmentActivity)context).getWindowManager().getDefaultDisplay().getSize(size);
		int padding = Util.dip2px(context, 24);
		// five icons per row, six paddings around them
		width = size.x - (padding * 6);
		width = width / 5;
	}

	@Override
	public int getCount() {
		return mDeviceIconManager.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mDeviceIconManager.getDrawable(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public String getIconName(int position) {
		return mDeviceIconManager.getFileName(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(0,0,0,0);
		} else {
			imageView = (ImageView) convertView;
		}
		Drawable drawable = mDeviceIconManager.getDrawable(position);
		if (drawable != null) {
			// A recycled view may still be running the placeholder spin, so the spin is stopped
			// before the real icon is set.
			imageView.clearAnimation();
			imageView.setImageDrawable(drawable);
		}
		else {
			imageView.setImageResource(R.drawable.spinner_green);
			Animation progressSpinAnimation = AnimationUtils.loadAnimation(mContext, R.anim.progress_spinner);
			imageView.startAnimation(progressSpinAnimation);
		}
		return imageView;
	}

	public void reset() {
		mDeviceIconManager.reset();
	}
}
