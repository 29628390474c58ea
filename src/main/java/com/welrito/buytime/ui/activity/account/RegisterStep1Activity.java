/*
 * Collects a phone number on the first registration screen and asks the server to send it a
 * verification code. A click on the get-code button runs the listener's checks and only then calls
 * sendVerifyCode. The request callbacks show a loading dialog and, on success, open step two with
 * the number under the "phone" extra. The header back button closes the screen through AppManager.
 */
package com.welrito.buytime.ui.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.ui.activity.webView.WebViewActivity;
import com.welrito.buytime.utils.ToastManager;
import com.welrito.buytime.view.CustomLoadingDialog;

/**
 * 注册(1)
 */
public class RegisterStep1Activity extends BaseActivity {
	/**
	 * Set to this activity in onCreate so the anonymous listeners and request callbacks can use it
	 * as a context.
	 */
	private Context mContext;
	
	private EditText editTextAccount;
	/**
	 * Must be ticked before a code is requested; its change listener does nothing, so only its
	 * checked state at click time matters.
	 */
	private CheckBox checkBoxShowPassWord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_register_step1);
		mContext = this;
		initViews();
	}

	private void initViews() {
		editTextAccount = (EditText) findViewById(R.id.editTextAccount);
		findViewById(R.id.buttonGetVerifyCode).setOnClickListener(myClickListener);
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getInstance().finishActivity();
			}
		});
		hideHeaderButtonRight(true);
		getHeaderTextViewTitle().setText("注册");
		
		checkBoxShowPassWord=(CheckBox) findViewById(R.id.checkBoxShowPassWord);
		checkBoxShowPassWord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				
			}
		});
		
		// Opens WebViewActivity, passing the page address and header title as the "url" and
		// "title" extras.
		findViewById(R.id.textViewService).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("url", "http://www.app.example/content/statement.php");
				intent.putExtra("title", "隐私设置");
				mContext.startActivity(intent);
			}
		});
	}

	private View.OnClickListener myClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonGetVerifyCode:
				// 发送验证码
				String phone = editTextAccount.getText().toString().trim();
				
				// The trimmed input is checked for emptiness first, then for being shorter than 11
				// characters; longer input is not rejected, so a 10-character entry stops here but
				// a 12-character one goes on to the box check.
				if (TextUtils.isEmpty(phone)) {
					ToastManager.getInstance().showToast(mContext, "请输入手机号");
					return;
				} else if (phone.length() < 11) {
					ToastManager.getInstance().showToast(mContext, "请输入11位手机号");
					return;
				}
				if (!checkBoxShowPassWord.isChecked()) {
					ToastManager.getInstance().showToast(mContext, "请先阅读“买买时间协议”");
					return;
				}
				
				sendVerifyCode(phone);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Builds the request from the phone and type 1; the callbacks act only while the handler's
	 * shouldHandleResponseData flag is true.
	 */
	private void sendVerifyCode(final String phone) {
		RequestParam params = new RequestParam();
		params.setMobile(phone);
		params.setType(1);
		BaseApi.sendVerifyCode(mContext, params, new RequestHandler<String>() {
			
			// Created in onStart and dismissed by whichever of onSuccess or onFailure runs.
			CustomLoadingDialog mDialog = null;
			
			@Override
			protected void onStart() {
				super.onStart();
				mDialog = new CustomLoadingDialog.Builder(mContext)
						.setCanCancel(true).create();
				mDialog.show();
			}
			
			@Override
			public void onSuccess(String result) {
				if (shouldHandleResponseData) {
					CustomLoadingDialog.dismiss(mDialog);
					// Step two reads the number back from this extra to resend codes and pass it
					// on.
					Intent intent = new Intent(mContext, RegisterStep2Activity.class);
					intent.putExtra("phone", phone);
					startActivity(intent);
				}
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				if (shouldHandleResponseData) {
					CustomLoadingDialog.dismiss(mDialog);
					AppException.handleException(mContext, errorCode, errorMessage);
				}
			}
		});
	}
}
