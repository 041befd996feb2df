// Stand-in for the PullToRefresh library's ILoadingLayout (com.handmark.pulltorefresh.library),
// written from the app's caller (fragment/EventHistoryFragment); replaces the unserved library.
package com.handmark.pulltorefresh.library;

/** Labels shown in the loading layout while pulling, past the release point and refreshing. */
public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
