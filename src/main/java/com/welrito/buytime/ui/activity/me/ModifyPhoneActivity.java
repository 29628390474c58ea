/*
 * Changes the logged-in user's phone number in two server steps. The get-code button validates the
 * new number and asks the server to send a code to it; on success a Handler runs a countdown of
 * about one minute on that button. The save button validates the code and number again and sends
 * both with the user id. On success the number is stored as the login name and returned to the
 * caller before the screen finishes. onDestroy clears the Handler so pending countdown ticks stop.
 */
package com.welrito.buytime.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class ModifyPhoneActivity extends BaseActivity {

	public static final int REQUEST_CHOOSE_BANK = 88888;
	
	private TextView textViewPhone;
	private Button buttonGetVerifyCode;
	private Button buttonSave;
	private EditText editTextVerifyCode;
	private EditText editTextPhone;

	private Context mContext;

	/**
	 * Message codes for mHandler: MSG_TIMING schedules one countdown tick, and MSG_END_TIMING
	 * restores the button.
	 */
	private final int MSG_TIMING = 1;
	private final int MSG_END_TIMING = 2;

	/**
	 * Seconds counted since the countdown began; it is reset to 0 when the countdown ends so the
	 * next one starts fresh.
	 */
	private int cuttedTime = 0;
	private int MAX_TIME = 59;

	/**
	 * Created with the default constructor while the activity is built on the main thread, so its
	 * runnables run on the main thread, where the button can be updated.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			switch (msg.what) {
			case MSG_TIMING:
				// Each MSG_TIMING posts one runnable a second later, and that runnable sends the
				// next MSG_TIMING, so one tick chain runs per started countdown. Example: after
				// tick 1 the text shows 58, and after tick 59 it shows 0. Tick 60 exceeds MAX_TIME
				// and sends MSG_END_TIMING, about 60 seconds in all.
				postDelayed(new Runnable() {

					@Override
					public void run() {
						cuttedTime += 1;
						buttonGetVerifyCode.setClickable(false);
						if (cuttedTime <= MAX_TIME) {
							buttonGetVerifyCode.setText((MAX_TIME - cuttedTime) + "″后重发送");
							obtainMessage(MSG_TIMING).sendToTarget();
						} else {
							obtainMessage(MSG_END_TIMING).sendToTarget();
						}
					}
				}, 1000);

				break;
			case MSG_END_TIMING:
				cuttedTime = 0;
				buttonGetVerifyCode.setClickable(true);
				buttonGetVerifyCode.setText("获取验证码");
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_modify_phone);
		mContext = this;

		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				AppManager.getInstance().finishActivity();
			}
		});
		hideHeaderButtonRight(true);
		getHeaderTextViewTitle().setText("修改手机号");
		textViewPhone = (TextView) findViewById(R.id.textViewPhone);
		buttonGetVerifyCode = (Button) findViewById(R.id.buttonGetVerifyCode);
		buttonSave = (Button) findViewById(R.id.buttonSave);
		editTextVerifyCode = (EditText) findViewById(R.id.editTextVerifyCode);
		editTextPhone = (EditText) findViewById(R.id.editTextPhone);
		
		textViewPhone.setText(AppSharedPreferences.getInstance().getLoginName());

		buttonGetVerifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String phone = editTextPhone.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					ToastManager.getInstance().showToast(mContext, "请输入新手机号");
					return;
				}
				// Only numbers shorter than 11 characters are rejected; longer input passes this
				// check.
				if (phone.length() < 11) {
					ToastManager.getInstance().showToast(mContext, "请输入11位手机号");
					return;
				}
				// The new number is compared, ignoring case, with the stored login name, which is
				// what the screen shows as the current phone.
				if(phone.equalsIgnoreCase(AppSharedPreferences.getInstance().getLoginName())){
					ToastManager.getInstance().showToast(mContext, "新手机号不能与旧手机相同");
					return;
				}
				sendVerifyCode(phone);
			}
		});

		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The number is trimmed as when the code was requested, so the same number is
				// checked and sent. The code is taken as typed.
				String verifyCode = editTextVerifyCode.getText().toString();
				if (TextUtils.isEmpty(verifyCode)) {
					ToastManager.getInstance().showToast(mContext, "请输入验证码");
					return;
				}

				// The number is read and checked again here because the field may have been edited
				// after the code was sent.
				String phone = editTextPhone.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					ToastManager.getInstance().showToast(mContext, "请输入新手机号");
					return;
				}
				if (phone.length() < 11) {
					ToastManager.getInstance().showToast(mContext, "请输入11位手机号");
					return;
				}
				if(phone.equalsIgnoreCase(AppSharedPreferences.getInstance().getLoginName())){
					ToastManager.getInstance().showToast(mContext, "新手机号不能与旧手机相同");
					return;
				}

				updateMobile(phone, verifyCode);
			}
		});

	}

	/**
	 * 发送验证码
	 * @param mobile
	 */
	private void sendVerifyCode(final String mobile) {
		RequestParam requestParam = new RequestParam();
		requestParam.setMobile(mobile);
		requestParam.setType(5);

		BaseApi.sendVerifyCode(mContext, requestParam, new RequestHandler<String>() {
			private CustomLoadingDialog mDialog = null;

			@Override
			protected void onStart() {
				super.onStart();
				mDialog = new CustomLoadingDialog.Builder(mContext).setCanCancel(true).create();
				mDialog.show();
			}

			@Override
			public void onSuccess(final String result) {
				if (shouldHandleResponseData) {
					CustomLoadingDialog.dismiss(mDialog);
					// The button is made unclickable at once because the first tick, which also
					// does this, runs only a second later.
					buttonGetVerifyCode.setClickable(false);
					mHandler.obtainMessage(MSG_TIMING).sendToTarget();
				}
			}

			@Override
			public void onFailure(final String errorCode, final String errorMessage) {
				if (shouldHandleResponseData) {
					CustomLoadingDialog.dismiss(mDialog);
					AppException.handleException(mContext, errorCode, errorMessage);
				}
			}
		});
	}

	/**
	 * 修改手机号
	 * @param phone
	 * @param verifycode
	 */
	private void updateMobile(final String phone,final String verifycode) {
		RequestParam requestParam = new RequestParam();
		requestParam.setMobile(phone);
		requestParam.setVerifycode(verifycode);
		requestParam.setUserid(AppSharedPreferences.getInstance().getUserId());

		BaseApi.updateMobile(mContext, requestParam, new RequestHandler<String>() {
			private CustomLoadingDialog mDialog = null;

			@Override
			protected void onStart() {
				super.onStart();
				mDialog = new CustomLoadingDialog.Builder(mContext).setCanCancel(true).create();
				mDialog.show();
			}

			@Override
			public void onSuccess(final String result) {
				if (shouldHandleResponseData) {
					CustomLoadingDialog.dismiss(mDialog);
					// The new number is now the login name, which is shown as the current phone and
					// gets later codes. It is returned to the caller under edit_input_value, on the
					// intent this screen was started with.
					AppSharedPreferences.getInstance().setLoginName(phone);
					Intent data = getIntent();
					data.putExtra("edit_input_value", phone);
					// RESULT_OK is set before finishing so the result is delivered when the screen
					// closes.
					setResult(RESULT_OK, data);
					AppManager.getInstance().finishActivity();
				}
			}

			@Override
			public void onFailure(final String errorCode, final String errorMessage) {
				if (shouldHandleResponseData) {
					CustomLoadingDialog.dismiss(mDialog);
					AppException.handleException(mContext, errorCode, errorMessage);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Pending tick runnables and messages are removed first. Without this, a countdown could
		// keep posting and update the button after the screen is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
