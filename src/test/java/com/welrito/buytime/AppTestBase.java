package com.welrito.buytime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.server.ApiServer;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.storage.preferences.UserSharedPreferences;
import com.welrito.buytime.ui.activity.begin.LoginActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the API server replacement for each test and points the app at it. The app and the stand-ins keep state
 * in static fields (preference singletons, the activity stack, the chat service, the HTTP session): it is dropped
 * after each test, so the next test's application starts fresh.
 */
public abstract class AppTestBase {
    protected ApiServer server;

    @Before
    public void startServer() {
        server = ApiServer.start(0);
        // BASE_URL is static, so it is pointed at each test's own server.
        BaseApi.BASE_URL = server.baseUrl();
    }

    @After
    public void resetState() throws Exception {
        server.stop();
        // The HTTP client lives in a static field, so its cookies are cleared; otherwise a login
        // session would carry over into the next test.
        clearStatics(AppSharedPreferences.class, UserSharedPreferences.class, AppManager.class, EMChatManager.class);
        ((DefaultHttpClient) field(HttpUtils.class, "CLIENT").get(null)).getCookieStore().clear();
    }

    private static void clearStatics(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                // Primitive fields are skipped because they cannot hold null.
                if (!Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) {
                    continue;
                }
                f.setAccessible(true);
                Object value = f.get(null);
                // Maps are cleared in place because a final field cannot be given a new value;
                // other final fields are left as they are.
                if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (!Modifier.isFinal(f.getModifiers())) {
                    // Non-final fields become null, so the next getInstance-style call builds a
                    // new object.
                    f.set(null, null);
                }
            }
        }
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    protected static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        assertTrue(screen.findViewById(id).performClick());
    }

    /**
     * Runs the main looper, its clock going on with the real one (animations and delayed posts run as on a device),
     * until the condition holds (answers from the server arrive on it), at most 10 seconds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Advances the main looper's clock 10 ms and runs what is due; the real sleep below
            // gives server threads time to post their answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            // The limit is real time, checked after each round, so a test fails after about 10
            // seconds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next screen that the app starts. */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // An array holds the intent because a lambda cannot assign a local; getNextStartedActivity
        // removes the intent it returns, so it must be kept when first seen.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    /** Registers a user on the server and logs in through the login screen, as a person does; returns the user. */
    protected ApiServer.User logIn(String phone, String name) {
        // The same password is registered and then typed.
        ApiServer.User user = server.register(phone, "secret1", name);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.editTextAccount, phone);
        type(login, R.id.editTextPassword, "secret1");
        click(login, R.id.buttonLogin);
        // Waits for whichever screen login starts; which one it is, is not checked here.
        nextStarted();
        return user;
    }

    protected static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Hands the result of a screen that the parent started for a result back to the parent. */
    protected static void handBack(Activity parent, Intent started, Activity child) {
        // The result is read only after the child is finishing, so it is final.
        waitFor(child::isFinishing);
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Runs an action on the server replacement as the given user, with params given as keys and values; returns its result. */
    protected String call(String userid, String module, String action, Object... keysAndValues) {
        JSONObject param = new JSONObject();
        // Arguments alternate between key and value; keys must be Strings and the count must be
        // even.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            param.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        JSONObject reply = server.call(userid, module, action, param);
        // The whole reply is the failure message when the error code is not CODE_SUCCESS.
        assertEquals(reply.toJSONString(), AppConstant.CODE_SUCCESS, reply.getJSONObject("error").getIntValue("code"));
        return reply.getString("result");
    }

    /** The buyer is given 50 yuan, orders the 50-yuan offer with a note and pays it from the balance; returns the order id. */
    protected String buy(ApiServer.User buyer, String timeid) {
        // 50 is credited to cover the 50-yuan offer paid from the balance below.
        server.credit(buyer.id, 50);
        String orderid = JSONObject.parseObject(call(buyer.id, "Pay", "SendOrderMsg", "id", timeid, "content", "请准时"))
                .getString("orderid");
        // Code type 3 is used both to request the code and to read it back.
        call(null, "Sms", "SendVerifyCode", "mobile", buyer.mobile, "type", 3);
        call(buyer.id, "Pay", "BalancePay", "orderid", orderid, "verifycode", server.lastCode(buyer.mobile, 3));
        return orderid;
    }

    /**
     * Scrolls a pull-to-refresh list to its end, then drags it up and lets go, as a finger asks it to load more, and
     * waits for the answer.
     */
    protected static void pullUp(PullToRefreshListView list) {
        // Scrolls down by one list height per step, at most 100 steps, until the list can scroll
        // no further.
        for (int i = 0; i < 100 && list.getRefreshableView().canScrollList(1); i++) {
            list.getRefreshableView().scrollListBy(list.getHeight());
        }
        // The drag runs from three quarters down to -y, 1.5 list heights upward, ending above the
        // list's top.
        int y = list.getHeight() * 3 / 4;
        for (int[] move : new int[][] {{MotionEvent.ACTION_DOWN, y}, {MotionEvent.ACTION_MOVE, y - 20},
                {MotionEvent.ACTION_MOVE, y - 40}, {MotionEvent.ACTION_MOVE, -y}, {MotionEvent.ACTION_UP, -y}}) {
            // x stays at 10; down time and event time are both 0.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 10, move[1], 0));
        }
        // The list must be refreshing right after release; the test then waits for the load to
        // finish.
        assertTrue(list.isRefreshing());
        waitFor(() -> !list.isRefreshing());
    }

    /** Waits until the given text is toasted. */
    protected static void waitForToast(String text) {
        // The whole text must match a toast shown since the test began.
        waitFor(() -> ShadowToast.showedToast(text));
    }
}
