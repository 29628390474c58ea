/*
 * Shows a static about screen. It inflates its layout into the base activity's content area and
 * sets up the shared header with a back button and title. It then fills three text views with the
 * app's version name and two fixed account labels.
 */
package com.welrito.buytime.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.utils.DeviceUtils;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

	private Context mContext;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with no parent, so the whole view is handed to setContentLayout rather than
		// attached here.
		View contentView = View.inflate(this, R.layout.activity_me_about, null);
		setContentLayout(contentView);
		mContext = this;
		
		showBaseHeader();
		hideHeaderButtonRight(true);
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				AppManager.getInstance().finishActivity();
			}
		});
		getHeaderTextViewTitle().setText("关于我们");
		
		((TextView) findViewById(R.id.textViewVersionName)).setText(DeviceUtils.getVersionName(mContext));
		((TextView) findViewById(R.id.textViewWeibo)).setText("@示例应用");
		((TextView) findViewById(R.id.textViewWeixin)).setText("@示例应用");
	}

}
