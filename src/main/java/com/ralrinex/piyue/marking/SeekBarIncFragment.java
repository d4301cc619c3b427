/*
 * Shows a bottom dialog with a knob that is dragged over five marks to pick a font-size step from
 * -2 to 2. After layout, global layout listeners record each mark's x position, the knob's width
 * and half the width of the first track segment. On the knob's first layout pass the step saved in
 * preferences is restored. A touch on the knob row snaps the knob to a band, saves the step under
 * "set_text_size" and tells the listener, which the host supplies by implementing the interface or
 * through the setter. launch puts its key and action into the arguments and shows the dialog under
 * the action as its tag.
 */
package com.ralrinex.piyue.marking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrinex.piyue.R;
import com.ralrinex.piyue.utils.UtilSharedpreferences;

/**
 * * 描述：字体自定义界面
 */
public class SeekBarIncFragment extends DialogFragment {
	private View rootView;
	/**
	 * 返回
	 */
	private ImageButton mark_dialog_setbar_return;
	private ImageView v_quan_iv;// 圆圈
	private Button text_onClik;
	private String key, addAction;
	/**
	 * Half the width of the first track segment; each band boundary sits this far past a mark's x.
	 */
	private int lin_wid;
	private boolean click = true;
	private OnTextSizeChangedListener onTextSizeChangedListener;
	public void setOnTextSizeChangedListener(OnTextSizeChangedListener onTextSizeChangedListener) {
		this.onTextSizeChangedListener = onTextSizeChangedListener;
	}	
	private RelativeLayout text_size_rl;
	/**
	 * seekbar中心X坐标
	 */
	private int c_x_0,c_x_1,c_x_2,c_x_3,c_x_4,quan_c_w; 
	private void setTextSize(int setting){
		// With no listener set, a change is only saved, not reported.
		if(onTextSizeChangedListener!=null){
			onTextSizeChangedListener.onTextSizeChangedListener(setting);
		}
	}
	public interface OnTextSizeChangedListener{
		/**
		 * @param setting 字体大小档位
		 */
		void onTextSizeChangedListener(int setting);
	}
	/**
	 * 监听取自所在的界面，旋转屏幕重建后也还在
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A listener given through the setter is replaced only when the host context implements
		// the interface.
		if (context instanceof OnTextSizeChangedListener) {
			setOnTextSizeChangedListener((OnTextSizeChangedListener) context);
		}
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(),R.style.dialog);
		dialog.setCancelable(false);
		rootView=LayoutInflater.from(getActivity()).inflate(R.layout.inc_seekbar, null);
		Window window=dialog.getWindow();
		window.setWindowAnimations(R.style.animate_dialog);// 自定义动画
		window.setGravity(Gravity.BOTTOM);// 从底部出来
		window.getDecorView().setPadding(0, 0, 0, 0);//设置间距
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp=window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽高可设置具体大小
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
        dialog.getWindow().setAttributes(lp);//获得窗体的布局属性
		// Views are found on the inflated rootView, so this works before the dialog shows; the
		// listeners it registers fire once the dialog is laid out.
		initView();
		dialog.setContentView(rootView);
		return dialog;
	}

	private View findViewById(int id) {
		return rootView.findViewById(id);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mark_dialog_setbar_return = (ImageButton) findViewById(R.id.mark_dialog_setbar_return);
		text_size_rl=(RelativeLayout) findViewById(R.id.text_size_rl);
		v_quan_iv = (ImageView) findViewById(R.id.v_quan_iv);
		View v_quan_ll = findViewById(R.id.v_quan_ll);
		// The whole knob row takes the touches, so positions are in that row's coordinates.
		v_quan_ll.setOnTouchListener(new  quan_ll_touchListener());
		onMeasureSize();
		mark_dialog_setbar_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}

	/**
	 * 动画效果
	 * 
	 * @param view
	 */
	private void openAnimation(View view) {
		// 操作动画（显示的动画效果）
		// 选择器(指定动画的形式提供动画参数)
		AnimationSet animationSet = new AnimationSet(true);
		// Slides the view from one own height below up into place over 400 ms.
		TranslateAnimation trAnimation = new TranslateAnimation(//
				Animation.RELATIVE_TO_SELF, 0,//
				Animation.RELATIVE_TO_SELF, 0, //
				Animation.RELATIVE_TO_SELF, 1, //
				Animation.RELATIVE_TO_SELF, 0);// 平移

		trAnimation.setDuration(400);
		animationSet.addAnimation(trAnimation);
		view.startAnimation(animationSet);
	}

