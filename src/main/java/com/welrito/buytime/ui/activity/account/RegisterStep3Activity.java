/*
 * Final registration screen. It checks the nickname and both password entries, then sends them
 * with the phone and verification code from step two's extras as a registration request. On
 * success the callbacks store the new user in AppSharedPreferences, set the JPush alias to the
 * user id and log in through BuyTimeHXSDKHelper with that id. Whether that login succeeds or
 * fails, all open activities are finished and MainActivity starts. registerEaseMob creates a chat
 * account on a worker thread and retries on failure, using the TAG and register_time fields.
 */
package com.welrito.buytime.ui.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.easemob.BuyTimeHXSDKHelper;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.http.model.UserInfo;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.MainActivity;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.utils.ToastManager;
import com.welrito.buytime.view.CustomLoadingDialog;

import java.util.Set;

/**
 * 注册(3)
 */
public class RegisterStep3Activity extends BaseActivity {
	private Context mContext;
	private EditText editTextName;
	private EditText editTextPassword;
	private EditText editTextRePassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_register_step3);
		mContext = this;
		initViews();
	}

	private void initViews() {
		editTextName = (EditText) findViewById(R.id.editTextName);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		editTextRePassword = (EditText) findViewById(R.id.editTextRePassword);
		findViewById(R.id.buttonSubmit).setOnClickListener(myClickListener);
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getInstance().finishActivity();
			}
		});
		hideHeaderButtonRight(true);
		getHeaderTextViewTitle().setText("注册");
	}

	private View.OnClickListener myClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonSubmit:
				// Values are not trimmed, so a nickname of only spaces passes the empty check and
				// passwords must match exactly, spaces included.
				String userName = editTextName.getText().toString();
				String password = editTextPassword.getText().toString();
				String rePassword = editTextRePassword.getText().toString();
				
				if (TextUtils.isEmpty(userName)) {
					ToastManager.getInstance().showToast(mContext, "请输入昵称");
					return;
				}
				// Both fields must be non-empty before the case-sensitive equals comparison runs.
				if (TextUtils.isEmpty(password) || TextUtils.isEmpty(rePassword)) {
					ToastManager.getInstance().showToast(mContext, "请输入密码");
					return;
				}
				if (!password.equals(rePassword)) {
					ToastManager.getInstance().showToast(mContext, "两次密码不一致");
					return;
				}
				
				userRegister(userName, password);
				break;

			default:
				break;
			}
		}
	};
	
	private void userRegister(String userName, final String password) {
		RequestParam params = new RequestParam();
		// The phone and code come from the extras that step two set; password is final so the
		// success callback can store it.
		params.setMobile(getIntent().getStringExtra("phone"));
		params.setVerifycode(getIntent().getStringExtra("verify_code"));
		params.setUsername(userName);
		params.setPassword(password);
		
		BaseApi.userRegister(mContext, params, new RequestHandler<UserInfo>() {
			
			CustomLoadingDialog mDialog = null;
		
			@Override
			protected void onStart() {
				super.onStart();
				mDialog = new CustomLoadingDialog.Builder(mContext)
						.setCanCancel(true).create();
				mDialog.show();
			}
			
			@Override
			public void onSuccess(UserInfo result) {
				if (shouldHandleResponseData) {
					// Records the new user as logged in, with the phone number as the login name
					// and the typed password saved alongside.
					AppSharedPreferences app = AppSharedPreferences.getInstance();
					app.setUserId(result.getUserid());
					app.setUserAvatar(result.getAvatar());
					app.setUserName(result.getUsername());
					app.setLoginName(getIntent().getStringExtra("phone"));
					app.setLoginSuccess(true);
					app.setPwd(password);
				
					// Any exception from setting the push alias is caught and ignored, so chat
					// login and navigation still happen; the alias result callback is empty.
					try {
						JPushInterface.setAlias(mContext, result.getUserid(), new TagAliasCallback() {
							
							@Override
							public void gotResult(int arg0, String arg1, Set<String> arg2) {
							}
						});
					} catch (Exception e) {
					}
					
					// Chat login uses the server's user id as the account name. Both outcomes
					// close the dialog, clear every activity through AppManager and open
					// MainActivity, so registration finishes even when chat login fails; only
					// success loads stored conversations first.
					BuyTimeHXSDKHelper.getInstance().login(result.getUserid(), new EMCallBack() {
						
						@Override
						public void onSuccess() {
							CustomLoadingDialog.dismiss(mDialog);
							EMChatManager.getInstance().loadAllConversations();
							AppManager.getInstance().finishAllActivity();
							startActivity(new Intent(mContext, MainActivity.class));
						}
						
						@Override
						public void onProgress(int arg0, String arg1) {
						}
						
						@Override
						public void onError(int arg0, String arg1) {
							CustomLoadingDialog.dismiss(mDialog);
							AppManager.getInstance().finishAllActivity();
							startActivity(new Intent(mContext, MainActivity.class));
						}
					});
				}
			}

			// On a server error the dialog closes and the user stays on this screen to correct the
			// input.
			@Override
			public void onFailure(String errorCode, String errorMessage) {
				if (shouldHandleResponseData) {
					CustomLoadingDialog.dismiss(mDialog);
					AppException.handleException(mContext, errorCode, errorMessage);
				}
			}
		});
	}
	
	private String TAG = "register";
	/**
	 * Counts registerEaseMob attempts; starting at 1, it allows at most three attempts.
	 */
	private int register_time = 1;

	/**
	 * Account creation runs on a new thread and may throw EaseMobException; the follow-up login
	 * and the error handling are both posted back with runOnUiThread, so they touch views and
	 * fields on the UI thread.
	 */
	private void registerEaseMob(final String userName, final CustomLoadingDialog dialog) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// 调用sdk注册方法
					EMChatManager.getInstance().createAccountOnServer(userName, "111111");
					runOnUiThread(new Runnable() {
						public void run() {

							BuyTimeHXSDKHelper.getInstance().login(userName, new EMCallBack() {

								@Override
								public void onSuccess() {
									CustomLoadingDialog.dismiss(dialog);
									AppManager.getInstance().finishAllActivity();
									startActivity(new Intent(mContext, MainActivity.class));
								}

								@Override
								public void onProgress(int progress, String status) {
								}

								@Override
								public void onError(int code, String message) {
									CustomLoadingDialog.dismiss(dialog);
									AppManager.getInstance().finishAllActivity();
									startActivity(new Intent(mContext, MainActivity.class));
								}
							});
						}
					});
				} catch (final EaseMobException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							int errorCode = e.getErrorCode();
							// 环信注册错误码
							if (errorCode == -1001) {
								Log.d(TAG, getResources().getString(R.string.network_anomalies));
							} else if (errorCode == -1015) {
								Log.d(TAG, getResources().getString(R.string.User_already_exists));
							} else if (errorCode == -1021) {
								Log.d(TAG, getResources().getString(R.string.registration_failed_without_permission));
							} else if (errorCode == -1025) {
								Log.d(TAG, getResources().getString(R.string.illegal_user_name));
							} else {
								Log.d(TAG, getResources().getString(R.string.Registration_failed) + e.getMessage());
							}
							// The check comes before the increment. Failures seen with
							// register_time at 1 and at 2 retry, and the third failure sees 3 and
							// stops, so at most three attempts run. The increment happens in this
							// same UI-thread runnable, so it lands before the retry's result is
							// posted back.
							if (register_time < 3) {
								registerEaseMob(userName, dialog);
							}
							register_time++;
						}
					});
				}
			}
		}).start();
	}
}
