/*
 * A filter panel that inflates a header with a task count, two rows of selectable chips (subjects
 * and read types), a horizontally scrolling row of blacklisted schools with an add button, and a
 * school search box. setData builds the rows from a subject list and '|'-joined selection strings.
 * A tap on the blank view_space reports the selection to the TaskFilterListener host as '|'-joined
 * subject ids and type codes. The context must be a MainActivity, which the view calls to search
 * and edit schools and which returns results through updateSchoolDialog. Shade images appear only
 * after a layout pass measures the scroll rows.
 */
package com.ralrinex.piyue.common.ui.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrinex.piyue.R;
import com.ralrinex.piyue.common.ui.TaskFilterScrollView;
import com.ralrinex.piyue.login.Bean.SchoolItem;
import com.ralrinex.piyue.login.Bean.SubjectItem;
import com.ralrinex.piyue.main.Bean.SearchSchoolBean;
import com.ralrinex.piyue.main.MainActivity;
import com.ralrinex.piyue.utils.UtilMethod;

import java.util.ArrayList;

public class TaskFilterView extends RelativeLayout implements View.OnClickListener, TextWatcher {

    /**
     * Read-type codes parsed from readType in creatDialogItem, in chip order. Entry i belongs to
     * child i of ll_item_type, which getSelectedType, isAll and onClick rely on. It stays null
     * until setData has run.
     */
    private String[] split;
    /**
     * Replaced by setData. Entry i belongs to child i of ll_item_subject, so getSelectedSubject
     * can map each selected chip to its subjectId.
     */
    private ArrayList<SubjectItem> mSubjectList = new ArrayList<>();
    private TextView tv_piyuetask;
    private RelativeLayout rl_taskNum;
    private ImageView iv_taskIcon;
    private LinearLayout ll_item_subject;
    private LinearLayout ll_item_type;
    private View view_space;
    private TaskFilterScrollView sv_item;
    private MainActivity mContext;
    private TaskFilterListener mListener;//点击回调
    private LinearLayout root;
    private ImageView iv_shade_left;
    private ImageView iv_shade_right;
    private RelativeLayout rl_content;
    /**
     * Starts as the subject row's laid-out width. Once the row has been scrolled to its end, it
     * becomes the scrollX reached there. The touch listener shows the right shade while scrollX is
     * below it.
     */
    private int sv_width;
    private LinearLayout ll_item_blacklist;
    private TaskFilterScrollView sv_blacklist;
    /**
     * Blacklist counterpart of sv_width. shadeViewSetting resets it to the row width after each
     * rebuild or delete.
     */
    private int sv_width_black;
    private ImageView btnAddScholl;
    private ImageView iv_shade_left_black;
    private ImageView iv_shade_right_black;
    private RelativeLayout rlContentBlack;
    private LinearLayout llSchoolMain;
    private RelativeLayout rlSearchNull;
    private EditText editSearchSchool;
    /**
     * Pixel values of 12, 18 and 52 dp, set in initParams. setLabelView uses them to pack search
     * results into rows.
     */
    private int dp12;
    private int dp18;
    private int dp52;
    /**
     * Screen width minus 48dp. Each search-result row gets this width, and setLabelView measures
     * the space left on a row against it. Example: a 1080 px screen at density 3 gives 1080 - 144
     * = 936 px.
     */
    private int dialogSchoolWidth;
    /**
     * True after the add-school button opened the panel. When view_space is tapped, it picks which
     * click() call closes the panel, and it is then reset to false.
     */
    private boolean isBlackClick;
    /**
     * setData stores the caller's list itself. refreshBlackList clears and refills that same
     * object, so the caller's list changes with it.
     */
    private ArrayList<SchoolItem> mBlackList = new ArrayList<>();
    /**
     * The last search text. updateSchoolDialog drops results that arrive while this is empty, so a
     * late response cannot reopen the list after the box is cleared.
     */
    private String editTextString;
    /**
     * Height last passed to updateSchoolDialogheight, or -1 before any result. setDifferenceHeight
     * reuses it to redo the layout when the keyboard height changes.
     */
    private int dialogHeight=-1;
    /**
     * The last search response, kept so updateViewSpaceHeight can rebuild the result rows at the
     * current width.
     */
    private SearchSchoolBean searchSchoolBean;
    //此高度差用于顶起底部dialog显示

