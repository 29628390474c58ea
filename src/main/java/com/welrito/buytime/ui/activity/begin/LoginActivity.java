/*
 * Login screen. It checks the account and password fields, sends them through BaseApi.userLogin,
 * and on success stores the user's details and credentials in AppSharedPreferences. It then sets
 * the JPush alias to the user id and logs into the chat service, closes all registered activities
 * and opens MainActivity. Callbacks that arrive after onDestroy do nothing, because of
 * shouldHandleResponseData. The links open registration or password recovery, and the header's
 * left button closes the screen through AppManager.
 */
package com.welrito.buytime.ui.activity.begin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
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
import com.welrito.buytime.ui.activity.account.ForgetPasswordActivity;
import com.welrito.buytime.ui.activity.account.RegisterStep1Activity;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.utils.ToastManager;
import com.welrito.buytime.utils.UiHelper;
import com.welrito.buytime.view.CustomLoadingDialog;

import java.util.Set;

public class LoginActivity extends BaseActivity {

	private Context mContext;
	private EditText editTextUserName;
	private EditText editTextPassword;
	private TextView textViewForgot;
	private TextView textViewRegister;
	private Button buttonLogin;

	/**
	 * Every callback is empty, so attaching this watcher to the two fields changes nothing.
	 */
	private TextWatcher MyTextChangedListener = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	private View.OnClickListener myClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonLogin:
				// Checks run in order, and the first one that fails shows a toast and stops: empty
				// account, empty password, then a trimmed password under 6 characters. Example:
				// "abc12" has length 5, so the length toast is shown and no request is sent.
				String phone = editTextUserName.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					ToastManager.getInstance().showToast(mContext, "请输入账号");
				} else {
					String password = editTextPassword.getText().toString().trim();
					if (TextUtils.isEmpty(password)) {
						ToastManager.getInstance().showToast(mContext, "请输入密码");
					} else {
						if(password.length()<6){
							ToastManager.getInstance().showToast(mContext, "密码至少为6为");
						}else{
							userLogin(phone,password);
						}
					}
				}
				break;
			case R.id.textViewRegister:
				startActivity(new Intent(mContext,RegisterStep1Activity.class));
				break;
			case R.id.textViewForgetPassword:
				startActivity(new Intent(mContext,ForgetPasswordActivity.class));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_login);
		mContext = this;
		initViews();
	}

	private void initViews() {
		editTextUserName = (EditText) findViewById(R.id.editTextAccount);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		buttonLogin = (Button) findViewById(R.id.buttonLogin);
		buttonLogin.setOnClickListener(myClickListener);
		textViewForgot = (TextView) findViewById(R.id.textViewForgetPassword);
		textViewRegister = (TextView) findViewById(R.id.textViewRegister);
		textViewForgot.setOnClickListener(myClickListener);
		textViewRegister.setOnClickListener(myClickListener);
		editTextUserName.addTextChangedListener(MyTextChangedListener);
		editTextPassword.addTextChangedListener(MyTextChangedListener);
		
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppManager.getInstance().finishActivity();
			}
		});
		hideHeaderButtonRight(true);
		getHeaderTextViewTitle().setText("登录");
	}

	@SuppressWarnings("deprecation")
	private void userLogin(final String account,final String password) {
		// Hides the keyboard for both fields so it does not cover the loading dialog.
		UiHelper.hideSoftInput(mContext, editTextPassword);
		UiHelper.hideSoftInput(mContext, editTextUserName);
		RequestParam requestParam = new RequestParam();
		requestParam.setAccount(account);
		requestParam.setPassword(password);
		BaseApi.userLogin(mContext, requestParam, new RequestHandler<UserInfo>() {
			private CustomLoadingDialog mDialog = null;
			@Override
			protected void onStart() {
				super.onStart();
	    		mDialog = new CustomLoadingDialog.Builder(mContext).setCanCancel(true).create();
				mDialog.show();
			}
			@Override
			public void onSuccess(UserInfo result) {
				// Nothing is stored or started if the activity has already been destroyed. In that
				// case the dialog is also left undismissed.
				if(shouldHandleResponseData){
					AppSharedPreferences app = AppSharedPreferences.getInstance();
					app.setUserId(result.getUserid());
					app.setUserAvatar(result.getAvatar());
					app.setUserName(result.getUsername());
					// The typed account is saved as the login name, separately from the username
					// returned by the server.
					app.setLoginName(account);
					app.setLoginSuccess(true);
					app.setPwd(password);
					// Any exception from setting the push alias is swallowed so that login still
					// goes on to the chat step.
					try {
						JPushInterface.setAlias(mContext, result.getUserid(), new TagAliasCallback(){
							@SuppressWarnings("rawtypes")
							@Override
							public void gotResult(int arg0, String arg1, Set arg2) {
								
							}});
					} catch (Exception e) {}
					// Chat login uses the user id. Success and error both lead to MainActivity, so
					// a chat failure does not block entry, but conversations are loaded only on
					// success.
					BuyTimeHXSDKHelper.getInstance().login(result.getUserid(), new EMCallBack() {
						@Override
						public void onSuccess() { 
							CustomLoadingDialog.dismiss(mDialog);
							EMChatManager.getInstance().loadAllConversations();
							// Closes every activity registered with AppManager, which BaseActivity
							// does in each onCreate. This happens before MainActivity starts, so
							// going back from MainActivity does not return to login.
							AppManager.getInstance().finishAllActivity();
							startActivity(new Intent(mContext, MainActivity.class));
						}
						@Override
						public void onProgress(int progress, String status) {}
						@Override
						public void onError(int code, String message) {
							CustomLoadingDialog.dismiss(mDialog);
							AppManager.getInstance().finishAllActivity();
							startActivity(new Intent(mContext, MainActivity.class));
						}
					});
				}
			}
			@Override
			public void onFailure(String errorCode, String errorMessage) {
				// Server errors are passed to AppException only while the activity is alive. After
				// onDestroy the failure is ignored.
				if(shouldHandleResponseData){
					CustomLoadingDialog.dismiss(mDialog);
					AppException.handleException(mContext, errorCode, errorMessage);
				}
			}
		});
	}
}
