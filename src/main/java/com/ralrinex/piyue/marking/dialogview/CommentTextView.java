/*
 * A view for writing or viewing the text comment of either a whole task or a single small
 * question. A setCommentText overload picks the target bean and shows either an empty input field
 * or the field holding the existing comment. saveComment, the Done action of the comment field and
 * the delete button write text back into that same bean. Closing goes through the OnBackListener
 * given by the host; without one, back, Done and delete close nothing.
 */
package com.ralrinex.piyue.marking.dialogview;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrinex.piyue.R;
import com.ralrinex.piyue.marking.bean.MarkSmallItemBean;
import com.ralrinex.piyue.marking.bean.MarkTaskBean;

/**
 * 评论文字的编辑／查看页
 */
public class CommentTextView extends RelativeLayout implements View.OnClickListener
{
	/**
	 * Used later to reach the input method service when opening the keyboard.
	 */
	private Context mcontext;
	private TextView back;
	/**
	 * commentInput is shown when no comment exists yet, commentText when one does; judgeCommentStr
	 * keeps only one of them visible.
	 */
	private EditText commentInput, commentText;
	private TextView delete_comment;
	MarkTaskBean mMarkTaskBean;

	private DialogView.OnBackListener onBackListener;// 返回监听
	private RelativeLayout piYueContent;

	/**
	 * Chooses whether setTextComment writes to mMarkTaskBean or to markSmallItemBean; set by the
	 * setCommentText overloads.
	 */
	private boolean isTaskComment;
	/** 是否处于评语输入状态 */
	private boolean isComentInput;
	private MarkSmallItemBean markSmallItemBean;

	/**
	 * Stores the text in whichever bean the last setCommentText call selected; if that bean is
	 * null the text is dropped silently.
	 */
	private void setTextComment(String strComment)
	{
		if (isTaskComment)
		{
			if (mMarkTaskBean != null)
			{
				mMarkTaskBean.taskTextComment = strComment;
			}
		}
		else if (markSmallItemBean != null)
		{
			markSmallItemBean.textComment = strComment;
		}
	}

	public void setOnBackListener(DialogView.OnBackListener lis)
	{
		this.onBackListener = lis;
	}

	/**
	 * 返回
	 */
	private void onBack()
	{
		if (onBackListener != null)
		{
			// 返回
			onBackListener.onBackListener();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// With no break, this case falls through into back, so deleting clears the bean and both
		// fields and then closes the view.
		case R.id.delete_comment:
			setTextComment("");
			commentInput.setText("");
			commentText.setText("");

		case R.id.back:
			onBack();
			break;
		}

	}

	public CommentTextView(Context context, RelativeLayout piYueContent)
	{
		super(context);
		this.mcontext = context;
		this.piYueContent = piYueContent;
		init(context);
	}

