/*
 * Builds a horizontal strip of small-question number cells inside the given LinearLayout and keeps
 * the selected cell centred in a HorizontalScrollView. setupWithMarkBean fills the strip from the
 * task bean's big and small item lists, then wires click handlers. setmScreenWidth should run
 * before it, since initView sizes the side padding from the screen width, and
 * setHorizontalScrollView must run before any showViewpager call. Each cell carries an Object[]
 * tag that showViewpager and setCurrentAndLastViewRes read back by index, and mLastCenterView
 * records which cell is currently drawn as the centre.
 */
package com.ralrinex.piyue.marking.ui;

import android.graphics.Color;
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
 * 横屏下处理题号
 */
public class LinearLayoutLandHelper{

    private static final String TAG = "LinearLayoutLandHelper";
    private MarkActivity mContext;
    private LinearLayout linearLayout;
    private HorizontalScrollView mHorizontalScrollView;
    /**
     * Cell currently styled as centred; it is set in initView only when a cell's index matches the
     * activity's main position, and showViewpager replaces it.
     */
    private View mLastCenterView;
    /**
     * Cells in creation order, so a cell's list index equals the topicNumber in its tag, which
     * lets showViewpager look a cell up by position.
     */
    private List<View> topicViewList=new ArrayList<View>();
    private OnLandPositionListerner mLandPositionListerner;
    private MarkTaskBean mMarkTaskBean;
    /**
     * These marks are shown only on graded items that also have a text or audio comment.
     */
    private int topDrawable_right =R.drawable.sign_have_comment_right;//有成绩、有批注--对
    private int topDrawable_halfright =R.drawable.sign_have_comment_partly_right;//有成绩、有批注--半对
    private int topDrawable_wrong =R.drawable.sign_have_comment_wrong;//有成绩、有批注--错
    private int mScreenWidth;//屏幕宽度

	public void setOnLandPositionListerner(OnLandPositionListerner landPositionListerner) {
		mLandPositionListerner = landPositionListerner;
	}

	public LinearLayoutLandHelper(MarkActivity context,LinearLayout linearLayout){
        this.linearLayout=linearLayout;
        this.mContext=context;
    }

    // 设置所在的HorizontalScrollView
   public void setHorizontalScrollView(HorizontalScrollView hsv) {
        this.mHorizontalScrollView = hsv;
    }
    //屏幕宽度
    public void setmScreenWidth(int mScreenWidth) {
        this.mScreenWidth = mScreenWidth;
    }

    /**
     * Replaces the bean and appends views; calling it again adds a second set of cells to the same
     * layout and list.
     */
    public void setupWithMarkBean(MarkTaskBean matBean,int count){
        mMarkTaskBean=matBean;
        initView(count);
        addLinlearLayoutItemListener();
    }

