/*
 * Collects a feedback text and a contact phone number, checks that both are filled in, and sends
 * them with the stored user id through BaseApi.SendGuestMsg. initView wires the header back button
 * and the submit button. The submit handler validates the inputs before it calls SendGuestMsg. The
 * request callback owns an optional loading dialog: onStart creates it, and both onSuccess and
 * onFailure dismiss it before closing the screen or passing the error to AppException.
 */
package com.welrito.buytime.ui.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.utils.ToastManager;
import com.welrito.buytime.view.CustomLoadingDialog;

public class FeedBackActivity extends BaseActivity{
	/**
	 * Set in onCreate before initView, so the click listeners and request callbacks can use it.
	 */
	private Context mContext;
	private EditText editTextFeedback,editTextContacts;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_feedback);
		mContext=FeedBackActivity.this;
		initView();
	}
	
	private void initView(){
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getInstance().finishActivity();
			}
		});
		hideHeaderButtonRight(true);
		showViewBottomLine();
		getHeaderTextViewTitle().setText("留言反馈");
		editTextFeedback=(EditText)findViewById(R.id.editTextFeedback);
		editTextContacts=(EditText)findViewById(R.id.editTextContacts);
		findViewById(R.id.buttonSure).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String feedback=editTextFeedback.getText().toString();
				String contacts=editTextContacts.getText().toString();
				// TextUtils.isEmpty is true for null or "", so whitespace-only input passes. Only
				// the first failed check shows a toast: with both fields empty, only the feedback
				// prompt appears.
				if(TextUtils.isEmpty(feedback)){
					ToastManager.getInstance().showToast(mContext, "请输入描述内容");
				}else if(TextUtils.isEmpty(contacts)){
					ToastManager.getInstance().showToast(mContext, "请输入电话号码");
				}else{
					SendGuestMsg(true,contacts,feedback);
				}
			}
		});
	}
	
	/**
	 * With showDialog false no dialog is created and mDialog stays null when the callbacks run.
	 */
	private void SendGuestMsg(final boolean showDialog,String mobile,String content){
		RequestParam param=new RequestParam();
		param.setMobile(mobile);
		param.setContent(content);
		param.setUserid(AppSharedPreferences.getInstance().getUserId());
		BaseApi.SendGuestMsg(mContext, param,new RequestHandler<String>() {
			// Kept as a field of the anonymous handler so the dialog created in onStart can be
			// reached from onSuccess and onFailure.
			CustomLoadingDialog mDialog=null;
			@Override
			protected void onStart() {
				super.onStart();
				if(showDialog){
					mDialog = new CustomLoadingDialog.Builder(mContext).setCanCancel(true).create();
					mDialog.show();
				}
			}

			@Override
			public void onSuccess(String result) {
				CustomLoadingDialog.dismiss(mDialog);
				ToastManager.getInstance().showToast(mContext, "提交成功");
				// The screen closes only on success. On failure the typed text stays, so the user
				// can submit again.
				AppManager.getInstance().finishActivity();
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				CustomLoadingDialog.dismiss(mDialog);
				AppException.handleException(mContext, errorCode, errorMessage);
			}
		});
	}
}
