/*
 * Pages through a fixed list of prebuilt views, using each view as its own page key. That makes
 * isViewFromObject an identity check, and instantiateItem and destroyItem add and remove that same
 * view.
 */
package com.veltemex.eas.android.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class HorizontalPagerAdapter extends PagerAdapter {

	private List<View> mList;
	
	public HorizontalPagerAdapter(List<View> list) {
		mList = list;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mList.get(position), 0);
		return mList.get(position);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mList.get(position));
	}
	
}
