// Stand-in for PinnedSectionListView (bundled with the PullToRefresh library here), which no registry serves: a
// ListView that draws the row of the current section (a row of a pinned view type) at its top while the section
// scrolls under it; the next section's row pushes it up.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {

		boolean isItemViewTypePinned(int viewType);
	}

	private View mPinnedView;
	private int mPinnedType = -1;
	// 钉住的行在列表里的下沿，0 为没有
	private int mPinnedBottom;
	private boolean mDownOnPinned;

	public PinnedSectionListView(Context context) {
		super(context);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		mPinnedBottom = 0;
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (!(adapter instanceof PinnedSectionListAdapter) || first < 0 || first >= adapter.getCount()) {
			return;
		}
		PinnedSectionListAdapter pinnedAdapter = (PinnedSectionListAdapter) adapter;
		int section = first;
		while (section >= 0 && !pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(section))) {
			section--;
		}
		if (section < 0) {
			return;
		}
		int type = adapter.getItemViewType(section);
		mPinnedView = adapter.getView(section, type == mPinnedType ? mPinnedView : null, this);
		mPinnedType = type;
		ViewGroup.LayoutParams lp = mPinnedView.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mPinnedView.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY), heightSpec);
		mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());
		// 下一个分组行到了顶上时把钉住的行顶上去
		int top = getPaddingTop();
		for (int i = 1; i < getChildCount() && first + i < adapter.getCount(); i++) {
			if (first + i > section && pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(first + i))) {
				top = Math.min(top, getChildAt(i).getTop() - mPinnedView.getHeight());
				break;
			}
		}
		// This stub draws no shadow under the pinned row, unlike the library.
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		mPinnedView.draw(canvas);
		canvas.restore();
		mPinnedBottom = top + mPinnedView.getHeight();
	}

	/**
	 * Here a tap that starts and ends on the pinned row is only cancelled, so no item gets a
	 * click. The library instead reports an item click for the pinned section row.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 在钉住的行上点一下不算点了它下面的那行
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownOnPinned = ev.getY() < mPinnedBottom;
		} else if (ev.getAction() == MotionEvent.ACTION_UP && mDownOnPinned && ev.getY() < mPinnedBottom) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
}