     /**
      * With count 0 only the left padding is added: no cells, no dividers and no right padding.
      */
     public void initView(int count){
         int topicNumber=0;//横向 题号item数量
         int lineNumber=0;
         int viewW= UtilMethod.dp2px(mContext, 28);
         int lineW= UtilMethod.dp2px(mContext, 22);
         // 两侧留白宽度：题号宽度的整数倍，不小于半屏
         int viewWTemp=0;
         // Rounds half the screen up to a whole number of cells, e.g. width 1080 and viewW 84 give
         // 7*84 = 588, which is at least 540.
         while(viewWTemp<mScreenWidth/2){
         	viewWTemp+=viewW;
         }
		   LinearLayout linearLayoutLeft = new LinearLayout(this.mContext);
		   linearLayoutLeft.setLayoutParams(new LinearLayout.LayoutParams(viewWTemp, viewW));
		   linearLayout.addView(linearLayoutLeft);
		   if(count!=0){
		   for(int i=0;i<mMarkTaskBean.bigItemList.size();i++){
			   // A divider goes before every big item except the first; lineNumber counts the
			   // dividers placed so far, and each later cell stores that count for the scroll
			   // offset.
			   if(i>=1){
				   LayoutParams img_params = new LayoutParams(lineW, LayoutParams.WRAP_CONTENT);
				   img_params.gravity=Gravity.CENTER;
				   ImageView imageView=new ImageView(mContext);
				   imageView.setImageResource(R.drawable.large_subject_division);
				   linearLayout.addView(imageView, img_params);
				   lineNumber++;
			   }
			   
                // topicNumber is not reset per big item, so it is a running index across all small
                // items.
                for(int j=0;j<mMarkTaskBean.bigItemList.get(i).smallItemList.size();j++){
                	MarkSmallItemBean smallItemBean=mMarkTaskBean.bigItemList.get(i).smallItemList.get(j);
                	View view=mContext.getLayoutInflater().inflate(R.layout.item_marktopic_small, null);
    				ImageView imgRightWrongHalf = (ImageView) view.findViewById(R.id.small_mark_wrong_right_partly);
    				TextViewForTypefaceImpact tv_SmallTopic = (TextViewForTypefaceImpact) view.findViewById(R.id.v_small_topic_number);
                	String textComment = smallItemBean.textComment;
					String audioComment = smallItemBean.audioComment;
                	// Readers fetch these fields by array position (0, 1, 2, 3, 4, 5), so the
                	// order here must not change.
                	view.setTag(new Object[]{topicNumber,viewWTemp,lineNumber,smallItemBean,viewW,lineW});//设置标志：题号、左侧留白宽度、分隔线数量、小题、题号宽度、分隔线宽度
                	// The cell matching the activity's main position gets the centre style: 20dip
                	// grey text with the mark hidden.
                	if(topicNumber==mContext.getTopicMainPosition()){
                		imgRightWrongHalf.setVisibility(View.GONE);
                		tv_SmallTopic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                		tv_SmallTopic.setTextColor(Color.parseColor("#808080"));
                		mLastCenterView=view;
                	}else{
                		imgRightWrongHalf.setVisibility(View.GONE);
                		// doResult 1, 2 and 3 give green, amber and red text, plus a mark when
                		// either comment is non-empty per UtilMethod.isNull; any other value gives
                		// light grey with no mark.
                		if(smallItemBean.doResult == 1){
							if (!UtilMethod.isNull(textComment) || !UtilMethod.isNull(audioComment)) {
								imgRightWrongHalf.setVisibility(View.VISIBLE);
								imgRightWrongHalf.setImageResource(topDrawable_right);
							}
							tv_SmallTopic.setTextColor(Color.parseColor("#40c000"));
						}else if(smallItemBean.doResult == 2){
							if (!UtilMethod.isNull(textComment) || !UtilMethod.isNull(audioComment)) {
								imgRightWrongHalf.setVisibility(View.VISIBLE);
								imgRightWrongHalf.setImageResource(topDrawable_halfright);
							}
							tv_SmallTopic.setTextColor(Color.parseColor("#ffc000"));
						}else if(smallItemBean.doResult == 3){
							if (!UtilMethod.isNull(textComment) || !UtilMethod.isNull(audioComment)) {
								imgRightWrongHalf.setVisibility(View.VISIBLE);
								imgRightWrongHalf.setImageResource(topDrawable_wrong);
							}
							tv_SmallTopic.setTextColor(Color.parseColor("#ff4040"));
						}else {
							tv_SmallTopic.setTextColor(Color.parseColor("#c0c0c0"));
						}
                	}
                	topicNumber++;
                	tv_SmallTopic.setText(String.valueOf(smallItemBean.itemSeq));
					// Each cell is a viewW-by-viewW square; the offset math in showViewpager
					// assumes this width.
					LayoutParams params = new LayoutParams(viewW,viewW);  
					topicViewList.add(view);
					linearLayout.addView(view, params);  
                }
		   }
		  
		   // Right padding of the same width lets the last cell scroll to the screen centre.
		   LinearLayout linearLayoutRight = new LinearLayout(this.mContext);
		   linearLayoutRight.setLayoutParams(new LinearLayout.LayoutParams(viewWTemp, viewW));
		   linearLayout.addView(linearLayoutRight);
		   }
	   }
	
