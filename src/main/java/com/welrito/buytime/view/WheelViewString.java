package com.welrito.buytime.view;

import android.content.Context;

import java.util.List;

/**
 * Fills a WheelView with a list of strings and selects the given index.
 */
public class WheelViewString {

    public WheelViewString(Context context, WheelView wheelView, List<String> list, int currentIndex) {
        wheelView.setAdapter(new StringWheelAdapter(list));
        // The adapter is set first because moveTo clamps against its item count.
        wheelView.setCurrentItem(currentIndex);
    }
}
