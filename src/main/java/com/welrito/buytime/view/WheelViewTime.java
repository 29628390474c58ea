package com.welrito.buytime.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills an hour wheel (0-23, or 0-11 when not 24-hour) and a minute wheel (0-59) with two-digit
 * labels in the given steps and selects the given hour and minute.
 */
public class WheelViewTime {

    public WheelViewTime(Context context, WheelView hourWheelView, WheelView minuteWheelView, int hour, int minute,
            boolean is24Hour, int hourStep, int minuteStep) {
        hourWheelView.setAdapter(new StringWheelAdapter(numbers(is24Hour ? 24 : 12, hourStep)));
        // The index is the value divided by the step. For example, minute 37 with step 5 gives
        // index 7, labelled "35". In 12-hour mode the hour must already be 0-11, or it is clamped
        // to the last item.
        hourWheelView.setCurrentItem(hour / hourStep);
        minuteWheelView.setAdapter(new StringWheelAdapter(numbers(60, minuteStep)));
        minuteWheelView.setCurrentItem(minute / minuteStep);
    }

    /**
     * step must be above zero; zero never ends the loop.
     */
    private static List<String> numbers(int max, int step) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < max; i += step) {
            // Values below 10 get a leading zero.
            list.add(i < 10 ? "0" + i : "" + i);
        }
        return list;
    }
}
