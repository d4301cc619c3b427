/*
 * Hosts a NumberPicker, inflated from a layout, that shows the given strings as its labels and
 * uses their indices 0 to n-1 as its values. When the user scrolls to a new index, the picker's
 * change callback passes it to notifySubjectChanged, which forwards it to the registered
 * OnSubjectChangedListener. setValue moves the picker programmatically and ignores any index
 * outside the array. Only the constructor that takes a String[] inflates and configures the
 * picker.
 */
package com.ralrinex.piyue.history.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.ralrinex.piyue.R;

/**
 * 科目选择器
 */
public class SubjectPicker extends FrameLayout{
	private NumberPicker mPicker;
	private OnSubjectChangedListener mOnSubjectChangedListener;

	public String[] mDatas;

	public SubjectPicker(Context context, String[] mDatas) {
		super(context);
		// Inflating with this as the root attaches the layout inside the frame, so the
		// findViewById on the next line can find np_grade.
		inflate(context, R.layout.history_subjectpicker, this);
		mPicker = (NumberPicker) findViewById(R.id.np_grade);
		// 禁止编辑
		mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// mDatas must be assigned before initPicker, because initPicker reads its length and
		// passes it to the picker.
		this.mDatas = mDatas;
		initPicker();
	}

	public void setValue(int position){
		// With an empty array, every position fails this check, since any position is either
		// negative or at least 0, so the call does nothing.
		if(position < 0 || position >= mDatas.length){
			return;
		}
		mPicker.setValue(position);
	}
	private void initPicker() {
		// An empty array leaves the picker unconfigured and attaches no change listener, so no
		// changes are ever reported.
		if(mDatas.length > 0){
			mPicker.setDisplayedValues(mDatas);
			mPicker.setMinValue(0);
			// For three strings the range is 0 to 2, so each value is an index into mDatas.
			mPicker.setMaxValue(mDatas.length -1);
			mPicker.setValue(0);
			mPicker.setOnValueChangedListener(mOnStringChangedListener);
		}
	}

	/**
	 * This field initializer runs after super() and before the constructor body, so the listener
	 * already exists when initPicker installs it.
	 */
	private NumberPicker.OnValueChangeListener mOnStringChangedListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			notifySubjectChanged(newVal);
		}
	};

	/**
	 * This constructor and the one below do not inflate the layout, so mPicker and mDatas stay
	 * unset.
	 */
	public SubjectPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SubjectPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 选择科目监听
	public interface OnSubjectChangedListener {
		/**
		 * position is the index of the chosen string in mDatas.
		 */
		void onSubjectChanged(SubjectPicker view, int position);
	}

	public void setOnSubjectChangedListener(OnSubjectChangedListener callback) {
		mOnSubjectChangedListener = callback;
	}

	/**
	 * When no listener is registered, the change is dropped.
	 */
	private void notifySubjectChanged(int val) {
		if (mOnSubjectChangedListener != null) {
			mOnSubjectChangedListener.onSubjectChanged(this, val);
		}
	}

}
