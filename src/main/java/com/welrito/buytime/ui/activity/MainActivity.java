/*
 * Main screen that hosts four tab fragments in one container plus a publish button, and first
 * sends the user to the beginner flow when no login is stored. onCreate adds every fragment hidden
 * in a single transaction. showTab then swaps which fragment is visible, tracks it in currentTab
 * and marks the matching tab button selected. The publish button opens a list of types, and the
 * chosen position is passed on to the publish screen.
 */
package com.welrito.buytime.ui.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welrito.buytime.R;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.ui.activity.begin.BeginnerActivity;
import com.welrito.buytime.ui.activity.publish.PublishActivity;
import com.welrito.buytime.ui.fragment.ChatFragment;
import com.welrito.buytime.ui.fragment.HotFragment;
import com.welrito.buytime.ui.fragment.MeFragment;
import com.welrito.buytime.ui.fragment.NearByFragment;

/**
 * 主界面：附近、消息、热门、我的四个tab，以及发布入口
 */
public class MainActivity extends BaseActivity {

	/**
	 * A button's index here is the fragment index used by fragments, createFragment and showTab,
	 * so these three must keep the same order.
	 */
	private static final int[] TAB_BUTTONS = {R.id.buttonNearby, R.id.buttonChat, R.id.buttonHot, R.id.buttonMe};
	/**
	 * The chosen position plus one is sent as the publish type, so reordering these labels changes
	 * the type that each label sends.
	 */
	private static final String[] PUBLISH_TYPES = {"社交约会", "生活服务", "职业技能", "知识经验", "其他"};
	private Fragment[] fragments = new Fragment[TAB_BUTTONS.length];
	/**
	 * -1 means no tab is shown yet, so the first showTab call has nothing to hide.
	 */
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a stored login the activity hands over to the beginner screen and closes before
		// any layout or fragment is created.
		if(!AppSharedPreferences.getInstance().isLogin()){
			startActivity(new Intent(this, BeginnerActivity.class));
			finish();
			return;
		}
		setContentLayout(R.layout.activity_main);
		hideBaseHeader();
		hideViewBottomLine();
		for(int id : TAB_BUTTONS){
			findViewById(id).setOnClickListener(myOnClickListener);
		}
		findViewById(R.id.buttonPublish).setOnClickListener(myOnClickListener);
		// All tabs are created at once, so each loads (and the Me tab caches the user) from the start.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		for(int i = 0; i < fragments.length; i++){
			fragments[i] = createFragment(i);
			transaction.add(R.id.fragment_container, fragments[i]).hide(fragments[i]);
		}
		transaction.commit();
		// The Nearby tab, index 0, is shown first; its show transaction is queued after the one
		// that added the fragments.
		showTab(0);
	}

	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(v.getId() == R.id.buttonPublish){
				showPublishTypes();
				return;
			}
			for(int i = 0; i < TAB_BUTTONS.length; i++){
				if(TAB_BUTTONS[i] == v.getId()){
					showTab(i);
				}
			}
		}
	};

	private void showTab(int index) {
		// Tapping the tab that is already visible does nothing.
		if(index == currentTab){
			return;
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if(currentTab >= 0){
			transaction.hide(fragments[currentTab]);
		}
		transaction.show(fragments[index]).commit();
		currentTab = index;
		for(int i = 0; i < TAB_BUTTONS.length; i++){
			// Only the button at index is selected, so every other tab button loses its highlight.
			findViewById(TAB_BUTTONS[i]).setSelected(i == index);
		}
	}

	private Fragment createFragment(int index) {
		switch(index){
		case 0:
			return new NearByFragment();
		case 1:
			return new ChatFragment();
		case 2:
			return new HotFragment();
		// Any index other than 0 to 2 gives the Me fragment; with four tab buttons only index 3
		// reaches this case.
		default:
			return new MeFragment();
		}
	}

	private void showPublishTypes() {
		new AlertDialog.Builder(this).setTitle("发布").setItems(PUBLISH_TYPES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(MainActivity.this, PublishActivity.class);
				// The list position is zero-based, so the third label, position 2, is sent as type
				// 3.
				intent.putExtra(PublishActivity.TYPE_STRING, which + 1);
				startActivity(intent);
			}
		}).show();
	}

	@Override
	protected String getTAG() {
		return MainActivity.class.getSimpleName();
	}
}
