package com.welrito.buytime.easemob.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
  * Wrapper class used to map calls introduced in API Level 16
 * while keeping compatibility with previous versions at the same time.
 *
 */
@TargetApi(16)
public class SDK16 {
	/**
	 * Call only on API level 16 or later, where View.postOnAnimation exists.
	 */
	public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
