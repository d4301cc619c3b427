/*
 * Lets the user pull this ScrollView's first child down while the view is scrolled to the top, and
 * fires the listener once on release if the pull went far enough. All tracking happens in
 * dispatchTouchEvent, which only moves the child and then still passes every event to ScrollView's
 * normal handling.
 */
package com.ralrinex.piyue.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.ralrinex.piyue.utils.UtilMethod;

/**
 * 首页的下拉领取任务：在顶部把内容下拉超过一定距离后松手，回调一次 onHeaderRefresh
 */
public class MyScrollView extends ScrollView {

    private OnHeaderRefreshListener mListener;
    private float mDownY;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (getScrollY() > 0) {
                    // While the view is scrolled down, the anchor follows the finger, so a pull
                    // counts only from the point where the content reached the top.
                    mDownY = ev.getY();
                } else if (content != null && ev.getY() > mDownY) {
                    content.setTranslationY((ev.getY() - mDownY) / 2);//下拉阻尼
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content != null) {
                    // Because the translation is halved, the finger must travel twice 60 dp. The
                    // value is read before the reset below.
                    boolean isRefresh = content.getTranslationY() >= UtilMethod.dp2px(getContext(), 60);
                    content.setTranslationY(0);
                    // A cancelled gesture still snaps the content back, but only a real release
                    // fires the callback.
                    if (isRefresh && mListener != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        mListener.onHeaderRefresh(this);
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(MyScrollView view);
    }
}
