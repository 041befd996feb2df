/*
 * Renders an event history list in which null entries act as date headers and non-null entries are
 * events. getItemViewType tells the two apart, and getView inflates and fills the matching layout
 * through a view holder. Each header takes its date from the entry right after it. setEventList
 * swaps in the whole list at once and triggers a redraw.
 */
package com.veltemex.eas.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.rest.entity.Event;
import com.veltemex.eas.android.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventHistoryAdapter extends BaseAdapter {
	
	private static final String TAG = EventHistoryAdapter.class.getSimpleName();
	
	private static final int VIEW_TYPE_SEPARATOR = 0;
	private static final int VIEW_TYPE_EVENT = 1;
	
	private final class SeparatorViewHolder {
		
		TextView separatorTitle;
		
	}
	
	private final class EventViewHolder {

		ImageView eventIcon;
		TextView eventText;
		TextView eventTime;
		ImageView cameraIcon;
		ImageView forwordIcon;
	
	}

	private List<Event> mEventList;
	
	private Context mContext;
	
	
	public EventHistoryAdapter(Context context) {
		super();
		this.mContext = context;
	}
	
	/**
	 * Event rows can be clicked only when the event has detail; header rows, which are null
	 * entries, fall back to the base adapter's answer.
	 */
	@Override
	public boolean isEnabled(int position) {
		Event event = (Event)getItem(position);
		if ( event != null) {
			return event.hasDetail();
		}
		else {
			return super.isEnabled(position);
		}
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parant) {
		int viewType = getItemViewType(position);
		View row;
		// Because getViewTypeCount reports two types, a recycled view passed in always comes from
		// a row of the same type, so the tag casts below match the layout.
		if(viewType==VIEW_TYPE_EVENT) {
			Event event = (Event)getItem(position);
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(
						R.layout.event_history_list_item, null);
	
				EventViewHolder viewHolder = new EventViewHolder();
				viewHolder.eventIcon = (ImageView) row
						.findViewById(R.id.avatar_iv);
				viewHolder.eventText = (TextView) row
						.findViewById(R.id.nickname_tv);
				viewHolder.eventTime = (TextView) row
						.findViewById(R.id.role_tv);
				viewHolder.cameraIcon = (ImageView)row.findViewById(R.id.camera_icon);
				viewHolder.forwordIcon = (ImageView)row.findViewById(R.id.forward_icon);
				row.setTag(viewHolder);
			} else {
				row = view;
			} 
	        
			EventViewHolder eventHolder = (EventViewHolder) row.getTag();

			eventHolder.eventIcon.setImageResource(Util.getEventIcon(event.getType()));

			String eventTitle = event.getAreaName() + ": " + event.getTitle();
			eventHolder.eventText.setText(eventTitle);
			// The second line is the event-at label and the 12-hour time. When a device name is
			// present, the event-from label and that name follow.
			StringBuilder dsb = new StringBuilder(mContext.getString(R.string.event_at));
			dsb.append(" ");
			dsb.append(getTimeString(event.getTime()));
			if ( !TextUtils.isEmpty(event.getDeviceName())) {
				dsb.append(" ");
				dsb.append(mContext.getString(R.string.event_from));
				dsb.append(" ");
				dsb.append(event.getDeviceName());
			}

			eventHolder.eventTime.setText(dsb.toString());
			
			// The camera and forward icons appear together, on exactly the rows that isEnabled
			// lets the user tap.
			eventHolder.cameraIcon.setVisibility(event.hasDetail()?View.VISIBLE:View.GONE);
			eventHolder.forwordIcon.setVisibility(event.hasDetail()?View.VISIBLE:View.GONE);
		}
		else {
			//VIEW_TYPE_SEPARATOR
			if ( view == null ) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(
						R.layout.event_history_date_separator, null);
				SeparatorViewHolder vh = new SeparatorViewHolder();
				vh.separatorTitle = (TextView) row
						.findViewById(R.id.title);
				row.setTag(vh);
			}
			else {
				row = view;
			}
			SeparatorViewHolder vh = (SeparatorViewHolder) row.getTag();
			// A header's date comes from the next entry, so every null entry must be followed by
			// an event.
			Event eventDate = mEventList.get(position+1);
			String dateString = getDateString(eventDate.getTime());
			vh.separatorTitle.setText(dateString);
		}
		return row;
	}
	
	@Override
	public int getCount() {
		return mEventList != null ? mEventList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mEventList != null ? mEventList.get(position) : null;
	}

	@Override
	public int getItemViewType(int position) {
		int type = VIEW_TYPE_EVENT;
		// A null entry marks a header. This reads the list directly, so it relies on being called
		// only while a list is set and the position is in range.
		if ( mEventList.get(position) == null ) {
			type = VIEW_TYPE_SEPARATOR;
		}
		return type;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * The list is kept by reference, not copied, so later edits to it show up after the next
	 * notifyDataSetChanged.
	 */
	public void setEventList(List<Event> eventList) {
		this.mEventList = eventList;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	private String getDateString(long time) {
		String dateString = "";
		// Today's events get the localized today label. Any other day is spelled out as full
		// weekday, two-digit day, full month name and four-digit year in the default locale.
		if ( DateUtils.isToday(time) ) {
			dateString = mContext.getString(R.string.today);
		}
		else {
			SimpleDateFormat df = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.getDefault());
			dateString = df.format(new Date(time));
		}
		return dateString;
	}
	
	private String getTimeString(long time) {
		String timeString = "";
		// hh gives a 12-hour clock and aa the AM/PM marker, so a time of 15:07 prints as 03:07
		// followed by the locale's afternoon marker.
		SimpleDateFormat df = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
		timeString = df.format(new Date(time));
		return timeString;
	}
}
