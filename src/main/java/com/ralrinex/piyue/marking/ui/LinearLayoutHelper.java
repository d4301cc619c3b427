/*
 * Builds a horizontal strip of small-question number cells inside a LinearLayout, grouped by big
 * question with a divider image between groups, and keeps the strip in step with a ViewPager.
 * Callers set the screen width and scroll view, then call setupWithViewPager, which stores the
 * task bean, builds the strip with initView, wires cell clicks to pager pages and registers this
 * object as page listener. Each cell carries an Object[] tag with its index, spacer width, divider
 * count, bean and sizes, which showViewpager reads to restyle cells and scroll the settled page's
 * cell to the middle of the screen.
 */
package com.ralrinex.piyue.marking.ui;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.ralrinex.piyue.R;
import com.ralrinex.piyue.common.ui.typeface.TextViewForTypefaceImpact;
import com.ralrinex.piyue.marking.MarkActivity;
import com.ralrinex.piyue.marking.bean.MarkSmallItemBean;
import com.ralrinex.piyue.marking.bean.MarkTaskBean;
import com.ralrinex.piyue.utils.UtilMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the ViewPager's page listener; the strip's cells and the pager's pages are matched
 * purely by index.
 */
public class LinearLayoutHelper implements OnPageChangeListener {
    private static final String TAG = "LinearLayoutHelper";
    /**
     * Container that receives the spacers, dividers and cells; it is expected to sit inside
     * mHorizontalScrollView, which is scrolled to centre cells.
     */
    private LinearLayout linearLayout;
    private MarkActivity mContext;
    private MarkTaskBean mMarkTaskBean;
    /**
     * Screen width in pixels; drives both the spacer width and the centring offset, so it must be
     * set before setupWithViewPager.
     */
    private int mScreenWidth;
    private ViewPager mViewPager;
    private HorizontalScrollView mHorizontalScrollView;

    private int topDrawable_right = R.drawable.sign_have_comment_right;  //批注对图标
    private int topDrawable_halfright = R.drawable.sign_have_comment_partly_right;   //半对图标
    private int topDrawable_wrong = R.drawable.sign_have_comment_wrong;   //批注错图标

    /**
     * One inflated cell per small item in bean order, so index equals topicNumber; showViewpager
     * looks cells up by page position, so pages must follow the same order.
     */
    private List<View> topicViewList = new ArrayList<View>();

    public LinearLayoutHelper(MarkActivity context,LinearLayout linearLayout) {
        this.linearLayout = linearLayout;
        mContext = context;
    }

    public void setmScreenWidth(int screenWidth){

        mScreenWidth = screenWidth;

    }

    public void setHorizontalScrollView(

            HorizontalScrollView hsv) {

        mHorizontalScrollView = hsv;

    }

