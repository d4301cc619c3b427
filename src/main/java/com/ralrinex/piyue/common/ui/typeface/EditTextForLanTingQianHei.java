/*
 * An EditText whose typeface is replaced at construction by the one the application singleton
 * returns from getTypefaceLTQH.
 */
package com.ralrinex.piyue.common.ui.typeface;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ralrinex.piyue.application.PiYueApplication;

/**
 * 描述: 兰亭纤黑字体的EditText
 * 
 */
public class EditTextForLanTingQianHei extends EditText {

	/**
	 * Only the XML-inflation constructor exists, so an AttributeSet is needed to build it.
	 */
	public EditTextForLanTingQianHei(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(PiYueApplication.getInstance().getTypefaceLTQH());
	}
}
