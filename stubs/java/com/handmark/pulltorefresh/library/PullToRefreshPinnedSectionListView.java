// Stand-in for the PullToRefresh wrapper of PinnedSectionListView (com.handmark.pulltorefresh.library), which no
// registry serves: a PullToRefreshListView whose list keeps the current section's row pinned at its top.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshPinnedSectionListView extends PullToRefreshListView {

	public PullToRefreshPinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	ListView newListView(Context context) {
		return new PinnedSectionListView(context);
	}
}
