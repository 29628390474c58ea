/*
 * Second registration screen, which runs a countdown before a new code may be requested, resends
 * the code on demand and forwards the typed code to step three. onCreate reads the phone from the
 * "phone" extra and starts the countdown by sending MSG_TIMING to mHandler. Each tick reposts
 * itself until the limit, and then MSG_END_TIMING brings back the resend button. A resend click
 * hides the button, requests a code and restarts the same countdown. onDestroy clears the handler
 * queue, so no tick touches views after the screen is gone.
 */
package com.welrito.buytime.ui.activity.account;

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
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.utils.ToastManager;
import com.welrito.buytime.view.CustomLoadingDialog;

/**
 * 注册(2)
 */
public class RegisterStep2Activity extends BaseActivity {
	private Context mContext;
	
	private EditText editTextVerifyCode;
	private Button buttonSubmitVerifyCode;
	private TextView textViewTime;
	private Button buttonGetVerifyCode;
	
	private String phone;
	
	private final int MSG_TIMING = 1;
	private final int MSG_END_TIMING = 2;
	/**
	 * Seconds elapsed in the current countdown; set back to 0 when the countdown ends.
	 */
	private int cuttedTime = 0;
	/**
	 * The label shows MAX_TIME minus the elapsed seconds, so it reads 58 at the first tick and 0
	 * at the 59th.
	 */
	private int MAX_TIME = 59;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_register_step2);
		mContext = this;
		phone = getIntent().getStringExtra("phone");
		initViews();
		mHandler.obtainMessage(MSG_TIMING).sendToTarget();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending message and posted runnable, which breaks the
		// one-second chain.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	private void initViews() {
		editTextVerifyCode = (EditText) findViewById(R.id.editTextVerifyCode);
		buttonSubmitVerifyCode = (Button) findViewById(R.id.buttonSubmitVerifyCode);
		buttonSubmitVerifyCode.setOnClickListener(myClickListener);
		textViewTime = (TextView) findViewById(R.id.textViewTime);
		buttonGetVerifyCode = (Button) findViewById(R.id.buttonGetVerifyCode);
		buttonGetVerifyCode.setOnClickListener(myClickListener);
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
			case R.id.buttonGetVerifyCode:
				// The button stays hidden until MSG_END_TIMING shows it again, so only one
				// countdown chain runs at a time.
				buttonGetVerifyCode.setVisibility(View.INVISIBLE);
				sendVerifyCode(phone);
				mHandler.obtainMessage(MSG_TIMING).sendToTarget();
				break;
			case R.id.buttonSubmitVerifyCode:
				// The code is not checked here; step three sends it with the registration request
				// after reading it from the "verify_code" extra.
				String verifyCode = editTextVerifyCode.getText().toString().trim();
				if (TextUtils.isEmpty(verifyCode)) {
					ToastManager.getInstance().showToast(mContext, "请输入验证码");
					return;
				}
				
				Intent intent = new Intent(mContext, RegisterStep3Activity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("verify_code", verifyCode);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
	private void sendVerifyCode(final String phone) {
		RequestParam params = new RequestParam();
		params.setMobile(phone);
		params.setType(1);
		BaseApi.sendVerifyCode(mContext, params, new RequestHandler<String>() {
			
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
				// On success the dialog only closes and the user stays here while the countdown
				// runs.
				if (shouldHandleResponseData) {
					CustomLoadingDialog.dismiss(mDialog);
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
	
	private Handler mHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIMING:
				// Each MSG_TIMING posts a runnable one second later that adds one second. With
				// MAX_TIME 59, ticks 1 to 59 show 58 down to 0 and send the next MSG_TIMING. Tick
				// 60 sends MSG_END_TIMING instead, so a full countdown takes about 60 seconds.
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						cuttedTime++;
						if (cuttedTime <= MAX_TIME) {
							textViewTime.setVisibility(View.VISIBLE);
							buttonGetVerifyCode.setVisibility(View.INVISIBLE);
							textViewTime.setText("（" + (MAX_TIME - cuttedTime) + "″）后重新发送");
							mHandler.obtainMessage(MSG_TIMING).sendToTarget();
						} else {
							mHandler.obtainMessage(MSG_END_TIMING).sendToTarget();
						}
					}
				}, 1000);
				break;
			case MSG_END_TIMING:
				textViewTime.setVisibility(View.GONE);
				// Resetting here lets a later resend count from zero again; the hidden label is
				// also reset to the full 59.
				cuttedTime = 0;
				textViewTime.setText("（" + (MAX_TIME - cuttedTime) + "″）后重新发送");
				buttonGetVerifyCode.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};
}
