/*
 * Screen for marking one task. The task comes from the launch intent, from the object kept across
 * a rotation, or from a task request; initData then builds one ViewPager page per small item, a
 * strip of item numbers and a DialogView marking panel. Page changes keep topicMainPosition, the
 * panel position and the landscape strip in step, and panel callbacks advance the pager, submit,
 * submit a modification or give up through the base class request helper. Time since startTime is
 * added to the task's costTime both when submitting and when the instance is kept for a rotation,
 * so time spent before a rotation is not lost.
 */
package com.ralrinex.piyue.marking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrinex.piyue.R;
import com.ralrinex.piyue.common.activity.BaseActivity;
import com.ralrinex.piyue.common.ui.dialog.HttpProgressDialog;
import com.ralrinex.piyue.common.ui.dialog.ToastDialog;
import com.ralrinex.piyue.main.MainActivity;
import com.ralrinex.piyue.marking.bean.MarkBigItemBean;
import com.ralrinex.piyue.marking.bean.MarkSmallItemBean;
import com.ralrinex.piyue.marking.bean.MarkTaskBean;
import com.ralrinex.piyue.marking.bean.MarkTaskLocalBean;
import com.ralrinex.piyue.marking.bean.SubmitTaskBean;
import com.ralrinex.piyue.marking.dialogview.DialogView;
import com.ralrinex.piyue.marking.ui.LinearLayoutHelper;
import com.ralrinex.piyue.marking.ui.LinearLayoutLandHelper;
import com.ralrinex.piyue.utils.UtilMethod;
import com.ralrinex.piyue.utils.UtilSharedpreferences;
import com.ralrinex.piyue.utils.http.HttpDefaultUrl;
import com.ralrinex.piyue.utils.http.HttpResultWithTag;
import com.ralrinex.piyue.utils.http.ResultErrorBean;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 批阅界面：每道小题一页，顶部为题号条，底部为批阅面板（DialogView）
 */
