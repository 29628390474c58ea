/*
 * Shows the signed-in user's name and avatar along with rows that open other screens. The user is
 * first read from a string in app preferences and shown, then fetched from the server. A
 * successful fetch replaces userInfo, writes its fields back to preferences and redraws the
 * header. A broadcast with ACTION_REFRESH_USERINFO rereads the preference cache and redraws, so
 * other screens can update this view after changing the stored user.
 */
package com.welrito.buytime.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welrito.buytime.AppException;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.http.model.UserInfo;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.base.BaseFragment;
import com.welrito.buytime.ui.activity.me.AboutActivity;
import com.welrito.buytime.ui.activity.me.HelpActivity;
import com.welrito.buytime.ui.activity.me.MyFriendsActivity;
import com.welrito.buytime.ui.activity.me.MyInfoActivity;
import com.welrito.buytime.ui.activity.me.MyOrdersActivity;
import com.welrito.buytime.ui.activity.me.MyPublishedActivity;
import com.welrito.buytime.ui.activity.me.MyTrendsActivity;
import com.welrito.buytime.ui.activity.me.MyWalletActivity;
import com.welrito.buytime.ui.activity.setting.SettingActivity;
import com.welrito.buytime.utils.ImageLoaderUtil;
import com.welrito.buytime.view.CustomLoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * “我” 界面
 */
public class MeFragment extends BaseFragment{
	
	/**
	 * Set in onActivityCreated; used when reporting a failed request.
	 */
	private Context mContext;
	/**
	 * Null until the cache or the server supplies a user; setUserInfoView and the trends row check
	 * it before reading fields.
	 */
	private UserInfo userInfo = null;
	private ImageView imageViewIcon;
	private TextView textViewName;
	
	/**
	 * Registered in onCreateView and unregistered in onDestroyView, so a view made anew for the same
	 * fragment has just one receiver.
	 */
	private BroadcastReceiver updateUserInfoBroadcast;
	
	/**
	 * Action that other components broadcast to make this fragment reload the cached user.
	 */
	public static final String ACTION_REFRESH_USERINFO = "action_refresh_userinfo";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registers through getActivity, so the fragment must already be attached when its view is
		// created.
		registerBroadCastReceiver();
		
		return inflater.inflate(R.layout.fragment_me, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		View view = this.getView();
		mContext = getActivity();
		
		// Must be built before setUserInfoView, which displays the avatar with these options.
		mDisplayImageOptionsPhoto = ImageLoaderUtil.initDisplayImageOptions(R.drawable.default_avatar_round, 1000);
		
		// initView finds the views that setUserInfoView writes to. The cached user is drawn first
		// so the screen shows data while getUserDetail runs without a dialog.
		initView(view);
		getUserInfoCache();
		setUserInfoView();
		
		getUserDetail(false);
	}
	
	private void initView(View view) {
		view.findViewById(R.id.linearlayoutMyInfo).setOnClickListener(myOnClickListener);
		view.findViewById(R.id.linearlayoutPublish).setOnClickListener(myOnClickListener);
		view.findViewById(R.id.linearlayoutOrder).setOnClickListener(myOnClickListener);
		view.findViewById(R.id.linearlayoutWallet).setOnClickListener(myOnClickListener);
		view.findViewById(R.id.linearlayoutFriend).setOnClickListener(myOnClickListener);
		view.findViewById(R.id.linearlayoutHelp).setOnClickListener(myOnClickListener);
		view.findViewById(R.id.linearlayoutAbout).setOnClickListener(myOnClickListener);
		view.findViewById(R.id.linearlayoutSetting).setOnClickListener(myOnClickListener);
		view.findViewById(R.id.linearlayoutTrends).setOnClickListener(myOnClickListener);
		
		textViewName = (TextView) view.findViewById(R.id.textViewName);
		imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
	}
	
