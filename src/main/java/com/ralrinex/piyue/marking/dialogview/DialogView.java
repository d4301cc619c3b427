/*
 * Runs a bottom marking panel laid over the hosting activity's content frame, where small items
 * are marked right, partly right or wrong, comments are written or recorded, and the whole task is
 * committed. The panels (answer choice, judge, text comment, voice comment) sit in viewList as a
 * stack whose top is shown inside piYueContent; opening a panel pushes it and onBackPressed pops
 * it. Each switch slides conent_layout down to 270dp through translationY, swaps the panel, then
 * slides it back up to an offset picked by isFinishOrComment or isAll. setData must run before
 * setPosition, and setPosition before any mark or comment tap, since these read bigItemList and
 * markSmallItemBean.
 */
package com.ralrinex.piyue.marking.dialogview;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrinex.piyue.R;
import com.ralrinex.piyue.application.PiYueApplication;
import com.ralrinex.piyue.marking.MarkActivity;
import com.ralrinex.piyue.marking.bean.MarkBigItemBean;
import com.ralrinex.piyue.marking.bean.MarkSmallItemBean;
import com.ralrinex.piyue.marking.bean.MarkTaskBean;
import com.ralrinex.piyue.utils.UtilMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the comment-click listener for the JudgeView it builds and as the click listener for
 * every button it binds, including the mask; the constructor needs a Context that is an Activity,
 * and voice comments need a MarkActivity.
 */
