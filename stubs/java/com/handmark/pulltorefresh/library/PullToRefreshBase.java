// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry serves: a view that
// can be pulled down past its top (the header, put in by the subclass as the list's first row) or, in Mode.BOTH,
// up past its end (the footer below it); released far enough it shows its refreshing label and calls the listener
// until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * The library's Mode also has DISABLED, PULL_FROM_END and MANUAL_REFRESH_ONLY; this stub has
	 * only these two.
	 */
	public enum Mode {
		/** 只能下拉 */
		PULL_FROM_START,
		/** 下拉和上拉 */
		BOTH
	}

	public interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	final T mRefreshableView;
	private final int mTouchSlop;
	private final int mRefreshHeight;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	private float mStartY;
	private LoadingLayout mPullingLayout;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = (int) (48 * getResources().getDisplayMetrics().density);
		mHeaderLayout = new LoadingLayout(context, "下拉刷新", "释放立即刷新", "正在刷新…");
		mFooterLayout = new LoadingLayout(context, "上拉加载", "释放立即加载", "正在加载…");
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 建出可以拉的视图，并把 mHeaderLayout 放成它的第一行 */
	protected abstract T createRefreshableView(Context context);

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	/**
	 * Header and footer drop to height 0 at once here, whereas the library scrolls them back with
	 * an animation.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLayout.show(LoadingLayout.PULL, 0);
		mFooterLayout.show(LoadingLayout.PULL, 0);
	}

	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final LoadingLayout start = includeStart ? mHeaderLayout : null;
		final LoadingLayout end = includeEnd ? mFooterLayout : null;
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence pullLabel) {
				setLabel(LoadingLayout.PULL, pullLabel);
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				setLabel(LoadingLayout.REFRESHING, refreshingLabel);
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				setLabel(LoadingLayout.RELEASE, releaseLabel);
			}

			private void setLabel(int state, CharSequence label) {
				for (LoadingLayout layout : new LoadingLayout[] { start, end }) {
					if (layout != null) {
						layout.labels[state] = label;
					}
				}
			}
		};
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mStartY = event.getY();
			mPullingLayout = null;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing && mPullingLayout == null) {
			float dy = event.getY() - mStartY;
			if (dy > mTouchSlop && !mRefreshableView.canScrollVertically(-1)) {
				mPullingLayout = mHeaderLayout;
			} else if (dy < -mTouchSlop && mMode == Mode.BOTH && !mRefreshableView.canScrollVertically(1)) {
				mPullingLayout = mFooterLayout;
			}
		}
		return mPullingLayout != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPullingLayout == null) {
			return super.onTouchEvent(event);
		}
		// 拉动距离的一半作为头/尾的高度
		int height = (int) Math.abs(event.getY() - mStartY) / 2;
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				mPullingLayout.show(height >= mRefreshHeight ? LoadingLayout.RELEASE : LoadingLayout.PULL, height);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (event.getAction() == MotionEvent.ACTION_UP && height >= mRefreshHeight) {
					mRefreshing = true;
					mPullingLayout.show(LoadingLayout.REFRESHING, mRefreshHeight);
					if (mOnRefreshListener != null) {
						if (mPullingLayout == mHeaderLayout) {
							mOnRefreshListener.onPullDownToRefresh(this);
						} else {
							mOnRefreshListener.onPullUpToRefresh(this);
						}
					}
				} else {
					mPullingLayout.show(LoadingLayout.PULL, 0);
				}
				mPullingLayout = null;
				break;
		}
		return true;
	}

	/** 头或尾：按状态显示提示，高度 0 时看不见 */
	static class LoadingLayout extends TextView {

		static final int PULL = 0;
		static final int RELEASE = 1;
		static final int REFRESHING = 2;
		final CharSequence[] labels;

		LoadingLayout(Context context, CharSequence... labels) {
			super(context);
			this.labels = labels;
			setGravity(Gravity.CENTER);
			show(PULL, 0);
		}

		void show(int state, int height) {
			setText(labels[state]);
			setHeight(height);
		}
	}
}
