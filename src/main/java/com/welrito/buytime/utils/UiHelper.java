/*
 * Static helpers for views and intents: hiding the keyboard, opening the dialer, measuring the
 * distance from the stored location, and sizing a grid to its rows. GetDistance reads the user's
 * own position as strings from AppSharedPreferences. setGridViewHeightBasedOnChildren measures the
 * grid once to learn its column width, then measures each adapter view and adds up the row
 * heights.
 */
package com.welrito.buytime.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.welrito.buytime.AppConstant;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;

public class UiHelper {
    /**
     * Equatorial radius of the WGS-84 ellipsoid, used here as the radius of a sphere, so distances
     * are spherical approximations.
     */
    private static final double EARTH_RADIUS_METRES = 6378137.0;

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void startDialer(Context context, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    /**
     * Great-circle distance in metres from the user's stored position to the given point; 0 when
     * either position is missing or not a number.
     */
    public static long GetDistance(String lon, String lat) {
        AppSharedPreferences prefs = AppSharedPreferences.getInstance();
        try {
            double myLat = Math.toRadians(Double.parseDouble(prefs.getStringValue(AppConstant.LOCATION_LATITUDE, "")));
            double myLon = Math.toRadians(Double.parseDouble(prefs.getStringValue(AppConstant.LOCATION_LONGTITUDE, "")));
            double toLat = Math.toRadians(Double.parseDouble(lat));
            double toLon = Math.toRadians(Double.parseDouble(lon));
            // Haversine formula: h is the squared sine of half the central angle, and 2·R·asin(√h)
            // turns it into an arc length. Example: two points one degree of latitude apart on one
            // meridian give h = sin²(0.5°) and about 111,319 m.
            double h = Math.pow(Math.sin((toLat - myLat) / 2), 2)
                    + Math.cos(myLat) * Math.cos(toLat) * Math.pow(Math.sin((toLon - myLon) / 2), 2);
            return Math.round(2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(h)));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Sets the grid's height to fit all its rows, for a grid inside a scrolling parent. A
     * numColumns of 0 or less uses the columns the grid itself works out at the screen's width.
     */
    public static void setGridViewHeightBasedOnChildren(Context context, GridView gridView, int numColumns) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Measuring with the screen width as an AT_MOST limit lets the grid work out its column
        // count and column width before the children are measured with them.
        gridView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Rows start every columns items. Example: 7 items in 3 columns give rows starting at 0, 3
        // and 6, so 3 rows.
        int columns = numColumns > 0 ? numColumns : Math.max(1, gridView.getNumColumns());
        // Children are measured at exactly the column width so that wrapping content reports its
        // real height.
        int childWidthSpec = View.MeasureSpec.makeMeasureSpec(gridView.getColumnWidth(), View.MeasureSpec.EXACTLY);
        int count = adapter.getCount();
        int rows = 0;
        int height = gridView.getPaddingTop() + gridView.getPaddingBottom();
        for (int start = 0; start < count; start += columns) {
            int rowHeight = 0;
            for (int i = start; i < count && i < start + columns; i++) {
                // No convertView is passed, so the adapter makes a fresh view for each item just
                // for measuring.
                View child = adapter.getView(i, null, gridView);
                child.measure(childWidthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // A row is as tall as its tallest child.
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            }
            height += rowHeight;
            rows++;
        }
        // Spacing goes only between rows: 3 rows add 2 gaps.
        if (rows > 1) {
            height += gridView.getVerticalSpacing() * (rows - 1);
        }
        // Requires the grid to already have layout params, that is, to have been added to a
        // parent; the new height applies on the next layout pass.
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = height;
        gridView.setLayoutParams(params);
    }
}
