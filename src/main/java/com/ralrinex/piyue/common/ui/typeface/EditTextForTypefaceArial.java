/*
 * An EditText whose typeface is replaced at construction by the one the application singleton
 * returns from getTypefaceArial.
 */
package com.ralrinex.piyue.common.ui.typeface;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ralrinex.piyue.application.PiYueApplication;

/**
 * 描述: Arial字体的EditText
 * 
 */
public class EditTextForTypefaceArial extends EditText {

	/**
	 * Only the XML-inflation constructor exists, so an AttributeSet is needed to build it.
	 */
	public EditTextForTypefaceArial(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(PiYueApplication.getInstance().getTypefaceArial());
	}
}
