package com.ralrinex.piyue.history.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 科目选择器
 */

public class SubjectPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private SubjectPicker mGradePicker;
	private int mPosition;
	private OnDateTimeSetListener mOnDateTimeSetListener;

	public SubjectPickerDialog(Context context,String[] mDatas) {
		super(context);

		mGradePicker = new SubjectPicker(context, mDatas);
		setView(mGradePicker);
		mGradePicker.setOnDateTimeChangedListener(new SubjectPicker.OnDateTimeChangedListener() {
			@Override
			public void onDateTimeChanged(SubjectPicker view, int val) {
				mPosition=val;
			}
		});

		setButton("确定",  this);
		setButton2("取消", (OnClickListener) null);
	}

	public void setValue(int position){
		mGradePicker.setValue(position);
		mPosition = position;
	}

	public static interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, int position);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
		mOnDateTimeSetListener = callBack;
	}

	public void onClick(DialogInterface arg0, int arg1) {
		if (mOnDateTimeSetListener != null) {
			mOnDateTimeSetListener.OnDateTimeSet(this, mPosition);
		}
	}
}