	 /**
	  * Each listener captures its cell's index, reports it to the listener if one is set, and then
	  * moves the highlight and scroll.
	  */
	 public void addLinlearLayoutItemListener(){
		   for(int i=0;i<topicViewList.size();i++){
			   View view=topicViewList.get(i);
			   final int topicNumber=(int) ((Object[])view.getTag())[0];
			   view.setOnClickListener(new OnClickListener() {
				   @Override
				   public void onClick(View v) {
					   if(mLandPositionListerner!=null){
						   mLandPositionListerner.setShowPage(topicNumber);
					   }
					   showViewpager(topicNumber);
				   }
			   });
		   }
	   }
	
	 
	 /**
	  * position must be a valid index into topicViewList; setCurrentAndLastViewRes needs the old
	  * mLastCenterView, so the field is updated only after it runs.
	  */
	 public void showViewpager(int position){
		    
			View view=topicViewList.get(position);
			setCurrentAndLastViewRes(view);
			mLastCenterView=view;
			Object[] tag=(Object[]) view.getTag();
			int topicNumber=(int) tag[0];
			int viewWTemp=(int) tag[1];
			int lineNumber=(int) tag[2];
			int viewW=(int) tag[4];
			int lineW=(int) tag[5];
			// The scroll centres the chosen item on screen. Example: mScreenWidth 1080, viewW 84,
			// lineW 66, viewWTemp 588, topicNumber 2, lineNumber 1. The item centre is 3*84-42+66
			// = 276 past the left padding, centerOffset = 540-276 = 264, and the scroll is
			// 588-264 = 324. The item centre then sits at 588+276-324 = 540.
			int centerOffset=mScreenWidth/2-((topicNumber+1)*viewW-viewW/2+lineNumber*lineW);
			int scrollTemp=viewWTemp-centerOffset;
			mHorizontalScrollView.scrollTo(scrollTemp, 0);
		}

		/**
		 * Restores the previous centre cell to 14dip text and its result styling, then gives
		 * currentView the centre style. Unlike initView, it explicitly hides the mark when there
		 * is no comment, because the cell's earlier state is unknown. If currentView is the
		 * previous cell, it ends up centre-styled because that styling is applied last.
		 */
		public void setCurrentAndLastViewRes(View currentView) {
			ImageView imgRightWrongHalf = (ImageView) mLastCenterView.findViewById(R.id.small_mark_wrong_right_partly);
			TextViewForTypefaceImpact tv_SmallTopic = (TextViewForTypefaceImpact) mLastCenterView.findViewById(R.id.v_small_topic_number);
			tv_SmallTopic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			MarkSmallItemBean smallItemBean = (MarkSmallItemBean)((Object[]) mLastCenterView.getTag())[3];
			String textComment = smallItemBean.textComment;
			String audioComment = smallItemBean.audioComment;
			if (smallItemBean.doResult == 1) {
				if (UtilMethod.isNull(textComment) && UtilMethod.isNull(audioComment)) {
					imgRightWrongHalf.setVisibility(View.GONE);
				} else {
					imgRightWrongHalf.setVisibility(View.VISIBLE);
					imgRightWrongHalf.setImageResource(topDrawable_right);
				}
				tv_SmallTopic.setTextColor(Color.parseColor("#40c000"));
			} else if (smallItemBean.doResult == 2) {
				if (UtilMethod.isNull(textComment) && UtilMethod.isNull(audioComment)) {
					imgRightWrongHalf.setVisibility(View.GONE);
				} else {
					imgRightWrongHalf.setVisibility(View.VISIBLE);
					imgRightWrongHalf.setImageResource(topDrawable_halfright);
				}
				tv_SmallTopic.setTextColor(Color.parseColor("#ffc000"));
			} else if (smallItemBean.doResult == 3) {
				if (UtilMethod.isNull(textComment) && UtilMethod.isNull(audioComment)) {
					imgRightWrongHalf.setVisibility(View.GONE);
				} else {
					imgRightWrongHalf.setVisibility(View.VISIBLE);
					imgRightWrongHalf.setImageResource(topDrawable_wrong);
				}
				tv_SmallTopic.setTextColor(Color.parseColor("#ff4040"));
			} else {
				imgRightWrongHalf.setVisibility(View.GONE);
				tv_SmallTopic.setTextColor(Color.parseColor("#c0c0c0"));
			}
			
			TextViewForTypefaceImpact centerView = (TextViewForTypefaceImpact) currentView.findViewById(R.id.v_small_topic_number);
			currentView.findViewById(R.id.small_mark_wrong_right_partly).setVisibility(View.GONE);
			centerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			centerView.setTextColor(Color.parseColor("#808080"));
		}
		
		/**
		 * Returns the same layout passed to the constructor, now holding the added cells.
		 */
		public LinearLayout getLayout(){
	    	return linearLayout;
	    }
	    
	    /**
	     * setShowPage receives the running small-item index of the tapped cell, counted across all
	     * big items.
	     */
	    public interface OnLandPositionListerner{
	    	void setShowPage(int page);
	    }
}
