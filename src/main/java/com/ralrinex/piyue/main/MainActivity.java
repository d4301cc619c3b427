/*
 * Runs the home screen of a marking app: it shows the task count, a first-piece reminder switch, a
 * filter panel and a list of blacklisted schools. onCreate reads the launch extras, sets an alarm
 * for CheckNewService, registers a broadcast receiver, and then either reuses a retained
 * MarkHomeBean or fetches home and task data. Every server call goes through
 * postFileOrStringRequest with a request tag, and responseSuccess and responseFail switch on that
 * tag to update the screen. TaskFilterView reports button presses and choices through click and
 * select, and startTaskFilterAnim slides the panel. onLayoutChange watches the root height to tell
 * the panel when the soft keyboard opens or closes.
 */
package com.ralrinex.piyue.main;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.ralrinex.piyue.R;
import com.ralrinex.piyue.application.PiYueApplication;
import com.ralrinex.piyue.common.activity.BaseActivity;
import com.ralrinex.piyue.common.bean.BaseBean;
import com.ralrinex.piyue.common.ui.dialog.HttpProgressDialog;
import com.ralrinex.piyue.common.ui.dialog.TaskFilterView;
import com.ralrinex.piyue.common.ui.dialog.ToastDialog;
import com.ralrinex.piyue.common.ui.typeface.TextViewForLanTingQianHei;
import com.ralrinex.piyue.common.ui.typeface.TextViewForTypefaceLTZH;
import com.ralrinex.piyue.history.activity.HistoryActivity;
import com.ralrinex.piyue.login.Bean.MarkHomeBean;
import com.ralrinex.piyue.login.Bean.SchoolItem;
import com.ralrinex.piyue.login.Bean.SubjectItem;
import com.ralrinex.piyue.login.LoginActivity;
import com.ralrinex.piyue.main.Bean.PiyueTaskCountBean;
import com.ralrinex.piyue.main.Bean.SearchSchoolBean;
import com.ralrinex.piyue.marking.MarkActivity;
import com.ralrinex.piyue.marking.bean.MarkTaskBean;
import com.ralrinex.piyue.utils.DefaultValues;
import com.ralrinex.piyue.utils.Service.CheckNewService;
import com.ralrinex.piyue.utils.UtilMethod;
import com.ralrinex.piyue.utils.UtilSharedpreferences;
import com.ralrinex.piyue.utils.http.HttpDefaultUrl;
import com.ralrinex.piyue.utils.http.HttpResultWithTag;
import com.ralrinex.piyue.utils.http.ResultErrorBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the callback for pull-to-refresh, view clicks, HTTP results and filter panel events, and
 * as a layout-change listener on the root view. All of these write to the fields below on the main
 * thread.
 */
public class MainActivity extends BaseActivity implements MyScrollView.OnHeaderRefreshListener, View.OnClickListener,HttpResultWithTag,TaskFilterView.TaskFilterListener ,View.OnLayoutChangeListener{

    private ImageView ivFirstSound,ivHistory,ivSignout;
    private TextViewForLanTingQianHei tvPiyueTask;
    private RelativeLayout rlTaskMessage;
    private RelativeLayout rlContentBlack;
    private TextViewForTypefaceLTZH tvUsername;
    private MyScrollView mScrollView;
    private RelativeLayout.LayoutParams pullDownParams;
    private ViewGroup.LayoutParams taskMessageParams;
    private TextView tvPullDown;

    private WindowManager wm;
    private TaskFilterView view_taskFilter;
    private View viewSpace;

    /**
     * Holds the latest home data. It is handed to the next instance through
     * onRetainCustomNonConfigurationInstance, so a recreated activity can redraw without a network
     * call.
     */
    private MarkHomeBean markHomeBean;

    private String index;//首件提醒开关（"1"开、"0"关）
    /**
     * Local on/off state of the reminder switch. It is set from isRecvNotif in upMarkHomeData,
     * flipped by clicks, and flipped back when the request fails.
     */
    private boolean isReceiveMessage = false;
    private String teacherId;//教师ID
    //题型、学科
    private String readType,readTypeFilter, subjectIdFilter;
    private ArrayList<SubjectItem> mList;
    /**
     * Built in getIntentParams from the launch list and rewritten by requestSchoolControl. It is
     * always sent to the server whole, never as a single id.
     */
    private String mBlackSchools = "";
    /**
     * The empty initial list is replaced by the list from the launching intent in getIntentParams.
     */
    private ArrayList<SchoolItem> mBlackList = new ArrayList<>();
    //用来专门存储搜索学校的item集合  为了增加新增黑名单的item
    private SparseArray<String> mSchoolItems = new SparseArray<String>();

