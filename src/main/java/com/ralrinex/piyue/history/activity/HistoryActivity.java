/*
 * Drives a teacher's marking-history screen. A menu pane offers six fixed date ranges, a picked
 * day and server-supplied months grouped under year headers, and a detail pane lists task groups
 * with counts and average times; there is also a keyword search list and a subject filter dialog.
 * Each server call goes through postFileOrStringRequest with a HISTORY_HTTPTAG_* tag and this
 * activity as callback, and responseSuccess or responseFail dispatch on that tag to fill the lists
 * the three adapters render. ScreenFlag and orientation choose one pane with slide animations or
 * two panes side by side. Loaded data, paging keys and selections survive rotation through
 * LocalDataBean.
 */
package com.ralrinex.piyue.history.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PinnedSectionListView.PinnedSectionListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;
import com.ralrinex.piyue.R;
import com.ralrinex.piyue.application.PiYueApplication;
import com.ralrinex.piyue.common.activity.BaseActivity;
import com.ralrinex.piyue.common.ui.dialog.HttpProgressDialog;
import com.ralrinex.piyue.common.ui.dialog.ToastDialog;
import com.ralrinex.piyue.common.ui.typeface.EditTextForLanTingQianHei;
import com.ralrinex.piyue.common.ui.typeface.TextViewForLanTingQianHei;
import com.ralrinex.piyue.common.ui.typeface.TextViewForTypefaceLTZH;
import com.ralrinex.piyue.history.bean.HistoryMonthsBean;
import com.ralrinex.piyue.history.bean.HistorySearchBean;
import com.ralrinex.piyue.history.bean.HistorySubject;
import com.ralrinex.piyue.history.bean.HistorySubjectsBean;
import com.ralrinex.piyue.history.bean.HistoryTaskGroupBean;
import com.ralrinex.piyue.history.bean.HistoryTaskItemsBean;
import com.ralrinex.piyue.history.bean.HistoryTasksBean;
import com.ralrinex.piyue.history.bean.PinnedBean;
import com.ralrinex.piyue.main.MainActivity;
import com.ralrinex.piyue.marking.MarkActivity;
import com.ralrinex.piyue.utils.ListViewEx;
import com.ralrinex.piyue.utils.UtilMethod;
import com.ralrinex.piyue.utils.UtilSharedpreferences;
import com.ralrinex.piyue.utils.http.HttpDefaultUrl;
import com.ralrinex.piyue.utils.http.HttpResultWithTag;
import com.ralrinex.piyue.utils.http.ResultErrorBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for view clicks, month-list item clicks, HTTP results and
 * pull-to-refresh events; the detail and search lists get separate anonymous item listeners in
 * initView.
 */
public class HistoryActivity extends BaseActivity implements OnClickListener,OnItemClickListener,HttpResultWithTag,OnRefreshListener2 {
	
	private TextViewForTypefaceLTZH history_details_tasks_num, history_details_tasks_average, history_menu_today, history_menu_yesterday, history_menu_beforeday,
			history_menu_thisweek, history_menu_lastweek, history_menu_beforelastweek, history_details_title_tv;

	private RelativeLayout history_menu_appointday;
	private View history_menu;
	private RelativeLayout history_detailsinfo;
	private RelativeLayout history_menu_rl_seek;
	private RelativeLayout history_menu_rl_seek_input;
	
	/**
	 * Shared by both placements of SeekResultView; addViewToMenu and addViewToDetail each
	 * overwrite its BELOW anchor before applying it.
	 */
	private RelativeLayout.LayoutParams SeekResultParams;

	private RelativeLayout.LayoutParams menuParams;
	private RelativeLayout.LayoutParams infoParams;

	/**
	 * Its rows come from DetailItemBeans through DetailAdapter, and both its pull directions are
	 * routed through onPullDownToRefresh and onPullUpToRefresh by view id.
	 */
	private PullToRefreshPinnedSectionListView history_details_list; // 详情数据

	/**
	 * Passed to MarkActivity.launch as the request code; onActivityResult reloads a list only when
	 * the result code equals the same value.
	 */
	public static final int TASKLIST_GOTO_MARKACTIVITY =1;
	public static final int SEARCH_GOTO_MARKACTIVITY =2;
	/**
	 * "0" means the next search request fetches the first page; after a non-empty page it holds
	 * the completeTime of the last search item loaded, which becomes the lastTime of the next
	 * pull-up.
	 */
	private String SearchLastTime = "0";
	private String SearchKey = "";
	private HistorySearchBean mHistorySearchBean;
	/**
	 * Cleared and appended in place rather than replaced, so the adapter and the retained
	 * LocalDataBean keep pointing at this same list.
	 */
	private List<HistoryTaskItemsBean> SearchList = new ArrayList<HistoryTaskItemsBean>();

	private ListViewEx listViewEx;
	private ScrollView history_menu_scroolview;

	// 屏幕宽度和高度
	private int width;
	/**
	 * After initView, width holds the shorter screen side and height the longer one, whatever the
	 * orientation at start.
	 */
	private int height;
	/**
	 * Width of the menu pane when both panes are shown: 0.382 of the short side for setTwoPage,
	 * 0.382 of the long side for switchToHorizontal.
	 */
	private int rlWidth;

	private TextViewForLanTingQianHei history_details_btn_subject, history_menu_btn_subject;

	private RelativeLayout history_menu_rl;
	private RelativeLayout history_detailsinfo_rl;
	private DetailAdapter detailAdapter;

	/**
	 * Only written by CreateScreenType for PHONE_IS_TWO; the other screen types leave it false.
	 */
	private boolean isVertical; // 竖屏为true,横屏为false
	/**
	 * True while the detail pane is showing in place of the menu on a one-pane layout, and after a
	 * pick on a landscape medium screen; saved as mCurrentShowView 2.
	 */
	private boolean isTwo; //显示两个界面
	/** 搜索相关类 **/
	private RelativeLayout history_menu_title_right;
	private RelativeLayout history_details_title_right;
	private RelativeLayout history_details_title;
	
	private ImageView history_menu_input_canale,history_menu_seek_black_image, history_search_hint;
	private EditTextForLanTingQianHei history_menu_input_edit; 
	private PullToRefreshListView view_history_seek_list;	//搜索结果界面
	private ImageView history_details_back; //返回--y
	private ImageView history_menu_back; //返回--y
	private ImageView history_details_img_nodate; //初始图片--y
	private ImageView view_history_seek_nodate; //初始图片--y (搜素结果)

	private SearchAdapter searchAdapter;
	private MenuAdapter myAdapter;
	private RelativeLayout.LayoutParams SeekImgParams;
	private RelativeLayout.LayoutParams NodateParams; // 详情初始图片--y

	/**
	 * Encodes the selected menu entry: 1 to 6 for the quick ranges in textViews order, 0 for a
	 * picked day, list position plus SELECT_NUMBER for a month row, and -1 for none.
	 */
	private int Current = -1; //菜单条目被点击时的位置
	/**
	 * Index into DetailItemBeans of the highlighted task row; getTasksData resets it to -1 so a
	 * reload shows no highlight.
	 */
	private int detailsListCurrent = -1; // 记录详情数据被点击的位置
	private int seekListCurrent = -1; //记录搜索结果被点击的位置
	/**
	 * Inflated once in initView and moved between history_menu_rl and history_detailsinfo_rl; it
	 * must be removed from one before being added to the other.
	 */
	private View SeekResultView;  //被添加到 找到的内容显示界面
	/**
	 * Order matches Current values 1 to 6, so ClickDispose highlights textViews[Current - 1].
	 */
	private TextView[] textViews;
	
	private HistoryTasksBean historyTasksBean;	//详情list默认数据
	private List<HistorySubject> subjectItems = new ArrayList<HistorySubject>();    
	/**
	 * Rows of type 0 are year headers and rows of type 1 are months; built by getPinnedList and
	 * indexed in step with monthItems.
	 */
	private List<PinnedBean> MonthPinnedList; //菜单条的list
	/**
	 * Same length and order as MonthPinnedList: a year label at each header position and the raw
	 * server month string at each month position, so setDetailInfoData can look up the month by
	 * list position.
	 */
	private List<String> monthItems = new ArrayList<String>();
	private WindowManager wm;
	private SubjectPickerDialog subjectPickerDialog;
	/**
	 * Mixed list of SECTION rows holding a HistoryTaskGroupBean and ITEM rows holding a
	 * HistoryTaskItemsBean, in display order.
	 */
	private ArrayList<PinnedBean> DetailItemBeans =new ArrayList<PinnedBean>(); //后台返回数据存储
	private String teacherId;
	
	
	/**
	 * Request tags; responseSuccess and responseFail switch on them to decide which bean to parse
	 * and which list to update.
	 */
	private static final int HISTORY_HTTPTAG_SUBJECT = 1;
	private static final int HISTORY_HTTPTAG_MONTHS = 2;
	private static final int HISTORY_HTTPTAG_TASKS = 3;
	private static final int HISTORY_HTTPTAG_SEARCH = 4;

	private String subjectName = "全部";
	private String pageSize = "20";
	/**
	 * "0" is the id of the "all subjects" entry that responseSuccess puts at the head of
	 * subjectItems; it is sent as subjectId with every task request.
	 */
	private String CurrentSubjectId = "0";
	/**
	 * "0" marks a first-page load; responseSuccess checks it before TasksBeanToPinned overwrites
	 * it with the completeTime of the last loaded item.
	 */
	private String DetailLastTime ="0"; //控制上拉刷新
	/**
	 * Group name of the last section appended, compared with the first group of the next pull-up
	 * page so a group split across pages gets only one header.
	 */
	private String lastGroupName;
	