    public void setDifferenceHeight(int differenceHeight) {
        // With search text present, the last result layout is redone with the new difference.
        // Otherwise the content collapses to its 48dp header.
        this.heightDifference = differenceHeight;
        if(!TextUtils.isEmpty(editSearchSchool.getText())){
            updateSchoolDialogheight(dialogHeight);
        }else{
            int occupyViewHeight =UtilMethod.dp2px(mContext, 48);
            rlContentBlack.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, occupyViewHeight));
            // Example: screen 2000 px, status bar 60, 48dp = 144 at density 3, difference 800.
            // view_space gets 1940 - 144 - 800 = 996 px.
            int screenHeight = UtilMethod.getScreenHeight(mContext)-UtilMethod.getStatusBarHeight(mContext);
            int viewspaceHeight=screenHeight-occupyViewHeight-heightDifference;
            Log.e("viewspaceHeight",""+viewspaceHeight);
            view_space.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, viewspaceHeight));
        }
    }

    /**
     * Set only through setDifferenceHeight and zero until then. It is subtracted whenever
     * view_space is sized for the search box, so the content sits above the keyboard.
     */
    private int heightDifference;

    public TaskFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        initListener();
        // Runs after initView because its dp2px calls need the mContext that initView assigns.
        initParams();
    }

    private void initParams() {
        dp12 = UtilMethod.dp2px(mContext, 12);
        dp18 = UtilMethod.dp2px(mContext, 18);
        dp52 = UtilMethod.dp2px(mContext, 52);
        dialogSchoolWidth = UtilMethod.getScreenWidth(mContext) - UtilMethod.dp2px(mContext, 48);
    }
    public TaskFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskFilterView(Context context) {
        this(context, null, 0);
    }

    private void initListener() {
    }

    private void initView(Context context) {
        // The cast throws ClassCastException for any other context type. mListener is set only
        // when the context also implements TaskFilterListener.
        mContext = (MainActivity) context;
        if (context instanceof TaskFilterListener) {
            mListener = (TaskFilterListener) context;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 加载布局
        View mMenuView = inflater.inflate(R.layout.activity_main_dialog_filter_task, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.RIGHT_OF);
        mMenuView.setLayoutParams(lp);
        //设置布局
        addView(mMenuView);

        // 标题项目
        root = (LinearLayout) findViewById(R.id.root);
        ll_item_subject = (LinearLayout) findViewById(R.id.ll_item_subject);
        ll_item_type = (LinearLayout) findViewById(R.id.ll_item_type);
        ll_item_blacklist = (LinearLayout) findViewById(R.id.ll_item_blacklist);
        rl_taskNum = (RelativeLayout) findViewById(R.id.rl_taskNum);
        view_space = findViewById(R.id.view_space);

        // Both scroll rows are TaskFilterScrollView, whose scroll-to-end listener is used below to
        // track the furthest offset.
        sv_item = (TaskFilterScrollView) findViewById(R.id.sv_item);
        sv_blacklist = (TaskFilterScrollView) findViewById(R.id.sv_blacklist);

        iv_shade_left = (ImageView) findViewById(R.id.iv_shade_left);
        iv_shade_right = (ImageView) findViewById(R.id.iv_shade_right);
        iv_shade_left_black = (ImageView) findViewById(R.id.iv_shade_left_black);
        iv_shade_right_black = (ImageView) findViewById(R.id.iv_shade_right_black);
        iv_taskIcon = (ImageView) findViewById(R.id.iv_taskIcon);
        tv_piyuetask = (TextView) findViewById(R.id.tv_piyuetask);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        rlContentBlack = (RelativeLayout) findViewById(R.id.rl_content_black);
        rlSearchNull = (RelativeLayout) findViewById(R.id.rl_search_null);
        llSchoolMain = (LinearLayout) findViewById(R.id.ll_school_main);
        editSearchSchool = (EditText) findViewById(R.id.edit_search_school);
        // The keyboard is requested when the field gains focus, so focus can still move away. The
        // cursor stays hidden until then.
        editSearchSchool.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showSoftInputFromWindow(editSearchSchool);
                }
            }
        });
        // The view is its own TextWatcher, so each edit goes to onTextChanged, which starts the
        // school search or resets the layout.
        editSearchSchool.addTextChangedListener(this);
        editSearchSchool.setCursorVisible(false);

        // Both views route to onClick, which tells them apart by id. rl_taskNum opens the panel
        // and view_space closes it.
        rl_taskNum.setOnClickListener(this);
        view_space.setOnClickListener(this);
        sv_item.setOnScrollToBottomListener(new TaskFilterScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean isBottom) {
                // The scrollX > 0 check leaves sv_width at the layout width when a row reports its
                // end without any scrolling. Only a real scroll to the end records the offset and
                // hides the right shade.
                if (isBottom && sv_item.getScrollX()>0) {
                    sv_width = sv_item.getScrollX();
                    iv_shade_right.setVisibility(View.GONE);
                }
            }
        });
        sv_item.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the scroll view still handle the touch. This listener only
                // updates shade visibility. As in setRightShadow, a row narrower than rl_content
                // minus 48dp has nothing to scroll to, so its right shade stays hidden.
                if (sv_item.getScrollX() > 0) {
                    iv_shade_left.setVisibility(View.VISIBLE);
                }else{
                    iv_shade_left.setVisibility(View.GONE);
                }
                // Until the end is reached, sv_width still holds the row width, which exceeds any
                // scrollX, so the shade shows wherever the row sits. After the end is recorded at,
                // say, 400, scrolling back to 250 shows it again.
                if(sv_item.getScrollX()< sv_width && sv_item.getWidth() >= rl_content.getWidth() - UtilMethod.dp2px(mContext, 48)){
                    iv_shade_right.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        sv_blacklist.setOnScrollToBottomListener(new TaskFilterScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean isBottom) {
                // Same rule as the subject row: record the end offset only after a real scroll,
                // and hide the right shade there.
                if (isBottom && sv_blacklist.getScrollX()>0) {
                    sv_width_black = sv_blacklist.getScrollX();
                    iv_shade_right_black.setVisibility(View.GONE);
                }
            }
        });
        sv_blacklist.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Unlike the subject row, this handler hides both shades when the row is narrower
                // than rl_content minus 48dp. Example: rl_content 1000 px at density 3 gives 856,
                // so a 700 px row shows no shades.
                int rl_width = rl_content.getWidth() - UtilMethod.dp2px(mContext, 48);
                if(sv_blacklist.getWidth()<rl_width){
                    iv_shade_left_black.setVisibility(View.GONE);
                    iv_shade_right_black.setVisibility(View.GONE);
                }else{
                    if (sv_blacklist.getScrollX() > 0) {
                        iv_shade_left_black.setVisibility(View.VISIBLE);
                    }else{
                        iv_shade_left_black.setVisibility(View.GONE);
                    }
                    if(sv_blacklist.getScrollX()< sv_width_black){
                        iv_shade_right_black.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Order matters. The chip rows must exist before setTaskTag reads their selection state and
     * split. setTitleWidth then reveals the header after layout.
     */
    public void setData(Context context, ArrayList<SubjectItem> mList, String readType, String readTypeFilter, String subjectIdFilter, ArrayList<SchoolItem> mBlackList) {
        this.mSubjectList = mList;
        this.mBlackList = mBlackList;
        creatDialogItem(mSubjectList, readType, readTypeFilter, subjectIdFilter);
        creatBlactListItem();
        setTaskTag();
        setTitleWidth();
    }

    public void refreshBlackList(SparseArray<String> schoolItems) {
        // Zero height with weight 1 lets view_space fill the space its LinearLayout parent has
        // left. This undoes the fixed heights set while searching.
        view_space.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        ll_item_blacklist.removeAllViews();
        mBlackList.clear();
        // Each key is turned into a string and passed with its value to SchoolItem, in the sparse
        // array's key order. The chips are then rebuilt from the refilled list.
        for (int i = 0; i < schoolItems.size(); i++) {
            Log.e("refreshBlackList",schoolItems.keyAt(i)+"   "+schoolItems.valueAt(i));
            SchoolItem schoolItem = new SchoolItem(schoolItems.keyAt(i) + "", schoolItems.valueAt(i));
            mBlackList.add(schoolItem);
        }
        creatBlactListItem();
    }

    /**
     * Appends one chip per mBlackList entry, then one add button last. The sizing loop stops one
     * child short of the end for that reason and pairs child i with list entry i.
     */
    private void creatBlactListItem() {
        for (int i = 0; i < mBlackList.size(); i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.activity_main_dialog_blacklist_item, null);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_content.setText(mBlackList.get(i).schoolName);
            // The first chip keeps the inflated layout params. Later chips get a 12dp left margin
            // to space them.
            if (i != 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.leftMargin = dp12;
                view.setLayoutParams(lp);
            }
            // The tag carries the SchoolItem, so the delete click can hand it to
            // requestSchoolControl without an index lookup.
            view.setTag(mBlackList.get(i));
            ll_item_blacklist.addView(view);
        }
        // A new button is made on every build, and the field points at the latest one. onClick
        // recognizes it by reference because it has no id to switch on.
        btnAddScholl = new ImageView(mContext);
        btnAddScholl.setImageResource(R.drawable.btn_add_school);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp12;
        btnAddScholl.setLayoutParams(lp);
        btnAddScholl.setOnClickListener(this);
        ll_item_blacklist.addView(btnAddScholl);


        for (int i = 0; i < ll_item_blacklist.getChildCount() - 1; i++) {//根据文字长度设置背景图大小
            View view = ll_item_blacklist.getChildAt(i);
            RelativeLayout rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
            ImageView iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            ImageView iv_del_school = (ImageView) view.findViewById(R.id.iv_del_school);
            iv_del_school.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks MainActivity to drop the school (flag false), removes the chip at once,
                    // and re-checks the shades. isRemove lets them be hidden if the row now fits.
                    mContext.requestSchoolControl((SchoolItem) view.getTag(), false);
                    ll_item_blacklist.removeView(view);
                    shadeViewSetting(true);
                }
            });
            // Chip width is the text width plus 53dp. Example at density 3: 120 px of text gives
            // 159 + 120 = 279 px for rl_root and iv_bg, while the text view gets exactly 120 px.
            int width = (int) tv_content.getPaint().measureText(mBlackList.get(i).schoolName);
            ViewGroup.LayoutParams params_rl = rl_root.getLayoutParams();
            params_rl.width = UtilMethod.dp2px(mContext, 53) + width;
            rl_root.setLayoutParams(params_rl);
            ViewGroup.LayoutParams params_iv = iv_bg.getLayoutParams();
            params_iv.width = UtilMethod.dp2px(mContext, 53) + width;
            iv_bg.setLayoutParams(params_iv);
            ViewGroup.LayoutParams params_tv = tv_content.getLayoutParams();
            params_tv.width = width;
            tv_content.setLayoutParams(params_tv);
        }
        // After a build, isRemove is false. The check can then only show the right shade, never
        // hide shades.
        shadeViewSetting(false);
    }

    private void shadeViewSetting(final boolean isRemove) { //布局完成后再根据宽度判断阴影显示
        // Two chained listeners wait for sv_blacklist to lay out, then for rl_content's next
        // layout, before comparing widths. Each removes itself on its first call, so a request is
        // handled once.
        ViewTreeObserver observer = sv_blacklist.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //noinspection deprecation
                sv_blacklist.getViewTreeObserver().removeGlobalOnLayoutListener(this);//避免重复监听
                ViewTreeObserver observer = rl_content.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //noinspection deprecation
                        rl_content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int rl_width = rl_content.getWidth() - UtilMethod.dp2px(mContext, 48);
                        // Resetting sv_width_black to the row width restarts the touch listener's
                        // comparison for the rebuilt row.
                        sv_width_black = sv_blacklist.getWidth();
                        // Example: rl_content 1000 px and 48dp = 144 give a threshold of 856. A
                        // 900 px row shows the right shade. A 700 px row hides both shades only
                        // when isRemove is true, and is left as is otherwise.
                        if (sv_width_black >= rl_width) {
                            iv_shade_right_black.setVisibility(View.VISIBLE);
                        } else if (isRemove) {
                            iv_shade_right_black.setVisibility(View.GONE);
                            iv_shade_left_black.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * @param mList       科目列表数据
     * @param readType    教学方式
     * @param subjectId   所选科目的ID
     * @param readType_id 所选教学方式
     */
    private void creatDialogItem(ArrayList<SubjectItem> mList, final String readType, String readType_id, String subjectId) {
        // One chip per subject, in mList order, so child j and mList entry j line up for the
        // preselection below and for getSelectedSubject. Later chips get a 56dp width and 12dp
        // margin on their outer view.
        for (int i = 0; i < mList.size(); i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.activity_main_dialog_filter_task_item, null);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_content.setOnClickListener(this);
            tv_content.setText(mList.get(i).subjectName);
            if (i != 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UtilMethod.dp2px(mContext, 56), LayoutParams.WRAP_CONTENT);
                lp.leftMargin = dp12;
                view.setLayoutParams(lp);
            }
            ll_item_subject.addView(view);
        }
        for (int i = 0; i < ll_item_subject.getChildCount(); i++) {//根据文字长度设置背景图大小
            View view = ll_item_subject.getChildAt(i);
            RelativeLayout rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
            ImageView iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            int width = (int) tv_content.getPaint().measureText(mList.get(i).subjectName);
            ViewGroup.LayoutParams params_rl = rl_root.getLayoutParams();
            // Unlike the blacklist chips, all three inner views get text width plus 36dp. Example
            // at density 3: 90 px of text gives 108 + 90 = 198 px each.
            params_rl.width = UtilMethod.dp2px(mContext, 36) + width;
            rl_root.setLayoutParams(params_rl);
            ViewGroup.LayoutParams params_iv = iv_bg.getLayoutParams();
            params_iv.width = UtilMethod.dp2px(mContext, 36) + width;
            iv_bg.setLayoutParams(params_iv);
            ViewGroup.LayoutParams params_tv = tv_content.getLayoutParams();
            params_tv.width = UtilMethod.dp2px(mContext, 36) + width;
            tv_content.setLayoutParams(params_tv);
        }

        // "1|3" becomes ["1","3"], and a string without '|' becomes a one-element array.
        // String.split drops trailing empty pieces, so "1|2|" yields ["1","2"].
        if (readType.contains("|")) {
            split = readType.split("\\|");
        }else{
            split = new String[]{readType};
        }
        for (int i = 0; i < split.length; i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.activity_main_dialog_filter_task_item, null);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            // Codes outside 1 to 4 get an empty label, since translateIntToString falls through to
            // "".
            tv_content.setText(translateIntToString(split[i]));
            tv_content.setOnClickListener(this);
            if (i != 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UtilMethod.dp2px(mContext, 56), LayoutParams.WRAP_CONTENT);
                lp.leftMargin = dp12;
                view.setLayoutParams(lp);
            }
            ll_item_type.addView(view);
        }
        for (int i = 0; i < ll_item_type.getChildCount(); i++) {//根据文字长度设置背景图大小
            View view = ll_item_type.getChildAt(i);
            RelativeLayout rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
            ImageView iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            // Measures the same translated label that was set as text, so the widths match what is
            // shown. child i relies on split[i] having built it.
            int width = (int) tv_content.getPaint().measureText(translateIntToString(split[i]));
            ViewGroup.LayoutParams params_rl = rl_root.getLayoutParams();
            params_rl.width = UtilMethod.dp2px(mContext, 36) + width;
            rl_root.setLayoutParams(params_rl);
            ViewGroup.LayoutParams params_iv = iv_bg.getLayoutParams();
            params_iv.width = UtilMethod.dp2px(mContext, 36) + width;
            iv_bg.setLayoutParams(params_iv);
            ViewGroup.LayoutParams params_tv = tv_content.getLayoutParams();
            params_tv.width = UtilMethod.dp2px(mContext, 36) + width;
            tv_content.setLayoutParams(params_tv);
        }

        //添加阴影的监听事件
        ViewTreeObserver observer = sv_item.getViewTreeObserver();
        // After layout, sv_width takes the subject row's width, and setRightShadow compares it
        // with rl_content once that has laid out too.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                //noinspection deprecation
                sv_item.getViewTreeObserver().removeGlobalOnLayoutListener(this);//避免重复监听

                sv_width = sv_item.getWidth();
                setRightShadow(sv_width, iv_shade_right);

            }
        });


        if (TextUtils.isEmpty(readType_id)) {//为空,全选中
            for (int i = 0; i < ll_item_type.getChildCount(); i++) {
                ll_item_type.getChildAt(i).findViewById(R.id.tv_content).setSelected(true);
                ll_item_type.getChildAt(i).findViewById(R.id.iv_bg).setSelected(true);
            }
        } else {
            // Example: readType_id "1|3" against split ["1","2","3"] selects children 0 and 2.
            // Codes not in split and empty pieces select nothing.
            String[] split_type;
            if (readType_id.contains("|")) {
                split_type = readType_id.split("\\|");
            }else{
                split_type = new String[]{readType_id};
            }
            for (int i = 0; i < split_type.length; i++) {
                if (!TextUtils.isEmpty(split_type[i])) {
                    for (int j = 0; j < split.length; j++) {
                        if (split_type[i].equals(split[j])) {
                            ll_item_type.getChildAt(j).findViewById(R.id.tv_content).setSelected(true);
                            ll_item_type.getChildAt(j).findViewById(R.id.iv_bg).setSelected(true);
                        }
                    }
                }
            }
        }

        if (TextUtils.isEmpty(subjectId)) {//为空,全选中
            for (int i = 0; i < ll_item_subject.getChildCount(); i++) {
                ll_item_subject.getChildAt(i).findViewById(R.id.tv_content).setSelected(true);
                ll_item_subject.getChildAt(i).findViewById(R.id.iv_bg).setSelected(true);
            }
        } else {
            String[] split_subject;
            if (subjectId.contains("|")) {
                split_subject = subjectId.split("\\|");
            }else{
                split_subject = new String[]{subjectId};
            }
            // Each piece is compared with every mList subjectId. A matching entry selects the chip
            // at the same index, and unmatched ids are ignored.
            for (int i = 0; i < split_subject.length; i++) {
                if (!TextUtils.isEmpty(split_subject[i])) {
                    for (int j = 0; j < mList.size(); j++) {
                        if (mList.get(j).subjectId.equals(split_subject[i])) {
                            ll_item_subject.getChildAt(j).findViewById(R.id.tv_content).setSelected(true);
                            ll_item_subject.getChildAt(j).findViewById(R.id.iv_bg).setSelected(true);
                        }
                    }
                }
            }
        }
    }
    /**
     * Only ever shows img, once the given width is at least rl_content's width minus 48dp.
     * Example: rl_content 1000 px at density 3 gives a threshold of 856, so a 900 px row gets a
     * shade.
     */
    private void setRightShadow(final int sv_width , final ImageView img){
        ViewTreeObserver observer = rl_content.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                //noinspection deprecation
                rl_content.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int rl_width = rl_content.getWidth() - UtilMethod.dp2px(mContext, 48);
                if(sv_width >= rl_width) {
                    img.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Maps codes "1" to "4" to fixed labels and anything else to "". onClick runs the same mapping
     * in reverse, matching chip text to codes.
     */
    private String translateIntToString(String s) {
        if (s.equals("1")) {
            return "周练";
        } else if (s.equals("2")) {
            return "代阅";
        } else if (s.equals("3")) {
            return "机构阅";
        } else if (s.equals("4")) {
            return "私塾周练";
        }
        return "";
    }

    /**
     * The header icon is selected when some chip is selected and not every chip in both rows is.
     * With no chip selected in either row, it is cleared.
     */
    private void setTaskTag() {//如果筛选结果不是全部,表示有筛选条件
        for (int i = 0; i < ll_item_subject.getChildCount(); i++) {
            if (ll_item_subject.getChildAt(i).findViewById(R.id.tv_content).isSelected() && !isAll()) {
                iv_taskIcon.setSelected(true);
                return;
            }
        }
        for (int i = 0; i < ll_item_type.getChildCount(); i++) {
            if (ll_item_type.getChildAt(i).findViewById(R.id.tv_content).isSelected() && !isAll()) {
                iv_taskIcon.setSelected(true);
                return;
            }
        }
        iv_taskIcon.setSelected(false);
    }

    private boolean isAll() {
        // Compares counts of selected chips with each row's size. For types, the size is
        // split.length, which equals the chip count when ll_item_type was built from split.
        return (searchSubject() == ll_item_subject.getChildCount())&&(searchType()==split.length);
    }
    /**
     * Counts selected subject chips by their tv_content state. onClick uses the count to refuse
     * deselecting the last selected chip.
     */
    private int searchSubject() {
        int count=0;
        for (int i = 0; i < ll_item_subject.getChildCount(); i++) {
            if (ll_item_subject.getChildAt(i).findViewById(R.id.tv_content).isSelected()) {
                count++ ;
            }
        }
        return count;
    }
    private int searchType() {
        int count=0;
        for (int i = 0; i < ll_item_type.getChildCount(); i++) {
            if (ll_item_type.getChildAt(i).findViewById(R.id.tv_content).isSelected()) {
                count++ ;
            }
        }
        return count;
    }
    /**
     * Waits for rl_taskNum's next layout, shows it, then posts the icon and two other header views
     * to the next message loop pass. The icons thus appear after the header has been laid out.
     */
    private void setTitleWidth() {
        ViewTreeObserver vto = rl_taskNum.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //noinspection deprecation
                rl_taskNum.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                rl_taskNum.setVisibility(View.VISIBLE);
                iv_taskIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        iv_taskIcon.setVisibility(View.VISIBLE);
                        findViewById(R.id.iv_first_sound).setVisibility(View.VISIBLE);
                        findViewById(R.id.iv_history).setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    public void setTaskNum(String s) {
        // Any text starting with "0", such as "0" or "05", is replaced by a fixed placeholder in
        // one color. Other text is shown unchanged in a second color.
        if (s.startsWith("0")) {
            tv_piyuetask.setText("暂无批阅任务");
            tv_piyuetask.setTextColor(mContext.getResources().getColor(R.color.c_8684a4));
        } else {
            tv_piyuetask.setText(s);
            tv_piyuetask.setTextColor(mContext.getResources().getColor(R.color.c_80e0ff));
        }
        setTitleWidth();
    }
    @Override
    public void onClick(View v) {
        // Checked before the switch because the add button is built in code without an id. It
        // opens the blacklist path with click(1,true) and leaves rl_taskNum clickable.
        if(v == btnAddScholl){
            isBlackClick = true;
            mListener.click(1,true);

            view_space.setVisibility(VISIBLE);
            rl_taskNum.setClickable(true);
            root.setClickable(true);
            return;
        }
        switch (v.getId()) {
            case R.id.rl_taskNum:
                // The normal open path sends click(0,false) and makes rl_taskNum unclickable until
                // view_space closes the panel.
                isBlackClick = false;

                mListener.click(0,false);

                view_space.setVisibility(VISIBLE);
                rl_taskNum.setClickable(false);
                root.setClickable(true);
                break;
            case R.id.view_space:
                // Closing reports the selection first, hides the keyboard, returns view_space to
                // fill mode, and schedules the search box reset. It then answers with the click()
                // pair that matches how the panel was opened.
                mListener.select(getSelectedSubject(),getSelectedType());
                UtilMethod.hiddenSoftKeyboard(this);

                view_space.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
                delayClearBlackDialog();

                if (isBlackClick) {//点击黑名单界面点击view_space
                    view_space.setVisibility(INVISIBLE);
                    rl_taskNum.setClickable(true);
                    root.setClickable(false);
                    mListener.click(0,true);
                    isBlackClick = false;
                } else {
                    view_space.setVisibility(INVISIBLE);
                    rl_taskNum.setClickable(true);
                    root.setClickable(false);
                    mListener.click(1,false);
                }
                break;
            default:
                if (v.isSelected()) {//不能全为空
                    // A selected chip is deselected only if its row keeps more than one selected.
                    // Example: with two subjects selected, a tap leaves one, and tapping that last
                    // one does nothing. Text is matched against subject names and translated type
                    // labels.
                    if(v  instanceof  TextView){
                       String text = ((TextView) v).getText().toString();
                       for(int i = 0 ; i < mSubjectList.size() ;i++){
                          if (text.equals(mSubjectList.get(i).subjectName) && searchSubject() > 1 ) {
                              v.setSelected(false);
                              ((View)v.getParent()).findViewById(R.id.iv_bg).setSelected(false);
                              break;
                          }
                       }
                        for(int i = 0 ; i < split.length ;i++){
                            if (text.equals(translateIntToString(split[i])) && searchType()>1 ) {
                                v.setSelected(false);
                                ((View)v.getParent()).findViewById(R.id.iv_bg).setSelected(false);
                                break;
                            }
                        }
                    }
                } else {
                    // A chip that is not selected is always selected on tap, together with the
                    // iv_bg background in its parent.
                    v.setSelected(true);
                    ((View)v.getParent()).findViewById(R.id.iv_bg).setSelected(true);
                }
                // Every toggle re-evaluates the header icon, so it tracks whether the filter still
                // covers everything.
                setTaskTag();
                break;
        }
    }
    /**
     * Joins the split codes of the selected type chips with '|' and drops the trailing pipe.
     * Example: split ["1","2","3"] with chips 0 and 2 selected gives "1|3". No selection gives an
     * empty string.
     */
    private String getSelectedType(){
        StringBuffer typeFilter= new StringBuffer();
        for (int i = 0; i < ll_item_type.getChildCount(); i++) {
            if(ll_item_type.getChildAt(i).findViewById(R.id.tv_content).isSelected()){

                typeFilter.append(split[i]+"|");
            }
        }
        String type=typeFilter.toString();
        if(type.endsWith("|")){
            type = type.substring(0,type.length()-1);
        }
        return type;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Stored before branching, so updateSchoolDialog can see when the box is empty. Every
        // non-empty change sends a new search. An empty box hides the results and shrinks the
        // content back to 48dp above the keyboard gap.
        editTextString = s.toString();
        if (!TextUtils.isEmpty(s.toString())) {
            mContext.requestSearchSchool(s.toString());
        } else {
            rlSearchNull.setVisibility(GONE);
            llSchoolMain.setVisibility(GONE);
            llSchoolMain.removeAllViews();
            int screenHeight = UtilMethod.getScreenHeight(mContext) - UtilMethod.getStatusBarHeight(mContext);
            int viewspaceHeight = screenHeight - UtilMethod.dp2px(mContext, 48) - heightDifference;
            view_space.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, viewspaceHeight));
            rlContentBlack.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, UtilMethod.dp2px(mContext, 48)));


        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
    //延迟0.3秒,清除搜索框及学校列表
    private void delayClearBlackDialog() {

        // The Handler binds to the looper of the calling thread and runs the clear 300 ms later.
        // setText("") goes through this view's TextWatcher like any other edit.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        editSearchSchool.setText("");
                        rlSearchNull.setVisibility(GONE);
                        llSchoolMain.setVisibility(GONE);
                        llSchoolMain.removeAllViews();
                        rlContentBlack.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, UtilMethod.dp2px(mContext, 48)));
                    }
                });
            }
        }, 300);
    }


    /**
     * Joins the subjectId of each selected subject chip, in mList order, with '|'. Example: ids
     * "7" and "9" selected give "7|9". No selection gives "".
     */
    private String getSelectedSubject(){

        StringBuffer subjectFilter= new StringBuffer();
        for (int i = 0; i < ll_item_subject.getChildCount(); i++) {
            if(ll_item_subject.getChildAt(i).findViewById(R.id.tv_content).isSelected()){

                subjectFilter.append(mSubjectList.get(i).subjectId+"|");
            }
        }

        String subject=subjectFilter.toString();
        if(subject.endsWith("|")){
            subject = subject.substring(0,subject.length()-1);
        }

        return subject;
    }

    //筛选条件回调接口
    public interface TaskFilterListener {
        /**
         * Called each time view_space closes the panel, with the strings from getSelectedSubject
         * and getSelectedType.
         */
        void select(String subjectFilter, String typeFilter);
        /**
         * onClick sends (0,false) on a normal open, (1,true) on an add-school open, and (0,true)
         * or (1,false) when closing those two paths.
         */
        void click(int mark, boolean isBlack);
    }

    public void updateSchoolDialog(SearchSchoolBean schoolBean){
        // Results are ignored while the box is empty. A null bean or empty list yields height 0,
        // which switches the panel to the no-result view.
        if(!TextUtils.isEmpty(editTextString)){
            searchSchoolBean = schoolBean;
            dialogSchoolWidth = UtilMethod.getScreenWidth(mContext) - UtilMethod.dp2px(mContext, 48);
            if(schoolBean != null && schoolBean.schoolItems != null && schoolBean.schoolItems.size() > 0){
                int height = addDialogLayout(schoolBean);
                updateSchoolDialogheight(height);
            }else{
                updateSchoolDialogheight(0);
            }
        }
    }

    /**
     * Only entries 0 to 9 whose names UtilMethod.isNull doesn't reject become views. labels and
     * textViews grow together, so their indexes match. The "more" image is appended only to
     * labels, last.
     */
    private int addDialogLayout(SearchSchoolBean schoolBean) {
        llSchoolMain.removeAllViews();
        final ArrayList<SchoolItem> schoolItems = schoolBean.schoolItems;
        ArrayList<View> labels = new ArrayList<>();
        final ArrayList<TextView> textViews = new ArrayList<>();
        if(schoolItems != null && schoolItems.size() > 0){
            for (int i = 0; i < schoolItems.size(); i++){
                if(i < 10 && !UtilMethod.isNull(schoolItems.get(i).schoolName)){
                    final View itemView = View.inflate(mContext, R.layout.layout_school_item, null);
                    final int finalI = i;
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a result flips its selected state and asks MainActivity to
                            // add the school (flag true). The search box and list are then cleared
                            // after 300 ms.
                            itemView.setSelected(!itemView.isSelected());
                            mContext.requestSchoolControl(schoolItems.get(finalI),true);
                            delayClearBlackDialog();
                        }
                    });
                    final TextView tv_school = (TextView) itemView.findViewById(R.id.tv_school);
                    tv_school.setText(schoolItems.get(i).schoolName);
                    textViews.add(tv_school);
                    labels.add(itemView);
                }
            }
        }
        if(schoolBean.isMore == 1){
            ImageView moreImageView = new ImageView(mContext);
            moreImageView.setImageResource(R.drawable.icon_more_school);
            labels.add(moreImageView);
        }
        int lineNum = setLabelView(labels, textViews, llSchoolMain, schoolBean.isMore);
        int height;
        // Height is 52dp per row, capped at two rows. Example at density 3: one row is 156 px, and
        // three rows are still 312 px, with the extra row clipped.
        if(lineNum > 2){
            llSchoolMain.setLayoutParams(new FrameLayout.LayoutParams(dialogSchoolWidth, dp52 * 2));
            Log.e("lineNUm", lineNum + "");
            height = dp52 * 2;
        }else{
            llSchoolMain.setLayoutParams(new FrameLayout.LayoutParams(dialogSchoolWidth, dp52 * lineNum));
            Log.e("lineNUm", lineNum + "");
            height = dp52 * lineNum;
        }
        return height;
    }

    /**
     * Height 0 means no results: the no-result view is shown and 108dp is reserved for it. Example
     * at density 3 with a 312 px list: content is 144 + 312 = 456 px, and with 1940 px of screen
     * and a difference of 800, view_space gets 684.
     */
    private void updateSchoolDialogheight(int height){
        dialogHeight= height;
        rlSearchNull.setVisibility(height == 0 ? VISIBLE : GONE);
        llSchoolMain.setVisibility(height == 0 ? GONE : VISIBLE);
        int occupyViewHeight = UtilMethod.dp2px(mContext, 48) + (height == 0 ? UtilMethod.dp2px(mContext, 108) : height);
        Log.e("occupyViewHeight",""+occupyViewHeight);
        rlContentBlack.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, occupyViewHeight));
        int screenHeight = UtilMethod.getScreenHeight(mContext) - UtilMethod.getStatusBarHeight(mContext);

        int viewspaceHeight = screenHeight - occupyViewHeight - heightDifference;
        Log.e("viewspaceHeight",""+viewspaceHeight);
        view_space.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, viewspaceHeight));
    }

    /**
     * Sizes view_space from the measured content height, falling back to 48dp before the first
     * measure, without subtracting heightDifference. When results are visible, it rebuilds them
     * through updateSchoolDialog, which applies the difference again.
     */
    public void updateViewSpaceHeight(){
        if(view_space != null){
            ViewGroup.LayoutParams layoutParams=view_space.getLayoutParams();
              layoutParams.height=UtilMethod.getScreenHeight(mContext) - UtilMethod.getStatusBarHeight(mContext)-
                      (rlContentBlack.getMeasuredHeight()==0? UtilMethod.dp2px(mContext, 48):rlContentBlack.getMeasuredHeight());
            Log.e("xxxx  1",""+UtilMethod.getScreenHeight(mContext));
            Log.e("xxxx  2",""+UtilMethod.getDpi(mContext));
            Log.e("xxxx  3",""+UtilMethod.getBottomStatusHeight(mContext));
            Log.e("xxxx  4",""+rlContentBlack.getMeasuredHeight());
            Log.e("xxxx  5",""+layoutParams.height);
            view_space.setLayoutParams(layoutParams);
            if(llSchoolMain.getChildCount() > 0 && llSchoolMain.getVisibility() == VISIBLE){//修改白色区域高度
                dialogSchoolWidth = UtilMethod.getScreenWidth(mContext) - UtilMethod.dp2px(mContext, 48);
                updateSchoolDialog(searchSchoolBean);
            }
        }
    }

    /**
     * Packs labels greedily into centered 52dp rows of dialogSchoolWidth. Each label costs its
     * width plus 36dp padding plus 12dp margin. When a label would pass the width minus 24dp, the
     * total resets and i-- retries the same label on a new row. The return value is the number of
     * rows.
     */
    private int setLabelView(ArrayList<View> labels, final ArrayList<TextView> textViews ,LinearLayout mLayout, int isMore) {
        LinearLayout ll_label = null;
        int toalColWidth = 0;
        int linenum = 0;
        for (int i = 0; i < labels.size(); i++) {
            if (toalColWidth == 0) {
                ll_label = new LinearLayout(mContext);
                ll_label.setOrientation(LinearLayout.HORIZONTAL);//设置线性布局的显示方向
                mLayout.addView(ll_label);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dialogSchoolWidth, dp52);
                ll_label.setLayoutParams(params);
                ll_label.setGravity(Gravity.CENTER);
                ll_label.setDividerDrawable(getContext().getResources().getDrawable(R.drawable.divider_12dp));
                ll_label.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                linenum++;
            }
            View lableView = labels.get(i);
            int w;
            // The trailing "more" image has no text view, so it is given a fixed 122dp and never
            // indexes into textViews.
            if(isMore == 1 && i ==labels.size() - 1){
                w = UtilMethod.dp2px(mContext, 122);
            }else{
                TextView labelViewTv = textViews.get(i);
                String str = labelViewTv.getText().toString();
                Paint pt = labelViewTv.getPaint();
                w = (int) pt.measureText(str);

                // The text cap is the width minus 72dp. A capped label then costs exactly the
                // width minus 24dp, which passes the row check on a fresh row, so the retry cannot
                // repeat forever.
                if (w > dialogSchoolWidth - dp12 * 2 - dp12 - dp18 * 2) {
                    w = dialogSchoolWidth - dp12 * 2 - dp18 * 2 - dp12;
                    labelViewTv.setMaxWidth(w);
                    labelViewTv.setEllipsize(TextUtils.TruncateAt.END);
                }
            }
            toalColWidth = toalColWidth + w + dp18 * 2 + dp12;// dp18:padding dp12:margin
            // Example at density 3 with a 936 px row: the limit is 864. A 300 px label costs 300 +
            // 108 + 36 = 444, and a second one would reach 888, so it starts a new row.
            if (toalColWidth > dialogSchoolWidth - dp12 * 2) {
                toalColWidth = 0;
                i--;
            } else {
                ll_label.addView(lableView);
            }
        }
        return linenum;
    }

    private void showSoftInputFromWindow(final EditText editText) {
        // The cursor, hidden at init, is shown here. Focus is requested before the keyboard is
        // asked for.
        editText.setCursorVisible(true);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        showKeyBoard();
    }

    void showKeyBoard() {
        // The keyboard is requested through the activity's rl_root view rather than through this
        // panel.
        UtilMethod.popSoftKeyboard(mContext.findViewById(R.id.rl_root));
    }
}