    public void initView(int count) {
        int topicNumber = 0;
        int lineNumber = 0;

        // Spacers are as wide as the smallest multiple of viewW that reaches half the screen; e.g.
        // width 1080 and viewW 84 gives width 540 and viewWTemp 588 (7 cells), while a zero screen
        // width gives no spacer.
        int width = mScreenWidth / 2;

        int viewW = UtilMethod.dp2px(mContext, 28);   //视图的宽度
        int lineW = UtilMethod.dp2px(mContext, 22);

        //令数量无限接近半个屏幕宽度
        int viewWTemp = 0;
        while(viewWTemp < width){

            viewWTemp += viewW;

        }
        /**
         * 添加线性布局左边增加的linearLayoutLeft容器，
         * 保证进来的时候容器内容处于视图中正中间位置
         */
        LinearLayout linearLayoutLeft = new LinearLayout(mContext);

        // The left spacer lets the first cell scroll to the screen centre; without it the strip
        // could not scroll left of its first cell.
        linearLayoutLeft.setLayoutParams(new LayoutParams(viewWTemp, viewW));

        linearLayout.addView(linearLayoutLeft);

        // The adapter count only decides whether cells are built; the cells themselves come from
        // bigItemList, and with count 0 only the left spacer is added.
        if(count != 0){

            for (int i = 0; i < mMarkTaskBean.bigItemList.size(); i++) {
                // A divider precedes every big question except the first, and lineNumber counts
                // dividers added so far, so each cell records how many dividers lie to its left.
                if(i >= 1){
                    LayoutParams img_params = new LayoutParams(lineW, LayoutParams.WRAP_CONTENT);
                    img_params.gravity = Gravity.CENTER;
                    ImageView imageView = new ImageView(mContext);
                    imageView.setImageResource(R.drawable.large_subject_division);
                    linearLayout.addView(imageView,img_params);
                    lineNumber++;
                }
                for (int j = 0; j < mMarkTaskBean.bigItemList.get(i).smallItemList.size(); j++) {
                    MarkSmallItemBean smallItemBean = mMarkTaskBean.bigItemList.get(i).smallItemList.get(j);
                    // Inflated without a parent; its size comes from the square params given to
                    // addView below.
                    View view = mContext.getLayoutInflater().inflate(R.layout.item_marktopic_small, null);
                    ImageView imgRightWrongHalf = (ImageView) view.findViewById(R.id.small_mark_wrong_right_partly);
                    TextViewForTypefaceImpact tv_SmallTopic = (TextViewForTypefaceImpact) view.findViewById(R.id.v_small_topic_number);

                    // The cell at the activity's current position gets the centred style (20dp
                    // grey text, no mark icon) and becomes mLastCenterView, the cell the first
                    // restyle will reset.
                    if (topicNumber == mContext.getTopicMainPosition()) {// (第几道小题)
                        imgRightWrongHalf.setVisibility(View.GONE);
                        tv_SmallTopic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);   //尺寸：20
                        tv_SmallTopic.setTextColor( Color.parseColor("#808080"));

                        // Tag layout read back elsewhere: 0 index, 1 spacer width, 2 dividers
                        // before, 3 bean, 4 cell width, 5 divider width.
                        view.setTag(new Object[] {topicNumber, viewWTemp, lineNumber, smallItemBean, viewW, lineW});
                        mLastCenterView = view;

                    } else {
                        String textComment = smallItemBean.textComment;
                        String audioComment = smallItemBean.audioComment;
                        view.setTag(new Object[] {topicNumber, viewWTemp, lineNumber, smallItemBean, viewW, lineW});

                        imgRightWrongHalf.setVisibility(View.GONE);

                        // doResult 1, 2 and 3 pick green, amber and red text; the matching mark
                        // icon appears only when a text or audio comment is present, and any other
                        // value gives grey text with no icon.
                        if(smallItemBean.doResult == 1){
                            if (!UtilMethod.isNull(textComment) || !UtilMethod.isNull(audioComment)) { // 有评语，显示圆圈
                                imgRightWrongHalf.setVisibility(View.VISIBLE);
                                imgRightWrongHalf.setImageResource(topDrawable_right);   //批注对图标
                            }

                            tv_SmallTopic.setTextColor(Color.parseColor("#40c000"));
                        }else if (smallItemBean.doResult == 2) {
                            if (!UtilMethod.isNull(textComment) || !UtilMethod.isNull(audioComment)) { // 有评语，显示圆圈
                                imgRightWrongHalf.setVisibility(View.VISIBLE);
                                imgRightWrongHalf.setImageResource(topDrawable_halfright);  //半对图标
                            }
                            tv_SmallTopic.setTextColor(Color.parseColor("#ffc000"));
                        }else if (smallItemBean.doResult == 3) {
                            if (!UtilMethod.isNull(textComment) || !UtilMethod.isNull(audioComment)) { // 有评语，显示圆圈
                                imgRightWrongHalf.setVisibility(View.VISIBLE);
                                imgRightWrongHalf.setImageResource(topDrawable_wrong);   //批注错图标
                            }
                            tv_SmallTopic.setTextColor(Color.parseColor("#ff4040"));
                        }else {  //批注为空
                            tv_SmallTopic.setTextColor(Color.parseColor("#c0c0c0"));   //批注为空颜色
                        }

                    }

                    topicNumber++;
                    // Shows the item's own itemSeq, not its position in the strip.
                    tv_SmallTopic.setText(smallItemBean.itemSeq + "");   //显示序号
                    // Cells must be exactly viewW wide and dividers lineW wide, since
                    // showViewpager computes positions from these widths rather than measuring
                    // views.
                    LayoutParams params = new LayoutParams(viewW, viewW);
                    topicViewList.add(view);
                    linearLayout.addView(view, params);

                }

            }

            /**
             * 添加线性布局右边增加的linearLayoutRight容器，
             * 保证进来的时候容器内容处于视图中正中间位置
             */

            LinearLayout linearLayoutRight = new LinearLayout(mContext);

            // Mirrors the left spacer so the last cell can also scroll to the centre.
            linearLayoutRight.setLayoutParams(new LayoutParams(viewWTemp, viewW));

            linearLayout.addView(linearLayoutRight);

        }

    }

    /**
     * Must run after initView has filled topicViewList; each listener captures its cell's index,
     * and the resulting page change reaches showViewpager through onPageScrolled.
     */
    public void addLinlearLayoutItemListener(){

        for (int i = 0; i < topicViewList.size(); i++) {
            View view = topicViewList.get(i);
            Object[] topicNumber_obj = (Object[]) view.getTag();
            final int topicNumber = (Integer) topicNumber_obj[0];

            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    mViewPager.setCurrentItem(topicNumber);

                }

            });

        }

    }

    /**
     * Clears every page change listener on the pager, not only an earlier registration of this
     * helper; the bean is stored before initView because initView reads bigItemList.
     */
    public void setupWithViewPager(ViewPager viewPager,MarkTaskBean bean) {
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();

        }
        mViewPager = viewPager;

        final PagerAdapter adapter = viewPager.getAdapter();

        final int count = adapter.getCount();
        mMarkTaskBean = bean;
        initView(count);

        addLinlearLayoutItemListener();
        viewPager.addOnPageChangeListener(this);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Acts only when the scroll rests exactly on a page, so the strip recentres when a page
        // settles instead of following every drag frame.
        if(positionOffset == 0.0){
            showViewpager(position);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Restyles the previous and new centred cells, then scrolls so the cell for position sits in
     * the screen middle.
     */
    public void showViewpager(int position) {
        View view = topicViewList.get(position);
        setCurrentAndLastViewRes(view);
        mLastCenterView = view;
        Object[] obj = (Object[]) view.getTag();
        int topicNumber = (Integer) obj[0];
        int viewWTemp = (Integer) obj[1];

        int lineNumber = (Integer) obj[2];

        int viewW = (Integer) obj[4];

        int lineW = (Integer) obj[5];

        // Centre of the target view inside the strip, minus half the screen. Example: screen
        // 1080px, viewW 84, lineW 66, topicNumber 2, lineNumber 1 gives 3*84-42+66=276, so
        // centerOffset=540-276=264.
        int centerOffset = mScreenWidth / 2 - ((topicNumber + 1) * viewW - viewW / 2 + lineNumber * lineW);

        // Adds the left spacer to the cell's centre; continuing the example with viewWTemp 588,
        // locX is 588-264=324, putting the cell centre at 588+276-324=540, the screen middle.
        int locX = viewWTemp - centerOffset;

        mHorizontalScrollView.scrollTo(locX, 0);

    }

    private View mLastCenterView;
    /**
     * Resets the previous centred cell to 14dp text with its result colour and icon, matching
     * initView's non-centred styling, then gives currentView the centred style; because the reset
     * runs first, passing the same view twice leaves it centred.
     */
    public void setCurrentAndLastViewRes(View currentView) {
        // Relies on mLastCenterView having been set, by initView or an earlier showViewpager call.
        ImageView imgRightWrongHalf = (ImageView) mLastCenterView.findViewById(R.id.small_mark_wrong_right_partly);
        TextViewForTypefaceImpact tv_SmallTopic = (TextViewForTypefaceImpact) mLastCenterView.findViewById(R.id.v_small_topic_number);
        tv_SmallTopic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        MarkSmallItemBean smallItemBean =  (MarkSmallItemBean) ((Object[]) mLastCenterView.getTag())[3];
        String textComment = smallItemBean.textComment;
        String audioComment = smallItemBean.audioComment;

        if(smallItemBean.doResult == 1){
            // Unlike initView, this hides the icon explicitly, since the cell may still show the
            // centred state where the icon was GONE.
            if (UtilMethod.isNull(textComment) && UtilMethod.isNull(audioComment)) {
                imgRightWrongHalf.setVisibility(View.GONE);
            } else {
                imgRightWrongHalf.setVisibility(View.VISIBLE);
                imgRightWrongHalf.setImageResource(topDrawable_right);   //批注对图标
            }
            tv_SmallTopic.setTextColor(Color.parseColor("#40c000"));  // 尺寸：14
        }else if(smallItemBean.doResult == 2){

            if (UtilMethod.isNull(textComment) && UtilMethod.isNull(audioComment)) {
                imgRightWrongHalf.setVisibility(View.GONE);
            } else {
                imgRightWrongHalf.setVisibility(View.VISIBLE);
                imgRightWrongHalf.setImageResource(topDrawable_halfright);  //半对图标
            }
            tv_SmallTopic.setTextColor(Color.parseColor("#ffc000"));  //尺寸：14
        }else if(smallItemBean.doResult == 3){

            if (UtilMethod.isNull(textComment) && UtilMethod.isNull(audioComment)) {
                imgRightWrongHalf.setVisibility(View.GONE);
            } else {
                imgRightWrongHalf.setVisibility(View.VISIBLE);
                imgRightWrongHalf.setImageResource(topDrawable_wrong);// 批注错图标
            }
            tv_SmallTopic.setTextColor(Color.parseColor("#ff4040")); //尺寸：14
        }else {
            imgRightWrongHalf.setVisibility(View.GONE);
            tv_SmallTopic.setTextColor(Color.parseColor("#c0c0c0"));
        }

        // The centred style hides the mark icon whatever the result, so the result shows only
        // through colour once the cell leaves the centre.
        TextViewForTypefaceImpact centerView = (TextViewForTypefaceImpact) currentView.findViewById(R.id.v_small_topic_number);
        currentView.findViewById(R.id.small_mark_wrong_right_partly).setVisibility(View.GONE);
        centerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        centerView.setTextColor(Color.parseColor("#808080"));

    }

    /**
     * Returns the same container passed to the constructor, now filled with spacers, dividers and
     * cells.
     */
    public LinearLayout getLayout(){
        return linearLayout;
    }
}
