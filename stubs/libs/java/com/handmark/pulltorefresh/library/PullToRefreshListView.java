// Stand-in for the PullToRefresh library's PullToRefreshListView (com.handmark.pulltorefresh.library),
// written from the app's callers (fragment/EventHistoryFragment + _ViewBinding); replaces the
// unserved library. The loading layouts are the ListView's header and footer rows, so list
// positions count the header row (position 0) as the app expects.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().addHeaderView(mHeaderLayout, null, false);
        getRefreshableView().addFooterView(mFooterLayout, null, false);
    }

    /** The list takes the XML's list attributes; id, padding and background stay on this view. */
    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context, attrs);
        list.setId(android.R.id.list);
        list.setPadding(0, 0, 0, 0);
        list.setBackground(null);
        return list;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setSelection(int position) {
        getRefreshableView().setSelection(position);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        return list.getChildCount() == 0
                || (list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
    }

    @Override
    protected void showEnd() {
        getRefreshableView().setSelection(getRefreshableView().getCount() - 1);
    }
}
