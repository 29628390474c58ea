/*
 * Static helpers that start screens: a user's profile (the own-profile screen when the id matches
 * the stored login id), search for a category, and the full category chooser.
 */
package com.welrito.buytime.utils;

import android.content.Context;
import android.content.Intent;

import com.welrito.buytime.http.model.CategoryInfo;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.ChooseCategoryActivity;
import com.welrito.buytime.ui.activity.SearchActivity;
import com.welrito.buytime.ui.activity.me.MyInfoActivity;
import com.welrito.buytime.ui.activity.me.UserInfoActivity;

public class ActivityGotoUtils {
	public static void gotoPersonalHome(Context pContext,String userid) {
		// Case-insensitive match against the stored id; userid must not be null, since
		// equalsIgnoreCase is called on it.
		if (userid.equalsIgnoreCase(AppSharedPreferences.getInstance().getUserId())) {
			pContext.startActivity(new Intent(pContext,
					MyInfoActivity.class));
		}else {
			Intent intent = new Intent(pContext,
					UserInfoActivity.class);
	        intent.putExtra("userid", userid);
			pContext.startActivity(intent);
		}
	}

	public static void gotoSearch(Context pContext,CategoryInfo catInfo) {
		Intent intent = new Intent(pContext, SearchActivity.class);
        intent.putExtra("cate_info", catInfo);
        // If a search screen is already in the task, the activities above it are finished rather
        // than another copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pContext.startActivity(intent);
	}
	//ChooseCategoryActivity
	public static void gotoCategoryAll(Context pContext) {
		Intent intent = new Intent(pContext, ChooseCategoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pContext.startActivity(intent);
	}
}