	/**
	 * 关闭动画
	 */
	private void closeAnimation(View view) {
		AnimationSet animationSet = new AnimationSet(true);
		// 设置动画的结束状态
		animationSet.setFillAfter(true);
		// 选择器(指定动画的形式提供动画参数)
		TranslateAnimation trAnimation = new TranslateAnimation(//
				Animation.RELATIVE_TO_SELF, 0,//
				Animation.RELATIVE_TO_SELF, 0, //
				Animation.RELATIVE_TO_SELF, 0, //
				Animation.RELATIVE_TO_SELF, 1);// 平移

		trAnimation.setDuration(400);
		animationSet.addAnimation(trAnimation);
		view.startAnimation(animationSet);
		// Set after startAnimation, which still works because the animation begins on the next
		// drawing pass.
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dismiss();
			}
		});
	}
	/**
	 * 设置字体大小状态
	 */
	private void setTextSizepostion(){
		View v_quan_ll = findViewById(R.id.v_quan_ll);
		// A value outside -2 to 2 leaves the knob where it is.
		int textsize=UtilSharedpreferences.getFontIntSetting(getContext(), "set_text_size");//获取本地的字体设置大小
		//判断图片位置
		if(-2==textsize){
			// A negative scrollX shifts the row's content right by c_x - quan_c_w / 2; with c_x_0
			// = 100 and a 40 px knob this is scrollTo(-80, 0).
			v_quan_ll.scrollTo(0 - (c_x_0 - quan_c_w / 2), 0);
		}else if(-1==textsize){
			v_quan_ll.scrollTo(0 - (c_x_1 - quan_c_w / 2), 0);
		}else if(textsize==0){
			v_quan_ll.scrollTo(0 - (c_x_2 - quan_c_w / 2), 0);
		}else if(1==textsize){
			v_quan_ll.scrollTo(0 - (c_x_3 - quan_c_w / 2), 0);
		}else if(2==textsize){
			v_quan_ll.scrollTo(0 - (c_x_4 - quan_c_w / 2), 0);
		}
	}
	/**
	 * 使用说明
	 * @param mActivity
	 * @param text_size_key	seekBar值
	 * @param seekbar_action	调节页面标识
	 */
	public static void launch(Activity mActivity,String text_size_key,String seekbar_action ){
		// mActivity must be a FragmentActivity, or the cast below throws.
		SeekBarIncFragment fragment = new SeekBarIncFragment();
		Bundle bundle = new Bundle();
		bundle.putString("key", text_size_key);
		bundle.putString("action", seekbar_action);
		fragment.setArguments(bundle);
		fragment.show(((FragmentActivity) mActivity).getSupportFragmentManager(), seekbar_action);
	}
	/***
	 *  旋钮坐标位置设置
	 */
	int textSizeSetting = 0;
	/**
	 * Snaps to the band holding currentX; with c_x_0 = 0, c_x_1 = 100 and lin_wid = 50, x = 30
	 * gives -2 and x = 120 gives -1 (50 to 149).
	 */
	private void setQuanWeizhi(int currentX) {
		View v_quan_ll = findViewById(R.id.v_quan_ll);
		//判断图片位置
		if (currentX >= 0 && currentX < c_x_0+lin_wid) {
			v_quan_ll.scrollTo(0 - (c_x_0 - quan_c_w / 2), 0);
			textSizeSetting = -2;
			setTextSizeState(textSizeSetting);
		} else if (currentX  >= c_x_0+lin_wid && currentX  < c_x_1+lin_wid) {
			v_quan_ll.scrollTo(0 - (c_x_1 - quan_c_w / 2), 0);
			textSizeSetting = -1;
			setTextSizeState(textSizeSetting);
		}else if (currentX  >= c_x_1+lin_wid && currentX  < c_x_2+lin_wid) {
			v_quan_ll.scrollTo(0 - (c_x_2 - quan_c_w / 2), 0);
			textSizeSetting = 0;
			setTextSizeState(textSizeSetting);
		}else if (currentX  >= c_x_2+lin_wid && currentX  < c_x_3+lin_wid) {
			v_quan_ll.scrollTo(0 - (c_x_3 - quan_c_w / 2), 0);
			textSizeSetting = 1;
			setTextSizeState(textSizeSetting);
		} else {
			v_quan_ll.scrollTo(0 - (c_x_4 - quan_c_w / 2), 0);
			textSizeSetting = 2;
			setTextSizeState(textSizeSetting);
		}
		// Saved on every DOWN and MOVE that passes the touch filter, so the last band touched is
		// kept.
		UtilSharedpreferences.setSetting(getContext(), "set_text_size", textSizeSetting);
	}
	/**
	 * 对应的文本状态
	 * 
	 * @param setting
	 */
	private void setTextSizeState(int setting) {
		
		setTextSize(setting);
	}

	/***
	 *  旋钮触摸滑动监听
	 */
	class quan_ll_touchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v_quan_iv.setImageResource(R.drawable.btn_slide_dwn);
				// Only x between 0 and the right edge of the last mark plus half a knob moves the
				// knob; touches outside are still consumed.
				if (event.getX()>0&&event.getX() < c_x_4+quan_c_w / 2) {
					setQuanWeizhi((int) event.getX());
				}
				break;

			case MotionEvent.ACTION_MOVE:
				
				if (event.getX()>0&&event.getX() < c_x_4+quan_c_w / 2) {
					setQuanWeizhi((int) event.getX());
				}

				break;
				case MotionEvent.ACTION_UP:
					if(v_quan_iv!=null){
						v_quan_iv.setImageResource(R.drawable.btn_slide_nor);
					}
				break;
			}
			// Returning true for every event keeps MOVE and UP coming to this listener.
			return true;
		}
	}
	/**
	 * These listeners fire on every layout pass and are not removed, so the measured values follow
	 * any relayout.
	 */
	public void onMeasureSize() {
		// v_iv_0
		findViewById(R.id.v_iv_0).getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						c_x_0 = getViewCenterX(findViewById(R.id.v_iv_0));
					}
				});
		// v_iv_1
		findViewById(R.id.v_iv_1).getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						c_x_1 = getViewCenterX(findViewById(R.id.v_iv_1));
					}
				});

		// v_iv_2
		findViewById(R.id.v_iv_2).getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						c_x_2 = getViewCenterX(findViewById(R.id.v_iv_2));
					}
				});

		// v_iv_3
		findViewById(R.id.v_iv_3).getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						c_x_3 = getViewCenterX(findViewById(R.id.v_iv_3));
					}
				});

		// v_iv_4
		findViewById(R.id.v_iv_4).getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						c_x_4 = getViewCenterX(findViewById(R.id.v_iv_4));
					}
				});
		// v_quan_iv
		v_quan_iv.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						quan_c_w = v_quan_iv.getWidth();
						// The saved step is restored once; later passes only refresh quan_c_w.
						if(isFirstLayout){
							isFirstLayout = false;
							setTextSizepostion();
						}
						
					}
				});
		// v_iv_lin_0
		findViewById(R.id.v_iv_lin_0).getViewTreeObserver()
			.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	
				@Override
				public void onGlobalLayout() {
					// Integer halving: a 75 px segment gives 37.
					lin_wid = findViewById(R.id.v_iv_lin_0).getWidth()/2;
				}
			});
	}
	private boolean isFirstLayout = true;

	@Override
	public boolean getUserVisibleHint() {
		return super.getUserVisibleHint();
	}
	/**
	 * 获取View的X坐标
	 * 
	 * @return
	 */
	private int getViewCenterX(View view) {
		// getX is the view's left edge relative to its parent plus any translation, not its
		// centre.
		return (int) view.getX();
	}
}
