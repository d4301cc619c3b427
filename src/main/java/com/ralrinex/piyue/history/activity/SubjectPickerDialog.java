/*
 * Shows a SubjectPicker inside an AlertDialog and keeps the last chosen index in mPosition. Both
 * the picker's change listener and setValue update mPosition. When the user presses the confirm
 * button, onClick reports mPosition to OnSubjectSetListener. Cancel only dismisses the dialog.
 */
package com.ralrinex.piyue.history.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 科目选择器
 */

public class SubjectPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private SubjectPicker mSubjectPicker;
	private int mPosition;
	private OnSubjectSetListener mOnSubjectSetListener;

	public SubjectPickerDialog(Context context,String[] mDatas) {
		super(context);

		mSubjectPicker = new SubjectPicker(context, mDatas);
		setView(mSubjectPicker);
		mSubjectPicker.setOnSubjectChangedListener(new SubjectPicker.OnSubjectChangedListener() {
			@Override
			public void onSubjectChanged(SubjectPicker view, int val) {
				// Tracks the user's latest scroll so that onClick can report it without reading
				// the picker.
				mPosition=val;
			}
		});

		// Registers this dialog as the confirm button's click handler, which routes the press to
		// onClick.
		setButton("确定",  this);
		// The cast picks the overload that takes a listener rather than a Message; a null listener
		// means the button only closes the dialog.
		setButton2("取消", (OnClickListener) null);
	}

	public void setValue(int position){
		// NumberPicker does not notify its listener when its value is set in code, so mPosition is
		// updated directly on the next line.
		mSubjectPicker.setValue(position);
		mPosition = position;
	}

	public static interface OnSubjectSetListener {
		void onSubjectSet(AlertDialog dialog, int position);
	}

	public void setOnSubjectSetListener(OnSubjectSetListener callBack) {
		mOnSubjectSetListener = callBack;
	}

	/**
	 * Only the confirm button uses this handler, so the button index is not checked.
	 */
	public void onClick(DialogInterface arg0, int arg1) {
		if (mOnSubjectSetListener != null) {
			mOnSubjectSetListener.onSubjectSet(this, mPosition);
		}
	}
}
