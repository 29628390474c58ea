/*
 * Runs a two-page withdrawal screen: the first page takes a cash-out amount, and the second binds
 * the bank account that receives it. The user record is read from shared preferences on create and
 * fills both pages. It is reloaded from the server and cached again after a bind or a withdrawal
 * succeeds. Tab headers and swipes stay in step through the pager's page listener. A verify-code
 * request starts a handler-driven countdown that keeps the code button disabled for about sixty
 * seconds, and onDestroy clears that handler's queue.
 */
package com.welrito.buytime.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.BankInfo;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.http.model.UserInfo;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.adapter.HotPageAdapter;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.ui.activity.custom.ChooseBankActivity;
import com.welrito.buytime.utils.ToastManager;
import com.welrito.buytime.view.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现
 */
public class WithdrawActivity extends BaseActivity {

	/**
	 * Holds this activity; it is used to inflate the pages and as the context for toasts, dialogs
	 * and requests.
	 */
	private Context mContext;
	private ViewPager mWithdrawViewPager;
	/**
	 * 个人账户信息
	 */
	private UserInfo userInfo = null;
	//left
	private TextView textViewAvailableBalance;
	/**
	 * Shows the bound bank summary. When its text is empty, a withdrawal is refused and the screen
	 * opens on the bind page.
	 */
	private TextView textViewReciveAccount;
	private EditText editTextWithdraw;
	private Button buttonWithdraw;
	//right
	private TextView textViewPhone;
	/**
	 * Filled from the user record or from the ChooseBankActivity result, and read back as the bank
	 * name when saving.
	 */
	private TextView textViewBankName;
	/**
	 * Its text and clickability are driven by the countdown in mHandler.
	 */
	private Button buttonGetVerifyCode;
	private EditText editTextVerifyCode;
	private EditText editTextAccountName;
	private EditText editTextAccount;
	private EditText editTextSubBankName;
	private Button buttonSave;

