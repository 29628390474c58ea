package com.welrito.buytime;

import android.content.Intent;

import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.storage.preferences.UserSharedPreferences;

import java.lang.reflect.Field;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

/** The app caches its preferences in singletons: they are dropped after each test, so the next test's application starts fresh. */
public abstract class AppTestBase {

    @After
    public void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] {AppSharedPreferences.class, UserSharedPreferences.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    protected static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }
}