	/**
	 * The XML constructors leave piYueContent null.
	 */
	public CommentTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mcontext = context;
		init(context);
	}

	public CommentTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.mcontext = context;
		init(context);
	}

	/**
	 * Copies the visible field's text into the target bean. In input mode the back button is also
	 * shown once something was typed; in view mode the text comes from commentText, which the user
	 * may have edited.
	 */
	public void saveComment()
	{
		if (isComentInput)
		{
			String inputStr = commentInput.getText().toString();
			setTextComment(inputStr);
		
			if (!TextUtils.isEmpty(inputStr))
			{
				back.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			String textStr = commentText.getText().toString();
			setTextComment(textStr);
		}
	}

	/**
	 * Inflates view_comment into this layout, so the ids looked up below must exist there. Delete
	 * starts disabled, and the text watchers enable it whenever their field holds text.
	 */
	private void init(Context mcontext)
	{
		View.inflate(mcontext, R.layout.view_comment, this);
		// findviewid
		commentText = (EditText) findViewById(R.id.comment_text);
		back = (TextView) findViewById(R.id.back);
		delete_comment = (TextView) findViewById(R.id.delete_comment);
		commentInput = (EditText) findViewById(R.id.comment_input);
		delete_comment.setEnabled(false);
		initCommentEdit(commentInput);
		initCommentEdit(commentText);
		// 监听
		delete_comment.setOnClickListener(this);
		back.setOnClickListener(this);
		commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event)
			{
				// Fires on Done or on any key-down event from the keyboard. Empty input neither
				// closes the view nor saves anything, and this handler never stores the text; that
				// happens only in saveComment.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN))
				{
					String str = commentInput.getText().toString();
					if (!TextUtils.isEmpty(str))
					{

						back.setVisibility(View.VISIBLE);
						onBack();
					}

				}
				// Returning false leaves the action unconsumed, so the TextView's default handling
				// still runs.
				return false;
			}
		});
		commentInput.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{

				// Delete is enabled only while this field holds text; the watcher on commentText
				// below applies the same rule to its own field.
				if (TextUtils.isEmpty(commentInput.getText()))
				{
					delete_comment.setEnabled(false);
				}
				else
				{
					delete_comment.setEnabled(true);
				}
			}
		});
		commentText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (TextUtils.isEmpty(commentText.getText()))
				{
					delete_comment.setEnabled(false);
				}
				else
				{
					delete_comment.setEnabled(true);
				}
			}
		});
		commentText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2)
			{
				// Unlike the input field, Done here stores the edited text at once, even when it
				// is empty, and then closes the view.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					String str = commentText.getText().toString();
						setTextComment(str);
					back.setVisibility(View.VISIBLE);
					onBack();

				}
				return false;
			}
		});

		commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			
			@Override
			public void onFocusChange(View arg0, boolean arg1)
			{
				// Any focus change, whether gained or lost, makes delete clickable; it still acts
				// only while the watchers keep it enabled.
				delete_comment.setClickable(true);
				
			}
		});
	}

	/**
	 * Makes a field multi-line with the text starting at the top; with no single-line mode and no
	 * horizontal scrolling, long comments wrap instead of scrolling sideways.
	 */
	private void initCommentEdit(EditText mComment)
	{
		mComment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
		mComment.setGravity(Gravity.TOP);
		mComment.setSingleLine(false);
		mComment.setHorizontallyScrolling(false);
	}

	/**
	 * 打开输入法键盘
	 */
	public void openInputKeyBorad()
	{
		// The focusable flags are set first so that requestFocus can succeed before the keyboard
		// is asked to show for this field.
		commentInput.setFocusable(true);
		commentInput.setFocusableInTouchMode(true);
		commentInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(commentInput, 0);
	}

	/**
	 * Selects a small question as the target; the bean must be non-null because its textComment is
	 * read directly.
	 */
	public void setCommentText(MarkSmallItemBean markSmallItemBean)
	{
		this.isTaskComment = false;
		this.markSmallItemBean = markSmallItemBean;
		judgeCommentStr(markSmallItemBean.textComment);

	}

	/**
	 * Selects the whole task as the target; the bean must be non-null because taskTextComment is
	 * read directly.
	 */
	public void setCommentText(MarkTaskBean markTaskBean)
	{
		this.isTaskComment = true;
		mMarkTaskBean = markTaskBean;
		judgeCommentStr(markTaskBean.taskTextComment);
	}
	
	
	/**
	 * Null or empty text switches to input mode, with back visible and delete not clickable.
	 * Otherwise the text goes into commentText and delete is enabled; for example, a stored
	 * comment of "ok" gives view mode showing "ok" with the input field hidden.
	 */
	private void judgeCommentStr(String strcommentText)
	{
		if (TextUtils.isEmpty(strcommentText))
		{
			commentText.setVisibility(View.GONE);
			commentInput.setVisibility(View.VISIBLE);
			isComentInput = true;
			back.setVisibility(View.VISIBLE);
			delete_comment.setClickable(false);
		}
		else
		{
			delete_comment.setClickable(true);
			commentText.setVisibility(View.VISIBLE);
			commentText.setText(strcommentText);
			isComentInput = false;
			delete_comment.setEnabled(true);
			commentInput.setVisibility(View.GONE);
		}
	}
}
