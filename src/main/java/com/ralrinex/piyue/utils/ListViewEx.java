/*
 * ListView that measures itself at the full height of all its rows, so an enclosing scroll view
 * does the scrolling.
 */
package com.ralrinex.piyue.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView中的ListView，显示全部条目
 */
public class ListViewEx extends ListView {

	public ListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度按全部条目计算，由外层ScrollView滚动
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Shifting right by 2 keeps the size within the 30 bits a MeasureSpec leaves beside its
		// two mode bits; with AT_MOST, ListView adds up every row's height.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