	/**
	 * Does nothing while userInfo is null, which leaves the layout's default avatar and text in
	 * place.
	 */
	private void setUserInfoView() {
		if(userInfo!= null) {
			setUserIcon(userInfo.getAvatar());
			textViewName.setText(userInfo.getUsername());
		}
	}
	
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.linearlayoutMyInfo:
				Intent intentMe = new Intent(getActivity(), MyInfoActivity.class);
				intentMe.putExtra("user_info", userInfo);
				startActivity(intentMe);
				break;
			case R.id.linearlayoutTrends:
				// Nothing to show until a user came from the cache or the server.
				if (userInfo == null) {
					break;
				}
				Intent trendIntent = new Intent(getActivity(), MyTrendsActivity.class);
				trendIntent.putExtra("username", userInfo.getUsername());
				trendIntent.putExtra("userid", userInfo.getUserid());
				// Sex is turned into a string by concatenating it with an empty string.
				trendIntent.putExtra("usersex", userInfo.getSex()+"");
				trendIntent.putExtra("usericon", userInfo.getAvatar());
				trendIntent.putExtra("user_sign", userInfo.getSign());
				startActivity(trendIntent);
				break;
			case R.id.linearlayoutPublish:
				startActivity(new Intent(getActivity(), MyPublishedActivity.class));
				break;
			case R.id.linearlayoutOrder:
				Intent intent = new Intent(getActivity(), MyOrdersActivity.class);
				startActivity(intent);
				break;
			case R.id.linearlayoutWallet:
				Intent walletIntent = new Intent(getActivity(), MyWalletActivity.class);
				startActivity(walletIntent);
				break;
			case R.id.linearlayoutFriend:
				Intent friendIntent = new Intent(getActivity(), MyFriendsActivity.class);
				startActivity(friendIntent);
				break;
			case R.id.linearlayoutHelp:
				Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
				startActivity(helpIntent);
				break;
			case R.id.linearlayoutAbout:
				Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
				startActivity(aboutIntent);
				break;
			case R.id.linearlayoutSetting:
				Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
				startActivity(settingIntent);
				break;
			}
		}
	};
	
	/**
	 * 
	 * 设置用户ICON
	 */
	private DisplayImageOptions mDisplayImageOptionsPhoto = null;
	/**
	 * A null or empty url returns early and keeps the current image. Otherwise the url is stored
	 * as the avatar preference before it is displayed.
	 */
	private void setUserIcon(String url) {
		if(TextUtils.isEmpty(url)) {
			return;
		}
		AppSharedPreferences.getInstance().setUserAvatar(url);
		baseImageLoader.displayImage(url, imageViewIcon, mDisplayImageOptionsPhoto);
	}
	
	/**
	 * Requests the user by the id stored in preferences; showDialog controls the loading dialog,
	 * and onActivityCreated passes false.
	 */
	private void getUserDetail(final boolean showDialog) {
		RequestParam requestParam = new RequestParam();
		requestParam.setUserid(AppSharedPreferences.getInstance().getUserId());
		
		BaseApi.getUserDetail(getActivity(), requestParam, new RequestHandler<UserInfo>() {
			
			CustomLoadingDialog mDialog = null;
			protected void onStart() {
				super.onStart();
				if (showDialog) {
					mDialog = new CustomLoadingDialog.Builder(MeFragment.this.getActivity()).setCanCancel(true).create();
					mDialog.show();
				}
			};
			
			@Override
			public void onSuccess(UserInfo result) {
				CustomLoadingDialog.dismiss(mDialog);
				// The new user is cached before redrawing, so a later broadcast rereads this same
				// data.
				userInfo = result;
				setUserinfoCasche(result);
				setUserInfoView();
			}
			
			@Override
			public void onFailure(String errorCode, String errorMessage) {
				CustomLoadingDialog.dismiss(mDialog);
				AppException.handleException(mContext, errorCode, errorMessage);
			}
		});
	}
	
	/**
	 * Copies avatar, id, name and sex to their preference setters, and stores userInfo.toString()
	 * under user_info, the key that getUserInfoCache reads.
	 */
	private void setUserinfoCasche(UserInfo userInfo) {
		AppSharedPreferences appSharedPreferences = AppSharedPreferences.getInstance();
		appSharedPreferences.setUserAvatar(userInfo.getAvatar());
		appSharedPreferences.setUserId(userInfo.getUserid());
		appSharedPreferences.setUserName(userInfo.getUsername());
		appSharedPreferences.setUserSex(userInfo.getSex());
		appSharedPreferences.setStringValue("user_info", userInfo.toString());
	}
	
	/**
	 * Leaves userInfo unchanged when nothing is stored, so a broadcast with an empty cache keeps
	 * the user already shown.
	 */
	private void getUserInfoCache() {
		String userString = AppSharedPreferences.getInstance().getStringValue("user_info", "");
		if(!TextUtils.isEmpty(userString)) {
			userInfo = JSON.parseObject(userString, UserInfo.class);
		}
	}
	
	private void registerBroadCastReceiver() {
		updateUserInfoBroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				getUserInfoCache();
				setUserInfoView();
			}
		};
		getActivity().registerReceiver(updateUserInfoBroadcast, new IntentFilter(ACTION_REFRESH_USERINFO));
	}
	
	private void unRegisterBroadCastReceiver() {
		// Any exception from unregisterReceiver is printed and swallowed, so view teardown still
		// completes.
		try {
			getActivity().unregisterReceiver(updateUserInfoBroadcast);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unRegisterBroadCastReceiver();
		
	}
}
