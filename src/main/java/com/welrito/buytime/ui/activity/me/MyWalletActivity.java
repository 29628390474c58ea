/*
 * Shows the logged-in user's wallet: the locked, available and total balance. The figures come
 * first from a JSON copy of the user record kept in shared preferences, then from a fresh server
 * request. That request's result replaces the record, redraws the figures and is cached again. A
 * broadcast with action "action_refresh_userinfo" repeats the request without a loading dialog
 * until the activity is destroyed. Two of the wallet rows open the financial detail and withdraw
 * screens.
 */
package com.welrito.buytime.ui.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.http.model.UserInfo;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.view.CustomLoadingDialog;

import java.text.DecimalFormat;

public class MyWalletActivity extends BaseActivity {

	private Context mContext;

	private TextView textViewAccountTotal;
	private TextView textViewAvailableBalance;
	private TextView textViewUnAvailableBalance;

	/**
	 * Null until the cache or a successful request fills it; setBalanceView leaves the text views
	 * untouched while it is null.
	 */
	private UserInfo userInfo = null;

	/**
	 * Held in a field so onDestroy unregisters the same receiver instance that
	 * registerBroadCastReceiver registered.
	 */
	private BroadcastReceiver updateUserInfoBroadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_my_wallet, null);
		setContentLayout(view);

		mContext = this;

		// The cache is read before anything is drawn so that initView's setBalanceView can show
		// the last known balances. The request started next replaces them on success, and its
		// onSuccess writes into the TextViews that initView looks up.
		getUserInfoCache();
		getUserDetail(true);

		initView();

		registerBroadCastReceiver();
	}

	private void initView() {
		showBaseHeader();

		hideHeaderButtonRight(true);

		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppManager.getInstance().finishActivity();
			}
		});

		getHeaderTextViewTitle().setText("我的钱包");

		hideHeaderButtonRight(true);

		textViewAccountTotal = (TextView) findViewById(R.id.textViewAccountTotal);
		textViewAvailableBalance = (TextView) findViewById(R.id.textViewAvailableBalance);
		textViewUnAvailableBalance = (TextView) findViewById(R.id.textViewUnAvailableBalance);

		findViewById(R.id.linearlayoutAccountTotal).setOnClickListener(myOnClickListener);
		findViewById(R.id.linearlayoutAvaiableBalance).setOnClickListener(myOnClickListener);
		findViewById(R.id.linearlayoutUnAvaiableBalance).setOnClickListener(myOnClickListener);

		findViewById(R.id.linearlayoutFinancialDetail).setOnClickListener(myOnClickListener);
		findViewById(R.id.linearlayoutRecharge).setOnClickListener(myOnClickListener);
		findViewById(R.id.linearlayoutCash).setOnClickListener(myOnClickListener);

		setBalanceView();
	}

	/**
	 * Lockmoney and money must be numeric strings: Double.valueOf throws NumberFormatException on
	 * other text and NullPointerException on null.
	 */
	private void setBalanceView() {
		if (userInfo != null) {
			textViewUnAvailableBalance.setText(userInfo.getLockmoney());
			textViewAvailableBalance.setText(userInfo.getAmount());

			DecimalFormat df = new DecimalFormat("0.00");

			// The total is locked money plus money, formatted to two decimals: "12.5" and "30"
			// give 42.5, shown as "42.50".
			String totalString = df.format(Double.valueOf(userInfo.getLockmoney()) + Double.valueOf(userInfo.getMoney()));
			textViewAccountTotal.setText(totalString);
		}

	}

	/**
	 * 获取用户详情
	 */
	private void getUserDetail(final boolean showDialog) {
		RequestParam requestParam = new RequestParam();
		// Details are requested for the user id stored in preferences, that is, the logged-in
		// user.
		requestParam.setUserid(AppSharedPreferences.getInstance().getUserId());

		BaseApi.getUserDetail(mContext, requestParam, new RequestHandler<UserInfo>() {

			// mDialog stays null when showDialog is false, and both callbacks still pass it to
			// CustomLoadingDialog.dismiss.
			CustomLoadingDialog mDialog = null;

			@Override
			protected void onStart() {
				super.onStart();
				if (showDialog) {
					mDialog = new CustomLoadingDialog.Builder(mContext).setCanCancel(true).create();
					mDialog.show();
				}
			};

			@Override
			public void onSuccess(UserInfo result) {
				CustomLoadingDialog.dismiss(mDialog);
				userInfo = result;

				setBalanceView();
				// The fresh record is written back so the next opening of this screen starts from
				// it.
				setUserinfoCasche(userInfo);
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				CustomLoadingDialog.dismiss(mDialog);
				AppException.handleException(mContext, errorCode, errorMessage);
			}
		});
	}

	/**
	 * 
	 * 缓存获取的用户信息
	 * 
	 * @param userInfo
	 * 
	 */
	private void setUserinfoCasche(UserInfo userInfo) {
		AppSharedPreferences app = AppSharedPreferences.getInstance();
		app.setUserAvatar(userInfo.getAvatar());
		app.setUserId(userInfo.getUserid());
		app.setUserName(userInfo.getUsername());
		app.setUserSex(userInfo.getSex());

		// getUserInfoCache reads this key back with JSON.parseObject, so the round trip works only
		// while UserInfo.toString yields JSON that fastjson can map onto UserInfo.
		app.setStringValue("user_info", userInfo.toString());
	}

	/**
	 * 获取缓存的用户信息
	 */
	private void getUserInfoCache() {
		String userString = AppSharedPreferences.getInstance().getStringValue("user_info", "");

		if (!TextUtils.isEmpty(userString)) {
			userInfo = JSON.parseObject(userString, UserInfo.class);
		}
	}

	private void registerBroadCastReceiver() {
		updateUserInfoBroadcast = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A refresh triggered by the broadcast runs without a loading dialog.
				getUserDetail(false);
			}
		};

		registerReceiver(updateUserInfoBroadcast, new IntentFilter("action_refresh_userinfo"));
	}

	private void unRegisterBroadCastReceiver() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; catching it keeps onDestroy from crashing.
		try {
			unregisterReceiver(updateUserInfoBroadcast);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBroadCastReceiver();
	}

	View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Of the six rows given this listener, only the financial-detail and cash rows start a
			// screen; clicks from the others reach default.
			switch (v.getId()) {
			case R.id.linearlayoutFinancialDetail:
				startActivity(new Intent(mContext, FinancialDetailActivity.class));
				break;
			case R.id.linearlayoutCash:
				startActivity(new Intent(mContext, WithdrawActivity.class));
				break;

			default:
				break;
			}
		}
	};

}
