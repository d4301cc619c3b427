/*
 * A horizontal scroll view that reports on each scroll change, to an optional listener, whether
 * the right edge of its first child is in view.
 */
package com.ralrinex.piyue.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 筛选框横向滚动条，滚动时告知是否已滚到最右端
 */
public class TaskFilterScrollView extends HorizontalScrollView {

    private OnScrollToBottomListener mListener;

    public TaskFilterScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollToBottomListener(OnScrollToBottomListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null && getChildCount() > 0) {
            // At l=300 with width 400 and child width 700, 300+400>=700 gives true; a child
            // narrower than the view reports true even at l=0.
            mListener.onScrollBottomListener(l + getWidth() >= getChildAt(0).getWidth());
        }
    }

    public interface OnScrollToBottomListener {
        void onScrollBottomListener(boolean isBottom);
    }
}