    private static final String TAG = "MainActivity";
    //首页数据
    private static final int REQUEST_TAG_MARK_HOME = 0x01;
    //任务数据
    private static final int REQUEST_TAG_MARK_TASK = 0x02;
    //首件提醒
    private static final int REQUEST_TAG_MARK_MESSAGE = 0x03;
    //退出登录
    private static final int REQUEST_TAG_USER_LOGOUT = 0x04;
    //题型、学科
    private static final int REQUEST_TAG_SOURCE_CONTROL = 0x05;
    //筛选搜索
    private static final int REQUEST_TAG_SEARCH_SCHOOL = 0x06;
    //筛选新增
    private static final int REQUEST_TAG_SCHOOL_CONTROL = 0x07;

    /**
     * Static, so it outlives any one instance. When it is true, onResume reloads home data with a
     * progress dialog and then clears it, so the reload runs once per setting.
     */
    public static boolean isUpdate = false;
    /**
     * Minimum drop in the root view's bottom, in pixels, that counts as the soft keyboard opening.
     * On a 1920-pixel-high screen it is 480 with a navigation bar and 640 without one.
     */
    private int keyHeight;


    /**
     * The extra keys must match those read in getIntentParams. The school list must be non-null.
     */
    public static void launch(Activity activity,String readType, ArrayList<SubjectItem> mList, ArrayList<SchoolItem> mBlackList,String readTypeFilter, String subjectIdFilter) {
        Intent intent = new Intent(activity, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("readType",readType);
        // Both lists travel as Serializable extras and are cast back to ArrayList in
        // getIntentParams.
        bundle.putSerializable("subjectItems",mList);
        bundle.putSerializable("schoolItems",mBlackList);
        bundle.putString("readTypeFilter",readTypeFilter);
        bundle.putString("subjectIdFilter",subjectIdFilter);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before findView, because findView passes mList, the filters and mBlackList into
        // the filter panel.
        getIntentParams();
        startServiceToCheckNew();
        // Phones are locked to portrait. On a pad the orientation stays free, which is why
        // onConfigurationChanged and onLayoutChange handle rotation.
        if (!PiYueApplication.mIsPad) {
            //修改屏幕方向
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        findView();
        initListener();

        //注册广播
        if (checkTaskBroadcastReceiver == null) {
            checkTaskBroadcastReceiver=new CheckTaskBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(DefaultValues.PIYUE_ACTION_CHECK_TASK);
        filter.addAction(DefaultValues.PIYUE_ACTION_CHECK_ONCE);
        registerReceiver(checkTaskBroadcastReceiver, filter);

        teacherId = UtilSharedpreferences.getStrSetting(getApplicationContext(), "s_teacher_id");
        // Non-null only when this instance replaces one torn down by a configuration change. In
        // that case the retained data is redrawn and no request is sent. On a fresh start both the
        // home and the task requests are sent.
        markHomeBean = (MarkHomeBean) getLastCustomNonConfigurationInstance();
        //判断首页界面信息是否为空，如果空则从网络重新获取
        if (markHomeBean != null){
            upMarkHomeData();
        }else {
            requestTaskData();
        }

    }

    private void getIntentParams() {
        readType = this.getIntent().getStringExtra("readType");
        readTypeFilter = this.getIntent().getStringExtra("readTypeFilter");
        subjectIdFilter = this.getIntent().getStringExtra("subjectIdFilter");
        mList = (ArrayList<SubjectItem>) this.getIntent().getSerializableExtra("subjectItems");
        mBlackList = (ArrayList<SchoolItem>) this.getIntent().getSerializableExtra("schoolItems");
        // The threshold is a share of the current screen height, for example 1920 / 4 = 480 with a
        // navigation bar. onConfigurationChanged repeats this because the height changes on
        // rotation.
        if (UtilMethod.checkDeviceHasNavigationBar(this)){
            keyHeight = UtilMethod.getScreenHeight(this)/4;
        }else {
            keyHeight = UtilMethod.getScreenHeight(this)/3;
        }
        // Joins the ids with "|" and adds no separator after the last one, so ids 12 and 34 give
        // "12|34". An empty list leaves the string empty.
        for (int i = 0; i < mBlackList.size(); i++){
            SchoolItem schoolItem = mBlackList.get(i);
            if (i == mBlackList.size()-1){
                mBlackSchools = mBlackSchools + schoolItem.schoolId;
            }else {
                mBlackSchools = mBlackSchools + schoolItem.schoolId + "|";
            }

            // Each schoolId must parse as an integer, because Integer.valueOf throws
            // NumberFormatException on anything else.
            mSchoolItems.put(Integer.valueOf(schoolItem.schoolId), schoolItem.schoolName);
        }
        Log.e("mBlackSchools",mBlackSchools);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After rotation the threshold is recomputed from the new height, the keyboard is hidden,
        // and the panel resizes its spacer to the new screen.
        super.onConfigurationChanged(newConfig);
        if (UtilMethod.checkDeviceHasNavigationBar(this)){
            keyHeight = UtilMethod.getScreenHeight(this)/4;
        }else {
            keyHeight = UtilMethod.getScreenHeight(this)/3;
        }
        UtilMethod.hiddenSoftKeyboard(view_taskFilter);
        view_taskFilter.updateViewSpaceHeight();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only the home data, not the task data, so returning here does not relaunch
        // MarkActivity.
        if(isUpdate){
            HashMap<String, Object> map1 = new HashMap<>();
            map1.put("teacherId", teacherId);
            postFileOrStringRequest(REQUEST_TAG_MARK_HOME, HttpDefaultUrl.HTTP_PIYUE_MARKING_HOME, map1, HttpProgressDialog.createDialog(MainActivity.this),MainActivity.this);
            isUpdate = false;
        }

        // Registers this activity on the root view so that onLayoutChange sees height changes
        // caused by the soft keyboard.
        findViewById(R.id.rl_root).addOnLayoutChangeListener(this);

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Height changes caused by rotation are skipped. With a navigation bar and when
        // isScreenChange holds, a change of exactly |width − height| minus the bottom bar height
        // returns early. Otherwise, when isScreenChange is false, a change of |width − height|
        // plus that height returns early. On 1080×1920 with a 126-pixel bar, those are 714 and
        // 966.
        if(UtilMethod.checkDeviceHasNavigationBar(this)&&UtilMethod.isScreenChange(this)){
            if (Math.abs(oldBottom-bottom)==Math.abs(UtilMethod.getScreenWidth(this)-UtilMethod.getScreenHeight(this))-UtilMethod.getBottomStatusHeight(this)){
                return;
            }
        }else {
            if (!UtilMethod.isScreenChange(this) && Math.abs(oldBottom-bottom)==Math.abs(UtilMethod.getScreenWidth(this)-UtilMethod.getScreenHeight(this))
                    +UtilMethod.getBottomStatusHeight(this)){
                return;
            }
        }

        Log.e("keyHeight  layout", keyHeight +"");
        // 只要控件将Activity向上推的高度超过了keyHeight，就认为软键盘弹起
        if((oldBottom != 0 && bottom != 0 &&(oldBottom - bottom > keyHeight))){
            Log.e("xxxx", "监听到软键盘弹起"+(oldBottom - bottom));
            if (view_taskFilter != null){
                view_taskFilter.setDifferenceHeight(oldBottom - bottom);
            }

        }else if((oldBottom != 0 && bottom != 0 &&(bottom - oldBottom > keyHeight))){
            Log.e("xxxx", "监听到软件盘关闭"+(oldBottom - bottom));
            if (view_taskFilter != null){
                //软键盘收起的时候，需要重新设置viewspace的高度
                view_taskFilter.setDifferenceHeight(0);
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The returned bean becomes getLastCustomNonConfigurationInstance in the next onCreate.
        return markHomeBean;
    }

    private void findView(){

        view_taskFilter = (TaskFilterView) findViewById(R.id.view_taskFilter);
        // The panel gets this activity as its listener and the intent values as its starting
        // state. The icons below are looked up inside the panel, not in the activity layout.
        view_taskFilter.setData(this,mList,readType, readTypeFilter, subjectIdFilter,mBlackList);

        ivFirstSound = (ImageView) view_taskFilter.findViewById(R.id.iv_first_sound);
        tvPiyueTask = (TextViewForLanTingQianHei) view_taskFilter.findViewById(R.id.tv_piyuetask);
        rlTaskMessage = (RelativeLayout) view_taskFilter.findViewById(R.id.rl_content);
        rlContentBlack = (RelativeLayout) view_taskFilter.findViewById(R.id.rl_content_black);
        viewSpace = view_taskFilter.findViewById(R.id.view_space);
        ivHistory = (ImageView) view_taskFilter.findViewById(R.id.iv_history);
        tvUsername = (TextViewForTypefaceLTZH) findViewById(R.id.tv_username);
        ivSignout = (ImageView) findViewById(R.id.iv_signout);


        mScrollView = (MyScrollView) findViewById(R.id.scrollView);
        tvPullDown = (TextView) findViewById(R.id.tv_pull_down);
        mScrollView.setOnHeaderRefreshListener(this);



        tvUsername.setText(UtilSharedpreferences.getStrSetting(getApplicationContext(), "s_user_nick_name"));
        wm = this.getWindowManager();
        pullDownParams =(RelativeLayout.LayoutParams) tvPullDown.getLayoutParams();
        // Uses the shorter display side as the width, so 1080×1920 gives 1080 in either
        // orientation. The same value is used for the task message block below.
        pullDownParams.width = wm.getDefaultDisplay().getWidth()<wm.getDefaultDisplay().getHeight()?wm.getDefaultDisplay().getWidth():wm.getDefaultDisplay().getHeight();
        tvPullDown.setLayoutParams(pullDownParams);

        taskMessageParams = rlTaskMessage.getLayoutParams();
        taskMessageParams.width = wm.getDefaultDisplay().getWidth()<wm.getDefaultDisplay().getHeight()?wm.getDefaultDisplay().getWidth():wm.getDefaultDisplay().getHeight();
        rlTaskMessage.setLayoutParams(taskMessageParams);

    }

    private void initListener(){
        ivHistory.setOnClickListener(this);
        ivSignout.setOnClickListener(this);
        ivFirstSound.setOnClickListener(this);

    }


    //**********************************************************************************************************
    //********************************************* 网络访问 ****************************************************
    //**********************************************************************************************************

    /**
     * 首页数据,  任务数据
     */
    private void requestTaskData(){
        // Sends two independent requests, each with its own progress dialog. The home reply fills
        // the header, and a parsed task reply launches MarkActivity. requestType is "1" here and
        // "2" for pull-to-refresh.
        HashMap<String, Object> map1 = new HashMap<>();
        map1.put("teacherId",teacherId);
        postFileOrStringRequest(REQUEST_TAG_MARK_HOME, HttpDefaultUrl.HTTP_PIYUE_MARKING_HOME, map1, HttpProgressDialog.createDialog(MainActivity.this),MainActivity.this);

        HashMap<String, Object> map2 = new HashMap<>();
        map2.put("teacherId",teacherId);
        map2.put("requestType","1");
        postFileOrStringRequest(REQUEST_TAG_MARK_TASK, HttpDefaultUrl.HTTP_PIYUE_TASK, map2, HttpProgressDialog.createDialog(MainActivity.this),MainActivity.this);
    }

    /**
     * 更新首件提醒
     */
    private void requestMessageData() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("teacherId", teacherId);
        // index is set by onClick just before this call, so the server receives the value the user
        // switched to.
        map.put("on",index);
        postFileOrStringRequest(REQUEST_TAG_MARK_MESSAGE, HttpDefaultUrl.HTTP_PIYUE_MARKING_MESSAGE, map, HttpProgressDialog.createDialog(MainActivity.this),MainActivity.this);
    }

    /**
     * 换校搜索搜索的网络请求
     * @param  key 学校名字的关键字
     *
     *
     */
    public void requestSearchSchool(String key) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("teacherId", teacherId);
        map.put("key",key);
        // The reply is parsed into searchSchoolBean and handed to the panel's school dialog.
        postFileOrStringRequest(REQUEST_TAG_SEARCH_SCHOOL, HttpDefaultUrl.HTTP_MAKING_SCHOOL_SEARCH, map, HttpProgressDialog.createDialog(MainActivity.this),MainActivity.this);
    }

    /**
     * 拉黑或者恢复学校的网络请求
     * @param  schoolItem
     * @param  isAdd
     *
     * ***/
    private boolean blackListIsAdd;
    public void requestSchoolControl(SchoolItem schoolItem, boolean isAdd) {
        // Stored so that the REQUEST_TAG_SCHOOL_CONTROL success handler knows whether to refresh
        // the blacklist and close the panel.
        blackListIsAdd = isAdd;
        Log.e("mBlackSchools", mBlackSchools);
        Log.e("schoolId", schoolItem.schoolId);
        // Toggles the school in the map: a present id is removed and an absent one is added,
        // matching the toggle of mBlackSchools below.
        if (mSchoolItems.get(Integer.valueOf(schoolItem.schoolId))!= null){
            mSchoolItems.remove(Integer.valueOf(schoolItem.schoolId));
        }else {
            mSchoolItems.put(Integer.valueOf(schoolItem.schoolId),schoolItem.schoolName);
        }
        // mBlackSchools holds ids joined by "|". Removal matches whole ids only: "id|" at the start
        // or after a "|" first, then "|id" at the end, then a lone id, and appends the id if none
        // of these match. Removing 12 from "12|34" leaves "34", removing 34 leaves "12", removing
        // 2 from "12|3" finds no id 2, and adding 56 to "12|34" gives "12|34|56".
        if (("|" + mBlackSchools).contains("|" + schoolItem.schoolId + "|")){
            mBlackSchools = ("|" + mBlackSchools).replace("|" + schoolItem.schoolId + "|", "|").substring(1);
        }
        else if ((mBlackSchools + "|").contains("|" + schoolItem.schoolId + "|")){
            mBlackSchools = (mBlackSchools + "|").replace("|" + schoolItem.schoolId + "|", "");
        }
        else if (mBlackSchools.equals(""+ schoolItem.schoolId)){
            mBlackSchools = mBlackSchools.replace(""+ schoolItem.schoolId,"");
        }
        else {
            if (TextUtils.isEmpty(mBlackSchools)){
                mBlackSchools = mBlackSchools + schoolItem.schoolId;
            }else {
                mBlackSchools = mBlackSchools + "|"+ schoolItem.schoolId ;
            }
        }
        Log.e("mBlackSchools", mBlackSchools);
        HashMap<String, Object> map = new HashMap<>();
        map.put("teacherId", teacherId);
        // Sends the full updated id string, not only the changed school.
        map.put("schoolId",mBlackSchools);
        postFileOrStringRequest(REQUEST_TAG_SCHOOL_CONTROL, HttpDefaultUrl.HTTP_MAKING_SCHOOL_CONTROL, map, HttpProgressDialog.createDialog(MainActivity.this),MainActivity.this);

    }

    /**
     * 题型科目筛选请求
     */
    private void requestSourceControl() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("teacherId",teacherId);
        // Sends the filter values last stored by select.
        map.put("readType",readTypeFilter);
        map.put("subjectId",subjectIdFilter);
        postFileOrStringRequest(REQUEST_TAG_SOURCE_CONTROL, HttpDefaultUrl.HTTP_MAKING_SOURCE_CONTROL, map, HttpProgressDialog.createDialog(MainActivity.this),MainActivity.this);
    }



    @Override
    public void responseSuccess(int requestTag, String responseStr) {
        switch (requestTag){
            //首页数据
            case REQUEST_TAG_MARK_HOME:
                try {
                    // A parsed non-null bean replaces the retained one and is drawn. Malformed
                    // JSON keeps the old bean and shows the failure toast.
                    markHomeBean = gson.fromJson(responseStr, MarkHomeBean.class);
                    if (markHomeBean != null){
                        upMarkHomeData();
                    }
                }catch (JsonSyntaxException exception){
                    exception.printStackTrace();
                    ToastDialog.getInstance(this).show(PiYueApplication.getInstance().getResources().getString(R.string.str_http_request_fail_style));

                }
                break;

            //任务数据
            case REQUEST_TAG_MARK_TASK:
                try {
                    // Any parsed task reply goes straight to upMarkTaskData, which opens the
                    // marking screen.
                    MarkTaskBean markTaskBean = gson.fromJson(responseStr, MarkTaskBean.class);
                    if (markTaskBean != null){
                        upMarkTaskData(markTaskBean);
                    }
                }catch (JsonSyntaxException exception){
                    exception.printStackTrace();
                    ToastDialog.getInstance(this).show(PiYueApplication.getInstance().getResources().getString(R.string.str_http_request_fail_style));
                }
                break;

            //首件提醒
            case REQUEST_TAG_MARK_MESSAGE:
                try {
                    // The parsed result is discarded. Only well-formed JSON is needed before the
                    // icon is updated from index.
                    gson.fromJson(responseStr, BaseBean.class);
                    upMarkMessageData();
                }catch (JsonSyntaxException exception){
                    exception.printStackTrace();
                    ToastDialog.getInstance(this).show(PiYueApplication.getInstance().getResources().getString(R.string.str_http_request_fail_style));
                }
                break;

            //退出登录
            case REQUEST_TAG_USER_LOGOUT:
                try {
                    // As for the reminder, only a successful parse is checked before logging out
                    // locally.
                    gson.fromJson(responseStr, BaseBean.class);
                    getUserLogout();
                }catch (JsonSyntaxException exception){
                    exception.printStackTrace();
                    ToastDialog.getInstance(this).show(PiYueApplication.getInstance().getResources().getString(R.string.str_http_request_fail_style));

                }
                break;

            case REQUEST_TAG_SOURCE_CONTROL:
                try {
                    // The count reply after a filter change only updates the task count label.
                    PiyueTaskCountBean piyueTaskCountBean = gson.fromJson(responseStr,PiyueTaskCountBean.class);
                    lateInitUI(piyueTaskCountBean);
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                    ToastDialog.getInstance(this).show(PiYueApplication.getInstance().getResources().getString(R.string.str_http_request_fail_style));
                }
                break;

            case REQUEST_TAG_SEARCH_SCHOOL:
                try {
                    // The bean is also kept in the field before it is forwarded to the panel.
                    searchSchoolBean = gson.fromJson(responseStr,SearchSchoolBean.class);
                    updateDialogSchools(searchSchoolBean);
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                    ToastDialog.getInstance(this).show(PiYueApplication.getInstance().getResources().getString(R.string.str_http_request_fail_style));
                }
                break;
            //黑名单学校操作
            case REQUEST_TAG_SCHOOL_CONTROL:
                try {
                    // When a school was added, the panel's blacklist is redrawn from mSchoolItems,
                    // the panel runs the close animation with both flags true, and the keyboard is
                    // hidden. In both cases the task count is refreshed.
                    PiyueTaskCountBean piyueTaskCountBean = gson.fromJson(responseStr,PiyueTaskCountBean.class);
                    //如果是拉黑学校需要收回黑名单列表层
                    if (blackListIsAdd){
                        //刷新黑名单层
                        view_taskFilter.refreshBlackList(mSchoolItems);
                        //收回筛选框
                        startTaskFilterAnim(true,true);
                        UtilMethod.hiddenSoftKeyboard(view_taskFilter);
                    }
                    lateInitUI(piyueTaskCountBean);
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                    ToastDialog.getInstance(this).show(PiYueApplication.getInstance().getResources().getString(R.string.str_http_request_fail_style));
                }
                break;
        }
    }

    private void lateInitUI(PiyueTaskCountBean piyueTaskCountBean) {
        // A null bean or an empty count shows "0个任务", so a parse that yields null and a failed
        // home request look the same.
        if(piyueTaskCountBean != null && !TextUtils.isEmpty(piyueTaskCountBean.markingTaskCount)){
            view_taskFilter.setTaskNum(piyueTaskCountBean.markingTaskCount+"个任务");
        }else {
            view_taskFilter.setTaskNum("0个任务");
        }
    }

    @Override
    public void responseFail(int requestTag, ResultErrorBean errorBean) {
        switch (requestTag){
            // Logout finishes locally whether the server call succeeds or fails. A failed home
            // request shows zero tasks. A failed reminder switch restores the state its icon
            // still shows. Every failure toasts errorBean.errorMsg.
            case REQUEST_TAG_MARK_HOME:
                lateInitUI(null);
                break;
            case REQUEST_TAG_MARK_MESSAGE:
                isReceiveMessage = !isReceiveMessage;
                break;
            case REQUEST_TAG_USER_LOGOUT:
                getUserLogout();
                break;
        }

        // The toast runs after the switch for every tag, including ones the switch does not
        // handle.
        ToastDialog.getInstance(this).show(errorBean.errorMsg);
    }


    /**
     * 退出登录
     **/
    private void getUserLogout() {
        // Opens the login screen, wipes all stored settings including s_teacher_id, and finishes
        // this activity, so returning here requires a new login.
        LoginActivity.launch(this);
        UtilSharedpreferences.clearSetting(this);
        finish();
    }


    //**********************************************************************************************************
    //********************************************** 公共方法 *****************************************************
    //**********************************************************************************************************


    /**
     * 首页设置数据
     *
     */
    private void upMarkHomeData() {
        // markHomeBean must be non-null here, and both callers check it first. isRecvNotif 0 shows
        // the off icon and any other value the on icon.
        view_taskFilter.setTaskNum(markHomeBean.markingTaskCount+"个任务");
        //isRecvNotif为0时不接收首件提醒
        if (markHomeBean.isRecvNotif == 0){
            isReceiveMessage = false;
            ivFirstSound.setBackgroundResource(R.drawable.fisrt_sound_notice_unchk_dis);
        }else {
            isReceiveMessage = true;
            ivFirstSound.setBackgroundResource(R.drawable.fisrt_sound_notice_unchk_dwn);
        }
    }

    /**
     * 任务数据
     *
     */
    private void upMarkTaskData(MarkTaskBean markTaskBean) {
        // teacherId must be a numeric string, because Integer.parseInt throws on anything else,
        // including null.
        MarkActivity.launch(this,Integer.parseInt(teacherId),markTaskBean);
    }

    /**
     * 首件提醒数据
     *
     */
    private void upMarkMessageData() {
        // index is non-null here because the only request that reaches this success path is sent
        // after onClick sets it.
        if(index.equals("0")){
            ivFirstSound.setBackgroundResource(R.drawable.fisrt_sound_notice_unchk_dis);
        }else {
            ivFirstSound.setBackgroundResource(R.drawable.fisrt_sound_notice_unchk_dwn);
        }
    }


    /**
     * 更新换校对话框的列表
     *
     */
    private SearchSchoolBean searchSchoolBean;
    private void updateDialogSchools(SearchSchoolBean searchSchoolBean) {
        view_taskFilter.updateSchoolDialog(searchSchoolBean);
    }

    @Override
    public void onHeaderRefresh(MyScrollView view) {
        // Same task request as requestTaskData but with requestType "2". A parsed reply likewise
        // launches MarkActivity.
        HashMap<String, Object> map2 = new HashMap<>();
        map2.put("teacherId",teacherId);
        map2.put("requestType","2");
        postFileOrStringRequest(REQUEST_TAG_MARK_TASK, HttpDefaultUrl.HTTP_PIYUE_TASK, map2, HttpProgressDialog.createDialog(MainActivity.this),MainActivity.this);
    }


    //**********************************************************************************************************
    //********************************************* OnClick****************************************************
    //**********************************************************************************************************

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //首件提醒
            case R.id.iv_first_sound:
                // The local state flips before the server replies. The icon changes only in the
                // success handler, and a failure flips the state back.
                if(isReceiveMessage){
                    index = "0";
                    isReceiveMessage = false;

                }else{
                    index = "1";
                    isReceiveMessage = true;
                }
                requestMessageData();
                break;
            //历史任务
            case R.id.iv_history:
                HistoryActivity.launch(this);
                break;
            //退出登录
            case R.id.iv_signout:
                // Logout happens only after the user confirms in this dialog.
                dialog("","您是否要退出登录？");
                break;
        }



    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press sends the user to the home screen instead of finishing, and
        // returning true consumes the event. Repeated key events fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            //按返回键时回到桌面
            Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
            mHomeIntent.addCategory(Intent.CATEGORY_HOME);
            mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    |  Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            this.startActivity(mHomeIntent);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    ///************************************************** 弹框 ******************************************************************
    private void dialog(String dialogTitle, String dialogMsg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(dialogMsg);
        builder.setTitle(dialogTitle);
        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);

        // 确认
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                httpLogout();
            }
        });
        //取消
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void httpLogout() {
        HashMap<String, Object> map2 = new HashMap<>();
        map2.put("teacherId", teacherId);
        // Both the success and the failure path for this tag end in getUserLogout.
        postFileOrStringRequest(REQUEST_TAG_USER_LOGOUT, HttpDefaultUrl.HTTP_PIYUE_USER_LOGOUT, map2, HttpProgressDialog.createDialog(MainActivity.this),MainActivity.this);

    }

    /**
     *
     * 广播接收器
     *
     */
    private CheckTaskBroadcastReceiver checkTaskBroadcastReceiver;
    /**
     * Inner class, so it reads teacherId and calls the activity's request method directly.
     */
    class CheckTaskBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            //定期查询的广播
            if(action.equals(DefaultValues.PIYUE_ACTION_CHECK_TASK)){
                //启动服务，延迟广播
                AlarmManager aManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                long synPhoneMsgTime = 1 * 60 * 1000; // 1 min
                //构建intent,启动服务
                Intent newIntent = new Intent(MainActivity.this, CheckNewService.class);
                // Uses the same service intent and request code 0 as startServiceToCheckNew, so
                // AlarmManager treats it as the same PendingIntent and replaces the earlier alarm.
                PendingIntent paIntent = PendingIntent.getService(MainActivity.this, 0, newIntent, 0);
                // Below API 19 no alarm is set here, because startServiceToCheckNew already set a
                // repeating alarm on those versions.
                if (Build.VERSION.SDK_INT >= 23) { //6.0以上
                    aManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + synPhoneMsgTime, paIntent);
                } else if (Build.VERSION.SDK_INT >= 19) { //4.4版本开始setExact方法是精准唤醒方式
                    aManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + synPhoneMsgTime, paIntent);
                }

                //请求首页数据
                HashMap<String, Object> map1 = new HashMap<>();
                map1.put("teacherId", teacherId);
                postFileOrStringRequest(REQUEST_TAG_MARK_HOME, HttpDefaultUrl.HTTP_PIYUE_MARKING_HOME, map1, null, MainActivity.this);
            }else if(action.equals(DefaultValues.PIYUE_ACTION_CHECK_ONCE)){
                //请求首页数据
                HashMap<String, Object> map1 = new HashMap<>();
                map1.put("teacherId", teacherId);
                postFileOrStringRequest(REQUEST_TAG_MARK_HOME, HttpDefaultUrl.HTTP_PIYUE_MARKING_HOME, map1, null, MainActivity.this);
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. The field is always set by then, so the check
        // only guards against a null receiver.
        if(checkTaskBroadcastReceiver!=null){
            unregisterReceiver(checkTaskBroadcastReceiver);
        }
    }


    @Override
    public void click(int type, boolean isClose) {
        Log.e("xxxxxxxxxxx",type+"  " +isClose);
        // Type 0 animates with isClose = true and the given flag as isBlack. Type 1 animates with
        // isClose = false and then sends the stored filters. Other types are ignored.
        switch (type) {
            //点击筛选按钮
            case 0:
                startTaskFilterAnim(true,isClose);
                break;

            //点击题型弹框的确定按钮
            case 1:
                startTaskFilterAnim(false,isClose);
                //刷新当前界面数据
                requestSourceControl();
                break;


            default:
                break;
        }
    }

    @Override
    public void select(String subject, String type) {
        // Only stores the choices. Nothing is sent until the panel reports type 1 through click.
        subjectIdFilter = subject;
        readTypeFilter = type;
    }

    /**
     * 筛选弹框的动画
     * isBlack  false不切换黑名单列表层    true切换黑名单列表层
     */
    private void startTaskFilterAnim(boolean isClose,boolean isBlack) {
        ObjectAnimator animator_translate = new ObjectAnimator();
        ValueAnimator animator_viewSpaceHeight = new ValueAnimator();
        // The four branches are mutually exclusive, so exactly one sets the slide. Close plus
        // black slides down 48 dp and grows the spacer. Open plus black slides down 48 dp. Close
        // alone slides up 156 dp. Open alone slides back to 0.
        if(isClose && isBlack){
            Log.e("animxxxx","111");
            animator_translate = ObjectAnimator.ofFloat(view_taskFilter,"translationY",UtilMethod.dp2px(this,48));
            animator_viewSpaceHeight=getViewSpaceAnim();
            animator_viewSpaceHeight.setDuration(300);
        }if (!isClose&&isBlack){
            Log.e("animxxxx","222");
            animator_translate = ObjectAnimator.ofFloat(view_taskFilter,"translationY",UtilMethod.dp2px(this,48));

        }if (isClose&&!isBlack){
            Log.e("animxxxx","333");
            animator_translate = ObjectAnimator.ofFloat(view_taskFilter,"translationY",0,-UtilMethod.dp2px(this,156));
        }if(!isClose&&!isBlack){
            Log.e("animxxxx","444");
            animator_translate = ObjectAnimator.ofFloat(view_taskFilter,"translationY",0);
        }

        // The listener is attached to the spacer animator in every case, but that animator is
        // started only in the close-plus-black case, from onAnimationStart.
        animator_viewSpaceHeight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ValueAnimator.ofInt produces Integer values, which become the spacer's height
                // through new LinearLayout params.
                Integer h = (Integer) animation.getAnimatedValue();
                viewSpace.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
                Log.d("最新高度:  ", ""+h);
            }
        });

        final ValueAnimator finalAnimator_viewSpaceHeight = animator_viewSpaceHeight;
        animator_translate.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (isClose && isBlack){
                    //同时开始viewSpace高度的渐变
                    finalAnimator_viewSpaceHeight.start();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the slide, close plus black shows the task message and hides the
                // blacklist, and open plus black does the reverse. Each then slides the panel back
                // to 0 over 300 ms.
                if (isClose && isBlack){

                    Log.e("anim","11111111111111111");
                    rlTaskMessage.setVisibility(View.VISIBLE);
                    rlContentBlack.setVisibility(View.GONE);
                    ObjectAnimator an_black = ObjectAnimator.ofFloat(view_taskFilter,"translationY",0);
                    an_black.setDuration(300);
                    an_black.start();

                }else if (!isClose && isBlack){
                    Log.e("anim","222222222222222222");
                    rlTaskMessage.setVisibility(View.GONE);
                    rlContentBlack.setVisibility(View.VISIBLE);
                    ObjectAnimator an_black = ObjectAnimator.ofFloat(view_taskFilter,"translationY",0);
                    an_black.setDuration(300);
                    an_black.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator_translate.setDuration(300);
        animator_translate.start();

        ObjectAnimator animator_hide1;
        ObjectAnimator animator_hide2;
        // The icons fade out only when closing without the blacklist. Every other case fades them
        // back in.
        if (isClose && !isBlack){
            animator_hide1 = ObjectAnimator.ofFloat(ivFirstSound,"alpha",1,0);
            animator_hide2 = ObjectAnimator.ofFloat(ivHistory,"alpha",1,0);
        }else {
            animator_hide1 = ObjectAnimator.ofFloat(ivFirstSound,"alpha",0,1);
            animator_hide2 = ObjectAnimator.ofFloat(ivHistory,"alpha",0,1);
        }
        animator_hide1.setDuration(300);
        animator_hide1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // At alpha 0 both icons become GONE so they take no space or taps. During a
                // fade-in they become VISIBLE on the first non-zero frame. This single listener on
                // the first animator drives both icons.
                float alpha = (float) animation.getAnimatedValue();
                if (alpha == 0f){
                    ivFirstSound.setVisibility(View.GONE);
                    ivHistory.setVisibility(View.GONE);
                }else if(ivFirstSound.getVisibility() == View.GONE){
                    ivFirstSound.setVisibility(View.VISIBLE);
                    ivHistory.setVisibility(View.VISIBLE);
                }
            }
        });
        animator_hide1.start();
        animator_hide2.setDuration(300);
        animator_hide2.start();
    }


    /**
     * 获取初始化动画
     * **/
    private ValueAnimator getViewSpaceAnim() {
        // Target spacer height is the screen height minus the status bar minus 48 dp. For example,
        // 1920 − 72 − 144 (48 dp at density 3) = 1704. The animation starts from the spacer's
        // current height.
        int height=UtilMethod.getScreenHeight(this)-UtilMethod.getStatusBarHeight(this);
        int viewspaceHeight = height-UtilMethod.dp2px(this,48);
        ValueAnimator animator_viewSpaceHeight=ValueAnimator.ofInt(viewSpace.getHeight(),viewspaceHeight );
        Log.e("viewspaceHeight",viewspaceHeight+"    "+viewSpace.getHeight());
        return animator_viewSpaceHeight;
    }

    private void startServiceToCheckNew() {
        //启动服务，延迟广播，继续开始启动service
        AlarmManager aManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        //构建闹钟延迟需要的 intent
        Intent intent = new Intent(this, CheckNewService.class);
        PendingIntent paIntent = PendingIntent.getService(this, 0, intent, 0);

        long synPhoneMsgTime = 1 * 60 * 1000; // 1 min
        // API 23 and up gets an exact alarm that also fires in idle, and API 19–22 an exact
        // one-shot. Both fire once, one minute from now, and the receiver's CHECK_TASK branch sets
        // the next one the same way. Older versions get a one-minute repeating alarm.
        if(Build.VERSION.SDK_INT >= 23){ //6.0以上
            aManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                    + synPhoneMsgTime, paIntent);
        }else if(Build.VERSION.SDK_INT >= 19){ //4.4版本开始setExact方法是精准唤醒方式
            aManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                    + synPhoneMsgTime, paIntent);
        }else{
            aManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                    + synPhoneMsgTime, synPhoneMsgTime, paIntent);
        }
    }
}
