/*
 * Both public methods start from the private builder, which also turns on memory and disk caching,
 * and call build() at once. The two-argument form adds a RoundedBitmapDisplayer with the given
 * corner radius in pixels, so every option set is the same apart from the rounding.
 */
package com.welrito.buytime.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Display options that show the given drawable while loading, for an empty uri and on failure.
 */
public class ImageLoaderUtil {
    public static DisplayImageOptions initDisplayImageOptions(int drawableRes) {
        return builder(drawableRes).build();
    }

    public static DisplayImageOptions initDisplayImageOptions(int drawableRes, int roundPixels) {
        return builder(drawableRes).displayer(new RoundedBitmapDisplayer(roundPixels)).build();
    }

    private static DisplayImageOptions.Builder builder(int drawableRes) {
        return new DisplayImageOptions.Builder().showImageOnLoading(drawableRes).showImageForEmptyUri(drawableRes)
                .showImageOnFail(drawableRes).cacheInMemory(true).cacheOnDisk(true);
    }
}
