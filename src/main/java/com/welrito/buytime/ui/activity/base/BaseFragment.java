/*
 * Fragment base that shares one static image loader across all subclasses and, on any fragment's
 * onCreate, initialises it with the default configuration if it is not initialised yet.
 */
package com.welrito.buytime.ui.activity.base;

import android.app.Fragment;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Fragment基类，提供图片加载器
 */
public class BaseFragment extends Fragment {
	protected static ImageLoader baseImageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!baseImageLoader.isInited()){
			baseImageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		}
	}
}