public class MarkActivity extends BaseActivity implements HttpResultWithTag, ViewPager.OnPageChangeListener,
		DialogView.OnAnswenerClickListener, DialogView.OnCommitListener, SeekBarIncFragment.OnTextSizeChangedListener {

	//获取任务
	private static final int REQUEST_TAG_TASK = 0x01;
	//提交任务
	private static final int REQUEST_TAG_SUBMIT = 0x02;
	//修改之后提交
	private static final int REQUEST_TAG_MODIFY_SUBMIT = 0x03;
	//放弃任务
	private static final int REQUEST_TAG_GIVEUP = 0x04;
	//权限申请
	private static final int REQUEST_CODE_PERMISSION = 0x10;
	//页面字体大小（sp），按档位每档加减2
	private static final int PAGE_TEXT_SIZE = 16;

	private TextView tv_subject_name;
	private TextView tv_text_size;
	private HorizontalScrollView hsv_topic;
	private LinearLayout ll_topic;
	private ViewPager vp_mark;
	private DialogView dialogView;
	private LinearLayoutHelper linearLayoutHelper;
	private LinearLayoutLandHelper linearLayoutLandHelper;

	private int teacherId;
	/**
	 * 3 marks a history task being modified: it is passed to the panel as true and sends the back
	 * key straight to closing.
	 */
	private int requestType;
	private int taskId;
	/**
	 * Given by the second launch; a modify-submit sends it back as the result code rather than a
	 * result constant.
	 */
	private int requestCode;
	private MarkTaskBean markTaskBean;
	/**
	 * Index into the flat list of small-item pages; restored after rotation and updated on every
	 * page selection.
	 */
	private int topicMainPosition;
	/**
	 * Font step from preferences; each step adds 2sp to the 16sp base.
	 */
	private int textSizeSetting;
	/**
	 * Reset on each create, so time before a rotation must already be folded into
	 * markTaskBean.costTime.
	 */
	private long startTime;
	private String permissionMessage;
	/**
	 * Held only while a permission request is pending; each new request replaces it.
	 */
	private OnCheckResultListener onCheckResultListener;

	/**
	 * 批阅新领取的任务
	 */
	public static void launch(Activity activity, int teacherId, MarkTaskBean markTaskBean) {
		// The task travels in the intent, so onCreate needs no fetch; requestType stays 0 and no
		// result is expected.
		Intent intent = new Intent(activity, MarkActivity.class);
		intent.putExtra("teacherId", teacherId);
		intent.putExtra("markTaskBean", markTaskBean);
		activity.startActivity(intent);
	}

	/**
	 * 从网络获取任务（历史任务 requestType 3），结果码等于 requestCode 表示已修改提交
	 */
	public static void launch(Activity activity, int teacherId, int requestType, int taskId, int requestCode) {
		Intent intent = new Intent(activity, MarkActivity.class);
		intent.putExtra("teacherId", teacherId);
		intent.putExtra("requestType", requestType);
		intent.putExtra("taskId", taskId);
		intent.putExtra("requestCode", requestCode);
		// Started for result, so the caller gets requestCode back as the result code after a
		// modify-submit.
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mark);
		initView();
		startTime = System.currentTimeMillis();
		// Read before any page exists, because instantiateItem applies it to each new page.
		textSizeSetting = UtilSharedpreferences.getFontIntSetting(this, "set_text_size");

		// 旋转屏幕后恢复上一次的任务与位置
		MarkTaskLocalBean localBean = (MarkTaskLocalBean) getLastCustomNonConfigurationInstance();
		if (localBean != null) {
			teacherId = localBean.teacherId;
			requestType = localBean.requestType;
			taskId = localBean.taskId;
			requestCode = localBean.requestCode;
			topicMainPosition = localBean.currentTopicPostion;
			markTaskBean = localBean.markTaskBean;
		} else {
			Intent intent = getIntent();
			// Missing extras default to 0.
			teacherId = intent.getIntExtra("teacherId", 0);
			requestType = intent.getIntExtra("requestType", 0);
			taskId = intent.getIntExtra("taskId", 0);
			requestCode = intent.getIntExtra("requestCode", 0);
			markTaskBean = (MarkTaskBean) intent.getSerializableExtra("markTaskBean");
		}

		// With a task in hand the network is skipped; otherwise teacherId, requestType and taskId
		// select one and initData runs from responseSuccess.
		if (markTaskBean != null) {
			initData();
		} else {
			HashMap<String, Object> map = new HashMap<>();
			map.put("teacherId", teacherId);
			map.put("requestType", requestType);
			map.put("taskId", taskId);
			postFileOrStringRequest(REQUEST_TAG_TASK, HttpDefaultUrl.HTTP_PIYUE_TASK, map, HttpProgressDialog.createDialog(this), this);
		}
	}

	private void initView() {
		tv_subject_name = (TextView) findViewById(R.id.tv_subject_name);
		tv_text_size = (TextView) findViewById(R.id.tv_text_size);
		hsv_topic = (HorizontalScrollView) findViewById(R.id.hsv_topic);
		ll_topic = (LinearLayout) findViewById(R.id.ll_topic);
		vp_mark = (ViewPager) findViewById(R.id.vp_mark);
		tv_text_size.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeekBarIncFragment.launch(MarkActivity.this, "set_text_size", "MarkActivity");
			}
		});
	}

	/**
	 * 任务到手后：页面、题号条、批阅面板
	 */
	private void initData() {
		// The task's own id replaces the intent value, so later submit and give-up requests use
		// it.
		taskId = markTaskBean.taskId;
		tv_subject_name.setText(markTaskBean.subjectName);
		vp_mark.setAdapter(new MarkPagerAdapter());
		// false skips the animation so a restored position appears at once.
		vp_mark.setCurrentItem(topicMainPosition, false);

		int screenWidth = UtilMethod.getScreenWidth(this);
		// isScreenChange picks the landscape helper, which takes the page count and a page
		// callback instead of the pager itself.
		if (UtilMethod.isScreenChange(this)) {
			//横屏
			linearLayoutLandHelper = new LinearLayoutLandHelper(this, ll_topic);
			linearLayoutLandHelper.setmScreenWidth(screenWidth);
			linearLayoutLandHelper.setHorizontalScrollView(hsv_topic);
			linearLayoutLandHelper.setupWithMarkBean(markTaskBean, vp_mark.getAdapter().getCount());
			linearLayoutLandHelper.setOnLandPositionListerner(new LinearLayoutLandHelper.OnLandPositionListerner() {
				@Override
				public void setShowPage(int page) {
					vp_mark.setCurrentItem(page);
				}
			});
			// Posted so it runs after the strip has been laid out and can move to the restored
			// item.
			hsv_topic.post(new Runnable() {
				@Override
				public void run() {
					linearLayoutLandHelper.showViewpager(topicMainPosition);
				}
			});
		} else {
			//竖屏
			linearLayoutHelper = new LinearLayoutHelper(this, ll_topic);
			linearLayoutHelper.setmScreenWidth(screenWidth);
			linearLayoutHelper.setHorizontalScrollView(hsv_topic);
			linearLayoutHelper.setupWithViewPager(vp_mark, markTaskBean);
		}
		// setupWithViewPager clears the pager's listeners, so this one is added after it
		vp_mark.addOnPageChangeListener(this);

		dialogView = new DialogView(this);
		dialogView.setData(markTaskBean, requestType == 3);
		// Starts the panel at the same item the pager shows, including after a rotation.
		dialogView.setPosition(topicMainPosition);
		dialogView.setOnAnswenerClickListener(this);
		dialogView.setOnCommitListener(this);
	}

	/**
	 * 当前显示的小题（题号条的中心）
	 */
	public int getTopicMainPosition() {
		return topicMainPosition;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Pager, panel and, in landscape, the strip are kept on the same index here.
		topicMainPosition = position;
		dialogView.setPosition(position);
		if (linearLayoutLandHelper != null) {
			linearLayoutLandHelper.showViewpager(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 批阅之后翻到下一题
	 */
	@Override
	public void onAnswenerClickListener(DialogView dialogView, int result) {
		// Advances one page after each mark and stops at the last; with 5 pages, a mark on page 4
		// leaves it on 4.
		int next = vp_mark.getCurrentItem() + 1;
		if (next < vp_mark.getAdapter().getCount()) {
			vp_mark.setCurrentItem(next);
		}
	}

	@Override
	public void onCommitListener() {
		submitTask(REQUEST_TAG_SUBMIT);
	}

	@Override
	public void onModifyCommitListener() {
		submitTask(REQUEST_TAG_MODIFY_SUBMIT);
	}

	@Override
	public void onGiveupTaskListener() {
		showGiveUpDialog();
	}

	@Override
	public void onModifyGiveUpListener() {
		finish();
	}

	/**
	 * 提交批阅结果：SubmitTaskBean 的字段与 MarkTaskBean 同名，由 Gson 转换
	 */
	private void submitTask(int requestTag) {
		// Earlier time, including time before rotations, plus time on this instance; 120000 ms
		// stored and 30000 ms since start gives 150000.
		long costTime = markTaskBean.costTime + System.currentTimeMillis() - startTime;
		// The JSON round trip copies every field whose name matches into a SubmitTaskBean; fields
		// with other names are dropped.
		SubmitTaskBean submitTaskBean = gson.fromJson(gson.toJson(markTaskBean), SubmitTaskBean.class);
		submitTaskBean.teacherId = teacherId;
		submitTaskBean.costTime = costTime;
		HashMap<String, Object> map = new HashMap<>();
		map.put("teacherId", teacherId);
		map.put("taskId", taskId);
		map.put("costTime", costTime);
		// The whole bean goes as one JSON string, next to teacherId, taskId and costTime sent as
		// separate fields.
		map.put("submitTask", gson.toJson(submitTaskBean));
		postFileOrStringRequest(requestTag, HttpDefaultUrl.HTTP_PIYUE_SUBMIT_TASK, map, HttpProgressDialog.createDialog(this), this);
	}

	/**
	 * 未全部批阅时确认放弃任务
	 */
	private void showGiveUpDialog() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("还有小题未批阅，确定放弃此任务吗？")
				.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HashMap<String, Object> map = new HashMap<>();
						map.put("teacherId", teacherId);
						map.put("taskId", taskId);
						// Sent only from the positive button; the negative button has no listener
						// and just closes the dialog.
						postFileOrStringRequest(REQUEST_TAG_GIVEUP, HttpDefaultUrl.HTTP_PIYUE_GIVEUP_TASK, map,
								HttpProgressDialog.createDialog(MarkActivity.this), MarkActivity.this);
					}
				})
				.setNegativeButton("继续批阅", null)
				.show();
	}

	@Override
	public void responseSuccess(int requetTag, String result) {
		switch (requetTag) {
			case REQUEST_TAG_TASK:
				// A fetched task goes through the same initData as one passed in the intent.
				markTaskBean = gson.fromJson(result, MarkTaskBean.class);
				initData();
				break;
			case REQUEST_TAG_MODIFY_SUBMIT:
				// requestCode is used as the result code, so the caller compares it with the code
				// it started with.
				setResult(requestCode);
				finish();
				break;
			case REQUEST_TAG_SUBMIT:
			case REQUEST_TAG_GIVEUP:
				// Plain submit and give-up set MainActivity.isUpdate and close, returning no
				// result.
				MainActivity.isUpdate = true;
				finish();
				break;
		}
	}

	@Override
	public void responseFail(int requetTag, ResultErrorBean resultErrorBean) {
		ToastDialog.getInstance(this).show(resultErrorBean.errorMsg);
		// Only a failed fetch closes the screen, since there is nothing to mark; after a failed
		// submit the marks stay in place for another try.
		if (requetTag == REQUEST_TAG_TASK) {
			finish();
		}
	}

	/**
	 * 返回键：先停止录音或播放，再交给批阅面板返回；面板已在最底层时，与“完成”一样询问放弃（修改历史任务则直接关闭）
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// dialogView is null until a task has loaded, so back then falls through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && dialogView != null) {
			if (dialogView.isRecorAndPlay) {
				dialogView.monitorKeyDown();
			} else if (dialogView.onBackPressed()) {
				if (requestType == 3) {
					onModifyGiveUpListener();
				} else {
					showGiveUpDialog();
				}
			}
			// Back is always consumed once the panel exists, even when the panel only stepped back
			// one level.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 字体大小档位 -2..2
	 */
	@Override
	public void onTextSizeChangedListener(int setting) {
		textSizeSetting = setting;
		// Only pages the pager currently holds are resized; pages made later take the size in
		// instantiateItem.
		for (int i = 0; i < vp_mark.getChildCount(); i++) {
			setPageTextSize(vp_mark.getChildAt(i));
		}
	}

	private void setPageTextSize(View page) {
		// Steps -2..2 give 12, 14, 16, 18 or 20sp; step 1 gives 16 + 2 = 18.
		int size = PAGE_TEXT_SIZE + textSizeSetting * 2;
		((TextView) page.findViewById(R.id.tv_big_title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		((TextView) page.findViewById(R.id.tv_item_detail)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		((TextView) page.findViewById(R.id.tv_right_answer)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		((TextView) page.findViewById(R.id.tv_user_answer)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/**
	 * 小题指向的答题图片：answerArea 的 index，没有则为第一张
	 */
	private void loadAnswerImg(MarkSmallItemBean smallItemBean, final ImageView imageView) {
		// With no answerArea image 0 is used; with no image list or an index past its end the
		// ImageView stays empty.
		int index = smallItemBean.answerArea != null ? smallItemBean.answerArea.index : 0;
		if (markTaskBean.answerImgs == null || index >= markTaskBean.answerImgs.size()) {
			return;
		}
		Request<Bitmap> request = NoHttp.createImageRequest(markTaskBean.answerImgs.get(index));
		// Queued on the base class queue with what 0; a failure leaves the image blank and shows
		// nothing.
		requestQueue.add(0, request, new OnResponseListener<Bitmap>() {
			@Override
			public void onStart(int what) {
			}

			@Override
			public void onSucceed(int what, Response<Bitmap> response) {
				imageView.setImageBitmap(response.get());
			}

			@Override
			public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
			}

			@Override
			public void onFinish(int what) {
			}
		});
	}

	public interface OnCheckResultListener {
		void isExistingPermission(boolean isOK);
	}

	/**
	 * 检查权限，没有则申请；拒绝时提示 message
	 */
	public void startTestPermission(String permission, String message, OnCheckResultListener onCheckResultListener) {
		if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
			// Already granted: the callback runs at once and nothing is stored for later.
			onCheckResultListener.isExistingPermission(true);
		} else {
			this.permissionMessage = message;
			this.onCheckResultListener = onCheckResultListener;
			// The answer arrives in onRequestPermissionsResult, which uses the message and
			// listener stored above.
			ActivityCompat.requestPermissions(this, new String[] { permission }, REQUEST_CODE_PERMISSION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CODE_PERMISSION && onCheckResultListener != null) {
			// An empty result array, as when the request is interrupted, counts as a denial.
			boolean isOK = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
			if (!isOK) {
				ToastDialog.getInstance(this).show(permissionMessage);
			}
			onCheckResultListener.isExistingPermission(isOK);
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Gives the next instance after a configuration change the ids, the position and the task,
		// so onCreate can skip the fetch.
		MarkTaskLocalBean localBean = new MarkTaskLocalBean();
		localBean.teacherId = teacherId;
		localBean.requestType = requestType;
		localBean.taskId = taskId;
		localBean.requestCode = requestCode;
		localBean.currentTopicPostion = topicMainPosition;
		if (markTaskBean != null) {
			// 已用时间累计到任务上，新界面从头计时
			markTaskBean.costTime += System.currentTimeMillis() - startTime;
		}
		localBean.markTaskBean = markTaskBean;
		return localBean;
	}

	@Override
	protected void onDestroy() {
		if (dialogView != null) {
			// The panel exists only after a task loaded, so an early destroy skips this.
			dialogView.onViewWillDisappear();
		}
		super.onDestroy();
	}

	/**
	 * 每道小题一页，按大题顺序排列
	 */
	private class MarkPagerAdapter extends PagerAdapter {
		private ArrayList<MarkBigItemBean> bigItems = new ArrayList<>();
		private ArrayList<MarkSmallItemBean> smallItems = new ArrayList<>();

		/**
		 * Flattens big items: for A with 2 small items and B with 1, pages are A1, A2, B1 and
		 * bigItems holds A, A, B so titles match by index.
		 */
		MarkPagerAdapter() {
			for (MarkBigItemBean bigItemBean : markTaskBean.bigItemList) {
				for (MarkSmallItemBean smallItemBean : bigItemBean.smallItemList) {
					bigItems.add(bigItemBean);
					smallItems.add(smallItemBean);
				}
			}
		}

		@Override
		public int getCount() {
			return smallItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is also its own key object, as instantiateItem returns the view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = getLayoutInflater().inflate(R.layout.item_mark_page, container, false);
			MarkSmallItemBean smallItemBean = smallItems.get(position);
			((TextView) page.findViewById(R.id.tv_big_title)).setText(bigItems.get(position).bigItemTitle);
			((TextView) page.findViewById(R.id.tv_item_detail)).setText(smallItemBean.itemSeq + ". " + smallItemBean.itemDetail);
			((TextView) page.findViewById(R.id.tv_right_answer)).setText("标准答案：" + (smallItemBean.rightAnswer == null ? "" : smallItemBean.rightAnswer));
			((TextView) page.findViewById(R.id.tv_user_answer)).setText("学生答案：" + (smallItemBean.userAnswer == null ? "" : smallItemBean.userAnswer));
			// Applies the current font step so new pages match the ones already resized.
			setPageTextSize(page);
			loadAnswerImg(smallItemBean, (ImageView) page.findViewById(R.id.iv_answer_img));
			// Added to the container before returning, as PagerAdapter requires of instantiateItem
			// here; destroyItem removes the same view.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
