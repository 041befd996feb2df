/*
 * Shows devices as fixed-size cards with an icon, an optional secondary image, a name and a
 * status, over a background drawable chosen by colour. Two static maps turn the device's icon and
 * colour names into drawable resources. When a device has several statuses, a shared counter
 * advanced by showNextSensorStatus picks which one getStatus returns, so repeated
 * advance-and-redraw cycles through them.
 */
package com.veltemex.eas.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.rest.entity.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorAdapter extends BaseAdapter {

	/**
	 * Keys are the icon names devices report, covering both the main built-in icons and the
	 * secondary image.
	 */
	private final static Map<String,Integer> IMG_MAP = new HashMap<String,Integer>();
	/**
	 * Background drawables keyed by colour name; grey is also used for every bypassed device.
	 */
	private final static Map<String,Integer> COLOR_MAP = new HashMap<String,Integer>();
	
	static {
		IMG_MAP.put("sensor_door", R.drawable.sensor_door);
		IMG_MAP.put("sensor_PIR", R.drawable.sensor_pir);
		IMG_MAP.put("sensor_smoke_detector", R.drawable.sensor_smoke_detector);
		IMG_MAP.put("sensor_window", R.drawable.sensor_window);
		IMG_MAP.put("camera", R.drawable.camera);
		
		COLOR_MAP.put("green", R.drawable.sensor_green);
		COLOR_MAP.put("orange", R.drawable.sensor_orange);
		COLOR_MAP.put("red", R.drawable.sensor_red);
		COLOR_MAP.put("blue", R.drawable.sensor_blue);
		COLOR_MAP.put("grey", R.drawable.sensor_grey);
	}
	
	private final class ViewHolder {
		ImageView imgSensor;
		ImageView imgCamera;
		TextView textName;
		TextView textStatus;

	}

	private Context mContext;
	private List<Device> mSensors;

	private int mWidth;
	private int mHeight;

	/**
	 * One counter is shared by all cards, so every multi-status sensor moves to its next status at
	 * the same time.
	 */
	private int mStatusCounter = 0;

	public SensorAdapter(Context context, int width, int height) {
		mContext = context;
		this.mWidth = width;
		this.mHeight = height;
		mSensors = new ArrayList<Device>();
	}

	@Override
	public int getCount() {
		return mSensors.size();
	}

	@Override
	public Object getItem(int position) {
		return mSensors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup paretn) {
		View row;
		
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.view_device_card, null);
			// Each card gets the width and height passed to the constructor.
			row.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
			holder.imgCamera = (ImageView) row
					.findViewById(R.id.image_camera);
			holder.imgSensor = (ImageView) row
					.findViewById(R.id.image_sensor);
			holder.textName = (TextView) row
					.findViewById(R.id.text_name);
			holder.textStatus = (TextView) row
					.findViewById(R.id.text_status);
			row.setTag(holder);
		}
		else {
			row = convertView;
		}
		ViewHolder holder = (ViewHolder) row.getTag();

		Device item = mSensors.get(position);
		String iconURL1 = item.getIcon1();
		
		// With no icon1 URL the icon comes from the built-in map by icon name; otherwise Glide
		// loads the URL into the view.
		if(TextUtils.isEmpty(iconURL1)) {
			holder.imgSensor.setImageResource(IMG_MAP.get(item.getIcon()));
		}
		else {
			Glide.with(mContext).load(iconURL1).into(holder.imgSensor);
		}
		
		String extIcon = item.getExtIcon();
		if ( !TextUtils.isEmpty(extIcon)) {
			holder.imgCamera.setVisibility(View.VISIBLE);
			holder.imgCamera.setImageResource(IMG_MAP.get(extIcon));			
		}
		else {
			holder.imgCamera.setVisibility(View.GONE);
		}
		
		holder.textName.setText(item.getName());
		
		holder.textStatus.setText(getStatus(item));
		
		// A bypass of zero uses the device's own colour; any other value shows grey, matching the
		// DISABLED status.
		if ( item.getBypass() == 0) {
			row.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), COLOR_MAP.get(item.getBackgroundColour()), null));
		}
		else {
			row.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), COLOR_MAP.get("grey"), null));
		}
		
		return row;
	}
	
	/**
	 * Replaces the list reference without notifying, so a redraw needs notifyDataSetChanged.
	 */
	public void updateSensors(List<Device> list) {
		this.mSensors = list;
	}

	public String getStatus(Device sensor) {
		if ( sensor == null ) {
			return "";
		}
		// Bypass takes priority over any reported status.
		if ( sensor.getBypass() != 0 ) {
			return "DISABLED";
		}
		List<String> statusList = sensor.getStatusList();
		if ( statusList == null || statusList.isEmpty() ) {
			return sensor.getStatus();
		}
		else if ( statusList.size() == 1) {
			return statusList.get(0);
		}
		else {
			// For example, a counter of 7 with three statuses shows index 7 % 3 = 1.
			return statusList.get(mStatusCounter % statusList.size());
		}
	}
	
	public void showNextSensorStatus() {
		// The counter runs from 0 up to 101, then returns to 0 on the next call, which keeps it
		// small.
		if ( mStatusCounter > 100 ) {
			mStatusCounter = 0;
		}
		else {
			mStatusCounter++;
		}
	}
}
