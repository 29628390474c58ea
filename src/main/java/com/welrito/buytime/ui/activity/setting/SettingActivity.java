/*
 * Settings screen that sends every row's tap through one shared listener, myOnClickListener, which
 * switches on the view id. Most rows open another activity: password change, message settings, a
 * privacy web page or feedback. The update row calls UmengUpdateAgent, and the cache row posts a
 * delayed toast. The logout button clears the stored login flag, shows a loading dialog and logs
 * out of the chat SDK before it opens BeginnerActivity. initView has to run after
 * setContentLayout, because its findViewById calls look up the rows in that layout.
 */
package com.welrito.buytime.ui.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.easemob.EMCallBack;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.easemob.BuyTimeHXSDKHelper;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.account.ModifyPasswordActivity;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.ui.activity.begin.BeginnerActivity;
import com.welrito.buytime.ui.activity.webView.WebViewActivity;
import com.welrito.buytime.utils.ToastManager;
import com.welrito.buytime.view.CustomLoadingDialog;
import com.umeng.update.UmengUpdateAgent;

public class SettingActivity extends BaseActivity {
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view=View.inflate(SettingActivity.this, R.layout.activity_setting, null);
		setContentLayout(view);
		mContext=SettingActivity.this;
		
		initView();
	}
	
	private void initView(){
		showBaseHeader();
		
		hideHeaderButtonRight(true);
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getInstance().finishActivity();
			}
		});
		getHeaderTextViewTitle().setText("设置");
		hideHeaderButtonRight(true);
		
		findViewById(R.id.buttonLogout).setOnClickListener(myOnClickListener);
		findViewById(R.id.linearlayoutModifyPassword).setOnClickListener(myOnClickListener);
		findViewById(R.id.linearlayoutMessageSetting).setOnClickListener(myOnClickListener);
		findViewById(R.id.linearlayoutLocation).setOnClickListener(myOnClickListener);
		findViewById(R.id.linearlayoutPrivateSetting).setOnClickListener(myOnClickListener);
		findViewById(R.id.linearlayoutClearCache).setOnClickListener(myOnClickListener);
		findViewById(R.id.linearlayoutFeedback).setOnClickListener(myOnClickListener);
		findViewById(R.id.linearlayoutUpdate).setOnClickListener(myOnClickListener);
	}
	
	/**
	 * Initialised with the instance, before onCreate, so it already exists when initView attaches
	 * it to the rows. It reads mContext only when a click arrives.
	 */
	View.OnClickListener myOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.linearlayoutModifyPassword:
				startActivity(new Intent(mContext, ModifyPasswordActivity.class));
				break;
			case R.id.linearlayoutMessageSetting:
				startActivity(new Intent(mContext,SettingMessageActivity.class));
				break;
			case R.id.linearlayoutPrivateSetting:
				// The page address and header text travel as the "url" and "title" extras.
				Intent intent=new Intent(mContext, WebViewActivity.class);
				intent.putExtra("url", "http://www.app-site.example/content/privacy.php");
				intent.putExtra("title", "隐私设置");
				mContext.startActivity(intent);
				break;
			case R.id.linearlayoutClearCache:
				// Only shows the confirmation after a short delay
				Handler handler=new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						ToastManager.getInstance().showToast(mContext, "缓存已清空");
					}
				}, 2000);
				
				break;
			case R.id.linearlayoutFeedback:
				startActivity(new Intent(mContext,FeedBackActivity.class));
				break;
			case R.id.linearlayoutUpdate:
				// Hands the update check to the update library, with this activity as context.
				UmengUpdateAgent.update(mContext);
				break;
			case R.id.buttonLogout:
				// The login flag is cleared before the chat logout starts, so a failed chat logout
				// ends the same way as a successful one (as a failed chat login does at login).
				AppSharedPreferences.getInstance().setLoginSuccess(false);
				final CustomLoadingDialog mDialog=new CustomLoadingDialog.Builder(mContext).setCanCancel(true).create();
				mDialog.show();
				// onSuccess and onError dismiss the dialog and move on to BeginnerActivity.
				BuyTimeHXSDKHelper.getInstance().logout(new EMCallBack() {
					
					@Override
					public void onSuccess() {
						mDialog.dismiss();
						// finishAllActivity is called before startActivity, so BeginnerActivity is
						// started after the existing screens have been asked to close.
						AppManager.getInstance().finishAllActivity();
						
						startActivity(new Intent(mContext,BeginnerActivity.class));
					}
					
					@Override
					public void onProgress(int arg0, String arg1) {
						
					}
					
					@Override
					public void onError(int arg0, String arg1) {
						onSuccess();
					}
				});
				break;

			default:
				break;
			}
		}
	};

}
