/*
 * Shows the logged-in user's friends, each with an avatar, a gender icon and a name. Tapping a row
 * opens that friend's profile, or the own-profile screen when the id matches the logged-in user. A
 * long press asks for confirmation and then calls the delete-friend API. When the API succeeds,
 * the row is removed from the local list, the list is redrawn, and the broadcast
 * "action_refresh_myfriend" is sent so other screens can reload. `friendsInfos` starts as an empty
 * list and `setData` turns null into an empty list, so the count never meets null.
 */
package com.welrito.buytime.ui.activity.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.welrito.buytime.ui.activity.me.MyInfoActivity;
import com.welrito.buytime.ui.activity.me.UserInfoActivity;
import com.welrito.buytime.utils.ImageLoaderUtil;
import com.welrito.buytime.view.CustomDialog;
import com.welrito.buytime.view.CustomLoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyFriendAdapter extends BaseAdapter {
	private List<UserInfo> friendsInfos = new ArrayList<UserInfo>();
	private ImageLoader baseImageLoader;
	private Context mContext;
	private DisplayImageOptions mDisplayImageOptionsPhoto = null;

	public MyFriendAdapter(Context context, ImageLoader baseImageLoader) {
		mContext = context;
		this.baseImageLoader = baseImageLoader;
		mDisplayImageOptionsPhoto = ImageLoaderUtil
				.initDisplayImageOptions(
						R.drawable.default_avatar_round,
						1000);
	}

	/**
	 * Keeps the caller's list by reference. Null is replaced with an empty list so `getCount` and
	 * the deletion code can call `size()` safely.
	 */
	public void setData(List<UserInfo> lists) {
		friendsInfos = lists;
		if (friendsInfos == null) {
			friendsInfos = new ArrayList<UserInfo>();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return friendsInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return friendsInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and caches the child views in a holder only for a new row. A recycled row takes
		// its holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.activity_my_friends_item, null);
			holder.imageViewUserHead = (ImageView) convertView
					.findViewById(R.id.imageViewUserHead);
			holder.imageViewGender = (ImageView) convertView
					.findViewById(R.id.imageViewGender);
			holder.textViewTitle = (TextView) convertView
					.findViewById(R.id.textViewTitle);
			holder.textViewSubTitle = (TextView) convertView
					.findViewById(R.id.textViewSubTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserInfo user = friendsInfos.get(position);
		baseImageLoader.displayImage(user.getAvatar(),
				holder.imageViewUserHead, mDisplayImageOptionsPhoto);
		// Here sex is numeric: 0 shows the male icon and any other value shows the female icon.
		if (user.getSex() == 0) {
			holder.imageViewGender
					.setImageResource(R.drawable.icon_gender_male);
		} else {
			holder.imageViewGender
					.setImageResource(R.drawable.icon_gender_female);
		}
		holder.textViewTitle.setText(user.getUsername());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, UserInfoActivity.class);
				intent.putExtra("userid", user.getUserid());
				// For the logged-in user, the cached "user_info" JSON, or null if nothing is
				// cached, is attached. The same intent is sent to `MyInfoActivity` instead.
				if (user.getUserid().equals(
						AppSharedPreferences.getInstance().getUserId())) {
					UserInfo userInfo = null;
					String userString = AppSharedPreferences.getInstance()
							.getStringValue("user_info", "");
					if (!TextUtils.isEmpty(userString)) {
						userInfo = JSON.parseObject(userString, UserInfo.class);
					}
					intent.putExtra("user_info", userInfo);
					intent.setClass(mContext, MyInfoActivity.class);
				}
				mContext.startActivity(intent);
			}
		});

		// Opens a confirmation dialog naming the friend. Only the positive button starts the
		// deletion.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				CustomDialog dialog = new CustomDialog.Builder(mContext)
						.setMessage(
								"确定要删除好友" + user.getUsername() + "?")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int arg1) {
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// Passes `true` so a loading dialog appears while the
										// request runs.
										delFriend(true, user.getUserid());
									}
								}).create();
				// Together these two calls mean only the dialog's buttons can close it.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
				// consume the long press so the click listener does not also fire
				return true;
			}
		});

		return convertView;
	}

	private void deleteFriend(String id) {
		// Walks the list from the end and removes only the first id match found, comparing ids
		// without regard to case. When no id matches, nothing is removed but the list is still
		// redrawn.
		for (int i = friendsInfos.size() - 1; i >= 0; i--) {
			UserInfo userInfo = friendsInfos.get(i);
			if (userInfo.getUserid().equalsIgnoreCase(id)) {
				friendsInfos.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 删除好友
	 */
	private void delFriend(final boolean showDialog, final String id) {
		// Sends the logged-in user's id together with the friend's id. The local list changes only
		// after the server reports success.
		RequestParam requestParam = new RequestParam();
		requestParam.setUserid(AppSharedPreferences.getInstance().getUserId());
		requestParam.setFuserid(id);
		BaseApi.delFriend(mContext, requestParam, new RequestHandler<String>() {
			// Stays null when `showDialog` is false, so both result callbacks pass whatever
			// `onStart` left here.
			private CustomLoadingDialog mDialog = null;

			@Override
			protected void onStart() {
				super.onStart();
				if (showDialog) {
					mDialog = new CustomLoadingDialog.Builder(mContext)
							.setCanCancel(true).create();
					mDialog.show();
				}
			}

			@Override
			public void onSuccess(String result) {
				CustomLoadingDialog.dismiss(mDialog);
				// Removes the row locally first, then broadcasts so other screens that list
				// friends can reload.
				deleteFriend(id);
				mContext.sendBroadcast(new Intent("action_refresh_myfriend"));
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				CustomLoadingDialog.dismiss(mDialog);
				// On failure the list is left as it was, and the error code and message go to the
				// shared exception handler.
				AppException.handleException(mContext, errorCode,
						errorMessage);
			}
		});
	}

	/**
	 * Caches the row's child views for reuse across binds.
	 */
	private final class ViewHolder {
		ImageView imageViewUserHead;
		ImageView imageViewGender;
		TextView textViewTitle;
		TextView textViewSubTitle;
	}
}