	private boolean isFocus, isSeek; //编辑框是否是焦点,搜索视图是否显示

	/**
	 * Chosen once in onCreate and never changed, so every layout switch reads the same screen
	 * type.
	 */
	private int ScreenFlag; //屏幕类型
	private static final int PHONE_IS_ONE = 1;
	private static final int PHONE_IS_TWO = 2;
	private static final int PHONE_IS_THREE = 3;
	/**
	 * Sent as dateType: 1 to 6 for the quick ranges and 0 for a month or a picked day.
	 */
	private int CurrentDateType = 1;
	private String CurrentTitle = "今天";
	/**
	 * Sent as yearMonthDay: empty for the quick ranges, an eight-digit day for a picked date, or
	 * the server month string for a month row.
	 */
	private String CurrentYearMonthDay = "今天";
	/**
	 * Offset added to a month-list position to form Current, keeping month indices clear of the
	 * quick-range values 0 to 6.
	 */
	private static final int SELECT_NUMBER = 6;
	/**
	 * Holds only teacherId and is reused for the subject and month requests; task and search
	 * requests build their own maps.
	 */
	HashMap<String, Object> mParamsMap = new HashMap<String, Object>();

	/**
	 * Sets the screen type first, because initView, CreateScreenType and the restore path all
	 * branch on it. It then either rebuilds state retained from before a configuration change or
	 * fires the first three requests.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		// Pads split in two: a tablet as judged by PiYueApplication.isTablet gets PHONE_IS_THREE,
		// any other pad PHONE_IS_TWO.
		if(PiYueApplication.mIsPad){
			if(PiYueApplication.isTablet(this)){
				ScreenFlag = PHONE_IS_THREE;
			}else{
				ScreenFlag = PHONE_IS_TWO;
			}
		}else{
			ScreenFlag = PHONE_IS_ONE;
			// Phones are locked to portrait, so PHONE_IS_ONE never needs a landscape layout.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //固定成竖屏
		}
		// initView must run first: initOnClick attaches listeners to the views it finds and
		// CreateScreenType edits the layout params it stores.
		initView();
		initOnClick();
		CreateScreenType();
	    // Read before the first requests because mParamsMap and every task or search map send it
	    // as teacherId.
	    teacherId = UtilSharedpreferences.getStrSetting(HistoryActivity.this, "s_teacher_id");

		mParamsMap.put("teacherId", teacherId);

		//获取上一次的数据
		LocalDataBean localDataBean= (LocalDataBean)getLastCustomNonConfigurationInstance();

		if(localDataBean != null){ //有数据
			initDataAndUI(localDataBean);
		}else{		//没有数据
			//网络请求
			postFileOrStringRequest(HISTORY_HTTPTAG_SUBJECT, HttpDefaultUrl.HTTP_HISTORY_SUBJECTS, mParamsMap,null, this);		//科目
			// Only the month request passes a progress dialog; the subject list loads without one.
			postFileOrStringRequest(HISTORY_HTTPTAG_MONTHS, HttpDefaultUrl.HTTP_HISTORY_MONTHS, mParamsMap, HttpProgressDialog.createDialog(this), this);	//月份
			// dateType "1" with yearMonthDay "0" loads today for all subjects, starting from the
			// first page since DetailLastTime is still "0".
			getTasksData("1", "0", DetailLastTime); //参数：按天， （按月就传月份），&lastTime=0 ，pageSize=20
		}
	}

	/**
	 * 获取数据
	 * @param localDataBean 本地的数据
	 */
	private void initDataAndUI(LocalDataBean localDataBean){
		// Rebinds each field to the retained objects themselves, not copies, then rebuilds only
		// the UI and re-requests anything the snapshot lacks, so a rotation normally costs no
		// network call.
		subjectItems = localDataBean.mSubjectItemList; //科目列表
		CurrentSubjectId = localDataBean.mCurrentSubjectId; //选择的那个科目
		monthItems = localDataBean.mMonthItemList; //月份列表
		MonthPinnedList = localDataBean.mMonthPinnedList; //月份列表显示
		Current = localDataBean.mSelDateIndex; //选择哪一个条目
		CurrentDateType = localDataBean.mCurrentDateType; //月或日
		CurrentTitle = localDataBean.mCurrentTitle; //标题
		CurrentYearMonthDay = localDataBean.mCurrentYearMonthDay; //哪一天或月
		historyTasksBean = localDataBean.mHistoryTasksBean;	//详情list默认数据
		DetailItemBeans = localDataBean.mTaskList;
		detailsListCurrent = localDataBean.mSelTaskIndex; //记录在数据当中的选择项
		lastGroupName = localDataBean.mLastReqName; //判断是否已经添加了标题

		DetailLastTime = localDataBean.mDetailLastTime; //详情分页时间

		SearchKey = localDataBean.mSerachKey; //搜索关键字
		mHistorySearchBean = localDataBean.mHistorySearchBean; //搜索模块
		SearchList = localDataBean.mSearchTaskList;
		seekListCurrent= localDataBean.mSelSearchTaskIndex;	//搜索结果中被点击的位置
		SearchLastTime = localDataBean.mLastSearchReqTime; //搜索分页时间

		isSeek = localDataBean.mShowSearchView; //搜索模块是否显示
		isFocus = localDataBean.isEditFocus; //是否获取焦点
		// Restores the single-pane detail flag; isVertical has already been set by
		// CreateScreenType for the new orientation.
		isTwo = localDataBean.mCurrentShowView == 2; //是否是全屏查看

		// 科目列表对话框
		if(subjectItems != null && subjectItems.size() > 0){
			// The subject dialog has to be rebuilt because the old one was created with the
			// previous activity instance; the current subject stays preselected.
			showSubjectDialog(subjectItems, CurrentSubjectId);
			// Puts the restored subject's name on both subject buttons; if no id matches, the
			// labels keep their layout defaults.
			for(HistorySubject subject : subjectItems){
				if(subject.subjectId.equals(CurrentSubjectId)){
					history_details_btn_subject.setText(subject.subjectName);
					history_menu_btn_subject.setText(subject.subjectName);
					break;
				}
			}
		}else{
			// An empty or missing subject list is fetched again, which also builds the dialog in
			// responseSuccess.
			postFileOrStringRequest(HISTORY_HTTPTAG_SUBJECT, HttpDefaultUrl.HTTP_HISTORY_SUBJECTS, mParamsMap,null, this);
		}

		//月列表
		if(MonthPinnedList != null && MonthPinnedList.size() > 0){
			// The months scroll view is shown only once month data exists, matching the
			// HISTORY_HTTPTAG_MONTHS branch.
			history_menu_scroolview.setVisibility(View.VISIBLE);
			myAdapter = new MenuAdapter();
			listViewEx.setAdapter(myAdapter);
		}else{
			postFileOrStringRequest(HISTORY_HTTPTAG_MONTHS, HttpDefaultUrl.HTTP_HISTORY_MONTHS, mParamsMap, HttpProgressDialog.createDialog(this), this);
		}

		// Re-highlights the restored entry: a quick-range text view for Current 1 to 6, or,
		// through notifyDataSetChanged, the month row.
		ClickDispose(Current); //更新选择的条目
		history_details_title_tv.setText(CurrentTitle); //标题文字

		// Restored task data is shown as is, and the pull mode again allows pull-up only when the
		// server said more pages exist.
		if(historyTasksBean!=null){	//如果旋转 的时候,就不需要在请求网路了
			if(historyTasksBean.taskGroups!=null && historyTasksBean.taskGroups.size()>0){
				history_details_img_nodate.setVisibility(View.GONE);
			}else{
				history_details_img_nodate.setVisibility(View.VISIBLE);
			}
			history_details_tasks_num.setText(historyTasksBean.tasksCount); //全部任务数量
			history_details_tasks_average.setText(UtilMethod.secToTime(historyTasksBean.averageTime)); //平均用时

			if(historyTasksBean.hasMore){
				history_details_list.setMode(Mode.BOTH);
			}else{
				history_details_list.setMode(Mode.PULL_FROM_START);
			}
			detailAdapter.notifyDataSetChanged();
		}else{
			getTasksData("1", "0", DetailLastTime);
		}

		// On a medium screen in portrait the menu and detail panes are stacked, so a detail pane
		// that was open before rotating is shown again together with its back button.
		if(isScreenOriatationPortrait(this) && ScreenFlag == PHONE_IS_TWO && isTwo){ //竖屏，且屏幕的尺寸是中的，
			history_detailsinfo.setVisibility(View.VISIBLE);
			if(history_details_back.getVisibility() == View.GONE){
				history_details_back.setVisibility(View.VISIBLE);
			}
		}

		//如果是搜索状态，改变搜索相关的显示
		if(isSeek){
			history_details_title_tv.setText("搜索结果");
			history_menu_rl_seek.setVisibility(View.GONE);
			history_menu_rl_seek_input.setVisibility(View.VISIBLE);
			history_menu_seek_black_image.setVisibility(View.VISIBLE);
			history_menu_title_right.setVisibility(View.GONE);
			history_details_title_right.setVisibility(View.GONE);
			switch (ScreenFlag) {
				case PHONE_IS_ONE:
					addViewToMenu();
					break;
				case PHONE_IS_TWO:
					// On a medium screen now in portrait the results go into the menu pane, so the
					// detail pane is slid away and isTwo cleared.
					if(isVertical){
						addViewToMenu();
						setAnimationTo();
						isTwo = false;
					}else{
						addViewToDetail();
					}
					break;
				case PHONE_IS_THREE:
					addViewToDetail();
					break;
			}

			// Pull mode and the empty-state image are restored from the retained search bean
			// without re-running the search.
			if(mHistorySearchBean != null){
				if(mHistorySearchBean.hasMore){
					view_history_seek_list.setMode(Mode.BOTH);
				}else{
					view_history_seek_list.setMode(Mode.PULL_FROM_START);
				}
				if(SearchList != null && SearchList.size() > 0){
					view_history_seek_nodate.setVisibility(View.GONE);
				}else{
					view_history_seek_nodate.setVisibility(View.VISIBLE);
				}
				searchAdapter.notifyDataSetChanged();
			}

			// The keyboard is reopened only on medium screens, after a 300 ms delay on a new
			// Handler.
			if(isFocus && ScreenFlag == PHONE_IS_TWO){	//中等尺寸屏幕时恢复软键盘
					new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showKeyBoard(history_menu_input_edit);
					}
				}, 300);
			}
		}

		// Places the empty-state image a fifth of the way down: by height in portrait, and by
		// width, the shorter side, in landscape.
		if(isScreenOriatationPortrait(this)){
			NodateParams.setMargins(0, height/5, 0, 0);
			history_details_img_nodate.setLayoutParams(NodateParams);
		}else{
			NodateParams.setMargins(0, width/5, 0, 0);
			history_details_img_nodate.setLayoutParams(NodateParams);
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		LocalDataBean localDataBean = new LocalDataBean();
		localDataBean.mSubjectItemList = subjectItems; //科目列表
		localDataBean.mCurrentSubjectId = CurrentSubjectId; //选择的那个科目
		localDataBean.mMonthItemList = monthItems; //月份列表
		localDataBean.mMonthPinnedList = MonthPinnedList; //月列表的数据源
		localDataBean.mSelDateIndex = Current; //选择哪一个条目
		localDataBean.mCurrentDateType = CurrentDateType; //月或日
		localDataBean.mCurrentTitle = CurrentTitle; //标题
		localDataBean.mCurrentYearMonthDay = CurrentYearMonthDay; //哪一天或月
		localDataBean.mHistoryTasksBean = historyTasksBean;	//详情list默认数据
		localDataBean.mTaskList = DetailItemBeans;
		localDataBean.mSelTaskIndex = detailsListCurrent; //记录在数据当中的选择项
		localDataBean.mLastReqName = lastGroupName;
		localDataBean.mDetailLastTime = DetailLastTime;


		localDataBean.mSerachKey = SearchKey; //搜索关键字
		localDataBean.mHistorySearchBean = mHistorySearchBean; //搜索模块
		localDataBean.mSearchTaskList = SearchList;
		localDataBean.mSelSearchTaskIndex = seekListCurrent;	//搜索结果中被点击的位置
		localDataBean.mLastSearchReqTime = SearchLastTime; //搜索分页时间

		localDataBean.mShowSearchView = isSeek; //搜索模块是否显示
		// Read live from the edit box rather than from isFocus, which is only written on restore.
		localDataBean.isEditFocus = history_menu_input_edit.hasFocus(); //是否获取焦点
		// 2 means the detail pane was showing in place of the menu; initDataAndUI turns it back
		// into isTwo.
		localDataBean.mCurrentShowView = isTwo?2:1; //是否是全屏查看

		return localDataBean;
	}

	/**
	 * The keyboard is hidden while views are still attached, then pending requests on
	 * BaseActivity's requestQueue are cancelled so no response reaches a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		hideKeyBoard(history_menu_input_edit);
		super.onDestroy();
		if(requestQueue != null){
			requestQueue.cancelAll();
		}
	}

	/**
	 * Gives the box focus first so the keyboard attaches to it; toggleSoftInput flips the current
	 * keyboard state instead of forcing it open.
	 */
	private void showKeyBoard(EditText editText){
		if(editText != null){
			editText.requestFocus();
			//打开软键盘
			InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Does nothing unless the box has focus, which keeps callers from hiding a keyboard opened for
	 * another view.
	 */
	private void hideKeyBoard(EditText editText){
		if(editText != null && editText.hasFocus()){
			//隐藏软键盘
			InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 1.初始化控件
	 * 2.获取屏幕宽度高度
	 * 3.设置控件的高度与宽度
	 */
	private void initView(){
		//获取屏幕的宽度和高度
		wm = getWindowManager();
		// Measures the display once; the swap below makes width the shorter side and height the
		// longer one, so later pane widths do not depend on the orientation at creation.
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		if(width > height){
			int num = width;
			width = height;
			height = num;
		}
		// Example: a 1280 by 800 display gives width 800 and rlWidth 305, the truncated result of
		// 800 times 0.382.
		rlWidth = (int) (width * 0.382);

		//------------------布局----------------------------
		history_menu_rl = (RelativeLayout) findViewById(R.id.history_menu_rl);
		history_detailsinfo_rl = (RelativeLayout) findViewById(R.id.history_detailsinfo_rl);
		history_details_title = (RelativeLayout) findViewById(R.id.history_details_title);
		
		//搜索相关界面的初始化
		SeekResultView = LayoutInflater.from(this).inflate(R.layout.view_history_seek, null);
		view_history_seek_list = (PullToRefreshListView) SeekResultView.findViewById(R.id.view_history_seek_list);
		view_history_seek_list.setOnRefreshListener(this);
		view_history_seek_nodate = (ImageView) SeekResultView.findViewById(R.id.view_history_seek_nodate);
		SeekImgParams = (android.widget.RelativeLayout.LayoutParams) view_history_seek_nodate.getLayoutParams();
		// The margin uses the display height as reported now, unlike the later orientation-based
		// margin in initDataAndUI.
		SeekImgParams.setMargins(0, wm.getDefaultDisplay().getHeight() / 5, 0, 0);
		view_history_seek_nodate.setLayoutParams(SeekImgParams);
		searchAdapter = new SearchAdapter();
		view_history_seek_list.setAdapter(searchAdapter);
		SeekResultParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);

		// getLoadingLayoutProxy(false, true) returns only the end (pull-up) loading layout, so
		// these labels apply to the load-more gesture.
		ILoadingLayout SeekendLabels = view_history_seek_list.getLoadingLayoutProxy(false, true);
		SeekendLabels.setPullLabel("上拉可以加载");// 刚上拉时，显示的提示
		SeekendLabels.setRefreshingLabel("正在加载…");// 刷新时
		SeekendLabels.setReleaseLabel("释放立即加载");// 上拉达到一定距离时，显示的提示

		history_menu = findViewById(R.id.history_view_menu);
		history_detailsinfo = (RelativeLayout) findViewById(R.id.history_view_detailsinfo);
		// Kept as fields because CreateScreenType and the switch methods resize the panes by
		// editing and reapplying these params.
		menuParams = (RelativeLayout.LayoutParams) history_menu.getLayoutParams();
		infoParams = (RelativeLayout.LayoutParams) history_detailsinfo.getLayoutParams();

		//--------------相关textview----------------------
		history_details_title_tv = (TextViewForTypefaceLTZH) findViewById(R.id.history_details_title_tv); // title
		
		history_menu_today = (TextViewForTypefaceLTZH) findViewById(R.id.history_menu_today);
		history_menu_yesterday = (TextViewForTypefaceLTZH) findViewById(R.id.history_menu_yesterday);
		history_menu_beforeday = (TextViewForTypefaceLTZH) findViewById(R.id.history_menu_beforeday);
		history_menu_thisweek = (TextViewForTypefaceLTZH) findViewById(R.id.history_menu_thisweek);
		history_menu_lastweek = (TextViewForTypefaceLTZH) findViewById(R.id.history_menu_lastweek);
		history_menu_beforelastweek = (TextViewForTypefaceLTZH) findViewById(R.id.history_menu_beforelastweek);
		history_menu_appointday = (RelativeLayout) findViewById(R.id.history_menu_appointday);
		history_details_btn_subject = (TextViewForLanTingQianHei) findViewById(R.id.history_details_btn_subject); // 科目按钮
		// Fixed order used by ClickDispose: today, yesterday, day before, this week, last week,
		// week before last.
		textViews = new TextView[] { history_menu_today, history_menu_yesterday, history_menu_beforeday, history_menu_thisweek, history_menu_lastweek, history_menu_beforelastweek } ;
		
		//return Button
		history_menu_back = (ImageView) findViewById(R.id.history_menu_back);
		history_details_back = (ImageView) findViewById(R.id.history_details_back);
		
		//-----------搜索页面控件------------------
		history_menu_input_edit = (EditTextForLanTingQianHei) findViewById(R.id.history_menu_input_edit);
		history_search_hint = (ImageView) findViewById(R.id.history_search_hint); //搜索提示点 --y
		
		listViewEx = (ListViewEx) findViewById(R.id.menu_list); //显示月份和时间的listview
		listViewEx.setFocusable(false);
		history_menu_scroolview = (ScrollView) findViewById(R.id.history_menu_scroolview);
		history_menu_title_right = (RelativeLayout) findViewById(R.id.history_menu_title_right);
		history_menu_btn_subject = (TextViewForLanTingQianHei) findViewById(R.id.history_menu_btn_subject); //菜单科目按钮
		// detail相关控件
		history_details_title_right = (RelativeLayout) findViewById(R.id.history_details_title_right);
		history_details_tasks_num = (TextViewForTypefaceLTZH) findViewById(R.id.history_details_tasks_num);	//数量
		history_details_tasks_average = (TextViewForTypefaceLTZH) findViewById(R.id.history_details_tasks_average);	//用时
		
		//--------搜索---------------
		history_menu_sousuo_rl = (RelativeLayout) findViewById(R.id.history_menu_sousuo_rl);
		history_menu_rl_seek = (RelativeLayout) findViewById(R.id.history_menu_rl_seek);
		history_menu_rl_seek_input = (RelativeLayout) findViewById(R.id.history_menu_rl_seek_input);
		history_menu_input_canale = (ImageView) findViewById(R.id.history_menu_input_canale); //x
		history_menu_seek_black_image = (ImageView) findViewById(R.id.history_menu_seek_black_image);
		// Makes the overlay background partly transparent: 163 of a 0 to 255 alpha range.
		history_menu_seek_black_image.getBackground().setAlpha(163);

		//------------------初始图--------------------------------------
		history_details_img_nodate = (ImageView) findViewById(R.id.history_details_img_nodate);
		NodateParams = (android.widget.RelativeLayout.LayoutParams) history_details_img_nodate.getLayoutParams();
		NodateParams.setMargins(0, wm.getDefaultDisplay().getHeight() / 5, 0, 0); //调整初始图片的高度
		history_details_img_nodate.setLayoutParams(NodateParams);
		//------------------------展示pull----------------------------
		history_details_list = (PullToRefreshPinnedSectionListView) findViewById(R.id.history_details_list);
		history_details_list.setOnRefreshListener(this);
		detailAdapter = new DetailAdapter();
		history_details_list.setAdapter(detailAdapter);
		// Pull-up labels for the detail list, the same texts as the search list.
		ILoadingLayout endLabels = history_details_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉可以加载");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载…");// 刷新时
		endLabels.setReleaseLabel("释放立即加载");// 上拉达到一定距离时，显示的提示
		// Opens a task in MarkActivity from the detail list, with TASKLIST_GOTO_MARKACTIVITY so
		// onActivityResult reloads this list when marking reports back.
		history_details_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//标题条目不响应点击
				if (DetailItemBeans.get(position-1).type == PinnedBean.SECTION) { 
					return;
				}
				if(!UtilMethod.isNetworkAvailable(HistoryActivity.this)){
					ToastDialog.getInstance(HistoryActivity.this).show("网络中断，请检查网络连接");
					return;
				}
				PinnedBean pinnedBean = DetailItemBeans.get(position-1);
				if(pinnedBean.object instanceof HistoryTaskItemsBean){
					HistoryTaskItemsBean historyTaskItemsBean = (HistoryTaskItemsBean) pinnedBean.object;
					if (null != teacherId && null != historyTaskItemsBean.taskId) {
						// teacherId and taskId must parse as ints.
						MarkActivity.launch(HistoryActivity.this, Integer.parseInt(teacherId), 3, Integer.parseInt(historyTaskItemsBean.taskId), TASKLIST_GOTO_MARKACTIVITY);
						// Stores the data index, the same index DetailAdapter compares against its
						// own position to pick the highlighted background.
						detailsListCurrent = position - 1;
						//点击的字体颜色变化
						detailAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		
		//----------搜索输入监听-----------
		history_menu_input_edit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
					hideKeyBoard(history_menu_input_edit);
					SearchKey = history_menu_input_edit.getText().toString();
					// Only a non-empty key starts a search, and it restarts paging with
					// SearchLastTime "0" and empties the visible list before the request.
					if(!SearchKey.equals("") || SearchKey.length()>0){
						SearchLastTime = "0";
						SearchList.clear();
						searchAdapter.notifyDataSetChanged();
						getSearchResult(SearchKey, SearchLastTime);
					}
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
		// Opens a search result in MarkActivity with SEARCH_GOTO_MARKACTIVITY; position - 1 maps
		// the list position to SearchList the same way the detail list does.
		view_history_seek_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if(!UtilMethod.isNetworkAvailable(HistoryActivity.this)){
					ToastDialog.getInstance(HistoryActivity.this).show("网络中断，请检查网络连接");
					return;
				}
				if (null != teacherId && null != SearchList.get(position - 1).taskId) {
					MarkActivity.launch(HistoryActivity.this, Integer.parseInt(teacherId), 3, Integer.parseInt(SearchList.get(position - 1).taskId), SEARCH_GOTO_MARKACTIVITY);
					seekListCurrent = position - 1;
					searchAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Routes the menu, title, search and month-list views to this activity's onClick and
	 * onItemClick; the detail and search lists already got their item listeners in initView.
	 */
	private void initOnClick() {
		history_menu_back.setOnClickListener(this);
		history_details_back.setOnClickListener(this); //y
		history_menu_today.setOnClickListener(this);
		history_menu_yesterday.setOnClickListener(this);
		history_menu_beforeday.setOnClickListener(this);
		history_menu_thisweek.setOnClickListener(this);
		history_menu_lastweek.setOnClickListener(this);
		history_menu_beforelastweek.setOnClickListener(this);
		history_menu_appointday.setOnClickListener(this);
		history_details_title_right.setOnClickListener(this);
		history_menu_title_right.setOnClickListener(this);
		listViewEx.setOnItemClickListener(this);
		history_menu_rl_seek.setOnClickListener(this);
		
		history_menu_input_canale.setOnClickListener(this);
	
		history_menu_seek_black_image.setOnClickListener(this);
	}

	/**
	 * 1.通过屏幕尺寸不同设置不同类型
	 * 2.判断横竖屏
	 */
	public void CreateScreenType(){
		// Sets pane sizes and which title holds the subject button. The button goes in the menu
		// title when only the menu is visible, and in the detail title when the detail pane sits
		// beside the menu.
		switch (ScreenFlag) {
			case PHONE_IS_ONE:
				history_details_title_right.setVisibility(View.GONE);
				history_menu_title_right.setVisibility(View.VISIBLE);
				break;
			case PHONE_IS_TWO:
				// A medium screen in portrait shows one full-width pane at a time; in landscape it
				// places both side by side.
				if(isScreenOriatationPortrait(this)){
					isVertical = true;
					switchToVertical();
					history_detailsinfo.setVisibility(View.GONE);
					history_details_title_right.setVisibility(View.GONE);
					history_menu_title_right.setVisibility(View.VISIBLE);
				}else{
					isVertical = false;
					switchToHorizontal();
					history_details_title_right.setVisibility(View.VISIBLE);
					history_menu_title_right.setVisibility(View.GONE);
				}
				break;
			case PHONE_IS_THREE:
					// Large screens always show both panes; portrait sizes the menu from the short
					// side through setTwoPage, landscape from the long side through
					// switchToHorizontal.
					history_details_title_right.setVisibility(View.VISIBLE);
					history_menu_title_right.setVisibility(View.GONE);
					if(isScreenOriatationPortrait(this)){
						setTwoPage();
					}else{
						switchToHorizontal();
					}
				break;
		}
	}

	/**
	 * 将月份列表转换成带年份标题的list
	 * @param createBean
	 * @return
	 */
	public 	List<PinnedBean> getPinnedList(List<String> createBean){
		// Turns the server month strings into menu rows, rebuilding monthItems in step. Example:
		// two months of one year and one of the next give rows header, month, month, header, month
		// and five monthItems entries. A header is added whenever the year differs from the
		// previous string's, and strings of four characters or fewer are skipped.
		List<PinnedBean> list = new ArrayList<PinnedBean>();
		monthItems.clear();
		String MonthTime = null;
		for (String str : createBean) {
			if(str.length() > 4){
				String year = getYear(str);
				String month = getMonth(str);
				if (!year.equals(MonthTime)) {
					//添加年份
					list.add(new PinnedBean(0, year + "年"));
					list.add(new PinnedBean(1, month + "月"));
					MonthTime = year;
					monthItems.add(year+"年");
					monthItems.add(str);
				} else {
					list.add(new PinnedBean(1, month + "月"));
					monthItems.add(str);
				}
			}
		}
		return list;
	}
	/**
	 * 取年字段
	 * @param time
	 * @return
	 */
	public String getYear(String time) {
		// Returns the first four characters of longer strings, the string itself when it is four
		// or shorter, and null for null.
		String yearStr = null;
		if (time == null) {
			return yearStr;
		}
		if (time.length() > 4) {
			yearStr = time.substring(0, 4);
		} else {
			yearStr = time;
		}
		return yearStr;
	}
	/**
	 * 取月字段
	 * @param time
	 * @return
	 */
	public String getMonth(String time) {
		// Only five- and six-character strings are cut: six characters keep the last two without a
		// leading zero, so a value ending in "07" gives "7", and five characters keep the last
		// one. Any other length, or null, is returned unchanged.
		String monthStr = time;
		if (time == null) {
			return monthStr;
		}
		if (time.length() == 6) {
			monthStr = time.substring(time.length() - 2, time.length());
			if(monthStr.startsWith("0")){
				monthStr = monthStr.substring(monthStr.length() - 1, monthStr.length());
			}
		}
		if (time.length() == 5) {
			monthStr = time.substring(time.length() - 1, time.length());
		}
		return monthStr;
	}

	/**
	 *跳转到HistoryActivity
	 * @param activity
	 */
	public static void launch(Activity activity){
		// Starts the screen from another activity without extras; all state is loaded from the
		// network in onCreate.
		Intent intent = new Intent(activity,HistoryActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Dispatches menu, title and search clicks. Quick-range buttons call setClick with their fixed
	 * index and an empty yearMonthDay, matching the textViews order.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Slides the detail pane out and returns to the menu on a one-pane layout.
			case R.id.history_details_back:
				setAnimationTo();
				isTwo = false;
				break;
			case R.id.history_details_title_right:
				// The dialog is null until the subject list has loaded, so an early tap does
				// nothing.
				if (subjectPickerDialog != null) {
					subjectPickerDialog.show();
				}
				break;
			case R.id.history_menu_appointday:
				pickData();
				break;
			// Hides the keyboard while the edit box still has focus, then closes the screen.
			case R.id.history_menu_back:
				hideKeyBoard(history_menu_input_edit);
				finish();
				break;
			case R.id.history_menu_beforeday:
				setClick(3, "", "前天");
				break;
			case R.id.history_menu_beforelastweek:
				setClick(6, "", "上上周");
				break;
			// Leaves search mode: clears the key, the results, the selection and the retained
			// search bean, and puts back the normal title and search bar.
			case R.id.history_menu_input_canale:
				hideKeyBoard(history_menu_input_edit);
				isSeek = false;
				seekListCurrent = -1;
				history_details_title_tv.setText(CurrentTitle);
				history_menu_rl_seek.setVisibility(View.VISIBLE);
				history_menu_rl_seek_input.setVisibility(View.GONE);
				history_menu_seek_black_image.setVisibility(View.GONE);
				// Removing from both containers covers whichever one currently holds the result
				// view.
				history_detailsinfo_rl.removeView(SeekResultView);
				history_menu_rl.removeView(SeekResultView);
				// The subject button returns to whichever title is visible: the menu's when the
				// detail pane is hidden, otherwise the detail pane's.
				if(history_detailsinfo.getVisibility() == View.GONE){
					history_menu_title_right.setVisibility(View.VISIBLE);
				}else{
					history_details_title_right.setVisibility(View.VISIBLE);
				}
				view_history_seek_nodate.setVisibility(View.GONE);
				history_menu_input_edit.setText("");
				SearchKey = "";
				SearchList.clear();
				searchAdapter.notifyDataSetChanged();
				mHistorySearchBean = null;
				break;
			case R.id.history_menu_lastweek:
				setClick(5, "", "上周");
				break;
			// Enters search mode without running a query; the search itself starts from the editor
			// action.
			case R.id.history_menu_rl_seek:
				isSeek = true;
				history_details_title_tv.setText("搜索结果");
				history_menu_rl_seek.setVisibility(View.GONE); //隐藏搜素
				history_menu_rl_seek_input.setVisibility(View.VISIBLE); //显示输入框
				history_menu_seek_black_image.setVisibility(View.VISIBLE);
				history_menu_title_right.setVisibility(View.GONE);
				history_details_title_right.setVisibility(View.GONE);
				// Results go into the menu pane when only the menu is visible, otherwise into the
				// detail pane, as in initDataAndUI.
				switch (ScreenFlag) {
					case PHONE_IS_ONE:
						addViewToMenu();
						break;
					case PHONE_IS_TWO:
						if (isVertical) {
							addViewToMenu();
						} else {
							addViewToDetail();
						}
						break;
					case PHONE_IS_THREE:
						addViewToDetail();
						break;
				}
				showKeyBoard(history_menu_input_edit);
				break;
			case R.id.history_menu_thisweek:
				setClick(4,"", "本周");
				break;
			case R.id.history_menu_title_right:
				if (subjectPickerDialog != null) {
					subjectPickerDialog.show();
				}
				break;
			case R.id.history_menu_today:
				setClick(1, "", "今天");
				break;
			case R.id.history_menu_yesterday:
				setClick(2, "", "昨天");
				break;
		}
	}

	/**
	 * 恢复默认状态
	 */
	private void CancelColor(){
		// Resets only the six quick-range backgrounds; month rows are redrawn from Current by
		// MenuAdapter.
		history_menu_today.setBackgroundResource(R.drawable.history_one_line_bg);
		history_menu_yesterday.setBackgroundResource(R.drawable.history_one_line_bg);
		history_menu_beforeday.setBackgroundResource(R.drawable.history_one_line_bg);
		history_menu_thisweek.setBackgroundResource(R.drawable.history_one_line_bg);
		history_menu_lastweek.setBackgroundResource(R.drawable.history_one_line_bg);
		history_menu_beforelastweek.setBackgroundResource(R.drawable.history_one_line_bg);
	}

	/**
	 * 处理被选中的条目
	 * @param index
	 */
	private void ClickDispose(int index){ //最近6次数据加上数据库中月份数据的大小
		// For index 1 to 6 highlights textViews[index - 1] and clears the rest. Index 0 or -1
		// clears all six, since no i equals index - 1. Month indices of 7 or more skip the loop;
		// the month list is then redrawn.
		if(index-1 < textViews.length){ //判断是否在创建集合中
			for (int i = 0; i < textViews.length; i++) {
				if(i == index -1){
					textViews[i].setBackgroundResource(R.drawable.history_one_line_bg_dwn); //前日和昨日本身就是相应的位置
				}else{
					textViews[i].setBackgroundResource(R.drawable.history_one_line_bg);
				}
			}
		}
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Selects a month row; year headers (type 0) are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		if(MonthPinnedList.get(position).type == 0){
			return;
		}else{
			CancelColor();
			String titleTime;
			// Months of the current year are titled with just the month label, months of other
			// years with year and month.
			if(UtilMethod.isThisYear(getYear(monthItems.get(position))))
			{
				titleTime = (String) MonthPinnedList.get(position).object;
			}else{
				titleTime = getYear(monthItems.get(position)) + "年" + getMonth(monthItems.get(position)) + "月";
			}
			// Example: a month at list position 3 becomes index 9, and setDetailInfoData later
			// reads monthItems.get(9 - 6), the same row's month string.
			setClick(position+SELECT_NUMBER, (String)MonthPinnedList.get(position).object, titleTime);
		}
	}

	/**
	 *设置在菜单中点击切换查看的是哪一个数据
	 * @param index
	 * @param YearMonthDay
	 * @param title
	 */
	public void setClick(int index,String YearMonthDay, String title){
		// A new selection restarts paging and forgets the previous group, so the next response is
		// treated as a first page.
		DetailLastTime = "0";
		lastGroupName = "";
		Current = index;
		// One-pane layouts slide the detail pane in and load once the animation ends; two-pane
		// layouts load straight away.
		switch (ScreenFlag) {
			case PHONE_IS_ONE:
				setAnimationFrom(index, YearMonthDay, title);
				ClickDispose(index);
				break;
			case PHONE_IS_TWO:
				if(isVertical){
					setAnimationFrom(index, YearMonthDay, title);
					ClickDispose(index);
				}else{
					ClickDispose(index);
					setDetailInfoData(index, YearMonthDay, title);
					isTwo = true;
				}
				break;
			case PHONE_IS_THREE:
				ClickDispose(index);
				setDetailInfoData(index, YearMonthDay, title);
				break;
		}
	}

	/**
	 *传入当天具体时间
	 */
	public void setDetailInfoData(int index, String YearMonthDay, String title){
		// Month rows always have an index above SELECT_NUMBER, because position 0 of the month
		// list is a year header. Indices 0 to 6 send their own index as dateType and the passed
		// yearMonthDay.
		if(index > SELECT_NUMBER){ //是月份
			CurrentYearMonthDay = monthItems.get(index - SELECT_NUMBER);
			CurrentDateType = 0; //表示上面参数是月份
		}else{
			CurrentYearMonthDay = YearMonthDay; //是上面的数字
			CurrentDateType = index;
		}
		CurrentTitle = title;
		history_details_title_tv.setText(title);
		getTasksData(CurrentDateType + "", CurrentYearMonthDay, "0"); //从头开始搜
	}

	/**
	 * 详情里的数据
	 * @param DateType 	日期类型-1-今天 2-昨天 3-前天 4-本周 5-上周 6-上上周 0-月
	 * @param YearMonthDay 年月日/年月 如：yyyyMMdd 或 yyyyMM
	 * @param LastTime 分页时间
	 */
	public void getTasksData(String DateType, String YearMonthDay, String LastTime){
		// Builds a new parameter map on each call, so a request uses the subject, date and paging
		// values current at that moment.
		detailsListCurrent = -1; //刷新时，要将被点击的条目还原
		HashMap<String, Object> HttpMap = new HashMap<String, Object>();
		HttpMap.put("teacherId",teacherId);
		HttpMap.put("subjectId",CurrentSubjectId);
		HttpMap.put("dateType",DateType);
		HttpMap.put("yearMonthDay",YearMonthDay);
		HttpMap.put("lastTime",LastTime);
		HttpMap.put("pageSize",pageSize);
		postFileOrStringRequest(HISTORY_HTTPTAG_TASKS, HttpDefaultUrl.HTTP_HISTORY_TASKS, HttpMap, HttpProgressDialog.createDialog(this), this);
	}

	/**
	 * 搜索结果
	 * @param Key
	 * @param LastTime
	 */
	public void getSearchResult(String Key , String LastTime){
		// Clears the search highlight, then requests one page of pageSize results older than
		// LastTime for the key.
		seekListCurrent = -1;
		HashMap<String, Object> HttpMap = new HashMap<String, Object>();
		HttpMap.put("teacherId",teacherId);
		HttpMap.put("key",Key);
		HttpMap.put("lastTime",LastTime);
		HttpMap.put("pageSize",pageSize);
		postFileOrStringRequest(HISTORY_HTTPTAG_SEARCH, HttpDefaultUrl.HTTP_HISTORY_SEARCH, HttpMap, HttpProgressDialog.createDialog(this), this);
	}

	/**
	 * The back key closes the detail pane on one-pane portrait layouts and clears the menu
	 * highlight; otherwise it sets MainActivity.isUpdate and finishes. False is returned for every
	 * key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isTwo && isScreenOriatationPortrait(this) && ScreenFlag != PHONE_IS_THREE){
				setAnimationTo();
				Current = -1;	//点完查看详情再按返回时,左边的点应该恢复
				ClickDispose(Current);
				isTwo = false;
			}else{
				MainActivity.isUpdate = true;
				finish();
			}
		}
		return false;
	}

	/**
	 * Handles each request type by its tag. Subject and month results build the dialog and the
	 * menu, while task and search results either replace or extend their lists, depending on
	 * whether their paging key was "0" when the response arrived.
	 */
	@Override
	public void responseSuccess(int requestTag, String renponseStr) {
		HistorySubjectsBean historySubjectsBean;
		HistoryMonthsBean historyMonthsBean;
		switch (requestTag) {
			case HISTORY_HTTPTAG_SUBJECT:
				historySubjectsBean = gson.fromJson(renponseStr,	HistorySubjectsBean.class);
				if(historySubjectsBean != null && historySubjectsBean.subjectItems != null && historySubjectsBean.subjectItems.size() > 0){
					// The "all" entry with id "0" goes first, so dialog position 0 clears the
					// subject filter.
					HistorySubject histo = new HistorySubject("0", "全部");
					subjectItems.add(histo);
					subjectItems.addAll(historySubjectsBean.subjectItems);
					// 科目列表对话框
					showSubjectDialog(subjectItems, "0");
				}
				break;
			case HISTORY_HTTPTAG_MONTHS:
				historyMonthsBean = gson.fromJson(renponseStr,HistoryMonthsBean.class);
				if(historyMonthsBean != null && historyMonthsBean.monthItems != null){
					history_menu_scroolview.setVisibility(View.VISIBLE);
					// The scroll view is shown even for an empty month list, but the adapter is
					// only set when rows exist.
					if (historyMonthsBean.monthItems.size() > 0) {
						MonthPinnedList = getPinnedList(historyMonthsBean.monthItems);
						myAdapter = new MenuAdapter();
						listViewEx.setAdapter(myAdapter);
					}
				}
				break;
			case HISTORY_HTTPTAG_TASKS:	//详情界面
				// Ends any pull animation before parsing, so a refresh spinner stops even if
				// parsing yields null.
				history_details_list.onRefreshComplete();
				historyTasksBean = gson.fromJson(renponseStr, HistoryTasksBean.class);
				if(historyTasksBean!=null){
					if(historyTasksBean.hasMore){
						history_details_list.setMode(Mode.BOTH);
					}else{
						history_details_list.setMode(Mode.PULL_FROM_START);
					}
					// DetailLastTime is still "0" here for a first page, because it is only
					// advanced inside TasksBeanToPinned below.
					if(DetailLastTime.equals("0")){ //首次加载
						if(historyTasksBean.taskGroups!=null && historyTasksBean.taskGroups.size() > 0){
							history_details_img_nodate.setVisibility(View.GONE);
							history_details_tasks_num.setText(historyTasksBean.tasksCount); //数量
							history_details_tasks_average.setText(UtilMethod.secToTime(historyTasksBean.averageTime)); //时间
							DetailItemBeans.clear();
							DetailItemBeans.addAll(TasksBeanToPinned(historyTasksBean.taskGroups));
						}else{
							DetailItemBeans.clear();
							history_details_img_nodate.setVisibility(View.VISIBLE);
							history_details_tasks_num.setText("0");
							history_details_tasks_average.setText("00:00");
						}
					}else{ // 上拉加载
						if(historyTasksBean.taskGroups!=null && historyTasksBean.taskGroups.size() > 0){
							// Example: the last page ended inside group A and the new page starts
							// with A, so its first row, the duplicate A header, is dropped and A's
							// items continue under the existing header.
							if(lastGroupName.equals(historyTasksBean.taskGroups.get(0).groupName)){
								ArrayList<PinnedBean>pinneBean = TasksBeanToPinned(historyTasksBean.taskGroups);
								pinneBean.remove(0);
								DetailItemBeans.addAll(pinneBean);
							}else{
								DetailItemBeans.addAll(TasksBeanToPinned(historyTasksBean.taskGroups));
							}
						}
					}
				}
				detailAdapter.notifyDataSetChanged();
				break;
			case HISTORY_HTTPTAG_SEARCH:	//搜索界面
				view_history_seek_list.onRefreshComplete();
				mHistorySearchBean = gson.fromJson(renponseStr, HistorySearchBean.class);
				if(mHistorySearchBean != null){
					if(mHistorySearchBean.hasMore){
						view_history_seek_list.setMode(Mode.BOTH);
					}else{
						view_history_seek_list.setMode(Mode.PULL_FROM_START);
					}
					// A first search page replaces the list, and an empty result shows the no-data
					// image; later pages only append.
					if(SearchLastTime.equals("0")){ //首次加载
						if(mHistorySearchBean.taskItems!=null && mHistorySearchBean.taskItems.size() > 0){
							SearchList.clear();
							SearchList.addAll(mHistorySearchBean.taskItems);
							view_history_seek_nodate.setVisibility(View.GONE);
							// The last item's completeTime becomes the lastTime for the next
							// pull-up.
							SearchLastTime = mHistorySearchBean.taskItems.get(mHistorySearchBean.taskItems.size()-1).completeTime;
						}else{ //没有搜索结果
							SearchList.clear();
							view_history_seek_nodate.setVisibility(View.VISIBLE);
						}
					}else{	//上拉加载
						if(mHistorySearchBean.taskItems!=null && mHistorySearchBean.taskItems.size() > 0){
							SearchList.addAll(mHistorySearchBean.taskItems);
							SearchLastTime = mHistorySearchBean.taskItems.get(mHistorySearchBean.taskItems.size()-1).completeTime;
						}
					}
					searchAdapter.notifyDataSetChanged();
				}
				break;
		}
	}

	@Override
	public void responseFail(int requestTag, ResultErrorBean errorBean) {
		switch(requestTag){
			case HISTORY_HTTPTAG_TASKS:
				history_details_list.onRefreshComplete();
				// Text is compared before setting, so an unchanged counter is not rewritten.
				if(!"0".equals(history_details_tasks_num.getText().toString().trim())){
					history_details_tasks_num.setText("0"); //数量
				}
				if(!"0:00".equals(history_details_tasks_average.getText().toString().trim())){
					history_details_tasks_average.setText("0:00"); //用时
				}
				break;
			case HISTORY_HTTPTAG_SEARCH:
				view_history_seek_list.onRefreshComplete();
				break;
		}
		ToastDialog.getInstance(this).show(errorBean.errorMsg);
	}

	/**
	 * 从HistoryGroup转换成PinnedBean
	 * @param GroupBean
	 * @return PinnedList
	 */
	public ArrayList<PinnedBean> TasksBeanToPinned(List<HistoryTaskGroupBean> GroupBean) {
		// Flattens groups into one section row followed by one row per item. The caller must pass
		// a non-empty list, since the last row is read at size - 1. As side effects it records the
		// final group name in lastGroupName and, when the last row is an item, its completeTime in
		// DetailLastTime.
		ArrayList<PinnedBean> pinnedBeen = new ArrayList<PinnedBean>();
		for (HistoryTaskGroupBean groupBean : GroupBean) {
			// 标题
			pinnedBeen.add(new PinnedBean(PinnedBean.SECTION, groupBean));
			lastGroupName = groupBean.groupName;
			for (HistoryTaskItemsBean itemBean : groupBean.taskItems) {
				// 内容
				pinnedBeen.add(new PinnedBean(PinnedBean.ITEM, itemBean));
			}
		}
		if(pinnedBeen.get(pinnedBeen.size()-1).object instanceof HistoryTaskItemsBean){
			DetailLastTime = ((HistoryTaskItemsBean)pinnedBeen.get(pinnedBeen.size()-1).object).completeTime; //分页时间
		}
		return pinnedBeen;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		switch (refreshView.getId()) {
			case R.id.history_details_list:
				history_details_list.postDelayed(new Runnable() {
					@Override
					public void run() {
						DetailLastTime = "0"; // 刚开始lastTime固定为"0"
 						getTasksData(CurrentDateType + "", CurrentYearMonthDay, DetailLastTime);
					}
				}, 500);
				break;
			case R.id.view_history_seek_list:
				view_history_seek_list.postDelayed(new Runnable() {
					@Override
					public void run() {
						// With no key there is nothing to reload, so only the pull animation is
						// ended.
						if(SearchKey.equals("") || SearchKey.length()<=0){
							view_history_seek_list.onRefreshComplete();
						}else{
							SearchLastTime = "0";
							getSearchResult(SearchKey, SearchLastTime);
						}
					}
				}, 500);
				break;
			default:
				break;
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		switch (refreshView.getId()) {
			case R.id.history_details_list:
				history_details_list.postDelayed(new Runnable() {
					@Override
					public void run() {
						getTasksData(CurrentDateType + "", CurrentYearMonthDay, DetailLastTime);
					}
				}, 500);
				break;
			case R.id.view_history_seek_list:
				view_history_seek_list.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(SearchKey.equals("") || SearchKey.length()<=0){
							view_history_seek_list.onRefreshComplete();
						}else{
							getSearchResult(SearchKey, SearchLastTime);
						}
					}
				}, 500);
				break;
			default:
				break;
		}
	}

	/**
	 * Left-pads with zeros up to ten characters, inserting at most ten: "123" becomes
	 * "0000000123".
	 */
	public String addZeroToID(String taskId) {
		StringBuilder stringBuilder = new StringBuilder(taskId);
		for(int i=0; i<10;i++){
			if(stringBuilder.length() == 10){
				break;
			}
			stringBuilder.insert(0, "0");
		}
		return stringBuilder.toString();
	}

	/**
	 * 科目列表对话框
	 * @param SubjectList
	 * @param selSubjectId 如果从搜索页面回来
	 */
	private void showSubjectDialog(final List<HistorySubject> SubjectList, String selSubjectId) {
		// Builds the subject picker from the list, preselecting the entry whose id equals
		// selSubjectId, or position 0 when none matches.
		if (SubjectList != null) {
			String[] strs = new String[SubjectList.size()];
			for (int i = 0; i < SubjectList.size(); i++) {
				strs[i] = SubjectList.get(i).subjectName;
			}
			int selIndex = 0;
			for (int i = 0; i < SubjectList.size(); i++) {
				String subjectId = SubjectList.get(i).subjectId;
 				if (selSubjectId.equals(subjectId)) { // 选中
					selIndex = i;
					break;
				}
			}
			subjectPickerDialog = new SubjectPickerDialog(this, strs);
			// Choosing a subject relabels both subject buttons and reloads the current date
			// selection from the first page under the new subject id.
			subjectPickerDialog.setOnSubjectSetListener(new SubjectPickerDialog.OnSubjectSetListener() {
				@Override
				public void onSubjectSet(AlertDialog dialog, int position) {
					DetailLastTime = "0"; // 刚开始lastTime固定为"0"
					CurrentSubjectId = SubjectList.get(position).subjectId;
					history_details_btn_subject.setText(SubjectList.get(position).subjectName); // 科目按钮
					history_menu_btn_subject.setText(SubjectList.get(position).subjectName);
					getTasksData(CurrentDateType + "", CurrentYearMonthDay, "0");
				}
			});
			subjectPickerDialog.setValue(selIndex);
		}
	}

	/**
	 * 选择指定日期查看
	 */
	private void pickData(){
		Calendar cal = Calendar.getInstance();
		// No date-set listener is passed; the result is read from the picker in the positive
		// button handler instead.
		final DatePickerDialog mDialog = new DatePickerDialog(this, null, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DatePicker datePicker = mDialog.getDatePicker();
				int year = datePicker.getYear();
				// DatePicker months are zero-based, so 1 is added; both month and day are then
				// zero-padded, e.g. picker month 2 gives "03".
				int month = datePicker.getMonth() + 1;
				int day = datePicker.getDayOfMonth();
				String mon;
				if(month < 10){
					mon = "0" + month;
				}else{
					mon = "" + month;
				}
				String d;
				if(day < 10){
					d = "0" + day;
				}else{
					d = "" + day;
				}
				String date = year + mon + d; // yyyyMMdd
				String titleTime;
				// The title drops parts that match the present: only the day within this month,
				// month and day within this year, otherwise year, month and day.
				if(UtilMethod.isThisYear("" + year)){
					if(UtilMethod.isThisMonth(month)){
						titleTime = day + "日";
					}else{
						titleTime = month + "月" + day + "日";
					}
				}else{
					titleTime = year + "年" + month + "月" + day + "日";
				}
				// Index 0 means a picked day: setDetailInfoData sends dateType "0" with the
				// eight-digit date, and ClickDispose clears every quick-range highlight.
				setClick(0, date, titleTime);
			}
		});
		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		mDialog.show();
	}

	/**
	 * Holds the two text views and the row container of one month-list row, so getView avoids
	 * repeated findViewById calls.
	 */
	class MenuViewHolder {
		TextViewForTypefaceLTZH item_history_menu_tv, item_history_menu_title;
		LinearLayout linearLayout;

		public MenuViewHolder(View view) {
			item_history_menu_tv = (TextViewForTypefaceLTZH) view.findViewById(R.id.item_history_menu_tv);
			item_history_menu_title = (TextViewForTypefaceLTZH) view.findViewById(R.id.item_history_menu_title);
			linearLayout = (LinearLayout) view.findViewById(R.id.item_history_menu_ll);
		}
	}

	/**
	 * Renders MonthPinnedList; each call to getView reassigns menuViewHolder, so the field only
	 * holds the holder of the row being drawn.
	 */
	class MenuAdapter extends BaseAdapter {
		MenuViewHolder menuViewHolder;

		@Override
		public int getCount() {
			return MonthPinnedList.size();
		}

		@Override
		public Object getItem(int position) {
			return MonthPinnedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				convertView = LayoutInflater.from(HistoryActivity.this).inflate(R.layout.item_history_menu_list, null);
				menuViewHolder = new MenuViewHolder(convertView);
				convertView.setTag(menuViewHolder);
			} else {
				menuViewHolder = (MenuViewHolder) convertView.getTag();
			}
			// Year headers return early with the group background and never take the selection
			// highlight.
			if (MonthPinnedList.get(position).type == 0) {
				menuViewHolder.item_history_menu_title.setVisibility(View.VISIBLE);
				menuViewHolder.item_history_menu_tv.setVisibility(View.GONE);
				menuViewHolder.item_history_menu_title.setText((String)MonthPinnedList.get(position).object);
				menuViewHolder.linearLayout.setBackgroundResource(R.drawable.history_group_line_bg);
				return convertView;
			} else {
				menuViewHolder.item_history_menu_title.setVisibility(View.GONE);
				menuViewHolder.item_history_menu_tv.setVisibility(View.VISIBLE);
				menuViewHolder.item_history_menu_tv.setText((String)	MonthPinnedList.get(position).object);
				menuViewHolder.linearLayout.setBackgroundResource(R.drawable.history_one_line_bg);
			}
			// Current holds position + SELECT_NUMBER for month rows (see setClick), so this test
			// picks out the selected month.
			if (Current == position + SELECT_NUMBER) {
				menuViewHolder.linearLayout.setBackgroundResource(R.drawable.history_one_line_bg_dwn);
			}else{
				menuViewHolder.linearLayout.setBackgroundResource(R.drawable.history_one_line_bg);
			}
			return convertView;
		}
	}

	/**
	 * One holder serves both row kinds of the shared item layout: the title block for group
	 * headers and the info block for tasks.
	 */
	class DetailViewHolder {

		// title
		public TextViewForTypefaceLTZH item_details_title_date;
		public TextViewForTypefaceLTZH item_details_title_num;
		public TextViewForTypefaceLTZH item_details_title_time;

		// info
		public TextViewForTypefaceLTZH item_details_info_taskid;
		public TextViewForTypefaceLTZH item_details_info_rightrate;
		public TextViewForLanTingQianHei item_details_info_costtime;
		public TextViewForLanTingQianHei item_details_info_completetime;

		public RelativeLayout item_details_rl_title;
		public RelativeLayout item_details_rl_info;

		public DetailViewHolder(View v) {
			item_details_title_date = (TextViewForTypefaceLTZH) v.findViewById(R.id.item_details_title_date);
			item_details_title_num = (TextViewForTypefaceLTZH) v.findViewById(R.id.item_details_title_num);
			item_details_title_time = (TextViewForTypefaceLTZH) v.findViewById(R.id.item_details_title_time);

			item_details_info_taskid = (TextViewForTypefaceLTZH) v.findViewById(R.id.item_details_info_taskid);
			item_details_info_rightrate = (TextViewForTypefaceLTZH) v.findViewById(R.id.item_details_info_rightrate);
			item_details_info_costtime = (TextViewForLanTingQianHei) v.findViewById(R.id.item_details_info_costtime);
			item_details_info_completetime = (TextViewForLanTingQianHei) v.findViewById(R.id.item_details_info_completetime);

			item_details_rl_title = (RelativeLayout) v.findViewById(R.id.item_details_rl_title);
			item_details_rl_info = (RelativeLayout) v.findViewById(R.id.item_details_rl_info);
		}
	}

	/**
	 * Renders DetailItemBeans; section rows are pinned at the top while scrolling.
	 */
	class DetailAdapter extends BaseAdapter implements PinnedSectionListAdapter {

		DetailViewHolder detailViewHolder;

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == PinnedBean.SECTION;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types, so PinnedBean.SECTION and PinnedBean.ITEM must be 0 and 1 for the
			// adapter's view recycling to work.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return ((PinnedBean) getItem(position)).type;
		}

		@Override
		public int getCount() {
			return DetailItemBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return DetailItemBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				convertView = LayoutInflater.from(HistoryActivity.this).inflate(R.layout.item_history_details_list, null);
				detailViewHolder = new DetailViewHolder(convertView);
				convertView.setTag(detailViewHolder);
			} else {
				detailViewHolder = (DetailViewHolder) convertView.getTag();
			}
			// Both row kinds share one layout, so each call sets visibility of both blocks;
			// otherwise a recycled view could show the wrong block.
			Object obj = DetailItemBeans.get(position).object;
			if(obj instanceof HistoryTaskGroupBean){
				HistoryTaskGroupBean historyTaskGroupBean = (HistoryTaskGroupBean) obj;
				if (historyTaskGroupBean != null) {
					detailViewHolder.item_details_rl_title.setVisibility(View.VISIBLE);
					detailViewHolder.item_details_rl_info.setVisibility(View.GONE);
					detailViewHolder.item_details_title_date.setText(historyTaskGroupBean.groupName);
					detailViewHolder.item_details_title_num.setText(historyTaskGroupBean.tasksCount);
					detailViewHolder.item_details_title_time.setText(UtilMethod.secToTime(historyTaskGroupBean.averageTime));
				}
			}else if(obj instanceof HistoryTaskItemsBean){
				HistoryTaskItemsBean historyTaskItemsBean = (HistoryTaskItemsBean) obj;
				if(historyTaskItemsBean != null){
					detailViewHolder.item_details_rl_title.setVisibility(View.GONE);
					detailViewHolder.item_details_rl_info.setVisibility(View.VISIBLE);
					detailViewHolder.item_details_info_taskid.setText(addZeroToID(historyTaskItemsBean.taskId));
					detailViewHolder.item_details_info_rightrate.setText(historyTaskItemsBean.rightRate + "");
					detailViewHolder.item_details_info_costtime.setText(UtilMethod.secToTime(historyTaskItemsBean.costTime));
					detailViewHolder.item_details_info_completetime.setText(UtilMethod.getStrTime_HHmm(historyTaskItemsBean.completeTime));
					// The highlight uses the data index saved by the detail list's click handler.
					if(detailsListCurrent == position){
						detailViewHolder.item_details_rl_info.setBackgroundResource(R.drawable.history_two_line_dwn_bg);
					}else{
						detailViewHolder.item_details_rl_info.setBackgroundResource(R.drawable.history_two_line_bg);
					}
				}
			}
			return convertView;
		}
	}

	/**
	 * Renders SearchList with the detail row layout, always showing the info block and never a
	 * group header.
	 */
	class SearchAdapter extends BaseAdapter {

		DetailViewHolder seekHolder;

		@Override
		public int getCount() {
			return SearchList.size();
		}

		@Override
		public Object getItem(int position) {
			return SearchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				convertView = LayoutInflater.from(HistoryActivity.this).inflate(R.layout.item_history_details_list, null);
				seekHolder = new DetailViewHolder(convertView);
				convertView.setTag(seekHolder);
			} else {
				seekHolder = (DetailViewHolder) convertView.getTag();
			}
			seekHolder.item_details_rl_title.setVisibility(View.GONE); //不显示标题
			if(seekListCurrent == position){ //点击后的背景变化
				seekHolder.item_details_rl_info.setBackgroundResource(R.drawable.history_two_line_dwn_bg);
			}else{
				seekHolder.item_details_rl_info.setBackgroundResource(R.drawable.history_two_line_bg);
			}

			HistoryTaskItemsBean historyTaskItemsBean = SearchList.get(position); // 内容
			seekHolder.item_details_info_taskid.setText(addZeroToID(historyTaskItemsBean.taskId)); // 单号
			seekHolder.item_details_info_rightrate.setText(historyTaskItemsBean.rightRate + ""); // 正确率
			seekHolder.item_details_info_completetime.setText(UtilMethod.getStrTime_HHmm(historyTaskItemsBean.completeTime)); // 完成时
			seekHolder.item_details_info_costtime.setText(UtilMethod.secToTime(historyTaskItemsBean.costTime)); // 完成用时
			return convertView;
		}
	}

	/**
	 * 设置竖屏时的动画，点击查看详情的动画
	 */
	private void setAnimationFrom(final int index, final String date, final String title){
		// Slides the detail pane in on a one-pane layout. The old rows are cleared when the slide
		// starts, and the new rows are requested only when it ends, after the menu is hidden.
		Animation animation = AnimationUtils.loadAnimation(HistoryActivity.this, R.anim.history_shift_from);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				if(history_details_back.getVisibility() == View.GONE){
					history_details_back.setVisibility(View.VISIBLE);
				}
				history_details_img_nodate.setVisibility(View.GONE);
				DetailItemBeans.clear();
				detailAdapter.notifyDataSetChanged();
				isTwo = true;
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {

			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				// Hiding the menu only after the slide keeps it visible underneath while the pane
				// moves in.
				history_menu.setVisibility(View.GONE);
				setDetailInfoData(index, date, title);
			}
		});				
		history_detailsinfo.startAnimation(animation);
		history_detailsinfo.setVisibility(View.VISIBLE);
	}

	/**
	 * 返回按钮的动画，从右往左
	 */
	private void setAnimationTo(){
		// Shows the menu at once and hides the detail pane only when the slide-out ends, so the
		// pane stays visible while it moves.
		Animation animation = AnimationUtils.loadAnimation(HistoryActivity.this, R.anim.history_shift_to);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}
			@Override
			public void onAnimationRepeat(Animation arg0) {

			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				history_detailsinfo.setVisibility(View.GONE);
			}
		});
		history_detailsinfo.startAnimation(animation);
		history_menu.setVisibility(View.VISIBLE);				//点击后动画渐渐退回
	}

	/**
	 * 竖屏
	 */
	public void switchToVertical(){
		// One-pane layout: the menu takes the full short-side width and the detail pane fills the
		// parent but starts hidden.
		menuParams.width = width;
		history_menu.setLayoutParams(menuParams);
		infoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		history_detailsinfo.setLayoutParams(infoParams);
		history_detailsinfo.setVisibility(View.GONE);
	}

	/**
	 * 横屏
	 */
	public void switchToHorizontal(){
		// Two panes in landscape: the menu takes 0.382 of the long side, e.g. 488 on a 1280-pixel
		// side, and the detail pane is placed to its right.
		rlWidth = (int) (height * 0.382);
		menuParams.width = rlWidth;
		if(history_menu.getVisibility() == View.GONE){
			history_menu.setVisibility(View.VISIBLE);
		}
		history_menu.setLayoutParams(menuParams);
		infoParams.addRule(RelativeLayout.RIGHT_OF, R.id.history_view_menu);
		history_detailsinfo.setVisibility(View.VISIBLE);
		history_detailsinfo.setLayoutParams(infoParams);
	}

	/**
	 * 两侧的布局样式
	 */
	public void setTwoPage(){
		// Two panes in portrait: the menu width comes from the short side, e.g. 305 for an
		// 800-pixel width.
		rlWidth = (int) (width*0.382);
		menuParams.width = rlWidth;
		if(history_menu.getVisibility() == View.GONE){
			history_menu.setVisibility(View.VISIBLE);
		}
		history_menu.setLayoutParams(menuParams);
		infoParams.addRule(RelativeLayout.RIGHT_OF, R.id.history_view_menu);
		history_detailsinfo.setVisibility(View.VISIBLE);
		history_detailsinfo.setLayoutParams(infoParams);
	}

	/**
	 * 只有一页并且是左侧页面的时候，点击搜索时 
	 */
	public void addViewToMenu(){
		// Removes the result view from the detail container first, because a view can only have
		// one parent, then anchors it below the menu's search bar.
		history_detailsinfo_rl.removeView(SeekResultView);
		history_menu_rl.addView(SeekResultView);
		SeekResultParams.addRule(RelativeLayout.BELOW, R.id.history_menu_sousuo_rl);
		SeekResultView.setLayoutParams(SeekResultParams);
	}

	/**
	 * 在有两页布局，或者一页并且是右侧页面时
	 */
	public void addViewToDetail(){
		// Mirror of addViewToMenu: moves the result view into the detail container and anchors it
		// below the detail title.
		history_menu_rl.removeView(SeekResultView);
		history_detailsinfo_rl.addView(SeekResultView);
		SeekResultParams.addRule(RelativeLayout.BELOW, R.id.history_details_title);
		SeekResultView.setLayoutParams(SeekResultParams);
	}

	/**
	 * 判断是否是竖屏,true:竖屏  false：横屏
	 */
	public static boolean isScreenOriatationPortrait(Context context) {
		// Reads the current configuration, so it reflects the orientation after a rotation.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * When MarkActivity returns with the matching code, the list that launched it is reloaded
	 * through the same path as a pull-down.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		//如果从阅卷界面回来的，刷新列表
		if(requestCode == TASKLIST_GOTO_MARKACTIVITY && resultCode == TASKLIST_GOTO_MARKACTIVITY){
			onPullDownToRefresh(history_details_list);
		}else if(requestCode == SEARCH_GOTO_MARKACTIVITY && resultCode == SEARCH_GOTO_MARKACTIVITY){
			onPullDownToRefresh(view_history_seek_list);
		}
	}

	/**
	 * Found in initView; addViewToMenu anchors the search results below the view with this id.
	 */
	private RelativeLayout history_menu_sousuo_rl;

	/**
	 * 本地数据保存类
	 */
	public class LocalDataBean implements Serializable{
		/**
		 * Carries state across a configuration change through
		 * onRetainCustomNonConfigurationInstance. Each field mirrors one activity field and is
		 * read back in initDataAndUI.
		 */
		private static final long serialVersionUID = 2715885119839238605L;

		public List<HistorySubject> mSubjectItemList; //科目列表
		public String mCurrentSubjectId; //科目id
		public List<String> mMonthItemList; //月列表时间
		public List<PinnedBean> mMonthPinnedList; //月列表数据源
		public int mSelDateIndex; //选择的条目索引
		public int mCurrentDateType; //月或日
		public String mCurrentTitle; //标题
		public String mCurrentYearMonthDay; //当前哪一天
		public HistoryTasksBean mHistoryTasksBean;	//详情list默认数据
		/**
		 * The same DetailItemBeans list object, restored as the detail adapter's data source.
		 */
		ArrayList<PinnedBean> mTaskList; //详情展开数据源
		public int mSelTaskIndex; //当前选择的是详情中的哪一条
		public String mLastReqName; //最后一组的名字
		public String mDetailLastTime; //详情分页时间

		public String mSerachKey; //搜索关键字
		public HistorySearchBean mHistorySearchBean; //搜索
		public List<HistoryTaskItemsBean> mSearchTaskList; //搜索数据
		public int mSelSearchTaskIndex;	//搜索结果中被点击的位置
		public String mLastSearchReqTime; //搜索分页时间

		public boolean mShowSearchView; //搜索视图是否显示
		public boolean isEditFocus; //是否获取焦点
		/**
		 * 2 when the detail pane was showing in place of the menu, 1 otherwise.
		 */
		public int mCurrentShowView; //是否是全屏查看
	}
}
