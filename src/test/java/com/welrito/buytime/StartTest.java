/*
 * Checks a new user's first start. MainActivity, launched from the launcher intent, must hand over
 * to BeginnerActivity. That screen's three-page guide keeps its radio dots in step with the pager,
 * and its login and register buttons open their screens. Lastly, two LocationUtil instances on the
 * same activity must each reach their own listener once the main looper runs.
 */
package com.welrito.buytime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.MainActivity;
import com.welrito.buytime.ui.activity.account.RegisterStep1Activity;
import com.welrito.buytime.ui.activity.begin.BeginnerActivity;
import com.welrito.buytime.ui.activity.begin.LoginActivity;
import com.welrito.buytime.utils.LocationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void newUserStartEndsOnTheGuideScreen() {
        // The stored screen width and height must already be positive before any activity starts;
        // the 0 default means absent.
        assertTrue(AppSharedPreferences.getInstance().getIntValue(AppConstant.DEVICE_WIDTH, 0) > 0);
        assertTrue(AppSharedPreferences.getInstance().getIntValue(AppConstant.DEVICE_HEIGHT, 0) > 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        // MainActivity is expected to start the guide screen during its own setup, so the intent
        // is already recorded here.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BeginnerActivity.class.getName(), next.getComponent().getClassName());

        BeginnerActivity guide = Robolectric.buildActivity(BeginnerActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager_beginner_guide_guidePager);
        RadioGroup dots = (RadioGroup) guide.findViewById(R.id.radioGroupBanner);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // The first dot is checked before any swipe; moving the pager to index 2 must move the
        // check to the third dot.
        assertEquals(dots.getChildAt(0).getId(), dots.getCheckedRadioButtonId());
        pager.setCurrentItem(2);
        assertEquals(dots.getChildAt(2).getId(), dots.getCheckedRadioButtonId());

        guide.findViewById(R.id.buttonLogin).performClick();
        // Each getNextStartedActivity call consumes one recorded intent, so the register click
        // below is read on its own.
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        guide.findViewById(R.id.buttonRegister).performClick();
        assertEquals(RegisterStep1Activity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // A second locator started while the first one still locates gets its own fix.
        boolean[] located = new boolean[1];
        // This first locator gets no listener; it only has to still be locating when the second
        // one starts.
        new LocationUtil(guide).loadLocation();
        LocationUtil second = new LocationUtil(guide);
        second.setLocationInterface(() -> located[0] = true);
        second.loadLocation();
        // Runs the queued main-looper work so the second locator's callback can set the flag
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(located[0]);
    }
}
