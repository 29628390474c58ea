/*
 * A window for choosing a future date and time on three wheels. The date wheel covers 365 days
 * from today, and the hour and minute wheels start from the incoming time, or from now rounded up
 * to a multiple of five minutes. onCreate fills the fields from the intent, builds the date
 * labels, then sets up the wheels. On confirm a "yyyy-MM-dd HH:mm:ss" string is returned under
 * "date" unless it is not later than now; cancel returns an empty string, and touching the outer
 * layout closes with no result.
 */
package com.welrito.buytime.ui.activity.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welrito.buytime.R;
import com.welrito.buytime.utils.DateUtils;
import com.welrito.buytime.utils.ToastManager;
import com.welrito.buytime.view.OnWheelChangedListener;
import com.welrito.buytime.view.WheelView;
import com.welrito.buytime.view.WheelViewString;
import com.welrito.buytime.view.WheelViewTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeSelectorActivity extends Activity {

    private WheelView mDateWheelView;
    private WheelView mHourWheelView;
    private WheelView mMinuteWheelView;

    private Context mContext;

    private String dateString = "";
    /**
     * Filled from the starting date and updated by the wheel listener; confirm recomputes all of
     * them except second, which keeps the value from getIntentData.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;
    private int hour = 0;
    private int minute = 0;
    private int second = 0;
    Calendar calendar = Calendar.getInstance();

    private List<String> listDateList = new ArrayList<>();

    /**
     * Today plus 364 following days.
     */
    private final int MAX_DAY_COUNT = 365;

    /**
     * Index of the start date in listDateList, which is also its offset in days from today.
     */
    private int curSelectedDateIndex = 0;
    public final static int REQUESTCODE_SELECT_TIME = 300002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_send_time_selector);

        mContext = this;

        getIntentData();
        initListDate();

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Any touch on the outer layout closes the window without setResult, so the caller gets
        // RESULT_CANCELED.
        findViewById(R.id.main_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TimeSelectorActivity.this.finish();
                return true;
            }
        });

        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel still uses RESULT_OK; the caller has to treat an empty "date" as cleared.
                Intent intent = new Intent();
                intent.putExtra("date", "");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        findViewById(R.id.buttonSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The wheel index is an offset in days from now, so index 3 on the 30th of a
                // 31-day month gives the 2nd of the next month.
                year = DateUtils.getDateYearInt(DateUtils.getDateAddDays(new Date(), mDateWheelView.getCurrentItem()));
                month = DateUtils.getDateMonthInt(DateUtils.getDateAddDays(new Date(), mDateWheelView.getCurrentItem()));
                day = DateUtils.getDateDayInt(DateUtils.getDateAddDays(new Date(), mDateWheelView.getCurrentItem()));

                hour = mHourWheelView.getCurrentItem();
                minute = mMinuteWheelView.getCurrentItem();

                String yearString = "" + year;
                // Two-digit padding: "0"+7 gives "07", while "0"+12 gives "012", which becomes
                // "12" after dropping the first character.
                String monthString = "0" + month;
                if (monthString.length() > 2) {
                    monthString = monthString.substring(1);
                }
                String dayString = "0" + day;
                if (dayString.length() > 2) {
                    dayString = dayString.substring(1);
                }
                // This local hides the field; the field keeps the date that was passed in.
                String dateString = yearString + "-" + monthString + "-" + dayString;

                String hourString = "0" + hour;
                if (hourString.length() > 2) {
                    hourString = hourString.substring(1);
                }
                String minuteString = "0" + minute;
                if (minuteString.length() > 2) {
                    minuteString = minuteString.substring(1);
                }
                String secondString = "0" + second;
                if (secondString.length() > 2) {
                    secondString = secondString.substring(1);
                }
                String timeString = hourString + ":" + minuteString + ":" + secondString;
                String dateStr = dateString + " " + timeString;
                // A time that is not in the future keeps the window open with a toast.
                if (validDate(dateStr)) {
                    Intent intent = new Intent();
                    intent.putExtra("date", dateStr);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastManager.getInstance().showToast(mContext, "时间已过期");
                }

            }
        });

        setViewId();
    }

    private void getIntentData() {
        // The optional "date" extra must be in "yyyy-MM-dd HH:mm:ss" form; a missing or empty
        // value takes the else branch.
        dateString = getIntent().getStringExtra("date");

        Date date = new Date();
        if (!TextUtils.isEmpty(dateString)) {
            date = DateUtils.getStringToDate_YYYY_MM_DD_HH_MM_SS_EN(dateString);
        } else {
            // Adds 10 minus (minute mod 5): at 14:23, 23 mod 5 is 3 and 7 minutes are added,
            // giving 14:30; at 14:20 10 minutes are added, so the start is always 6 to 10 minutes
            // ahead and on a multiple of five.
            date = DateUtils.getDateAddMinutes(date, 10 - DateUtils.getDateMinuteInt(DateUtils.getDateNow()) % 5);
            // The date wheel starts on this day, which is tomorrow just before midnight.
            dateString = DateUtils.getDateToString_YYYY_MM_DD_EN(date);
        }

        // These values set where the hour and minute wheels start; seconds carry over into the
        // confirmed string.
        year = DateUtils.getDateYearInt(date);
        month = DateUtils.getDateMonthInt(date);
        day = DateUtils.getDateDayInt(date);
        hour = DateUtils.getDateHourInt(date);
        minute = DateUtils.getDateMinuteInt(date);
        second = DateUtils.getDateSecondInt(date);

    }

    /**
     * Must run after getIntentData, because the match below compares against dateString.
     */
    private void initListDate() {

        for (int i = 0; i < MAX_DAY_COUNT; i++) {

            String dateText = DateUtils.getDateToString_YYYY_MM_DD_EN(DateUtils.getDateAddDays(DateUtils.getDateNow(), i));
            // The index of the incoming (or pushed-ahead) date becomes the wheel's initial day;
            // when nothing matches, the first entry (today) stays selected.
            if (dateString != null && dateText.equalsIgnoreCase(dateString.split(" ")[0])) {
                curSelectedDateIndex = i;
            }
            String weekString = DateUtils.getDayOfWeekCN(DateUtils.getDateAddDays(DateUtils.getDateNow(), i));
            // The first row shows a fixed word instead of a date; the other rows show the date and
            // its weekday.
            if (i == 0) {
                listDateList.add("今天");
            } else {
                listDateList.add(dateText + " " + weekString);
            }
        }
    }

    private boolean validDate(String dateStr) {
        // Parses the string that onClick just built, so it always has the format the parser
        // expects.
        Date date = DateUtils.getStringToDate_YYYY_MM_DD_HH_MM_SS_EN(dateStr);
        boolean isValid = true;
        // Only a minute difference from now that is positive counts as valid; zero or less is
        // refused.
        if (DateUtils.getDateDifferenceMinutes(date, DateUtils.getDateNow()) <= 0) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Must run after initListDate and getIntentData, since setCurWheelView reads listDateList,
     * hour and minute.
     */
    private void setViewId() {

        mDateWheelView = (WheelView) findViewById(R.id.wheelview_course_setting_date);
        mDateWheelView.setIsShowCenterRect(true);
        mDateWheelView.setTextColor(getResources().getColor(R.color.text_color_black), getResources()
                .getColor(R.color.text_color_gray));
        mDateWheelView.addChangingListener(new MyWheelViewOnChangingListener());

        mHourWheelView = (WheelView) findViewById(R.id.wheelview_course_setting_time_hour);
        mMinuteWheelView = (WheelView) findViewById(R.id.wheelview_course_setting_time_minute);

        mMinuteWheelView.setIsShowCenterRect(true);
        mMinuteWheelView.setTextColor(getResources().getColor(R.color.text_color_black), getResources()
                .getColor(R.color.text_color_gray));
        mHourWheelView.setIsShowCenterRect(true);
        mHourWheelView.setTextColor(getResources().getColor(R.color.text_color_black), getResources()
                .getColor(R.color.text_color_gray));
        mHourWheelView.addChangingListener(new MyWheelViewOnChangingListener());
        mMinuteWheelView.addChangingListener(new MyWheelViewOnChangingListener());
        setCurWheelView();
        mHourWheelView.setVisibleItems(5);
        mMinuteWheelView.setVisibleItems(5);
        mDateWheelView.setVisibleItems(5);
        // The string adapter starts at index 0, and this call moves the date wheel to the incoming
        // day.
        mDateWheelView.setCurrentItem(curSelectedDateIndex);
    }

    private class MyWheelViewOnChangingListener implements OnWheelChangedListener {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // The hour and minute rows are read as their index, so row i stands for hour or minute
            // i; the date row is turned back into a date by adding its index in days to now.
            switch (wheel.getId()) {
                case R.id.wheelview_course_setting_date:
                    year = DateUtils.getDateYearInt(DateUtils.getDateAddDays(new Date(), newValue));
                    month = DateUtils.getDateMonthInt(DateUtils.getDateAddDays(new Date(), newValue));
                    day = DateUtils.getDateDayInt(DateUtils.getDateAddDays(new Date(), newValue));
                    break;
                case R.id.wheelview_course_setting_time_hour:
                    hour = newValue;
                    break;
                case R.id.wheelview_course_setting_time_minute:
                    minute = newValue;
                    break;
                default:
                    break;
            }
        }

    }

    private void setCurWheelView() {
        // Creating these helpers attaches the labels and the starting hour and minute to the
        // wheels; the objects themselves are not kept.
        new WheelViewString(mContext, mDateWheelView, listDateList, 0);
        new WheelViewTime(this, mHourWheelView, mMinuteWheelView, hour, minute, true,
                1, 1);
    }

}
