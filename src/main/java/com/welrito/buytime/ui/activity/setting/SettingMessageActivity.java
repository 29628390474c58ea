/*
 * Shows two on/off switches, one for phone and one for push. Each starts from the value in
 * AppSharedPreferences and is written back on every tap. onClick flips the matching field, saves
 * it, then redraws its ImageView through setImageViewPhoneSwitch or setImageViewPushSwitch. The
 * push switch also starts JPush or stops it and clears its notifications.
 */
package com.welrito.buytime.ui.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.base.BaseActivity;

public class SettingMessageActivity extends BaseActivity implements android.view.View.OnClickListener {
	private Context mContext;
	private ImageView imageViewSwitchPush,imageViewSwitchPhone;
	/**
	 * Read when the activity instance is constructed, before onCreate. initView draws the icons
	 * from these values.
	 */
	private boolean showPush=AppSharedPreferences.getInstance().getShowPush();
	private boolean showPhone=AppSharedPreferences.getInstance().getShowPhone();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view=View.inflate(SettingMessageActivity.this, R.layout.activity_setting_message, null);
		setContentLayout(view);
		mContext=SettingMessageActivity.this;
		initView();
	}
	
	private void initView(){
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getInstance().finishActivity();
			}
		});
		hideHeaderButtonRight(true);
		getHeaderTextViewTitle().setText("消息设置");
		
		imageViewSwitchPhone=(ImageView)findViewById(R.id.imageViewSwitchPhone);
		imageViewSwitchPush=(ImageView)findViewById(R.id.imageViewSwitchPush);
		
		// Must come after the findViewById calls above, or the ImageView fields would still be
		// null.
		setImageViewPhoneSwitch();
		setImageViewPushSwitch();
		
		findViewById(R.id.linearLayoutPhone).setOnClickListener(this);
		findViewById(R.id.linearLayoutPush).setOnClickListener(this);
	}
	
	
	private void setImageViewPhoneSwitch(){
		if(showPhone){
			imageViewSwitchPhone.setImageResource(R.drawable.icon_switch_on);
		}else{
			imageViewSwitchPhone.setImageResource(R.drawable.icon_switch_off);
		}
	}
	
	private void setImageViewPushSwitch(){
		if(showPush){
			imageViewSwitchPush.setImageResource(R.drawable.icon_switch_on);
		}else{
			imageViewSwitchPush.setImageResource(R.drawable.icon_switch_off);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayoutPhone:
			// Flips the flag, for example from true to false, before saving it and redrawing the
			// icon, so the stored and shown states match.
			showPhone=showPhone?false:true;
			AppSharedPreferences.getInstance().setShowPhone(showPhone);
			setImageViewPhoneSwitch();
			
			break;
		case R.id.linearLayoutPush:
			showPush=showPush?false:true;
			AppSharedPreferences.getInstance().setShowPush(showPush);
			setImageViewPushSwitch();
			// Branches on the new value: switching on calls init, and switching off stops push and
			// removes notifications already shown.
			if(showPush){
				JPushInterface.init(mContext);
			}else{
				JPushInterface.stopPush(mContext);
				JPushInterface.clearAllNotifications(mContext);
			}
		default:
			break;
		}
	}
}
