/*
 * Lets the user pay for the order created on the previous screen, either from the account balance
 * after entering a verification code, or through an external payment channel. onCreate reads the
 * TimeInfo and PublicInfo extras and the cached user JSON before building views, because
 * setTimeData shows the price and the balance. A successful code request starts a one-second
 * Handler countdown that keeps the code button unclickable until it resets. Balance payment checks
 * the price against the balance and requires a non-empty code before posting the order ids.
 * Channel payment fetches a charge string and launches a payment activity whose result comes back
 * in onActivityResult.
 */
package com.welrito.buytime.ui.activity.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.PublicInfo;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.http.model.TimeInfo;
import com.welrito.buytime.http.model.UserInfo;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.utils.DeviceUtils;
import com.welrito.buytime.utils.ToastManager;
import com.welrito.buytime.view.CustomLoadingDialog;

public class PayActivity extends BaseActivity {

	private Context mContext;

	private TimeInfo timeInfo = null;

	private UserInfo userInfo = null;

	private TextView textViewPrice;
	private EditText editTextVerifyCode;
	private TextView textViewBalance;
	private Button buttonGetVerofyCode;

	/**
	 * Message codes for mHandler: MSG_TIMING schedules the next tick and MSG_END_TIMING restores
	 * the button.
	 */
	private final int MSG_TIMING = 1;
	private final int MSG_END_TIMING = 2;
	/**
	 * Seconds elapsed in the current countdown; only MSG_END_TIMING resets it to 0.
	 */
	private int cuttedTime = 0;
	/**
	 * With MAX_TIME 59, ticks 1 to 59 show 58 down to 0, and tick 60 ends the countdown, so the
	 * button stays blocked for about 60 seconds.
	 */
	private int MAX_TIME = 59;

	/**
	 * Matched in onActivityResult to recognise the return from the payment activity that PingPay
	 * launches.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1111;

	/**
	 * Copied from public_info in getIntentData and used by PingPay, while balancePay reads the
	 * same values from publicInfo directly.
	 */
	private String orderId;
	private String orderSn;

