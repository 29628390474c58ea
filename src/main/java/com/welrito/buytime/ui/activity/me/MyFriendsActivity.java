/*
 * Shows the user's friends as a paged pull-to-refresh list. onCreate sets up the header and list,
 * registers a receiver for ACTION_REFRESH_MYFRIENDS, then loads page 1 with a waiting dialog.
 * Pulling from the top resets page to 1, and pulling from the bottom asks for the current page.
 * getFriendList's callback replaces or extends friendsInfos and advances page. A matching
 * broadcast starts a refresh from code, and onDestroy unregisters the receiver.
 */
package com.welrito.buytime.ui.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.http.model.UserInfo;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.adapter.MyFriendAdapter;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.view.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的好友列表Activity
 * 
 */
public class MyFriendsActivity extends BaseActivity {

	private PullToRefreshListView listViewFriends;

	private MyFriendAdapter friendsAdapter;

	private Context mContext;
	
	private BroadcastReceiver refreshMyFriendsBroadcast;
	/**
	 * Any broadcast with this action, sent while the screen exists, puts the list into its
	 * refreshing state.
	 */
	public static final String ACTION_REFRESH_MYFRIENDS = "action_refresh_myfriend";
	
	/**
	 * Next page to request, starting at 1.
	 */
	private int page = 1;
	private List<UserInfo> friendsInfos = new ArrayList<UserInfo>();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_my_friends);
		mContext = this;

		initViews();
		registerBroadCastReceiver();
		
		getFriendList(true);
	}

	private void initViews() {
		hideViewBottomLine();
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				AppManager.getInstance().finishActivity();
			}
		});
		hideHeaderButtonRight(true);
		getHeaderTextViewTitle().setText("我的好友");

		listViewFriends = (PullToRefreshListView) findViewById(R.id.listViewFriends);
		// The adapter is given the base activity's image loader along with the context.
		friendsAdapter = new MyFriendAdapter(mContext, baseImageLoader);
		listViewFriends.setAdapter(friendsAdapter);
		
		listViewFriends.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					page =1;
					getFriendList(false);
				} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					getFriendList(false);
				}
			}
		});
	}

	/**
	 * 获取好友列表
	 * 
	 * @param showDialog
	 *            是否显示等待对话框
	 */
	
	private void getFriendList(final boolean showDialog){
		RequestParam requestParam = new RequestParam();
		requestParam.setPage(page);
		requestParam.setUserid(AppSharedPreferences.getInstance().getUserId());
		
		BaseApi.getFriendList(mContext, requestParam, new RequestHandler<List<UserInfo>>() {
			private CustomLoadingDialog mDialog = null;
			
			@Override
			protected void onStart() {
				super.onStart();
				if (showDialog) {
					mDialog = new CustomLoadingDialog.Builder(mContext).setCanCancel(true).create();
					mDialog.show();
				}
			}
			
			@Override
			public void onSuccess(List<UserInfo> result) {
				CustomLoadingDialog.dismiss(mDialog);
				listViewFriends.onRefreshComplete();
				
				if(friendsInfos==null){
					friendsInfos = new ArrayList<UserInfo>();
				}
				// A null result leaves the list as it is, yet page still advances below.
				if(result!=null){
					if(page==1){
						// Page 1 replaces the list with the result list itself; later pages append
						// to that same list. Example: page 1 gives 20 friends and page becomes 2;
						// a bottom pull then appends page 2 and page becomes 3.
						friendsInfos = result;
					}else{
						friendsInfos.addAll(result);
					}
				}
				page+=1;
				friendsAdapter.setData(friendsInfos);
			}
			
			@Override
			public void onFailure(String errorCode, String errorMessage) {
				CustomLoadingDialog.dismiss(mDialog);
				listViewFriends.onRefreshComplete();

				AppException.handleException(mContext, errorCode, errorMessage);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver registered in onCreate is removed here, so broadcasts stop reaching the
		// list once the screen is destroyed.
		unRegisterBroadCastReceiver();
	}
	
	private void registerBroadCastReceiver(){
		refreshMyFriendsBroadcast = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Puts the list into its refreshing state from code; the listener set in initViews
				// then picks the page from the current mode.
				listViewFriends.setRefreshing();
				
			}
		};
		registerReceiver(refreshMyFriendsBroadcast, new IntentFilter(ACTION_REFRESH_MYFRIENDS));
	}
	
	private void unRegisterBroadCastReceiver() {
		unregisterReceiver(refreshMyFriendsBroadcast);
	}
}
