/*
 * Lists the user's published time entries under three tabs in a ViewPager. Each tab is a
 * pull-to-refresh list with its own item list, adapter and page counter. Header clicks and swipes
 * both reach one of the three tab handlers, which set the shared order field and load the tab when
 * its list is empty. getMyTimeList turns order into a request type and page. On success it
 * replaces or appends that tab's items, advances its page, writes the list as JSON to user
 * preferences and hands it to the adapter. A broadcast with ACTION_REFRESH_MYPUBLISH starts
 * refreshing on all three lists while the receiver is registered, from onCreate to onDestroy.
 */
package com.welrito.buytime.ui.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.MyTimeInfo;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.storage.preferences.UserSharedPreferences;
import com.welrito.buytime.ui.activity.adapter.HotPageAdapter;
import com.welrito.buytime.ui.activity.adapter.MyPublishedAdapter;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.view.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class MyPublishedActivity extends BaseActivity {

	private Context mContext;
	private PullToRefreshListView listViewLeft;
	private PullToRefreshListView listViewRight;
	private MyPublishedAdapter leftListViewAdapter;
	private MyPublishedAdapter rightListViewAdapter;
	private PullToRefreshListView listViewMid;
	private MyPublishedAdapter midListViewAdapter;
	private ViewPager mPublishedViewPager;
	/**
	 * Item lists per tab; each is handed to its adapter when the page is built, and a refresh
	 * reply can replace it with a new list object, so every change in onSuccess ends with setData
	 * to rebind the adapter.
	 */
	private List<MyTimeInfo> timeInfosLeft = new ArrayList<MyTimeInfo>();
	private List<MyTimeInfo> timeInfosMid = new ArrayList<MyTimeInfo>();
	private List<MyTimeInfo> timeInfosRight = new ArrayList<MyTimeInfo>();

	/**
	 * Next page to request per tab, starting at 1; a pull from the start resets it to 1 and each
	 * reply that carries a list raises it by one.
	 */
	private int pageLeft = 1;
	private int pageMid = 1;
	private int pageRight = 1;
	/**
	 * The tab getMyTimeList loads; the reply goes to the tab the request was sent for.
	 */
	private int order = 1;
	
	/**
	 * Kept in a field so onDestroy unregisters the same receiver instance that onCreate
	 * registered.
	 */
	private BroadcastReceiver refreshMyPublishBroadcast;
	/**
	 * Intent action this activity listens for to reload all three tabs.
	 */
	public static final String ACTION_REFRESH_MYPUBLISH = "action_refresh_mypublish";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_my_published);
		mContext = this;
		// The views must exist before the receiver is registered and before the first load,
		// because both touch the list views.
		initView();
		initViewPage();
		registerBroadCastReceiver();
		// order still holds its initial 1 here, so this first load targets the left tab and shows
		// the loading dialog.
		if (timeInfosLeft == null || timeInfosLeft.size() == 0) {
			getMyTimeList(true, false);
		} else {
			listViewLeft.setRefreshing();
		}
	}

	private void initView() {
		getHeaderButtonLeft().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AppManager.getInstance().finishActivity();
			}
		});
		hideHeaderButtonRight(true);
		getHeaderTextViewTitle().setText("我的发布");
	}

	private void initViewPage() {
		// All three tab headers share one listener that only switches the pager page; the tab
		// state itself changes in onPageSelected.
		findViewById(R.id.linearLayoutLeft).setOnClickListener(myOnClickListener);
		findViewById(R.id.linearLayoutMid).setOnClickListener(myOnClickListener);
		findViewById(R.id.linearLayoutRight).setOnClickListener(myOnClickListener);
		List<View> pageViews = new ArrayList<View>();
		// The order of pages added here fixes the index mapping used by onPageSelected and
		// myOnClickListener: 0 is left, 1 is mid, 2 is right.
		pageViews.add(getLeftView());
		pageViews.add(getMidView());
		pageViews.add(getRightView());
		mPublishedViewPager = (ViewPager) findViewById(R.id.viewpagerHot);
		HotPageAdapter pageAdapter = new HotPageAdapter(pageViews);
		mPublishedViewPager.setAdapter(pageAdapter);
		mPublishedViewPager.setOnPageChangeListener(new MyPublishedViewPageChangeListener());
		mPublishedViewPager.setCurrentItem(0);
		// Marks the left header as selected directly, the same way the tab handlers do on later
		// switches.
		findViewById(R.id.linearLayoutLeft).setSelected(true);
	}

	/**
	 * Maps a selected page index to its tab handler, so swipes and header clicks take the same
	 * path.
	 */
	private final class MyPublishedViewPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageSelected(int index) {
			switch (index) {
			case 0:
				leftTabOnClick();
				break;
			case 1:
				midTabOnClick();
				break;
			case 2:
				rightTabOnClick();
				break;

			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	View.OnClickListener myOnClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.linearLayoutLeft:
				mPublishedViewPager.setCurrentItem(0);
				break;
			case R.id.linearLayoutMid:
				mPublishedViewPager.setCurrentItem(1);
				break;
			case R.id.linearLayoutRight:
				mPublishedViewPager.setCurrentItem(2);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the left page. Its adapter shares timeInfosLeft, and its refresh listener sets order
	 * to 1 before loading so the request is built for this tab.
	 */
	private View getLeftView() {
		View viewLeft = View.inflate(mContext, R.layout.activity_hot_page_view, null);
		listViewLeft = (PullToRefreshListView) viewLeft.findViewById(R.id.listViewHot);
		leftListViewAdapter = new MyPublishedAdapter(mContext, baseImageLoader, timeInfosLeft);
		listViewLeft.setAdapter(leftListViewAdapter);
		listViewLeft.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				order = 1;
				// A pull from the start resets the page and replaces the list; a pull from the end
				// keeps the page and appends the next one.
				if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
					pageLeft = 1;
					getMyTimeList(false, false);
				} else if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
					getMyTimeList(false, true);
				}
			}
		});
		return viewLeft;
	}

	/**
	 * Same as the left page, for the right tab with order 3 and pageRight.
	 */
	private View getRightView() {
		View viewRight = View.inflate(mContext, R.layout.activity_hot_page_view, null);
		listViewRight = (PullToRefreshListView) viewRight.findViewById(R.id.listViewHot);
		rightListViewAdapter = new MyPublishedAdapter(mContext, baseImageLoader, timeInfosRight);
		listViewRight.setAdapter(rightListViewAdapter);
		listViewRight.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				order = 3;
				if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
					pageRight = 1;
					getMyTimeList(false, false);
				} else if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
					getMyTimeList(false, true);
				}
			}
		});
		return viewRight;
	}

	/**
	 * Same as the left page, for the middle tab with order 2 and pageMid.
	 */
	private View getMidView() {
		View viewMid = View.inflate(mContext, R.layout.activity_hot_page_view, null);
		listViewMid = (PullToRefreshListView) viewMid.findViewById(R.id.listViewHot);
		midListViewAdapter = new MyPublishedAdapter(mContext, baseImageLoader, timeInfosMid);
		listViewMid.setAdapter(midListViewAdapter);
		listViewMid.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				order = 2;
				if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
					pageMid = 1;
					getMyTimeList(false, false);
				} else if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
					getMyTimeList(false, true);
				}
			}

		});
		return viewMid;
	}

	/**
	 * Runs when page 0 is selected. Sets order to 1, loads with the dialog only when the left list
	 * is empty, rebinds the adapter, and shows only the left indicator and selection.
	 */
	private void leftTabOnClick() {
		order = 1;
		if (timeInfosLeft == null || timeInfosLeft.size() == 0) {
			getMyTimeList(true, false);
		}
		leftListViewAdapter.setData(timeInfosLeft);
		findViewById(R.id.textViewIndicatorLeft).setVisibility(View.VISIBLE);
		findViewById(R.id.textViewIndicatorMid).setVisibility(View.INVISIBLE);
		findViewById(R.id.textViewIndicatorRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.linearLayoutLeft).setSelected(true);
		findViewById(R.id.linearLayoutMid).setSelected(false);
		findViewById(R.id.linearLayoutRight).setSelected(false);
	}
	/**
	 * Middle-tab counterpart of leftTabOnClick, using order 2.
	 */
	private void midTabOnClick() {
		order = 2;
		if (timeInfosMid == null || timeInfosMid.size() == 0) {
			getMyTimeList(true, false);
		}
		midListViewAdapter.setData(timeInfosMid);
		findViewById(R.id.textViewIndicatorLeft).setVisibility(View.INVISIBLE);
		findViewById(R.id.textViewIndicatorMid).setVisibility(View.VISIBLE);
		findViewById(R.id.textViewIndicatorRight).setVisibility(View.INVISIBLE);
		findViewById(R.id.linearLayoutLeft).setSelected(false);
		findViewById(R.id.linearLayoutMid).setSelected(true);
		findViewById(R.id.linearLayoutRight).setSelected(false);
	}

	/**
	 * Right-tab counterpart of leftTabOnClick, using order 3.
	 */
	private void rightTabOnClick() {
		order = 3;
		if (timeInfosRight == null || timeInfosRight.size() == 0) {
			getMyTimeList(true, false);
		}
		rightListViewAdapter.setData(timeInfosRight);
		findViewById(R.id.textViewIndicatorLeft).setVisibility(View.INVISIBLE);
		findViewById(R.id.textViewIndicatorMid).setVisibility(View.INVISIBLE);
		findViewById(R.id.textViewIndicatorRight).setVisibility(View.VISIBLE);
		findViewById(R.id.linearLayoutLeft).setSelected(false);
		findViewById(R.id.linearLayoutMid).setSelected(false);
		findViewById(R.id.linearLayoutRight).setSelected(true);
	}

	/**
	 * Order 1 sends type 0 with pageLeft, order 2 sends type 1 with pageMid, and order 3 sends
	 * type 2 with pageRight. Example: after one successful middle-tab load, a pull from the end
	 * sends type 1, page 2. showDialog opens a cancelable loading dialog; isGetMore appends the
	 * reply instead of replacing the list.
	 */
	private void getMyTimeList(final boolean showDialog, final boolean isGetMore) {
		// The local shadows the field, and every branch below, including the callbacks, reads this
		// copy.
		final int order = this.order;
		RequestParam requestParam = new RequestParam();
		if (order == 1) {
			requestParam.setPage(pageLeft);
			requestParam.setType(0);
		} else if (order == 2) {
			requestParam.setType(1);
			requestParam.setPage(pageMid);
		} else if (order == 3) {
			requestParam.setType(2);
			requestParam.setPage(pageRight);
		}
		// The handler's onStart opens the dialog, and both onSuccess and onFailure dismiss it and
		// end the list's refreshing state.
		BaseApi.getMyTimeList(mContext, requestParam, new RequestHandler<List<MyTimeInfo>>() {
			// Stays null when showDialog is false.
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
			public void onSuccess(List<MyTimeInfo> result) {
				CustomLoadingDialog.dismiss(mDialog);
				// A load with isGetMore appends a non-null reply. A fresh load replaces the list
				// with the reply, or with a new empty list when the reply is null. Only a non-null
				// fresh reply switches pulling on at both ends.
				if (order == 1) {
					listViewLeft.onRefreshComplete();
					if (isGetMore) {
						if (result != null) {
							timeInfosLeft.addAll(result);
						}
					} else {
						if (result == null) {
							timeInfosLeft = new ArrayList<MyTimeInfo>();
						} else {
							timeInfosLeft = result;
							listViewLeft.setMode(Mode.BOTH);
						}
					}
					// Increased after every success with a list; a null reply keeps the loaded
					// items and the page. Example: the first load uses page 1 and leaves pageLeft
					// at 2, so the next pull from the end asks for page 2.
					if (result != null) {
						pageLeft++;
					}
					// The cache key is my_publish_info_ followed by the order, so each tab has its
					// own entry; it is rewritten after every successful reply, even an empty one.
					setCacheData(timeInfosLeft, 1);
					leftListViewAdapter.setData(timeInfosLeft);
				} else if (order == 2) {
					// Same steps as the left tab, using the middle list, pageMid and cache key 2.
					listViewMid.onRefreshComplete();
					if (isGetMore) {
						if (result != null) {
							timeInfosMid.addAll(result);
						}
					} else {
						if (result == null) {
							timeInfosMid = new ArrayList<MyTimeInfo>();
						} else {
							timeInfosMid = result;
							listViewMid.setMode(Mode.BOTH);
						}
					}
					if (result != null) {
						pageMid++;
					}
					setCacheData(timeInfosMid, 2);
					midListViewAdapter.setData(timeInfosMid);
				} else if (order == 3) {
					// Same steps as the left tab, using the right list, pageRight and cache key 3.
					listViewRight.onRefreshComplete();
					if (isGetMore) {
						if (result != null) {
							timeInfosRight.addAll(result);
						}
					} else {
						if (result == null) {
							timeInfosRight = new ArrayList<MyTimeInfo>();
						} else {
							timeInfosRight = result;
							listViewRight.setMode(Mode.BOTH);
						}
					}
					if (result != null) {
						pageRight++;
					}
					setCacheData(timeInfosRight, 3);
					rightListViewAdapter.setData(timeInfosRight);
				}
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				CustomLoadingDialog.dismiss(mDialog);
				AppException.handleException(mContext, errorCode, errorMessage);
				// Any order other than 1 or 2 ends the right list's refresh here.
				if (order == 1) {
					listViewLeft.onRefreshComplete();
				} else if (order == 2) {
					listViewMid.onRefreshComplete();
				} else {
					listViewRight.onRefreshComplete();
				}
			}
		});
	}
	
	/**
	 * Reads a tab's cached list from the key setCacheData writes. A missing or empty value gives a
	 * new empty list; otherwise the JSON array is parsed into MyTimeInfo items.
	 */
	private List<MyTimeInfo> getCacheData(int order) {
		String jsonString = UserSharedPreferences.getInstance().getStringValue("my_publish_info_" + order, "");
		List<MyTimeInfo> MyTimeInfos;
		if (TextUtils.isEmpty(jsonString)) {
			MyTimeInfos = new ArrayList<MyTimeInfo>();
		} else {
			MyTimeInfos = JSON.parseArray(jsonString, MyTimeInfo.class);
		}
		return MyTimeInfos;
	}

	/**
	 * Serializes the whole list with fastjson, replacing any earlier value stored for that tab.
	 */
	private void setCacheData(List<MyTimeInfo> MyTimeInfos, int order) {
		UserSharedPreferences.getInstance().setStringValue("my_publish_info_" + order, JSON.toJSONString(MyTimeInfos));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate through the shared field, so registration must
		// happen only once per instance.
		unRegisterBroadCastReceiver();
	}
	
	private void registerBroadCastReceiver() {
		refreshMyPublishBroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Starts the refreshing state on all three lists, not only the visible one.
				listViewLeft.setRefreshing();
				listViewMid.setRefreshing();
				listViewRight.setRefreshing();
			}
		};
		registerReceiver(refreshMyPublishBroadcast, new IntentFilter(ACTION_REFRESH_MYPUBLISH));
	}
	
	private void unRegisterBroadCastReceiver() {
		unregisterReceiver(refreshMyPublishBroadcast);
	}

}