	private PublicInfo publicInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_pay);
		AppManager.getInstance().addBusinessActivity(this);
		mContext = this;
		getIntentData();
		// Runs before initViews because setTimeData reads userInfo for the balance.
		getUserInfoCache();
		initViews();
	}

	private void getIntentData() {
		timeInfo = (TimeInfo) getIntent().getSerializableExtra("time_info");
		publicInfo = (PublicInfo) getIntent().getSerializableExtra(
				"public_info");
		// Requires the public_info extra that OrdersActivity attaches after a successful order
		// request.
		orderId = publicInfo.getOrderid();
		orderSn = publicInfo.getOrdersn();
	}

	private void initViews() {
		editTextVerifyCode = (EditText) findViewById(R.id.editTextVerifyCode);
		textViewPrice = (TextView) findViewById(R.id.textViewPrice);
		textViewBalance = (TextView) findViewById(R.id.textViewBalance);

		buttonGetVerofyCode = (Button) findViewById(R.id.buttonGetVerifyCode);
		buttonGetVerofyCode.setOnClickListener(myClickListener);

		findViewById(R.id.buttonPayByBalance).setOnClickListener(
				myClickListener);
		findViewById(R.id.linearLayoutZhifubao).setOnClickListener(
				myClickListener);
		findViewById(R.id.linearLayoutWeixin)
				.setOnClickListener(myClickListener);

		getHeaderButtonLeft().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				AppManager.getInstance().finishActivity();
			}
		});
		hideHeaderButtonRight(true);

		getHeaderTextViewTitle().setText("立即购买");

		setTimeData();
	}

	private void setTimeData() {
		if (timeInfo != null) {
			textViewPrice.setText("￥" + timeInfo.getPrice());
			// The balance comes from the cached user record rather than from a fresh request.
			textViewBalance.setText("￥" + userInfo.getMoney() + "元");
		}
	}

	private void getUserInfoCache() {
		// The user record is stored as a JSON string under "user_info"; an empty or missing value
		// leaves userInfo null.
		String userString = AppSharedPreferences.getInstance().getStringValue(
				"user_info", "");
		if (!TextUtils.isEmpty(userString)) {
			userInfo = JSON.parseObject(userString, UserInfo.class);
		}
	}

	private OnClickListener myClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonGetVerifyCode:
				// The login name is sent as the mobile number for the code.
				sendVerifyCode(AppSharedPreferences.getInstance()
						.getLoginName());
				break;
			// The balance is checked before the code, so a low balance is reported even when the
			// code field is empty; both strings are parsed as floats, so a price of 12.5 against a
			// balance of 10 stops here with a toast.
			case R.id.buttonPayByBalance:
				// 余额不足
				if (Float.valueOf(timeInfo.getPrice()) > Float.valueOf(userInfo
						.getMoney())) {
					ToastManager.getInstance().showToast(mContext, "余额不足，请充值");
					return;
				}

				String verifyCode = editTextVerifyCode.getText().toString()
						.trim();
				if (TextUtils.isEmpty(verifyCode)) {
					ToastManager.getInstance().showToast(mContext, "请输入验证码");
					return;
				}

				balancePay(verifyCode);
				break;

			case R.id.linearLayoutZhifubao:
				// The channel string is sent unchanged to the server as the payment channel.
				PingPay("alipay");
				break;

			case R.id.linearLayoutWeixin:
				PingPay("wx");
				break;
			}
		}
	};

	/**-----------------------------------------(获取验证码)----------------------------------------------*/

	private void sendVerifyCode(String phone) {
		// The request carries only the mobile number and the fixed type 3.
		RequestParam requestParam = new RequestParam();
		requestParam.setMobile(phone);
		requestParam.setType(3);

		BaseApi.sendVerifyCode(mContext, requestParam,
				new RequestHandler<String>() {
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
						if (shouldHandleResponseData == true) {
							CustomLoadingDialog.dismiss(mDialog);
							// Countdown starts only after the server accepts the send, so a failed
							// request leaves the button usable; from here the button is blocked.
							buttonGetVerofyCode.setClickable(false);
							// Sending MSG_TIMING queues the first tick, and the Handler posts each
							// later tick itself.
							mHandler.obtainMessage(MSG_TIMING).sendToTarget();
						}
					}

					@Override
					public void onFailure(String errorCode, String errorMessage) {
						if (shouldHandleResponseData == true) {
							CustomLoadingDialog.dismiss(mDialog);
							AppException.handleException(mContext, errorCode,
									errorMessage);
						}
					}
				});
	}

	/**
	 * 余额支付
	 */
	private void balancePay(String verifycode) {
		// The amount and order identifiers come from publicInfo, the server's reply to the order
		// request, while the balance check in the listener compared timeInfo's price.
		RequestParam requestParam = new RequestParam();
		requestParam.setId(timeInfo.getId());
		requestParam.setUserid(AppSharedPreferences.getInstance().getUserId());
		requestParam.setMoney(publicInfo.getMoney());
		requestParam.setVerifycode(verifycode);
		requestParam.setOrdersn(publicInfo.getOrdersn());
		requestParam.setOrderid(publicInfo.getOrderid());

		BaseApi.balancePay(mContext, requestParam,
				new RequestHandler<String>() {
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
						if (shouldHandleResponseData == true) {

							CustomLoadingDialog.dismiss(mDialog);
							ToastManager.getInstance()
									.showToast(mContext, "支付成功");
							// Closes the business activity group that OrdersActivity and this
							// screen joined in onCreate, then broadcasts two actions so listening
							// screens can refresh.
							AppManager.getInstance().finishBusinessStack();
							sendBroadcast(new Intent(
									"action_message_refresh"));
							sendBroadcast(new Intent(
									"action_refresh_time_detail"));

						}
					}

					@Override
					public void onFailure(String errorCode, String errorMessage) {
						if (shouldHandleResponseData == true) {
							CustomLoadingDialog.dismiss(mDialog);
							AppException.handleException(mContext, errorCode,
									errorMessage);
						}
					}
				});
	}

	/**
	 * Ping++支付
	 */
	private void PingPay(String channel) {
		// Unlike balancePay, this sends timeInfo's price as the amount, the order ids copied in
		// getIntentData and the device IP.
		RequestParam requestParam = new RequestParam();
		requestParam.setId(timeInfo.getId());
		requestParam.setUserid(AppSharedPreferences.getInstance().getUserId());
		requestParam.setChannel(channel);
		requestParam.setAmount(timeInfo.getPrice());
		requestParam.setRemoteip(DeviceUtils.getIP(mContext));
		requestParam.setOrdersn(orderSn);
		requestParam.setOrderid(orderId);

		BaseApi.PingPay(mContext, requestParam,
				new RequestHandler<String>() {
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
						if (shouldHandleResponseData == true) {

							CustomLoadingDialog.dismiss(mDialog);

							// The charge string from the server goes to the activity named by this
							// package plus ".wxapi.WXPayEntryActivity" under the CHARGE extra key,
							// and its outcome comes back through onActivityResult with
							// REQUEST_CODE_PAYMENT.
							Intent intent = new Intent();
							String packageName = getPackageName();
							ComponentName componentName = new ComponentName(
									packageName, packageName
											+ ".wxapi.WXPayEntryActivity");
							intent.setComponent(componentName);
							intent.putExtra(
									"com.pingplusplus.android.PaymentActivity.CHARGE",
									result);
							startActivityForResult(intent,
									REQUEST_CODE_PAYMENT);

						}
					}

					@Override
					public void onFailure(String errorCode, String errorMessage) {
						if (shouldHandleResponseData == true) {
							CustomLoadingDialog.dismiss(mDialog);
							AppException.handleException(mContext, errorCode,
									errorMessage);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK returns are read, and their pay_result, error_msg and extra_msg extras
		// are combined into one toast by showMsg.
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg");
				showMsg(result, errorMsg, extraMsg);
			}
		}
	}

	/**
	 * Joins the title and any non-empty messages with newlines, so "fail", "cancelled" and "" give
	 * "fail\ncancelled". Only a title equal to "success", ignoring case, closes the business group
	 * and broadcasts the refresh actions; any other title only shows the toast.
	 */
	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (null != msg1 && msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (null != msg2 && msg2.length() != 0) {
			str += "\n" + msg2;
		}

		ToastManager.getInstance().showToast(mContext, str);

		if (title.equalsIgnoreCase("success")) {
			AppManager.getInstance().finishBusinessStack();
			sendBroadcast(new Intent("action_message_refresh"));
			sendBroadcast(new Intent("action_refresh_time_detail"));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown ticks and messages so none run against this finished activity's
		// button.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**-----------------------------------------(Handler)----------------------------------------------*/

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIMING:
				// Each tick is a fresh one-second delayed post that re-sends MSG_TIMING, so the
				// chain runs until cuttedTime exceeds MAX_TIME. Tapping again during a countdown
				// is blocked by setClickable(false), applied when the countdown starts.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						cuttedTime++;
						buttonGetVerofyCode.setClickable(false);
						if (cuttedTime <= MAX_TIME) {
							buttonGetVerofyCode.setText((MAX_TIME - cuttedTime)
									+ "″后重发送");
							obtainMessage(MSG_TIMING).sendToTarget();
						} else {
							obtainMessage(MSG_END_TIMING).sendToTarget();
						}
					}
				}, 1 * 1000);
				break;

			case MSG_END_TIMING:
				// Resetting to 0 lets the next successful code request count the full interval
				// again.
				cuttedTime = 0;
				buttonGetVerofyCode.setClickable(true);
				buttonGetVerofyCode.setText("获取验证码");
				break;
			}

		}
	};
}
