/*
 * Base screen for the app's activities. It locks portrait orientation, registers each instance
 * with AppManager, and installs a shared layout: a header with a title and left and right buttons,
 * a bottom line, and a content container. Subclasses call super.onCreate first and then
 * setContentLayout, because that method fills the baseContentView found here. onResume and onPause
 * report page start and end to Umeng analytics under the name from getTAG. onDestroy clears
 * shouldHandleResponseData so that subclasses' network callbacks can skip their work once the
 * screen is gone.
 */
package com.welrito.buytime.ui.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类<br>
 * 所有需要加入通用功能的都可以写在这里
 */
public class BaseActivity extends Activity {
	/**
	 * Static, so one ImageLoader is shared by every activity. Its init call is repeated in each
	 * onCreate.
	 */
	protected static ImageLoader baseImageLoader = ImageLoader.getInstance();
	private LinearLayout baseContentView;
	protected View baseheader;
	private Button buttonLeft;
	private Button buttonRight;
	protected View viewBottomLine;
	private TextView textViewTitle;
	/**
	 * Set to false in onDestroy. Subclass callbacks check it before touching views or starting
	 * screens.
	 */
	protected boolean shouldHandleResponseData = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		AppManager.getInstance().addActivity(this);
		// Calls the superclass setContentView directly to install the base layout. Subclass
		// content is then added inside it through setContentLayout.
		super.setContentView(R.layout.activity_base);
		baseImageLoader.init(ImageLoaderConfiguration.createDefault(this));
		baseContentView = (LinearLayout) findViewById(R.id.basecontentview);
		baseheader = findViewById(R.id.viewbaseheader);
		viewBottomLine = findViewById(R.id.viewBottomLine);
		textViewTitle = (TextView)baseheader.findViewById(R.id.textViewTitle);
		buttonLeft = (Button)baseheader.findViewById(R.id.buttonLeft);
		buttonRight = (Button)baseheader.findViewById(R.id.buttonRight);
	}

	public Button getHeaderButtonLeft(){
		return buttonLeft;
	}
	
	public Button getHeaderButtonRight(){
		return buttonRight;
	}
	
	public TextView getHeaderTextViewTitle(){
		return textViewTitle;
	}

	public void hideHeaderButtonLeft(boolean isHide){
		if(buttonLeft != null){
			if(isHide){
				buttonLeft.setVisibility(View.INVISIBLE);
			}else{
				buttonLeft.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void hideHeaderButtonRight(boolean isHide){
		if(buttonRight != null){
			if(isHide){
				buttonRight.setVisibility(View.INVISIBLE);
			}else{
				buttonRight.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * The layout is inflated with no parent, so fill-parent params are set explicitly and its own
	 * background is removed before it goes into the content container.
	 */
	public void setContentLayout(int layoutResId){
		LayoutInflater inflater =  (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(layoutResId, null);
		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		v.setLayoutParams(params);
		v.setBackgroundDrawable(null);
		if(baseContentView != null){
			baseContentView.addView(v);
		}
	}
	
	public void setContentLayout(View view){
		if(baseContentView != null){
			baseContentView.addView(view);
		}
	}

	public void hideBaseHeader() {
		if(baseheader!=null){
			baseheader.setVisibility(View.GONE);
		}
	}

	public void showBaseHeader() {
		if(baseheader!=null){
			baseheader.setVisibility(View.VISIBLE);
		}
	}

	public void hideViewBottomLine() {
		if(baseheader!=null){
			viewBottomLine.setVisibility(View.GONE);
		}
	}

	public void showViewBottomLine() {
		if(baseheader!=null){
			viewBottomLine.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getTAG());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getTAG());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		shouldHandleResponseData = false;
	}
	
	/**
	 * Page name reported to analytics. Subclasses can override it to report distinct names; by
	 * default it is "BaseActivity".
	 */
	protected String getTAG(){
		return BaseActivity.class.getSimpleName();
	}

}
