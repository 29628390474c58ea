/*
 * Shows a full-screen popup offering three fee options and reports the choice as a text label
 * through ChooseFeeInterface. initChooseFeePopup must run before feeChoosePopupShow, because it
 * stores the anchor view and creates the popup that the show method uses without a null check. One
 * shared click listener handles every button and the background area. It always dismisses the
 * popup first and calls back only for the three option buttons.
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
 * @description  费用选择弹出窗口
 */
public class ChooseFeeHelper {
	/**
	 * 选择费用弹出窗口
	 */
	private PopupWindow  mFeeChoosePopup;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private View  mParent;
	private ChooseFeeInterface chooseFeeInterface;

	public ChooseFeeHelper(Context pContext){
		this.mContext = pContext;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	public void initChooseFeePopup(View parent){
		this.mParent = parent;
		View view = mLayoutInflater.inflate(R.layout.popup_choose_fee, null);

	    // The popup is created on the first call only; later calls keep it and apply the settings
	    // below again.
	    if (mFeeChoosePopup==null) {
	    	mFeeChoosePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		}
	    // 设置popupwindow的背景、这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
	    mFeeChoosePopup.setBackgroundDrawable(new BitmapDrawable());
	    // 设置popupwindow外部可点击
	    mFeeChoosePopup.setOutsideTouchable(true);
	    // 设置popupwindow弹出窗体的动画效果
	    mFeeChoosePopup.setAnimationStyle(R.style.popup_animation);
	    // 设置popupwindow的消失监听事件
	    mFeeChoosePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
	    
	    
	    Button buttonMe = (Button) view.findViewById(R.id.buttonMe);
	    Button buttonAA = (Button) view.findViewById(R.id.buttonAA);
	    Button buttonNo = (Button) view.findViewById(R.id.buttonNo);
	    Button buttonCancle = (Button) view.findViewById(R.id.buttonCancle);
	    
	    buttonMe.setOnClickListener(myOnClickListener);
	    buttonAA.setOnClickListener(myOnClickListener);
	    buttonNo.setOnClickListener(myOnClickListener);
	    buttonCancle.setOnClickListener(myOnClickListener);
	    View rootView = view.findViewById(R.id.linearLayoutCancel);
	    // The background container also uses the shared listener, so tapping outside the buttons
	    // closes the popup without a choice.
	    rootView.setOnClickListener(myOnClickListener);
	}
	View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(mFeeChoosePopup != null) {
				mFeeChoosePopup.dismiss();
			}
			// Cancel and the background match none of these branches, so they close the popup with
			// no callback; a null callback is tolerated.
			if (v.getId() == R.id.buttonMe) {
				if (chooseFeeInterface != null) {
					chooseFeeInterface.chooseFee("我请客");
				}
			}else if (v.getId() == R.id.buttonAA) {
				if (chooseFeeInterface != null) {
					chooseFeeInterface.chooseFee("费用AA");
				}
			}else if (v.getId() == R.id.buttonNo) {
				if (chooseFeeInterface != null) {
					chooseFeeInterface.chooseFee("无");
				}
			}
		}
	};
	/**
	 * 显示操作框
	 */
	public void feeChoosePopupShow() {
	    if (!mFeeChoosePopup.isShowing()) {
	    	mFeeChoosePopup.getContentView().measure(0, 0);
	    	mFeeChoosePopup.getContentView().getMeasuredHeight();
			// Centered over the parent stored by initChooseFeePopup; the isShowing guard stops a
			// second call from showing it twice.
			mFeeChoosePopup.showAtLocation(mParent, Gravity.CENTER, 0, 0);
			mFeeChoosePopup.update();
		}
	}
	
	public void setChooseFeeInterface(ChooseFeeInterface pChooseFeeInterface){
		this.chooseFeeInterface = pChooseFeeInterface;
	}
	
	public interface ChooseFeeInterface{
		void chooseFee(String fee);
	}
}
