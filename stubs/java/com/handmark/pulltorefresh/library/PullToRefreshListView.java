// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry serves: a ListView
// that can be pulled; the pull header is the list's first row, so item positions count it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = newListView(context);
		listView.addHeaderView(mHeaderLayout, null, false);
		return listView;
	}

	ListView newListView(Context context) {
		return new ListView(context);
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}
}