public class DialogView implements
		JudgeView.OnCommentClickListener, View.OnClickListener {

	private static final String TAG = "DialogView";

	/**
	 * Resting translationY in dp of the answer-choose panel, set at start and restored whenever
	 * the panel returns to it.
	 */
	private static final int TRANSLATIONY_PIYUE = 218;

	private ViewGroup decorView;

	private LayoutInflater layoutInflater;

	private RelativeLayout conent_layout;

	private Context mContext;

	private RelativeLayout piYueContent;

	private JudgeView judgeView;

	/**
	 * When true, showJudgeView slides the judge view up to 64dp; setFinish clears it, and only
	 * showPiYueView or the comment button set it again.
	 */
	private boolean ifPiyueAnimation = true;

	private Handler handler;

	/**
	 * Mirrors the voice view's record-and-play flag; while true, a mask tap or monitorKeyDown ends
	 * the current action instead of going back.
	 */
	public boolean isRecorAndPlay = false;

	/**
	 * Picks that action: true calls showPlaySound, false calls stopUploadRecord.
	 */
	public boolean isRecorOrPlay = false;

	private ViewGroup rootView;

	/**
	 * True after finish is tapped with every item marked, false after comment is tapped; with
	 * hasFinishedAll it picks the 270 or 206 offsets used when returning to a panel or opening the
	 * voice view.
	 */
	private boolean isFinishOrComment;

	/**
	 * Screen Y of conent_layout captured when a judge-return slide starts, later compared with
	 * half of screenHeigh.
	 */
	private int contentY;

	private int screenHeigh;

	private RelativeLayout commit;

	private LinearLayout modifyLayout;

	private Activity activity;

	private RelativeLayout modifyCommit;

	private RelativeLayout giveUpCommit;

	/**
	 * Set alongside isFinishOrComment; only picks the text-comment drop duration, 600ms when true
	 * and 528ms when false.
	 */
	private boolean isAll;

	private CommentVoiceView voiceView;
	ArrayList<MarkBigItemBean> bigItemList;

	/**
	 * Stack of shown panels; the answer-choose view is the bottom entry and onBackPressed never
	 * removes it, because it pops only when two or more entries exist.
	 */
	private List<View> viewList;
	private RadioButton half;
	private RadioButton wrong;
	private RadioButton right;
	private MarkSmallItemBean markSmallItemBean;
	private TextView finish;
	private RadioGroup rg;
	private TextView comment;
    private MarkTaskBean mMarkTaskBean;
	private ImageView transparent;
	private boolean mIsHistory = false;
	/**
	 * Width caps in px for modifyLayout, taken from 480dp and 340dp and used by initDialogWidth.
	 */
	private int maxThresholdValue;
	private int minThresholdValue;
	private int conent_layoutWidth;
	/**
	 * Panel removed by the latest onBackPressed, compared there with voiceView and
	 * commentTextView.
	 */
	private View view;
	private OnCommentRecordListener onCommentRecordListener;
	private CommentTextView commentTextView;
	private MarkActivity markActivity;
	private View answenerChooseView;

	/**
	 * initViews must run before initScreen, because it sets activity, which initScreen reads.
	 */
	public DialogView(Context context) {
		this.mContext = context;
		viewList = new ArrayList<View>();

		initViews();
		initScreen();
	}

	/**
	 * Releases the voice view and saves any pending text comment, then drops both references, so a
	 * second call does nothing.
	 */
	public void onViewWillDisappear() {
        if (voiceView !=null){
            voiceView.onViewWillDisappear();
            voiceView=null;
        }
        if (commentTextView !=null){
            commentTextView.saveComment();
            commentTextView=null;
        }

    }

	/**
	 * Stores the display height in pixels; showjudgeViewAnimation uses it to decide whether to
	 * rise at once or after a delay.
	 */
	private void initScreen() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeigh = dm.heightPixels;
	}

	/**
	 * Pops the top panel and animates back to the one below, returning false; with fewer than two
	 * panels nothing is popped and true is returned. Returning to the judge view first unregisters
	 * the voice view's home-key receiver or saves the text comment, then resets the judge state to
	 * the task when finishing all, else to the current small item.
	 */
	public boolean onBackPressed() {
		int size = viewList.size();
		if (size >= 2) {
			View v = viewList.get(size - 2);
			view = viewList.remove(size - 1);

			if (v == answenerChooseView) {
				// Both branches end at TRANSLATIONY_PIYUE; x only sets the drop duration, 600ms
				// for 270 and 528ms for 206.
				if(hasFinishedAll() && isFinishOrComment){
					showAnswenerChooseViewAnimation(270, v);
				}else {
					showAnswenerChooseViewAnimation(206, v);
				}
				// The answer-choose view works without the mask, so it is hidden on return.
				hideMask();
			}
			if (v == judgeView) {
				if (view == voiceView) {
					voiceView.setClickable(true);
					voiceView.unregisterHomeKeyReceiver(mContext);
				}
				if (view == commentTextView) {
					commentTextView.saveComment();
				}
				// x=270 brings the judge view back up to 0dp and x=206 to 64dp, matching where
				// setCommitState and showJudgeView place it.
				if(hasFinishedAll() && isFinishOrComment){
					showjudgeViewAnimation(270, v, 630);
				}else {
					showjudgeViewAnimation(206, v, 550);
				}
				if(hasFinishedAll() && isFinishOrComment){
					judgeView.setJudgeState(mMarkTaskBean);
				}else{
					judgeView.setJudgeState(markSmallItemBean);
				}
			}
		    return false;
		}
        return true;
	}

	/**
	 * @param v : 跳转到的view
	 */
	public void showjudgeViewAnimation(int x, final View v, int time) {
		// Drop duration scales with x: (270+206)/270*300 gives 528ms and x=270 gives 600ms. The
		// panel drops to 270dp, swaps in v, then rises to 270-x dp, so 206 ends at 64dp and 270 at
		// 0dp.
		final int judgeViewDownAnimationTime = (int) (((float) (270 + x) / 270) * 300);
		ObjectAnimator objectAnimation = ObjectAnimator.ofFloat(conent_layout,
				"translationY",
				conent_layout.getTranslationY(), dp2px(270));
		objectAnimation.setDuration(judgeViewDownAnimationTime);
		objectAnimation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				// The mask ignores taps from here until the rise in showConentLayoutViewAnimator
				// ends.
				transparent.setClickable(false);
				// Read at start, before the drop moves the layout.
				contentY = (int) conent_layout.getY();
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// Hides any keyboard the text comment opened before that panel is taken away.
				closeKeyBoard(mContext, conent_layout);

				piYueContent.removeAllViews();
				piYueContent.addView(v);

				// When the layout began in the lower half of the screen it rises at once;
				// otherwise the rise waits one drop duration through handler.
				if (contentY > screenHeigh / 2) {
					showConentLayoutViewAnimator(270 - x,
							judgeViewDownAnimationTime);
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showConentLayoutViewAnimator(270 - x,
									judgeViewDownAnimationTime);
						}
					}, judgeViewDownAnimationTime);
				}
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		objectAnimation.start();
	}

	/**
	 * Drops the panel for x's duration, then builds a fresh CommentVoiceView for the task or the
	 * current small item, pushes it and raises it to 64dp over 528ms; the new instance replaces
	 * any earlier voiceView.
	 */
	public void showCommentVoiceViewAnimation(int x, final boolean isTaskComment) {
		final int judgeViewDownAnimationTime = (int) (((float) (270 + x) / 270) * 300);
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(conent_layout,
				"translationY",
				conent_layout.getTranslationY(), dp2px(270));
		objectAnimator.setDuration(judgeViewDownAnimationTime);
		objectAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				piYueContent.removeAllViews();
				voiceView = new CommentVoiceView(mContext);
				voiceView
						.setOnCommentVoiceListener(new CommentVoiceView.OnCommentVoiceListener() {
							@Override
							public void onCommentVoiceListener(String filePath,
									long recordTime) {
							}

							@Override
							public void onIsRecordAndPlay(
									Boolean isRecordAndPlay) {
								// These two callbacks feed the flags read by the mask tap and
								// monitorKeyDown.
								isRecorAndPlay = isRecordAndPlay;
							}

							@Override
							public void onIsRecorOrPlay(Boolean isRecordOrPlay) {
								isRecorOrPlay = isRecordOrPlay;
							}
						});
				if(isTaskComment){
					voiceView.setComment(mMarkTaskBean);
				}else{
					voiceView.setComment(markSmallItemBean);
				}
				// The voice view's own back control pops it the same way the system back does.
				voiceView.setOnBackListener(new OnBackListener() {
					@Override
					public void onBackListener() {
						onBackPressed();
					}

				});
				piYueContent.addView(voiceView);
				viewList.add(voiceView);

				int upCommentVoiceViewAnimationTime = 528;
				showConentLayoutViewAnimator(64,
						upCommentVoiceViewAnimationTime);
			}
			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});
		objectAnimator.start();
	}

	/**
	 * Drops the panel, shows v and raises it to 218dp over 357ms; the mask takes no clicks until
	 * that rise ends.
	 */
	public void showAnswenerChooseViewAnimation(int x, final View v) {
		final int judgeViewDownAnimationTime = (int) (((float) (270 + x) / 270) * 300);
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(conent_layout,
				"translationY",
				conent_layout.getTranslationY(), dp2px(270));
		objectAnimator.setDuration(judgeViewDownAnimationTime);
		objectAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				transparent.setClickable(false);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				piYueContent.removeAllViews();
				piYueContent.addView(v);
				final int upCommentAnswenerAnimationTime = 357;
				showConentLayoutViewAnimator(TRANSLATIONY_PIYUE,
						upCommentAnswenerAnimationTime);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		objectAnimator.start();
	}

    /**
     * Result codes sent to OnAnswenerClickListener; they differ from doResult, where 1 is right, 2
     * half and 3 wrong.
     */
    public static final int ANSWENER_HALF = 1;
	public static final int ANSWENER_RIGHT = 2;
	public static final int ANSWENER_WRONG = 0;

	/**
	 * The big-item list is the task's own, so every doResult set by a tap is written into the
	 * task's items. When all small items are already marked, the finish button gets its finished
	 * style at once.
	 */
	public void setData(MarkTaskBean markTaskBean, boolean isHistroy) {
        mMarkTaskBean = markTaskBean;
        bigItemList = markTaskBean.bigItemList;
		this.mIsHistory = isHistroy;
		if (hasFinishedAll()) {
			setFinish();
		}
	}

	/**
	 * Receives the commit-panel buttons and a finish tap made while items are still unmarked.
	 */
	public interface OnCommitListener {
		/**
		 * 提交监听
		 */
		void onCommitListener();

		/**
		 * 修改之后的提交监听
		 */
		void onModifyCommitListener();

		/**
		 * 未全部批阅时点击完成按钮之后的监听
		 */
		void onGiveupTaskListener();
		/**
		 * 修改中断修改之后的监听
		 */
		void onModifyGiveUpListener();
	}

	/**
	 * Hides the soft keyboard bound to view's window token, so view must be attached to a window.
	 */
	public static void closeKeyBoard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private OnCommitListener onCommitListener;

	/**
	 * Struct types 2 to 5 get the objective drawables and all three buttons become unclickable;
	 * other types keep the clickability setPosition just restored.
	 */
	private void changeRadioButonSelector(int structType) {
		if (structType == 2 || structType == 3 || structType == 4 || structType == 5) {
			half.setBackgroundResource(R.drawable.btn_partly_right_chk_objectives_selector);
			right.setBackgroundResource(R.drawable.btn_right_chk_objectives_selector);
			wrong.setBackgroundResource(R.drawable.btn_wrong_objectives_selector);
			wrong.setClickable(false);
			half.setClickable(false);
			right.setClickable(false);
		}else{
			half.setBackgroundResource(R.drawable.btn_partly_right_chk_selector);
			right.setBackgroundResource(R.drawable.btn_right_chk_selector);
			wrong.setBackgroundResource(R.drawable.btn_wrong_selector);
		}
	}

	/**
	 * Maps a position counted across all small items to a big-item index and a small-item index.
	 * With big items holding 3 and 2 small items, position 4 first gives 3-5=-2 and then 5-5=0, so
	 * bigIndex=1 and smallIndex=2-0-1=1. A position past the last small item leaves both indices at 0, so
	 * the first small item is picked.
	 */
	public void setPosition(int position) {

		// 将整体位置换算为大题与小题的下标
		int bigIndex=0,smallIndex=0;
		int size = bigItemList.size();
		int pageBeanSize=0;
		for (int i = 0; i < size; i++) {
			ArrayList<MarkSmallItemBean> bean = bigItemList.get(i).smallItemList;
			int smallCount = bean.size() ;
			pageBeanSize+=smallCount;
			int x=pageBeanSize-(position+1);
			if(x>=0){
				bigIndex=i;
				smallIndex=smallCount-x-1;
				break;
			}

		}



		markSmallItemBean = bigItemList.get(bigIndex).smallItemList.get(
                smallIndex);

		// Re-enabled before changeRadioButonSelector, which disables them again for struct types 2
		// to 5.
		half.setClickable(true);
		wrong.setClickable(true);
		right.setClickable(true);
		// doResult 1 checks right, 2 half, 3 wrong; 0 or any other value clears the group.
		switch (markSmallItemBean.doResult) {
			case 1:
				rg.check(R.id.right);
				break;
			case 2:
				rg.check(R.id.half);
				break;
			case 3:
				rg.check(R.id.wrong);
				break;
			default:
				rg.clearCheck();
				break;
		}
		changeRadioButonSelector(markSmallItemBean.structType);
	}

	/**
	 * Returns false at the first small item with doResult 0; with no items at all it returns true.
	 */
	private boolean hasFinishedAll() {
		for (MarkBigItemBean item : bigItemList) {
			for (MarkSmallItemBean item2 : item.smallItemList) {
				if (item2.doResult == 0) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void onTextCommentClickListener(boolean isTaskComment) {
		showCommentTextView(isTaskComment);
	}

	// 申请存储与录音权限
	private void TestAllPermission(final boolean isTaskComment) {
		// Asks for storage permission first and, only once granted, for audio; the voice view
		// opens only when both are granted, and a denial ends the chain with no further call.
		markActivity.startTestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				"\u8bbe\u7f6e\u8bc4\u8bed\u9700\u8981\u6587\u4ef6\u5b58\u50a8\u6743\u9650\uff0c\u4e0d\u5f00\u542f\u5c06\u65e0\u6cd5\u6b63\u5e38\u5de5\u4f5c\uff0c\u8bf7\u5728\u5e94\u7528\u6743\u9650\u4e2d\u5f00\u542f\uff01",
				new MarkActivity.OnCheckResultListener() {
					@Override
					public void isExistingPermission(boolean isOK) {
						if (isOK) {
							markActivity.startTestPermission(Manifest.permission.RECORD_AUDIO,
									"\u8bbe\u7f6e\u8bc4\u8bed\u9700\u8981\u5f55\u97f3\u6743\u9650\uff0c\u4e0d\u5f00\u542f\u5c06\u65e0\u6cd5\u6b63\u5e38\u5de5\u4f5c\uff0c\u8bf7\u5728\u5e94\u7528\u6743\u9650\u4e2d\u5f00\u542f\uff01",
									new MarkActivity.OnCheckResultListener() {
										@Override
										public void isExistingPermission(boolean isOK) {
											if (isOK) {
												showCommentVoiceView(isTaskComment);
											}
										}
									});
						}
					}
				});
	}

	@Override
	public void onVoiceCommentClickListener(final boolean isTaskComment) {
		// The context must be a MarkActivity, which runs the permission checks.
		markActivity = (MarkActivity) mContext;
			if (isTaskComment) {
				// Permissions are checked only when there is neither a local voice path nor an
				// existing audio comment; an existing recording opens directly.
				if (TextUtils.isEmpty(mMarkTaskBean.voicePath) && TextUtils.isEmpty(mMarkTaskBean.taskAudioComment)) {
					TestAllPermission(isTaskComment);
				} else {
					showCommentVoiceView(isTaskComment);
				}
			} else {
				if(TextUtils.isEmpty(markSmallItemBean.voicePath) && TextUtils.isEmpty(markSmallItemBean.audioComment)){
					TestAllPermission(isTaskComment);
				}else{
					showCommentVoiceView(isTaskComment);
				}
			}
	}

	public void setOnCommitListener(OnCommitListener onCommitListener) {
		this.onCommitListener = onCommitListener;
	}

	public interface OnAnswenerClickListener {
		void onAnswenerClickListener(DialogView dialogView, int result);
	}

	private OnAnswenerClickListener onAnswenerClickListener;

	public void setOnAnswenerClickListener(
			OnAnswenerClickListener onAnswenerClickListener) {
		this.onAnswenerClickListener = onAnswenerClickListener;
	}

	/**
	 * Returns true only in landscape; portrait and undefined orientations give false.
	 */
	public boolean isScreenChange() {
		// 获取Configuration对象
		Configuration mConfiguration = activity.getResources()
				.getConfiguration();
		// 获取当前屏幕方向
		int ori = mConfiguration.orientation;
		boolean result = false;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			result = true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			result = false;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Inflates dialog_comment, adds it full-size to the activity's content frame and shows the
	 * answer-choose panel as the stack's first entry. handler is created last, before any
	 * animation can post to it.
	 */
	private void initViews() {
		activity = (Activity) mContext;
		layoutInflater = LayoutInflater.from(mContext);

		decorView = (ViewGroup) ((Activity) mContext).getWindow()
				.getDecorView().findViewById(android.R.id.content);

		rootView = (ViewGroup) layoutInflater.inflate(
				R.layout.dialog_comment, decorView, false);

		piYueContent = (RelativeLayout) rootView
				.findViewById(R.id.piyue_content);
		conent_layout = (RelativeLayout) rootView
				.findViewById(R.id.conent_layout);
		modifyLayout = (LinearLayout) rootView.findViewById(R.id.modify_layout);
		transparent = (ImageView) rootView
				.findViewById(R.id.transparent_background);
		boolean isChanged = isScreenChange();

		int screeenW = PiYueApplication.getInstance().getScreenW();
		int screeenH = PiYueApplication.getInstance().getScreenH();
		// In landscape the panel is pinned bottom centre and its width set to the shorter screen
		// side, so it keeps its portrait width.
		if (isChanged) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) conent_layout
					.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			if(screeenW > screeenH){
				params.width = screeenH;
			}else {
				params.width = screeenW;
			}
			conent_layout.setLayoutParams(params);
		}

		giveUpCommit = (RelativeLayout) rootView
				.findViewById(R.id.give_up_commit);
		modifyCommit = (RelativeLayout) rootView.findViewById(R.id.modify_commit);
		commit = (RelativeLayout) rootView.findViewById(R.id.commit);

		maxThresholdValue = UtilMethod.dp2px(mContext, 480);
		minThresholdValue = UtilMethod.dp2px(mContext, 340);

		rootView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        decorView.addView(rootView);

		giveUpCommit.setOnClickListener(this);
		modifyCommit.setOnClickListener(this);
		commit.setOnClickListener(this);

		showPiYueView();

		handler = new Handler();
	}

	/**
	 * Picks modifyLayout's width from piYueContent's current width, which is 0 before layout:
	 * above 480dp it is capped at 480dp, between 340dp and 480dp at 340dp, below 340dp it matches
	 * that width. For example 400dp gives 340dp; a width of exactly 340dp or 480dp leaves it
	 * unchanged.
	 */
	public void initDialogWidth() {
		if (conent_layout != null)
			conent_layoutWidth = piYueContent.getWidth();

		if (maxThresholdValue < conent_layoutWidth) {
			if (giveUpCommit != null && modifyCommit != null) {
				reLayoutWidth(modifyLayout, maxThresholdValue);
			}
		} else if (minThresholdValue < conent_layoutWidth
				&& conent_layoutWidth < maxThresholdValue) {
			if (giveUpCommit != null && modifyCommit != null) {
				reLayoutWidth(modifyLayout, minThresholdValue);
			}
		} else if (conent_layoutWidth < minThresholdValue) {
			if (giveUpCommit != null && modifyCommit != null)
				reLayoutWidth(modifyLayout, conent_layoutWidth);
		}
	}

	/**
	 * The LinearLayout must sit in a RelativeLayout, since its params are cast to
	 * RelativeLayout.LayoutParams.
	 */
	private void reLayoutWidth(LinearLayout giveUpCommit, int width) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) giveUpCommit
				.getLayoutParams();
		layoutParams.width = width;
		giveUpCommit.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Comment tap on the answer choice: marks the non-finishing path, drops the panel over
		// 357ms and then shows the judge view.
		case R.id.comment:
				ifPiyueAnimation = true;
				isFinishOrComment = false;
				final int answenerChooseViewTime=357;

				ObjectAnimator objectAnimation = ObjectAnimator.ofFloat(conent_layout,
						"translationY",
						conent_layout.getTranslationY(), dp2px(270));
				objectAnimation.setDuration(answenerChooseViewTime);
				objectAnimation.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator arg0) {
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						showJudgeView();
					}

					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				});
				objectAnimation.start();
				isAll = false;
			break;
		case R.id.commit:
			if (onCommitListener != null) {
				onCommitListener.onCommitListener();
			}
			break;
		case R.id.modify_commit:
			if (onCommitListener != null) {
				onCommitListener.onModifyCommitListener();
			}
			break;
		case R.id.finish:
			// By the time finish can be tapped piYueContent has been laid out, so its width is
			// real here.
			initDialogWidth();
			// With everything marked, the panel drops and the judge view returns in modify mode
			// for history tasks or commit mode otherwise; with items left, the caller is told
			// through onGiveupTaskListener.
			if (hasFinishedAll()) {

					final int judgeViewDownAnimationTime=357;

					ObjectAnimator objectAnimation1 = ObjectAnimator.ofFloat(conent_layout,
							"translationY",
							conent_layout.getTranslationY(), dp2px(270));
					objectAnimation1.setDuration(judgeViewDownAnimationTime);
					objectAnimation1.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator arg0) {
						}

						@Override
						public void onAnimationRepeat(Animator arg0) {
						}

						@Override
						public void onAnimationEnd(Animator arg0) {
							if (mIsHistory) {
								setModifyCommitState();
							} else {
								setCommitState();
							}
						}

						@Override
						public void onAnimationCancel(Animator arg0) {
						}
					});
					objectAnimation1.start();
					isAll = true;
					isFinishOrComment = true;

			} else {
				if (onCommitListener != null) {
					onCommitListener.onGiveupTaskListener();
				}
			}
			break;
		case R.id.give_up_commit:
			// The modify panel is popped before the caller is told.
			onBackPressed();
			if (onCommitListener != null) {
				onCommitListener.onModifyGiveUpListener();
			}
			break;
		case R.id.half:
			// Fast repeat taps are ignored, and only a tap that leaves the button checked records
			// the mark.
			if (!UtilMethod.isFastClick()) {
				if (half.isChecked()) {
					markSmallItemBean.doResult = 2;
					// Re-scans all items after the mark; an unmarked one ends only the inner loop,
					// but isfinish stays false.
					boolean isfinish = true;
					for (MarkBigItemBean item : bigItemList) {
						for (MarkSmallItemBean item2 : item.smallItemList) {
							if (item2.doResult == 0) {
								isfinish = false;
								break;
							}
						}
					}
					if (isfinish) {
						setFinish();
					}
					if (onAnswenerClickListener != null) {
						onAnswenerClickListener.onAnswenerClickListener(this,
								ANSWENER_HALF);
					}
				}
			}
			break;
		case R.id.wrong:
			if (!UtilMethod.isFastClick()) {
				if (wrong.isChecked()) {
					// Stores 3 for wrong but reports ANSWENER_WRONG, which is 0.
					markSmallItemBean.doResult = 3;
					boolean isfinish = true;
					for (MarkBigItemBean item : bigItemList) {
						for (MarkSmallItemBean item2 : item.smallItemList) {
							if (item2.doResult == 0) {
								isfinish = false;
								break;
							}
						}
					}
					if (isfinish) {
						setFinish();
					}
					if (onAnswenerClickListener != null) {
						onAnswenerClickListener.onAnswenerClickListener(this,
								ANSWENER_WRONG);
					}
				}
			}
			break;
		case R.id.right:
			if (!UtilMethod.isFastClick()) {
				if (right.isChecked()) {
					// Stores 1 for right but reports ANSWENER_RIGHT, which is 2.
					markSmallItemBean.doResult = 1;

					boolean isfinish = true;
					for (MarkBigItemBean item : bigItemList) {
						for (MarkSmallItemBean item2 : item.smallItemList) {
							if (item2.doResult == 0) {
								isfinish = false;
								break;
							}
						}
					}
					if (isfinish) {
						setFinish();
					}
					if (onAnswenerClickListener != null) {
						onAnswenerClickListener.onAnswenerClickListener(this,
								ANSWENER_RIGHT);
					}
				}
			}
			break;
		// While a recording or playback is active, a tap on the mask ends that action instead of
		// going back; once onViewWillDisappear has dropped voiceView, as in monitorKeyDown, the tap
		// does nothing. Only when nothing is active does the tap pop the top panel.
		case R.id.transparent_background:
			if(isRecorAndPlay){
				if (voiceView != null) {
					voiceView.setClickable(false);
					if (isRecorOrPlay) {
						voiceView.showPlaySound();
					} else {
						voiceView.stopUploadRecord();
					}
				}
			}else {
			onBackPressed();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles a key press during recording or playback like a mask tap, but never pops a panel.
	 */
	public void monitorKeyDown(){
		if(voiceView != null) {
			if (isRecorAndPlay) {
				voiceView.setClickable(false);
				if (isRecorOrPlay) {
					voiceView.showPlaySound();
				} else {
					voiceView.stopUploadRecord();
				}
			}
		}
	}

	/**
	 * Switches the finish button to its finished style and stops showJudgeView from sliding the
	 * judge view up.
	 */
	public void setFinish() {
		ifPiyueAnimation = false;
		finish.setBackgroundResource(R.drawable.button_finish_selector);
	}

	/**
	 * Slides conent_layout to x dp over the given time and lets the mask take clicks again once
	 * the slide ends.
	 */
	private void showConentLayoutViewAnimator(int x, int upCommentAnswenerAnimationTime) {
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(conent_layout,
				"translationY",
				conent_layout.getTranslationY(), dp2px(x));
		objectAnimator.setDuration(upCommentAnswenerAnimationTime)
				.start();
		objectAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				transparent.setClickable(true);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
	}

	/**
	 * 评阅选框
	 */
	private void showPiYueView() {
		// The panel starts 218dp down, showing only the answer choice.
		conent_layout.setTranslationY(dp2px(TRANSLATIONY_PIYUE));

		answenerChooseView = layoutInflater.inflate(
				R.layout.view_piyue_comment, piYueContent,
				false);

		half = (RadioButton) answenerChooseView.findViewById(R.id.half);
		wrong = (RadioButton) answenerChooseView.findViewById(R.id.wrong);
		right = (RadioButton) answenerChooseView.findViewById(R.id.right);
		rg = (RadioGroup) answenerChooseView.findViewById(R.id.rg);
		finish = (TextView) answenerChooseView.findViewById(R.id.finish);
		comment = (TextView) answenerChooseView.findViewById(R.id.comment);

		comment.setOnClickListener(this);
		finish.setOnClickListener(this);
		half.setOnClickListener(this);
		wrong.setOnClickListener(this);
		right.setOnClickListener(this);

		piYueContent.addView(answenerChooseView);
		// piYueContent keeps this 0.91 alpha for every panel it later holds.
		piYueContent.setAlpha(0.91f);
		// Becomes the stack's bottom entry, which onBackPressed never removes.
		viewList.add(answenerChooseView);
		ifPiyueAnimation = true;
	}

	/**
	 * Shows the mask, builds a fresh text comment view and pushes it; the view is placed in
	 * piYueContent only when its rise starts.
	 */
	public void showCommentTextView(boolean isTaskComment) {
		showMask();
		commentTextView = new CommentTextView(mContext, piYueContent);
		commentTextView.setOnBackListener(new OnBackListener() {
			@Override
			public void onBackListener() {
				onBackPressed();
			}
		});
		showTextCommantAnimation(isTaskComment);
		viewList.add(commentTextView);
	}

	/**
	 * Both branches drop to 270dp; isAll only changes the duration, 600ms versus 528ms.
	 */
	private void showTextCommantAnimation(boolean isTaskComment) {
		if (isAll) {
			showJudgeDownAnimation(270, 270, isTaskComment);
		} else {
			showJudgeDownAnimation(270, 206, isTaskComment);
		}
	}

	/**
	 * 评语页面向下动画的实现
	 */
	private void showJudgeDownAnimation(int displacementX, final int displacementY, final boolean isTaskComment) {
		// Duration comes from displacementY, 206 giving 528ms and 270 giving 600ms, while
		// displacementX is the target in dp; when the drop ends the comment view rises to 64dp.
		final int showJudgeDownAnimationTime = (int) (((float) (displacementY + 270) / 270) * 300);

		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(conent_layout,
				"translationY",
				conent_layout.getTranslationY(), dp2px(displacementX));
		objectAnimator.setDuration(showJudgeDownAnimationTime);
		objectAnimator.start();
		objectAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				upCommentTextViewAnimation(64, 206, isTaskComment);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
	}

	private void upCommentTextViewAnimation(int displacementX, final int displacementY, final boolean isTaskComment) {
		final int showJudgeDownAnimationTime = (int) (((float) (displacementY + 270) / 270) * 300);

		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(conent_layout,
				"translationY",
				conent_layout.getTranslationY(), dp2px(displacementX));
		objectAnimator.setDuration(showJudgeDownAnimationTime);
		objectAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				// The comment view is swapped in as the rise begins, and the keyboard opens only
				// when the chosen comment text is still empty.
				piYueContent.removeAllViews();
				piYueContent.addView(commentTextView);

				if (isTaskComment) {
					commentTextView.setCommentText(mMarkTaskBean);
				}else{
					commentTextView.setCommentText(markSmallItemBean);
				}
				if (isTaskComment) {
					if (TextUtils.isEmpty(mMarkTaskBean.taskTextComment)) {
						commentTextView.openInputKeyBorad();
					}
				} else {
					if(TextUtils.isEmpty(markSmallItemBean.textComment)){
						commentTextView.openInputKeyBorad();
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		objectAnimator.start();
	}

	private void showMask() {
		// Looks the mask up again and makes this the click handler for it, so its taps reach the
		// transparent_background case.
		ImageView transparentBackground = (ImageView) rootView
				.findViewById(R.id.transparent_background);
		transparentBackground.setVisibility(View.VISIBLE);
		transparentBackground.setOnClickListener(this);
	}
	private void hideMask() {
		transparent.setVisibility(View.GONE);
	}
	
	private int dp2px(int dp) {
		return UtilMethod.dp2px(mContext, dp);
	}

	private void showJudgeView() {
		final int judgeAnimationTime = 528;

		// Each call builds a new JudgeView in non-modify mode for the current small item and
		// pushes it.
		judgeView = new JudgeView(mContext);
		judgeView.setModifyState(false);
		judgeView.setJudgeState(markSmallItemBean);
		judgeView.setOnCommentClickListener(this);
		judgeView.setOnCommentRecordListener(new JudgeView.OnCommentRecordListener() {
			@Override
			public void startRecord() {
				if (onCommentRecordListener != null) {
					onCommentRecordListener.startRecord();
				}
			}
		});
		viewList.add(judgeView);

			// Both branches show the mask and swap the judge view in; only while ifPiyueAnimation
			// is true does the panel rise to 64dp over 528ms.
			if (!ifPiyueAnimation) {
				showMask();
				piYueContent.removeAllViews();
				piYueContent.addView(judgeView);
			} else {
				showMask();
				piYueContent.removeAllViews();
				piYueContent.addView(judgeView);
				showConentLayoutViewAnimator(64, judgeAnimationTime);
			}
	}

	private void showCommentVoiceView(final boolean isTaskComment) {
			// Offset 270 drops over 600ms when finishing all, else 206 over 528ms; either way the
			// voice view then rises to 64dp.
			if(hasFinishedAll() && isFinishOrComment){
				showCommentVoiceViewAnimation(270, isTaskComment);
			}else {
				showCommentVoiceViewAnimation(206, isTaskComment);
			}
	}

	/**
	 * Reuses the judge view and pushes it again, or builds one through showJudgeView, which pushes
	 * it itself; then sets task-level modify state, raises the panel to 0dp over 600ms and shows
	 * the modify buttons instead of commit.
	 */
	public void setModifyCommitState() {
		piYueContent.removeAllViews();
		if (judgeView == null) {
			showJudgeView();
		}else
		{
			piYueContent.addView(judgeView);
			viewList.add(judgeView);
		}
		showMask();
		judgeView.setModifyState(true);
		judgeView.setJudgeState(mMarkTaskBean);

		int piyueViewUPAnimationTime = 600;
		showConentLayoutViewAnimator(0, piyueViewUPAnimationTime);

		rootView.findViewById(R.id.modify_layout).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.commit).setVisibility(View.GONE);
	}


	/**
	 * Same flow as setModifyCommitState, but shows the single commit button and hides the modify
	 * layout.
	 */
	public void setCommitState() {
		piYueContent.removeAllViews();
		if (judgeView == null) {
			showJudgeView();
		}else
		{
			piYueContent.addView(judgeView);
			viewList.add(judgeView);
		}
		showMask();

		judgeView.setJudgeState(mMarkTaskBean);
		judgeView.setModifyState(true);

		int piyueViewUPAnimationTime = 600;
		showConentLayoutViewAnimator(0, piyueViewUPAnimationTime);

		rootView.findViewById(R.id.modify_layout).setVisibility(View.GONE);
		rootView.findViewById(R.id.commit).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Lets a child panel's own back control call onBackPressed.
	 */
	public interface OnBackListener{
		void onBackListener();
	}
	
	/**
	 * Relays a JudgeView's start-record request to the listener set here.
	 */
	public interface OnCommentRecordListener{
		void startRecord();
	}
	
	public void setOnCommentRecordListener(OnCommentRecordListener onCommentRecordListener){
		this.onCommentRecordListener = onCommentRecordListener;
	}
}
