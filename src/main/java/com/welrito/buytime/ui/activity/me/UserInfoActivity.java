/*
 * Shows another user's profile, chosen by the "userid" intent extra, and offers actions on that
 * user. onCreate builds the header, reads the id, binds the views and then requests the profile
 * through BaseApi. The callback stores the response in userInfo and setUserInfo copies it into the
 * views. One shared click listener sends taps to the comment, trends, chat, report and
 * avatar-preview screens, or sends a friend request. Actions that read userInfo do nothing until
 * the profile has loaded, while those that need only userId work at once.
 */
package com.welrito.buytime.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.ChatUserInfo;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.http.model.UserInfo;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.storage.preferences.UserSharedPreferences;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.ui.activity.chat.ChatActivity;
import com.welrito.buytime.ui.activity.custom.ImageChooseActivity;
import com.welrito.buytime.ui.activity.custom.ImageCropActivity;
import com.welrito.buytime.ui.activity.custom.ImagePreviewActivity;
import com.welrito.buytime.utils.ImageLoaderUtil;
import com.welrito.buytime.view.CustomLoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseActivity {

	private Context mContext;

	private TextView textViewMyBuyNO,textViewCredit,textViewTimeComment;
	private TextView textViewName, textViewSign, textViewDesc,textViewWorkPlace,textViewSkill,textViewPhone,textViewSchool,textViewInterest,textViewIntro,textViewTrends;

	private ImageView imageViewIcon,imageViewStar;
	private DisplayImageOptions mDisplayImageOptionsPhoto = null;

	/**
	 * Stays null until getUserDetail or AddFriend succeeds; the click handlers check this before
	 * reading profile fields.
	 */
	private UserInfo userInfo = null;

	/**
	 * The "" default is replaced in getIntentValue, and becomes null if the extra is absent.
	 */
	private String userId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = View.inflate(this, R.layout.activity_user_info, null);
		setContentLayout(view);

		init();
	}

	private void init() {

		mContext = this;

		showBaseHeader();
		hideHeaderButtonRight(true);
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AppManager.getInstance().finishActivity();
			}
		});

		// Built once and reused for every avatar load, with default_avatar_round as the
		// placeholder image.
		mDisplayImageOptionsPhoto = ImageLoaderUtil.initDisplayImageOptions(R.drawable.default_avatar_round, 1000);

		getHeaderTextViewTitle().setText("用户资料");
		hideHeaderButtonRight(true);
		hideViewBottomLine();

		// Order matters: userId must be read before the request uses it, and initView must assign
		// the fields before the asynchronous callback calls setUserInfo.
		getIntentValue();
		initView();
		getUserDetail(true,userId);
	}

	private void getIntentValue() {

		userId =getIntent().getStringExtra("userid");
	}

	/**
	 * 初始化各控件
	 */
	private void initView() {

		textViewMyBuyNO = (TextView) findViewById(R.id.textViewMyBuyNO);
		textViewCredit = (TextView) findViewById(R.id.textViewCredit);
		textViewTimeComment = (TextView) findViewById(R.id.textViewTimeComment);

		textViewName = (TextView) findViewById(R.id.textViewName);
		textViewSign = (TextView) findViewById(R.id.textViewSign);
		textViewDesc = (TextView) findViewById(R.id.textViewDesc);
		textViewWorkPlace= (TextView) findViewById(R.id.textViewWorkPlace);
		textViewSkill= (TextView) findViewById(R.id.textViewSkill);
		textViewPhone= (TextView) findViewById(R.id.textViewPhone);
		textViewSchool= (TextView) findViewById(R.id.textViewSchool);
		textViewInterest= (TextView) findViewById(R.id.textViewInterest);
		textViewIntro= (TextView) findViewById(R.id.textViewPersonalIntro);
		textViewTrends= (TextView) findViewById(R.id.textViewTrends);

		imageViewIcon = (ImageView) findViewById(R.id.imageViewIcon);
		imageViewStar = (ImageView) findViewById(R.id.imageViewStar);

		// Comment, report and add-friend use only userId, so they work before the profile arrives;
		// trends, contact and the avatar wait for userInfo.
		findViewById(R.id.linearlayoutTimeComment).setOnClickListener(myOnClickListener);
		findViewById(R.id.linearlayoutTrends).setOnClickListener(myOnClickListener);
		findViewById(R.id.layoutAdd).setOnClickListener(myOnClickListener);
		findViewById(R.id.layoutContact).setOnClickListener(myOnClickListener);
		findViewById(R.id.layoutReport).setOnClickListener(myOnClickListener);

		findViewById(R.id.imageViewIcon).setOnClickListener(myOnClickListener);
	}

	/**
	 * 设置user Icon
	 * 
	 * @param url
	 */
	private void setUserIcon(String url) {

		// An empty or null url leaves the placeholder in place and skips setting the result.
		if (!TextUtils.isEmpty(url)) {
			// Marks the activity result as RESULT_OK whenever a non-empty avatar url is shown.
			setResult(RESULT_OK);
			baseImageLoader.displayImage(url, imageViewIcon, mDisplayImageOptionsPhoto);
		}
	}

	private void setStar(int star) {
		// Maps a rating of 1 to 5 to its matching icon and hides the view for 0; any other value
		// leaves the view as it was.
		switch(star){
			case 0:
				imageViewStar.setVisibility(View.INVISIBLE);
				break;
			case 1:
				imageViewStar.setVisibility(View.VISIBLE);
				imageViewStar.setBackgroundResource(R.drawable.icon_start1);
				break;
			case 2:
				imageViewStar.setVisibility(View.VISIBLE);
				imageViewStar.setBackgroundResource(R.drawable.icon_start2);
				break;
			case 3:
				imageViewStar.setVisibility(View.VISIBLE);
				imageViewStar.setBackgroundResource(R.drawable.icon_start3);
				break;
			case 4:
				imageViewStar.setVisibility(View.VISIBLE);
				imageViewStar.setBackgroundResource(R.drawable.icon_start4);
				break;
			case 5:
				imageViewStar.setVisibility(View.VISIBLE);
				imageViewStar.setBackgroundResource(R.drawable.icon_start5);
				break;
		}
	}
	/**
	 * 设置User信息
	 */
	private void setUserInfo() {

		// Called only from the two request callbacks, after userInfo has been replaced with the
		// server response.
		if (userInfo != null) {
			textViewMyBuyNO.setText(userInfo.getTimeno());
			textViewCredit.setText(userInfo.getCredit());
			setUserIcon(userInfo.getAvatar());
			setStar(userInfo.getStar());

			String username = userInfo.getUsername();
			textViewName.setText(username);

			textViewDesc.setText(userInfo.getSign());
			textViewSign.setText(userInfo.getSign());
			textViewWorkPlace.setText(userInfo.getWorkplace());
			textViewSkill.setText(userInfo.getSkill());
			textViewSchool.setText(userInfo.getSchool());
			textViewPhone.setText(userInfo.getMobile());
			textViewInterest.setText(userInfo.getInterests());
			textViewIntro.setText(userInfo.getDescription());
			textViewTrends.setText(userInfo.getTalktitle());

			baseImageLoader.displayImage(userInfo.getAvatar(), imageViewIcon,mDisplayImageOptionsPhoto);

		}
	}

	/************************************************ interface click ***********************************************************/

	View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Dispatches on the id of the clicked view; ids without a case fall through to default
			// and do nothing.
			switch (v.getId()) {

			case R.id.linearlayoutTimeComment:
				Intent intentComment = new Intent(mContext, TimeCommentActivity.class);
				intentComment.putExtra("userid",userId);
				startActivity(intentComment);
				break;
			case R.id.linearlayoutTrends:
				// Taps before the profile loads are ignored, because every extra comes from
				// userInfo.
				if(userInfo!=null){
					Intent trendIntent = new Intent(mContext, MyTrendsActivity.class);
					trendIntent.putExtra("username", userInfo.getUsername());
					trendIntent.putExtra("userid",userInfo.getUserid());
					// The concatenation turns the sex value into a String extra, so a value of 1
					// is sent as "1".
					trendIntent.putExtra("usersex",userInfo.getSex()+"");
					trendIntent.putExtra("usericon", userInfo.getAvatar());
					trendIntent.putExtra("user_sign", userInfo.getSign());
					startActivity(trendIntent);
				}
				break;

			case R.id.layoutAdd:
				AddFriend(true,userId);
				break;
			case R.id.layoutContact:
				if(userInfo!=null){
					// Saves the chat partner to UserSharedPreferences before starting
					// ChatActivity, so that screen can show the partner's name, icon and sex.
					ChatUserInfo chatUserInfo = new ChatUserInfo();
					chatUserInfo.setUserid(userInfo.getUserid());
					chatUserInfo.setUsericon(userInfo.getAvatar());
					chatUserInfo.setUsersex(userInfo.getSex() + "");
					chatUserInfo.setUsername(userInfo.getUsername());
					// 保存用户信息用于ChatActivity显示
					UserSharedPreferences.getInstance().setChatUserInfo(chatUserInfo);

					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("userid", userId);
					// CLEAR_TOP reuses an existing ChatActivity in the task and finishes the
					// activities above it, instead of stacking a new chat screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				break;
			case R.id.layoutReport:
				Intent reportIntent = new Intent(mContext, ReportActivity.class);
				reportIntent.putExtra("userid",userId);
				startActivity(reportIntent);
				break;
			case R.id.imageViewIcon:
			if(userInfo!=null){
				// Builds a one-item list holding only the avatar, so the preview opens at index 0.
				List<String> listPhotos=new ArrayList<String>();
				listPhotos.add(userInfo.getAvatar());
				
				Intent intentPhoto = new Intent(mContext, ImagePreviewActivity.class);
		        intentPhoto.putExtra("type_from", 102);
		        // The cast holds because listPhotos was created as an ArrayList.
		        intentPhoto.putStringArrayListExtra("photo_list_all",(ArrayList<String>) listPhotos);
		        intentPhoto.putExtra("photo_list_index", 0);
		        
		        intentPhoto.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
				startActivity(intentPhoto);
			}
				break;
			case R.id.linearlayoutMyInfo:
				 Intent intent=new Intent(mContext, ImageChooseActivity.class);
				 intent.putExtra("extra_image_count_max", 1);
				 intent.putExtra("extra_image_croping", true);
				 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			     // The chooser is limited to one image with cropping on, and the result comes back
			     // under ImageCropActivity.PUBLIC_CHOOSE_PHOTO.
			     startActivityForResult(intent, ImageCropActivity.PUBLIC_CHOOSE_PHOTO);
				break;

			default:
				break;
			}
		}

	};

	/*********************************************** webService **************************************************/
	/**
	 * 用户的个人资料
	 */
	private void getUserDetail(final boolean showDialog,String userId) {

		// The userId parameter shadows the field; init passes the field's value in.
		RequestParam requestParam = new RequestParam();
		requestParam.setUserid(userId);

		BaseApi.getUserDetail(mContext, requestParam, new RequestHandler<UserInfo>() {
			// Kept per request, so each call shows and dismisses its own dialog; it stays null
			// when showDialog is false and is passed to dismiss either way.
			CustomLoadingDialog mDialog = null;

			@Override
			protected void onStart() {
				super.onStart();
				if (showDialog) {
					// setCanCancel(true) lets the user close the dialog while the request is still
					// running.
					mDialog = new CustomLoadingDialog.Builder(mContext).setCanCancel(true).create();
					mDialog.show();
				}
			}

			@Override
			public void onSuccess(UserInfo result) {
				CustomLoadingDialog.dismiss(mDialog);
				// Replacing userInfo before setUserInfo is required, since setUserInfo reads only
				// the field.
				userInfo = result;
				setUserInfo();
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {

				CustomLoadingDialog.dismiss(mDialog);
				// Errors are passed to AppException, and the views keep whatever they showed
				// before.
				AppException.handleException(mContext, errorCode, errorMessage);
			}
		});

	}
	/**
	 * 添加好友
	 */
	private void AddFriend(final boolean showDialog,String userId) {

		RequestParam requestParam = new RequestParam();
		requestParam.setUserid(userId);
		// Sends both the viewed user's id and the signed-in user's id from AppSharedPreferences.
		requestParam.setMyuserid(AppSharedPreferences.getInstance().getUserId());

		BaseApi.AddFriend(mContext, requestParam, new RequestHandler<UserInfo>() {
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
			public void onSuccess(UserInfo result) {
				CustomLoadingDialog.dismiss(mDialog);

				// The friend-request response is treated as a UserInfo and replaces the loaded
				// profile, so the screen redraws from whatever the server returns.
				userInfo = result;
				setUserInfo();
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {

				CustomLoadingDialog.dismiss(mDialog);
				AppException.handleException(mContext, errorCode, errorMessage);
			}
		});

	}

}
