/*
 * Shows one posted time offer, taken from the intent or fetched by id, with its comment list, and
 * lets the user comment, buy it or open a chat with its publisher. onCreate reads the intent,
 * binds the views and fills them from any passed TimeInfo, then sends three independent requests:
 * a view report, the first comment page and the full detail. The field timeInfo feeds setTimeData
 * and every click handler and is replaced each time a detail response arrives, while id keys all
 * requests. The fields page and commentInfos hold the comment paging state; pull-to-refresh and a
 * sent comment reset it to page 1. A broadcast of ACTION_REFRESH_TIME_DETAIL starts the scroll
 * view's refresh, which runs the same reload as a manual pull.
 */
package com.welrito.buytime.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.CategoryInfo;
import com.welrito.buytime.http.model.ChatUserInfo;
import com.welrito.buytime.http.model.CommentInfo;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.http.model.TimeInfo;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.storage.preferences.UserSharedPreferences;
import com.welrito.buytime.ui.activity.adapter.CommentAdapter;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.ui.activity.chat.ChatActivity;
import com.welrito.buytime.ui.activity.pay.OrdersActivity;
import com.welrito.buytime.utils.ActivityGotoUtils;
import com.welrito.buytime.utils.ImageLoaderUtil;
import com.welrito.buytime.utils.ToastManager;
import com.welrito.buytime.utils.UiHelper;
import com.welrito.buytime.view.CustomListView;
import com.welrito.buytime.view.CustomLoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class NearByDetailActivity extends BaseActivity {
	/**
	 * Action string the receiver from registerBroadCastReceiver listens for; any sender
	 * broadcasting it makes this screen refresh while it is alive.
	 */
	public static final String ACTION_REFRESH_TIME_DETAIL = "action_refresh_time_detail";
	private Context mContext;
	private ImageView imageViewIcon;
	private ImageView imageViewGender;
	private ImageView imageViewStatus;
	private TextView textViewDistance;
	private TextView textViewName;
	private TextView textViewScanCount;
	private TextView textViewTitle;
	private TextView textViewDesc;
	private TextView textViewCategory;
	private TextView textViewTime;
	private TextView textViewChargeType;
	private TextView textViewPrice;
	private TextView textViewLocation;
	private TextView textViewDescription;
	private CustomListView commentListView;
	private CommentAdapter commentAdapter;
	private TextView textViewStatus;// 时间状态（已支付、进行中、过期）
	private TextView textViewHour;
	private EditText editTextComment;
	/**
	 * Null until it is passed in the intent or a detail response arrives; every handler that reads
	 * it must check for null first.
	 */
	private TimeInfo timeInfo = null;
	private BroadcastReceiver refreshTimeDetailBroadcast;

	private DisplayImageOptions mDisplayImageOptionsPhoto = null;

	private PullToRefreshScrollView mainScrollView;
	/**
	 * Next comment page to request; starts at 1 and advances after every successful load, whether
	 * that load replaced or appended.
	 */
	private int page = 1;
	/**
	 * List shown by the adapter; a replacing load swaps in the response object itself, so setData
	 * must follow to point the adapter at the new list.
	 */
	private List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();
	/**
	 * Key for every request on this screen; null if the intent carried neither extra.
	 */
	private String id;// 时间ID


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_nearby_detail);
		mContext = this;
		mDisplayImageOptionsPhoto = ImageLoaderUtil.initDisplayImageOptions(R.drawable.default_avatar_round, 1000);
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppManager.getInstance().finishActivity();
			}
		});
		hideHeaderButtonRight(true);
		getHeaderTextViewTitle().setText("详情");
		// getIntentData must run before initView, because initView calls setTimeData, which reads
		// timeInfo.
		getIntentData();
		initView();
		// The view report may finish before the detail; its success only bumps the shown count
		// when timeInfo is already set, for example when it was passed in the intent.
		getTimeViewMsg(false);
		getCommemtList(true, false);
		getTimeDetail(false);
		// Registered last and unregistered in onDestroy, so the pair spans the activity's whole
		// life.
		registerBroadCastReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getIntentData() {
		timeInfo = (TimeInfo) getIntent().getSerializableExtra("time_info");
		// When both extras are present the passed object's id wins; the plain id extra is used
		// only when no time_info was sent.
		id = getIntent().getStringExtra("id");
		if (timeInfo != null) {
			id = timeInfo.getId();
		}
	}

	private void initView() {
		commentListView = (CustomListView) findViewById(R.id.listViewMessageComments);
		commentAdapter = new CommentAdapter(mContext, baseImageLoader, commentInfos);
		commentListView.setAdapter(commentAdapter);
		editTextComment = (EditText) findViewById(R.id.editTextComment);
		mainScrollView = (PullToRefreshScrollView) findViewById(R.id.mainScrollView);
		// Starts the page at the top.
		mainScrollView.scrollTo(0, 0);
		mainScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 下拉刷新
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					// Resetting to page 1 makes the following load replace the comment list rather
					// than continue it.
					NearByDetailActivity.this.page = 1;
					getCommemtList(false, false);
					getTimeDetail(false);
				}
			}
		});
		textViewTitle = (TextView) findViewById(R.id.textViewTheme);

		textViewName = (TextView) findViewById(R.id.textViewName);
		textViewDesc = (TextView) findViewById(R.id.textViewDesc);
		textViewCategory = (TextView) findViewById(R.id.textViewCategory);
		textViewTime = (TextView) findViewById(R.id.textViewTime);
		textViewChargeType = (TextView) findViewById(R.id.textViewChargeType);
		textViewPrice = (TextView) findViewById(R.id.textViewPrice);
		textViewLocation = (TextView) findViewById(R.id.textViewLocation);
		textViewDistance = (TextView) findViewById(R.id.textViewDistance);
		textViewDescription = (TextView) findViewById(R.id.textViewIntro);
		textViewScanCount = (TextView) findViewById(R.id.textViewScanCount);
		textViewStatus = (TextView) findViewById(R.id.textViewStatus);
		textViewHour = (TextView) findViewById(R.id.textViewHour);
		imageViewIcon = (ImageView) findViewById(R.id.imageViewIcon);
		imageViewGender = (ImageView) findViewById(R.id.imageViewGender);
		imageViewStatus = (ImageView) findViewById(R.id.imageViewStatus);
		// setOnClickListener makes a view clickable, so setTimeData must run after the buy button
		// gets its listener, or its setClickable(false) for closed statuses would be undone.
		findViewById(R.id.buttonSend).setOnClickListener(myClickListener);
		findViewById(R.id.buttonBuy).setOnClickListener(myClickListener);
		findViewById(R.id.buttonChat).setOnClickListener(myClickListener);
		setTimeData();
		imageViewIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// timeInfo is null until the detail has loaded when only an id was passed; a tap
				// before then does nothing.
				if (timeInfo == null) {
					return;
				}
				ActivityGotoUtils.gotoPersonalHome(mContext, timeInfo.getUserid());
			}
		});
		textViewCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (timeInfo == null) {
					return;
				}
				CategoryInfo categoryInfo = new CategoryInfo();
				// Concatenating with the empty string turns the category id, whatever its type,
				// into the string CategoryInfo takes.
				categoryInfo.setCatid(timeInfo.getCatid() + "");
				categoryInfo.setCatname(timeInfo.getCatname());
				ActivityGotoUtils.gotoSearch(mContext, categoryInfo);
			}
		});
	}

	private void setTimeData() {
		if (timeInfo!=null) {
			textViewTitle.setText(timeInfo.getTitle());
			textViewName.setText(timeInfo.getUsername());
			textViewDesc.setText(timeInfo.getIntros());
			textViewCategory.setText(timeInfo.getCatname());
			textViewTime.setText(timeInfo.getStartDate());
			// Fee codes 0, 1 and 2 map to labels and any other code leaves an empty label; the
			// dating-sex label is then appended, so fee "2" with datingsex "1" gives "费用AA   男",
			// and an unknown fee with null datingsex gives "   不限".
			String fee = "";
			if ("0".equals(timeInfo.getFee())) {
				fee = "无";
			} else if ("1".equals(timeInfo.getFee())) {
				fee = "我请客";
			} else if ("2".equals(timeInfo.getFee())) {
				fee = "费用AA";
			}
			if ("1".equalsIgnoreCase(timeInfo.getDatingsex())) {
				fee = fee + "   男";
			} else if ("2".equalsIgnoreCase(timeInfo.getDatingsex())) {
				fee = fee + "   女";
			} else {
				fee = fee + "   不限";
			}
			textViewChargeType.setText(fee);
			textViewPrice.setText("￥" + timeInfo.getPrice() + "元");
			textViewLocation.setText(timeInfo.getAddress());
			// The distance comes from UiHelper.GetDistance with the offer's longitude and
			// latitude; this line only wraps it in the label text.
			textViewDistance.setText("距离您" + UiHelper.GetDistance(timeInfo.getLon(), timeInfo.getLat()) + "米");
			textViewDescription.setText(timeInfo.getDescription());
			textViewScanCount.setText(timeInfo.getViewnum());
			baseImageLoader.displayImage(timeInfo.getAvatar(), imageViewIcon, mDisplayImageOptionsPhoto);

			// Only sex "1" shows the female icon; any other value, empty or null included, shows
			// the male one.
			if (!TextUtils.isEmpty(timeInfo.getSex()) && timeInfo.getSex().equalsIgnoreCase("1")) {
				imageViewGender.setImageResource(R.drawable.icon_gender_female);
			} else {
				imageViewGender.setImageResource(R.drawable.icon_gender_male);
			}

			textViewHour.setText(timeInfo.getHour());
			Button buttonBuy = (Button)findViewById(R.id.buttonBuy);
			// Statuses 3 to 7 each set the label, icon and buy button fully; any other value
			// leaves them as the layout or an earlier call left them.
			String status = timeInfo.getStatus();

			if ("3".equals(status)) {
				textViewStatus.setText("小时");
				imageViewStatus.setBackgroundResource(R.drawable.icon_status_green);
				buttonBuy.setClickable(true);
				buttonBuy.setText("立即购买");
				buttonBuy.setBackgroundResource(R.drawable.selector_button_roundcorner_green);
			} else if ("4".equals(status)) {
				textViewStatus.setText("已付款");
				imageViewStatus.setBackgroundResource(R.drawable.icon_status_red);
				buttonBuy.setClickable(false);
				buttonBuy.setText("已购买");
				buttonBuy.setBackgroundResource(R.drawable.background_roundcorner_gray);
			} else if ("5".equals(status)) {
				textViewStatus.setText("完成");
				buttonBuy.setText("已完成");
				imageViewStatus.setBackgroundResource(R.drawable.icon_status_gray);
				buttonBuy.setClickable(false);
				buttonBuy.setBackgroundResource(R.drawable.background_roundcorner_gray);
			} else if ("6".equals(status)) {
				textViewStatus.setText("失败");
				buttonBuy.setText("已失败");
				imageViewStatus.setBackgroundResource(R.drawable.icon_status_gray);
				buttonBuy.setClickable(false);
				buttonBuy.setBackgroundResource(R.drawable.background_roundcorner_gray);
			} else if ("7".equals(status)) {
				textViewStatus.setText("已过期");
				imageViewStatus.setBackgroundResource(R.drawable.icon_status_gray);
				buttonBuy.setClickable(false);
				buttonBuy.setText("已过期");
				buttonBuy.setBackgroundResource(R.drawable.background_roundcorner_gray);
			}
			}
		}

	private void getTimeDetail(boolean showDialog) {
		RequestParam requestParam = new RequestParam();
		// With a null id the request is still sent; nothing here checks it.
		requestParam.setId(id);
		BaseApi.getTimeDetail(mContext, requestParam, new RequestHandler<TimeInfo>() {
			// Each request gets its own handler, so this dialog belongs to this call only; it
			// stays null when showDialog is false, and dismiss is still called with it.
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
			public void onSuccess(TimeInfo result) {
				CustomLoadingDialog.dismiss(mDialog);
				// Ends the pull spinner on every response, including detail loads that no pull
				// started, such as the first one from onCreate.
				mainScrollView.onRefreshComplete();
				// timeInfo is assigned before the null check, so after a null result the taps that
				// read timeInfo do nothing until a detail arrives.
				timeInfo = result;
				if(result!=null){
					setTimeData();
					// Passes the fresh detail to receivers of action_message_update.
					Intent intent = new Intent("action_message_update");
					intent.putExtra("time_info", timeInfo);
					sendBroadcast(intent);
				}
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				mainScrollView.onRefreshComplete();
				CustomLoadingDialog.dismiss(mDialog);
				AppException.handleException(mContext, errorCode, errorMessage);
			}
		});
	}

	/**
	 * isGetMore true appends the response to the current list; false replaces the list with it.
	 * Both read the shared page field at call time.
	 */
	private void getCommemtList(boolean showDialog, final boolean isGetMore) {
		RequestParam requestParam = new RequestParam();
		requestParam.setPage(page);
		requestParam.setId(id);
		BaseApi.getCommentList(mContext, requestParam, new RequestHandler<List<CommentInfo>>() {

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
			public void onSuccess(List<CommentInfo> result) {
				CustomLoadingDialog.dismiss(mDialog);
				// A null response counts as an empty page, so on a replacing load it empties the
				// list.
				if (result == null) {
					result = new ArrayList<CommentInfo>();
				}
				if (isGetMore) {
					commentInfos.addAll(result);
					// Page advances after every load, so after a replace of page 1 the next
					// request asks for page 2.
					page++;
				} else {
					commentInfos = result;
					page++;
				}
				commentAdapter.setData(commentInfos);
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				CustomLoadingDialog.dismiss(mDialog);
				AppException.handleException(mContext, errorCode, errorMessage);
			}
		});
	}

	/**
	 * Reports that the offer was viewed; a failure is silent here, since onFailure only dismisses
	 * the dialog and shows no error.
	 */
	private void getTimeViewMsg(boolean showDialog) {
		RequestParam requestParam = new RequestParam();
		requestParam.setId(id);
		BaseApi.getTimeViewMsg(mContext, requestParam, new RequestHandler<String>() {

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
			public void onSuccess(String result) {
				CustomLoadingDialog.dismiss(mDialog);
				// opened with only an id, the details may not be loaded yet
				if (timeInfo == null) {
					return;
				}
				// Adds one to the view count held locally rather than fetching it again; viewnum
				// must hold a decimal integer string, so "41" becomes "42".
				timeInfo.setViewnum(String.valueOf(Integer.valueOf(timeInfo.getViewnum()) + 1));
				textViewScanCount.setText(timeInfo.getViewnum());
				// Shares the bumped count under the same action the detail load uses.
				Intent intent = new Intent("action_message_update");
				intent.putExtra("time_info", timeInfo);
				sendBroadcast(intent);
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				CustomLoadingDialog.dismiss(mDialog);
			}
		});
	}

	private void sendCommentMsg(boolean showDialog) {
		// Hides the keyboard before the request so the result is visible.
		UiHelper.hideSoftInput(mContext, editTextComment);
		RequestParam requestParam = new RequestParam();
		requestParam.setId(id);
		// The text is sent as typed; the check in buttonSend only rejects zero length, so
		// whitespace-only text passes.
		requestParam.setContent(editTextComment.getText().toString());
		requestParam.setUserid(AppSharedPreferences.getInstance().getUserId());

		BaseApi.sendCommentMsg(mContext, requestParam, new RequestHandler<String>() {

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
			public void onSuccess(String result) {
				// The box is cleared only on success; on failure the text stays so the user can
				// send it again.
				editTextComment.setText("");
				CustomLoadingDialog.dismiss(mDialog);
				// Reloading from page 1 replaces the list, so the new comment shows with the first
				// page.
				page = 1;
				getCommemtList(false, false);
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				CustomLoadingDialog.dismiss(mDialog);
				AppException.handleException(mContext, errorCode, errorMessage);
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; the receiver field is set there, before this
		// runs.
		unRegisterBroadCastReceiver();
	}

	private void registerBroadCastReceiver() {
		refreshTimeDetailBroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Starts the refresh through the library, so the onRefresh listener from initView
				// does the reloading.
				mainScrollView.setRefreshing();
			}
		};
		registerReceiver(refreshTimeDetailBroadcast, new IntentFilter(ACTION_REFRESH_TIME_DETAIL));
	}

	private void unRegisterBroadCastReceiver() {
		unregisterReceiver(refreshTimeDetailBroadcast);
	}

	/**
	 * One listener serves the send, buy and chat buttons, switching on the view id.
	 */
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.buttonSend:
					if (TextUtils.isEmpty(editTextComment.getText())) {
						ToastManager.getInstance().showToast(mContext, "请输入评论内容");
						return;
					}
					sendCommentMsg(true);
					break;

				case R.id.buttonBuy:
					// A tap before the detail has loaded does nothing. Buying is refused when the
					// publisher is the current user; this compares against the stored user id.
					if (timeInfo == null) {
						return;
					}
					if (timeInfo.getUserid().equals(AppSharedPreferences.getInstance().getUserId())) {
						ToastManager.getInstance().showToast(mContext, "不能和自己交易");
						return;
					}
					// Hands the current timeInfo to the order screen; this is the latest detail if
					// one has loaded since the intent.
					Intent intentBuy = new Intent(mContext, OrdersActivity.class);
					intentBuy.putExtra("time_info", timeInfo);
					startActivity(intentBuy);
					break;

				case R.id.buttonChat:
					if (timeInfo == null) {
						return;
					}
					if (timeInfo.getUserid().equals(AppSharedPreferences.getInstance().getUserId())) {
						ToastManager.getInstance().showToast(mContext, mContext.getResources().getString(R.string.Cant_chat_with_yourself));
						return;
					}
					// 保存聊天对象信息
					ChatUserInfo chatUserInfo = new ChatUserInfo();
					chatUserInfo.setUserid(timeInfo.getUserid());
					chatUserInfo.setUsericon(timeInfo.getAvatar());
					chatUserInfo.setUsersex(timeInfo.getUsersex());
					chatUserInfo.setUsername(timeInfo.getUsername());
					// The chat partner's details are saved to preferences before ChatActivity
					// starts; only the user id goes in the intent.
					UserSharedPreferences.getInstance().setChatUserInfo(chatUserInfo);
					Intent chatIntent = new Intent(mContext, ChatActivity.class);
					chatIntent.putExtra("userid", timeInfo.getUserid());
					// With CLEAR_TOP, if a ChatActivity is already in the task, the activities
					// above it are cleared rather than a second chat being stacked.
					chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(chatIntent);
					break;
			}
		}
	};
}
