/*
 * A TextView whose typeface is replaced at construction by the one the application singleton
 * returns from getTypefaceLTZH.
 */
package com.ralrinex.piyue.common.ui.typeface;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralrinex.piyue.application.PiYueApplication;

/**
 * 描述: 兰亭中黑字体的TextView
 * 
 */
public class TextViewForTypefaceLTZH extends TextView {

	/**
	 * Only the XML-inflation constructor exists, so an AttributeSet is needed to build it.
	 */
	public TextViewForTypefaceLTZH(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(PiYueApplication.getInstance().getTypefaceLTZH());
	}
}
