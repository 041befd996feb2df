/*
 * Lists cloud panels as PanelCardView cards, each wired to the listener given to the constructor.
 * setData replaces the list from a panel-list response without notifying, so callers must call
 * notifyDataSetChanged afterwards for the list to redraw.
 */
package com.veltemex.eas.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltemex.eas.android.activity.PanelCardViewInterface;
import com.veltemex.eas.android.rest.entity.CloudPanelInfo;
import com.veltemex.eas.android.rest.entity.GetPanelListResponse;
import com.veltemex.eas.android.ui.PanelCardView;
import com.veltemex.eas.android.util.EasCfg;

import java.util.List;

public class PanelListAdapter extends BaseAdapter {

	Context mContext;
	
	List<CloudPanelInfo> mData;

	private PanelCardViewInterface listener;
	
	public PanelListAdapter(Context context, PanelCardViewInterface panelCardViewListener) {
		super();
		mContext =  context;
		listener = panelCardViewListener;
	}
	
	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		boolean dataExists = mData != null;
		// A position outside the list, or an unset or empty list, yields null instead of throwing.
		return dataExists && !mData.isEmpty() && ( position >= 0 && position < getCount() ) ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parant) {
		PanelCardView panel = null;
		// Recycled views are always PanelCardView instances, since this adapter creates no other
		// row type.
		if ( view == null ) {
			panel = new PanelCardView(mContext, listener);
		}
		else {
			panel = (PanelCardView)view;
		}
		CloudPanelInfo item = (CloudPanelInfo) getItem(position);
		panel.setIconURL(item.getPanelIcon());
		panel.setPanelName(item.getPanelName());
		// The active panel is the one whose id matches the stored active_panel setting; -1 is the
		// fallback when nothing is stored.
		boolean isActive = EasCfg.getUserCfg().readInt("active_panel", -1) == item.getPanelId();
		panel.setArmMode(item, isActive);
		return panel;
	}
	
	public void setData(GetPanelListResponse response) {
		mData = response.getPanels();
	}
}