	/**
	 * Header clicks only move the pager; the highlight and indicator then follow from
	 * WithdrawViewPageChangeListener.
	 */
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.linearLayoutLeft:
					mWithdrawViewPager.setCurrentItem(0);
					break;
				case R.id.linearLayoutRight:
					mWithdrawViewPager.setCurrentItem(1);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_withdraw);
		mContext = this;
		getUserInfoCache();//必须放在初始化左右view之前
		initView();
		// initViewPage inflates both pages and assigns the view fields, so it must run before the
		// two fill calls below, which write into those fields.
		initViewPage();
		// Both fill methods read userInfo directly, so they need the record loaded by
		// getUserInfoCache.
		setLeftViewInfo();
		setRightViewInfo();
	}

	private void initView() {
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppManager.getInstance().finishActivity();
			}
		});
		hideHeaderButtonRight(true);
		getHeaderTextViewTitle().setText("我要提现");
	}

	private void initViewPage() {
		findViewById(R.id.linearLayoutLeft).setOnClickListener(myOnClickListener);
		findViewById(R.id.linearLayoutRight).setOnClickListener(myOnClickListener);
		// Page 0 is the withdraw page and page 1 is the bind page; every setCurrentItem call in
		// this class relies on that order.
		List<View> pageViews = new ArrayList<View>();
		pageViews.add(getLeftView());
		pageViews.add(getRightView());

		this.mWithdrawViewPager = (ViewPager) findViewById(R.id.viewpagerWithdraw);

		HotPageAdapter pageAdapter = new HotPageAdapter(pageViews);
		mWithdrawViewPager.setAdapter(pageAdapter);
		mWithdrawViewPager.setOnPageChangeListener(new WithdrawViewPageChangeListener());
		mWithdrawViewPager.setCurrentItem(0);
		// Marks the initial tab directly instead of waiting for the page listener.
		findViewById(R.id.linearLayoutLeft).setSelected(true);
	}

	private View getLeftView() {
		View viewLeft = View.inflate(mContext, R.layout.activity_withdraw_view_left, null);
		textViewAvailableBalance = (TextView) viewLeft.findViewById(R.id.textViewAvailableBalance);
		textViewReciveAccount = (TextView) viewLeft.findViewById(R.id.textViewReciveAccount);
		editTextWithdraw = (EditText) viewLeft.findViewById(R.id.editTextWithdraw);
		buttonWithdraw = (Button) viewLeft.findViewById(R.id.buttonWithdraw);

		buttonWithdraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A pending withdrawal blocks a new one before any input is checked.
				if(userInfo!=null&&userInfo.getWithdraws()>0) {
					ToastManager.getInstance().showToastLong(mContext,"等待管理员审核,24小时内转入收款账户");
					return;
				}
				String withdrawStr = editTextWithdraw.getText().toString();
				if(TextUtils.isEmpty(withdrawStr)||withdrawStr.equals(".")) {
					ToastManager.getInstance().showToast(mContext,"请输入提现金额");
					return;
				}
				if(TextUtils.isEmpty(textViewReciveAccount.getText().toString())) {
					ToastManager.getInstance().showToast(mContext,"请填写收款账户信息");
					return;
				}
				// The balance check compares against getMoney(). The balance shown on screen comes
				// from getAmount(). Both strings must parse as numbers: a lone "." typed as the amount
				// is refused above.
				Double money = Double.valueOf(userInfo.getMoney());
				Double withdraw = Double.valueOf(withdrawStr);
				// Example: with money "120", an input of 99.5 is refused as under the minimum, 150
				// is refused as over the balance, and 110 is sent.
				if(withdraw<100d) {
					ToastManager.getInstance().showToast(mContext,"最低提现金额100元");
					return;
				}
				if(withdraw>money) {
					ToastManager.getInstance().showToast(mContext,"账户余额不足");
					return;
				}
				// The amount goes out exactly as typed, so "110.50" stays "110.50"; the bank id
				// comes from the cached record.
				SendWithDrawalMsg(String.valueOf(userInfo.getBankid()),withdrawStr);
			}
		});

		return viewLeft;
	}

	/**
	 * Reads the JSON stored under "user_info"; if nothing is stored, userInfo stays null.
	 */
	private void getUserInfoCache() {
		String userString = AppSharedPreferences.getInstance().getStringValue("user_info", "");
		if(!TextUtils.isEmpty(userString)) {
			userInfo = JSON.parseObject(userString, UserInfo.class);
		}
	}
	/**
	 * Writes the separate preference fields and the whole record under "user_info", the key
	 * getUserInfoCache parses on the next create.
	 */
	private void setUserinfoCasche(UserInfo userInfo) {
		AppSharedPreferences app = AppSharedPreferences.getInstance();
		app.setUserAvatar(userInfo.getAvatar());
		app.setUserId(userInfo.getUserid());
		app.setUserName(userInfo.getUsername());
		app.setUserSex(userInfo.getSex());
		app.setStringValue("user_info",userInfo.toString());
	}

	/**
	 * 设置选择界面信息
	 */
	private void setLeftViewInfo() {
		textViewAvailableBalance.setText(userInfo.getAmount());
		textViewReciveAccount.setText(userInfo.getBankintro());
		// Runs on every fill, so after a refresh that reports a pending withdrawal, the notice
		// appears again.
		if(userInfo.getWithdraws()>0) {
			ToastManager.getInstance().showToastLong(mContext,"等待管理员审核,24小时内转入收款账户");
		}
		// With no bank summary, the pager jumps to the bind page; this happens on create and after
		// each refresh.
		if(TextUtils.isEmpty(userInfo.getBankintro())) {
			mWithdrawViewPager.setCurrentItem(1);
		}
	}
	/**
	 * 设置选择界面信息
	 */
	private void setRightViewInfo() {
		// Display only: the code request below uses the login name, not this text.
		textViewPhone.setText(userInfo.getMobile());
		editTextAccountName.setText(userInfo.getAccountname());
		editTextAccount.setText(userInfo.getBankcard());
		editTextSubBankName.setText(userInfo.getBankzone());
		textViewBankName.setText(userInfo.getBankname());
	}

	private View getRightView() {
		View viewRight = View.inflate(mContext, R.layout.activity_withdraw_view_right, null);
		textViewPhone = (TextView) viewRight.findViewById(R.id.textViewPhone);
		textViewBankName = (TextView) viewRight.findViewById(R.id.textViewBankName);
		buttonGetVerifyCode = (Button) viewRight.findViewById(R.id.buttonGetVerifyCode);
		buttonSave = (Button) viewRight.findViewById(R.id.buttonSave);
		editTextVerifyCode = (EditText) viewRight.findViewById(R.id.editTextVerifyCode);
		editTextAccountName = (EditText) viewRight.findViewById(R.id.editTextAccountName);
		editTextAccount = (EditText) viewRight.findViewById(R.id.editTextAccount);
		editTextSubBankName = (EditText) viewRight.findViewById(R.id.editTextSubBankName);

		//选择银行
		viewRight.findViewById(R.id.linearLayoutBank).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The chosen bank comes back through onActivityResult under REQUEST_CHOOSE_BANK.
				Intent intent = new Intent(mContext, ChooseBankActivity.class);
				startActivityForResult(intent, REQUEST_CHOOSE_BANK);
			}
		});

		buttonGetVerifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The code goes to the stored login name, whatever phone is shown on the page.
				String phone = AppSharedPreferences.getInstance().getLoginName();
				sendVerifyCode(phone);
			}
		});
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String verifyCode = editTextVerifyCode.getText().toString();
				String accountName = editTextAccountName.getText().toString();
				String bankName = textViewBankName.getText().toString();
				String bankCard = editTextAccount.getText().toString();
				String bankZone = editTextSubBankName.getText().toString();
				// Fields are checked in on-screen order, and only the first empty one is reported.
				// The verify code is required here and sent with the card for the server to check.
				if(TextUtils.isEmpty(verifyCode)) {
					ToastManager.getInstance().showToast(mContext,"请输入验证码");
					return;
				}
				if(TextUtils.isEmpty(accountName)) {
					ToastManager.getInstance().showToast(mContext,"请输入账户名称");
					return;
				}
				if(TextUtils.isEmpty(bankName)) {
					ToastManager.getInstance().showToast(mContext,"请选择开户银行");
					return;
				}
				if(TextUtils.isEmpty(bankCard)) {
					ToastManager.getInstance().showToast(mContext,"请输入账户号码");
					return;
				}
				if(TextUtils.isEmpty(bankZone)) {
					ToastManager.getInstance().showToast(mContext,"请输入支行名称");
					return;
				}
				// Arguments are passed in BindBankCard's parameter order, which differs from the
				// order the fields were read.
				BindBankCard(bankName,bankCard,accountName,bankZone,verifyCode);
			}
		});
		return viewRight;
	}

	/**
	 * Called only from the page listener, so swipes and header clicks end in the same tab state.
	 */
	private void leftTabOnClick() {
		findViewById(R.id.textViewIndicatorLeft).setVisibility(View.VISIBLE);
		findViewById(R.id.textViewIndicatorRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.linearLayoutLeft).setSelected(true);
		findViewById(R.id.linearLayoutRight).setSelected(false);
	}

	private void rightTabOnClick() {
		findViewById(R.id.textViewIndicatorLeft).setVisibility(View.INVISIBLE);
		findViewById(R.id.textViewIndicatorRight).setVisibility(View.VISIBLE);
		findViewById(R.id.linearLayoutLeft).setSelected(false);
		findViewById(R.id.linearLayoutRight).setSelected(true);
	}

	/**
	 * Only onPageSelected acts; positions other than 0 and 1 are ignored.
	 */
	private final class WithdrawViewPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
				case 0:
					leftTabOnClick();
					break;
				case 1:
					rightTabOnClick();
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Matched against the request code in onActivityResult.
	 */
	public static final int REQUEST_CHOOSE_BANK = 88888;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser leaves the shown bank name unchanged.
		if(resultCode != RESULT_OK)
			return ;
		switch(requestCode){
			case REQUEST_CHOOSE_BANK:
				// Only the bank name is taken from the chosen BankInfo; a missing extra leaves the
				// text as it was.
				BankInfo bankInfo = (BankInfo) data.getSerializableExtra("bank_info");
				if(bankInfo!=null) {
					textViewBankName.setText(bankInfo.getBankname());
				}
				break;
		}
	}
	private void sendVerifyCode(String phone) {
		RequestParam requestParam = new RequestParam();
		requestParam.setMobile(phone);
		requestParam.setType(3);
		BaseApi.sendVerifyCode(mContext, requestParam, new RequestHandler<String>() {
			CustomLoadingDialog mDialog = null;

			@Override
			protected void onStart() {
				super.onStart();
				mDialog = new CustomLoadingDialog.Builder(mContext)
						.setCanCancel(true).create();
				mDialog.show();
			}

			@Override
			public void onSuccess(final String result) {
				// When shouldHandleResponseData is false, nothing here runs, including the
				// dismissal of the dialog.
				if(shouldHandleResponseData) {

					CustomLoadingDialog.dismiss(mDialog);
					// The countdown starts only after the server accepts the request, and the button
					// is unclickable from then on. On failure, the button stays clickable.
					buttonGetVerifyCode.setClickable(false);
					// Starts the tick chain; the first tick lands one second later.
					mHandler.obtainMessage(MSG_TIMING).sendToTarget();
				}

			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				if(shouldHandleResponseData) {

					CustomLoadingDialog.dismiss(mDialog);
					AppException.handleException(mContext,errorCode,errorMessage);
				}
			}
		});
	}
	private void BindBankCard(String bankname,String bankcard,String accountname,String bankzone,String verifycode ) {
		RequestParam requestParam = new RequestParam();
		requestParam.setVerifycode(verifycode);
		requestParam.setUserid(AppSharedPreferences.getInstance().getUserId());
		requestParam.setAccountname(accountname);
		requestParam.setBankcard(bankcard);
		requestParam.setBankname(bankname);
		requestParam.setBankzone(bankzone);
		BaseApi.BindBankCard(mContext, requestParam, new RequestHandler<String>() {
			CustomLoadingDialog mDialog = null;

			@Override
			protected void onStart() {
				super.onStart();
				mDialog = new CustomLoadingDialog.Builder(mContext)
						.setCanCancel(true).create();
				mDialog.show();
			}

			@Override
			public void onSuccess(final String result) {
				if(shouldHandleResponseData) {

					CustomLoadingDialog.dismiss(mDialog);
					// Reloads the record with a loading dialog. The pager moves to page 0 at once,
					// but if the reloaded record still has no bank summary, setLeftViewInfo moves
					// it back to page 1.
					getUserDetail(true);
					mWithdrawViewPager.setCurrentItem(0);
				}

			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				if(shouldHandleResponseData) {
					CustomLoadingDialog.dismiss(mDialog);
					AppException.handleException(mContext,errorCode,errorMessage);
				}
			}
		});
	}
	private void SendWithDrawalMsg(String bankid,String amount) {
		RequestParam requestParam = new RequestParam();
		requestParam.setAmount(amount);
		requestParam.setBankid(bankid);
		requestParam.setUserid(AppSharedPreferences.getInstance().getUserId());
		BaseApi.SendWithDrawalMsg(mContext, requestParam, new RequestHandler<String>() {
			CustomLoadingDialog mDialog = null;

			@Override
			protected void onStart() {
				super.onStart();
				mDialog = new CustomLoadingDialog.Builder(mContext)
						.setCanCancel(true).create();
				mDialog.show();
			}

			@Override
			public void onSuccess(final String result) {
				if(shouldHandleResponseData) {

					CustomLoadingDialog.dismiss(mDialog);
					// Refreshes without a dialog, so the new balance and the pending-withdrawal
					// count reach the pages and the cache. That count then blocks another
					// withdrawal.
					getUserDetail(false);
					mWithdrawViewPager.setCurrentItem(0);
				}

			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				if(shouldHandleResponseData) {

					CustomLoadingDialog.dismiss(mDialog);
					AppException.handleException(mContext,errorCode,errorMessage);
				}
			}
		});
	}
	/**
	 * showDialog only decides whether a loading dialog appears. This handler has no
	 * shouldHandleResponseData check, so every result is applied.
	 */
	private void getUserDetail(boolean showDialog) {
		RequestParam requestParam = new RequestParam();
		requestParam.setUserid(AppSharedPreferences.getInstance().getUserId());
		BaseApi.getUserDetail(mContext, requestParam, new RequestHandler<UserInfo>() {
			CustomLoadingDialog mDialog = null;

			@Override
			protected void onStart() {
				super.onStart();
				if(showDialog) {
					mDialog = new CustomLoadingDialog.Builder(mContext)
							.setCanCancel(true).create();
					mDialog.show();
				}
			}

			@Override
			public void onSuccess(final UserInfo result) {

				CustomLoadingDialog.dismiss(mDialog);
				// The new record replaces the field, is cached, and then refills both pages, in
				// that order, so later checks on the withdraw page use server values.
				userInfo = result;
				setUserinfoCasche(userInfo);
				setLeftViewInfo();
				setRightViewInfo();
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				CustomLoadingDialog.dismiss(mDialog);
				AppException.handleException(mContext,errorCode,errorMessage);
			}
		});

	}
	/**
	 * Message codes handled by mHandler: one tick, and the end of the countdown.
	 */
	private final int MSG_TIMING = 1;
	private final int MSG_END_TIMING = 2;
	private int cuttedTime = 0; // 已经走过的时间
	/**
	 * Trace: ticks raise cuttedTime from 1 to 59 and show 58 down to 0; the tick that reaches 60
	 * ends the countdown, about sixty seconds after it starts.
	 */
	private int MAX_TIME = 59;// 设定总时间(从0开始的)
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MSG_TIMING:
					// Each MSG_TIMING schedules exactly one delayed tick, and that tick sends the
					// next message. Only one chain runs as long as only one MSG_TIMING starts it.
					this.postDelayed(new Runnable() {

						@Override
						public void run() {
							cuttedTime++;
							// Clickability is turned off on success and again on every tick, so no
							// second request or tick chain starts during the countdown.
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
					// Resetting the counter lets the next accepted request count down the full
					// span again.
					cuttedTime = 0;
					buttonGetVerifyCode.setClickable(true);
					buttonGetVerifyCode.setText("获取验证码");
					break;
			}
		};
	};

	@Override
	public void onDestroy() {
		// Passing null drops every pending message and delayed tick on this handler, so no tick
		// touches the button after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
