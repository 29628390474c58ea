/*
 * Shows a full-screen popup for picking a gender and reports the choice as a text label through
 * ChooseGenderInterface. The optional third button is visible only if setShowOther(true) was
 * called before initChooseGenderPopup, because its visibility is applied there and not when
 * showing. initChooseGenderPopup must also come before genderChoosePopupShow, which uses the popup
 * and anchor view it sets up. Every click dismisses the popup, and only the option buttons trigger
 * the callback.
 */
package com.welrito.buytime.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.welrito.buytime.R;

/** 
 * @description  性别选择弹出窗口
 */
public class ChooseGenderHelper {
	/**
	 * Defaults to false and is read only while initChooseGenderPopup builds the buttons, so
	 * changing it later has no effect until that method runs again.
	 */
	private boolean showOther;
	/**
	 * 选择性别弹出窗口
	 */
	private PopupWindow  mGenderChoosePopup;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private View  mParent;
	private ChooseGenderInterface chooseGenderInterface;

	public ChooseGenderHelper(Context pContext){
		this.showOther = false;
		this.mContext = pContext;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	public void initChooseGenderPopup(View parent){
		this.mParent = parent;
		View view = mLayoutInflater.inflate(R.layout.popup_choose_gender, null);

	    // Created on the first call only; repeated calls reuse it and apply the settings and
	    // listeners below again.
	    if (mGenderChoosePopup==null) {
	    	mGenderChoosePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		}
	    // 设置popupwindow的背景、这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
	    mGenderChoosePopup.setBackgroundDrawable(new BitmapDrawable());
	    // 设置popupwindow外部可点击
	    mGenderChoosePopup.setOutsideTouchable(true);
	    // 设置popupwindow弹出窗体的动画效果
	    mGenderChoosePopup.setAnimationStyle(R.style.popup_animation);
	    // 设置popupwindow的消失监听事件
	    mGenderChoosePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
	    
	    
	    Button buttonMale = (Button) view.findViewById(R.id.buttonMale);
	    Button buttonFemale = (Button) view.findViewById(R.id.buttonFemale);
	    Button buttonOther = (Button) view.findViewById(R.id.buttonOther);
	    Button buttonCancle = (Button) view.findViewById(R.id.buttonCancle);
	    
	    if (showOther) {
	    	buttonOther.setVisibility(View.VISIBLE);
		}else {
			// GONE removes the button from the layout, so the remaining buttons close up rather
			// than leaving a gap.
			buttonOther.setVisibility(View.GONE);
		}
	    
	    
	    buttonMale.setOnClickListener(myOnClickListener);
	    buttonFemale.setOnClickListener(myOnClickListener);
	    buttonCancle.setOnClickListener(myOnClickListener);
	    buttonOther.setOnClickListener(myOnClickListener);
	    View rootView = view.findViewById(R.id.linearLayoutCancel);
	    // Tapping the background container dismisses the popup without a choice, through the
	    // shared listener.
	    rootView.setOnClickListener(myOnClickListener);
	}
	View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(mGenderChoosePopup != null) {
				mGenderChoosePopup.dismiss();
			}
			if (v.getId() == R.id.buttonMale) {
				if (chooseGenderInterface != null) {
					chooseGenderInterface.chooseGender("男");
				}
			}else if (v.getId() == R.id.buttonFemale) {
				if (chooseGenderInterface != null) {
					chooseGenderInterface.chooseGender("女");
				}
			}else if (v.getId() == R.id.buttonOther) {
				if (chooseGenderInterface != null) {
					chooseGenderInterface.chooseGender("不限");
				}
			}
		}
	};
	/**
	 * 显示操作框
	 */
	public void genderChoosePopupShow() {
	    if (!mGenderChoosePopup.isShowing()) {
		    	mGenderChoosePopup.getContentView().measure(0, 0);
		    	mGenderChoosePopup.getContentView().getMeasuredHeight();
				mGenderChoosePopup.showAtLocation(mParent, Gravity.CENTER, 0, 0);
				mGenderChoosePopup.update();
		}
	}
	
	public void setChooseGenderInterface(ChooseGenderInterface pChooseGenderInterface){
		this.chooseGenderInterface = pChooseGenderInterface;
	}
	
	public interface ChooseGenderInterface{
		void chooseGender(String gender);
	}
	
	public boolean isShowOther() {
		return showOther;
	}

	public void setShowOther(boolean showOther) {
		this.showOther = showOther;
	}
}
