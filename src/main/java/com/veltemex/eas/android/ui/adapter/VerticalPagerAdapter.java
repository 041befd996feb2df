package com.veltemex.eas.android.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages are fragments built up front. The fragment manager tags each page with the pager's view
 * id, so pagers sharing one manager need distinct ids.
 */
public class VerticalPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mList;

	public VerticalPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		// The list is held, not copied. The page count follows it, and changing it needs
		// notifyDataSetChanged.
		mList = list;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when the manager has no fragment tagged for the
		// position yet, so the list entry is reused.
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}
}
