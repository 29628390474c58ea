/*
 * Shows a user's profile header and a paged list of that user's trends, taking name, avatar, id,
 * gender and sign from the launching intent. initViews compares the id with the stored user id to
 * set the title, show a publish button and let the adapter offer deletion. getUserTalkList loads a
 * page by user id, replacing the list on page 1 and appending on later pages. Pull gestures reset
 * or advance the page. A broadcast with ACTION_REFRESH_TRENDS restarts the list's refresh while
 * the receiver is registered.
 */
package com.welrito.buytime.ui.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.http.model.TrendInfo;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.adapter.TrendsAdapter;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.ui.activity.publish.PublishTrendsActivity;
import com.welrito.buytime.utils.ImageLoaderUtil;
import com.welrito.buytime.view.CustomLoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class MyTrendsActivity extends BaseActivity {
	private Context mContext;

	private TextView textViewName;
	private TextView textViewDesc;
	private ImageView imageViewIcon;
	private ImageView imageViewGender;
	private PullToRefreshListView listViewTrends;

	private TrendsAdapter trendsAdapter;
	private String userName;
	private String avatar;
	private String userid;
	private String gender;
	private String sign;
	/**
	 * Next page to request. Starts at 1, is reset by a pull from the start, and is raised after
	 * each reply that carries a list.
	 */
	private int page = 1;
	private List<TrendInfo> listTrends = new ArrayList<TrendInfo>();
	private DisplayImageOptions mDisplayImageOptionsPhoto = null;
	/**
	 * Set in initViews before the adapter is built, because the adapter receives it in its
	 * constructor.
	 */
	private boolean showDelete = false;

	private BroadcastReceiver refreshTrendsBroadcast;
	public static final String ACTION_REFRESH_TRENDS = "action_refresh_trends";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_my_trends);
		mContext = this;
		// Extras are read without defaults; the userid extra must be present because initViews
		// calls equals on it.
		userName = this.getIntent().getStringExtra("username");
		avatar = this.getIntent().getStringExtra("usericon");
		userid = this.getIntent().getStringExtra("userid");
		gender = this.getIntent().getStringExtra("usersex");
		sign = this.getIntent().getStringExtra("user_sign");
		// Avatar options are built before setUserInfo uses them; the drawable given here is the
		// placeholder image.
		mDisplayImageOptionsPhoto = ImageLoaderUtil.initDisplayImageOptions(R.drawable.default_avatar_round, 1000);
		// initViews binds the header views that setUserInfo fills, so it must run first.
		initViews();
		setUserInfo();
		registerBroadCastReceiver();
		// The first load uses page 1 and shows the loading dialog.
		getUserTalkList(true);
	}

	private void initViews() {
		hideViewBottomLine();
		getHeaderButtonLeft().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AppManager.getInstance().finishActivity();
			}
		});
		// A match with the stored user id shows the publish button and enables delete in the
		// adapter; any other id hides the button.
		if (userid.equals(AppSharedPreferences.getInstance().getUserId())) {
			getHeaderTextViewTitle().setText("我的动态");
			getHeaderButtonRight().setText("发布");
			showDelete = true;
			hideHeaderButtonRight(false);
		} else {
			getHeaderTextViewTitle().setText("Ta的动态");
			hideHeaderButtonRight(true);
			showDelete = false;
		}
		
		// The listener is attached in both cases; for other users the button is simply hidden.
		getHeaderButtonRight().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, PublishTrendsActivity.class);
				startActivity(intent);
			}
		});
		textViewName = (TextView) findViewById(R.id.textViewName);
		textViewDesc = (TextView) findViewById(R.id.textViewDesc);
		imageViewIcon = (ImageView) findViewById(R.id.imageViewIcon);
		imageViewGender = (ImageView) findViewById(R.id.imageViewGender);
		listViewTrends = (PullToRefreshListView) findViewById(R.id.listViewTrends);
		listViewTrends.setMode(Mode.BOTH);
		trendsAdapter = new TrendsAdapter(mContext, baseImageLoader, showDelete);
		listViewTrends.setAdapter(trendsAdapter);
		listViewTrends.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
					page = 1;
					getUserTalkList(false);
				} else if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
					// A pull from the end asks for the next page.
					getUserTalkList(false);
				}
			}

		});
	}

	private void setUserInfo() {
		textViewName.setText(userName);
		textViewDesc.setText(sign);
		baseImageLoader.displayImage(avatar, imageViewIcon, mDisplayImageOptionsPhoto);
		// Gender "0" shows the male icon; any other value, an empty string or null shows the
		// female icon.
		if (!TextUtils.isEmpty(gender)) {
			if (gender.equals("0")) {
				imageViewGender.setImageResource(R.drawable.icon_gender_male);
			} else {
				imageViewGender.setImageResource(R.drawable.icon_gender_female);
			}
		} else {
			imageViewGender.setImageResource(R.drawable.icon_gender_female);
		}
	}

	/**
	 * Sends the user id and the current page. The page only changes in the reply or through a pull
	 * from the start.
	 */
	private void getUserTalkList(final boolean showDialog) {
		RequestParam requestParam = new RequestParam();
		requestParam.setUserid(userid);
		requestParam.setPage(page);
		BaseApi.getUserTalkList(mContext, requestParam, new RequestHandler<List<TrendInfo>>() {
			CustomLoadingDialog mDialog = null;

			@Override
			protected void onStart() {
				super.onStart();
				if (showDialog) {
					mDialog = new CustomLoadingDialog.Builder(mContext).setCanCancel(true).create();
					mDialog.show();
				}
			}

			@Override
			public void onSuccess(List<TrendInfo> result) {
				CustomLoadingDialog.dismiss(mDialog);
				listViewTrends.onRefreshComplete();
				// Append only when page is above 1. Page goes up after each reply with a list; a
				// null reply on a later page keeps the list and the page.
				if (page > 1) {
					if (result != null) {
						page++;
						listTrends.addAll(result);
					}
				} else {
					// On page 1 a null reply leaves an empty list and page 1, so the next pull
					// from the end asks for page 1 again and replaces. Example: page 1 returns a
					// list and page becomes 2; a pull from the end then sends page 2, appends, and
					// leaves page 3.
					if (result == null) {
						listTrends = new ArrayList<TrendInfo>();
					} else {
						listTrends = result;
						page++;
						listViewTrends.setMode(Mode.BOTH);
					}
				}
				// The adapter is rebound after every success, including a null reply.
				trendsAdapter.setData(listTrends);
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				CustomLoadingDialog.dismiss(mDialog);
				// Ends the pull animation even on failure, so the list can be pulled again.
				listViewTrends.onRefreshComplete();
				AppException.handleException(mContext, errorCode, errorMessage);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBroadCastReceiver();
	}
	
	private void registerBroadCastReceiver() {
		refreshTrendsBroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Puts the list into its refreshing state, which onSuccess or onFailure later
				// ends.
				listViewTrends.setRefreshing();
			}
		};
		registerReceiver(refreshTrendsBroadcast, new IntentFilter(ACTION_REFRESH_TRENDS));
	}
	
	private void unRegisterBroadCastReceiver() {
		unregisterReceiver(refreshTrendsBroadcast);
	}

}
