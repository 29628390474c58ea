/*
 * Exercises MainActivity's hot, nearby, messages and me tabs, plus the publish entry, against the
 * test server from the base class. Each test seeds the server through registration and API calls,
 * then starts MainActivity from the launcher intent. It switches tabs with pending fragment
 * transactions run at once, then polls with waitFor until asynchronous answers reach the lists.
 * Lists are read by asking each adapter to build every row afresh, so the checks see every item
 * and not only the rows laid out. Hot-tab pages are found by the text of their first row rather
 * than by pager position.
 */
package com.welrito.buytime.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrito.buytime.AppTestBase;
import com.welrito.buytime.R;
import com.welrito.buytime.http.model.ChatUserInfo;
import com.welrito.buytime.http.model.TimeInfo;
import com.welrito.buytime.http.model.UserInfo;
import com.welrito.buytime.server.ApiServer;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.storage.preferences.UserSharedPreferences;
import com.welrito.buytime.ui.activity.ChooseCategoryActivity;
import com.welrito.buytime.ui.activity.MainActivity;
import com.welrito.buytime.ui.activity.NearByDetailActivity;
import com.welrito.buytime.ui.activity.SearchActivity;
import com.welrito.buytime.ui.activity.chat.ChatActivity;
import com.welrito.buytime.ui.activity.custom.ChooseCityActivity;
import com.welrito.buytime.ui.activity.me.AboutActivity;
import com.welrito.buytime.ui.activity.me.HelpActivity;
import com.welrito.buytime.ui.activity.me.MyFriendsActivity;
import com.welrito.buytime.ui.activity.me.MyInfoActivity;
import com.welrito.buytime.ui.activity.me.MyOrdersActivity;
import com.welrito.buytime.ui.activity.me.MyPublishedActivity;
import com.welrito.buytime.ui.activity.me.MyTrendsActivity;
import com.welrito.buytime.ui.activity.me.MyWalletActivity;
import com.welrito.buytime.ui.activity.me.UserInfoActivity;
import com.welrito.buytime.ui.activity.publish.PublishActivity;
import com.welrito.buytime.ui.activity.setting.SettingActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends AppTestBase {
    private static final String PHONE = "13800000001";
    /**
     * Keys for latitude, longitude and city; they are set once before the class runs and cleared
     * after it, so later test classes start without them.
     */
    private static final String[] PLACE = {"buytime.location.lat", "buytime.location.lon", "buytime.location.city"};
    /**
     * A chat callback that ignores every outcome, for calls whose result the test does not wait
     * on.
     */
    private static final EMCallBack NO_CALLBACK = new EMCallBack() {
        public void onSuccess() {}

        public void onProgress(int progress, String status) {}

        public void onError(int code, String error) {}
    };

    /** The device stands in People's Square, Shanghai: the location stand-in reports it when the app starts. */
    @BeforeClass
    public static void placeTheDevice() {
        // The nearby test publishes one offer at latitude 31.2314, which is 0.001 degrees north of
        // this point, about 111 m, giving its expected distance label.
        System.setProperty(PLACE[0], "31.2304");
        System.setProperty(PLACE[1], "121.4737");
        System.setProperty(PLACE[2], "上海市");
    }

    @AfterClass
    public static void forgetThePlace() {
        for (String key : PLACE) {
            System.clearProperty(key);
        }
    }

    @Test
    public void hotTabRanksPeopleByHoursEarningsAndStars() {
        logIn(PHONE, "小明");
        ApiServer.User jia = server.register("13800000002", "secret1", "阿甲");
        ApiServer.User bing = server.register("13800000003", "secret1", "阿丙");
        ApiServer.User buyer = server.register("13800000004", "secret1", "买家");
        // 阿甲 sells 3 hours with no review, and 阿丙 sells 1 hour reviewed with five stars. Hours
        // therefore rank 阿甲 first, while only 阿丙 gets a star and leads the earnings page at 50.00,
        // though both offers cost 50.
        sell(jia, buyer, "3", false);
        sell(bing, buyer, "1", true);
        // MainActivity starts only after seeding, so its first load already sees these sales.
        MainActivity main = start(MainActivity.class, launcherIntent());

        tab(main, R.id.buttonHot);
        // Polls until some hot page shows hours in its first row.
        waitFor(() -> hotRows(main, "已成功") != null);
        // The logged-in user has sold nothing and ranks third with 0 hours; subList(0, 3) ignores
        // any rows after that.
        assertEquals(asList("阿甲 已成功 3 小时", "阿丙 已成功 1 小时", "小明 已成功 0 小时"),
                describe(hotRows(main, "已成功")).subList(0, 3));
        // a pull up for more, with no further people, keeps the ranking
        PullToRefreshListView ranking = hotList(main, "已成功");
        List<String> ranked = describe(hotRows(main, "已成功"));
        pullUp(ranking);
        // The ranking is read again from the same list after the pull, so a reload that dropped or
        // reordered rows would show here.
        assertEquals(ranked, describe(rows(ranking.getRefreshableView())));
        // 收入榜, then at once a swipe to 好评榜: each answer lands in the tab it was asked for
        click(main, R.id.linearLayoutMid);
        ((ViewPager) main.findViewById(R.id.viewpagerHot)).setCurrentItem(2);
        // Each page is found by its own first-row text, so an answer shown in the wrong page would
        // leave one of the two lookups null and the wait would not end.
        waitFor(() -> hotRows(main, "已赚取") != null && hotRows(main, "★") != null);
        assertEquals("阿丙 已赚取 50.00 元", describe(hotRows(main, "已赚取")).get(0));
        // 小明 has no review, so his row shows neither a subtitle nor a star, and describe gives the
        // name plus a trailing space.
        assertEquals(asList("阿丙 ★", "小明 "), describe(hotRows(main, "★")).subList(0, 2));
        // With page index 2 shown, the right indicator is visible and the left one hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.textViewIndicatorRight).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.textViewIndicatorLeft).getVisibility());

        click(main, R.id.linearLayoutLeft);
        waitFor(() -> hotRows(main, "已成功") != null);
        List<View> hours = hotRows(main, "已成功");
        // Row 0 of the hours page is 阿甲, as ranked above; performClick returns true only when a
        // click listener is set.
        assertTrue(hours.get(0).performClick());
        Intent person = nextStarted();
        assertScreen(UserInfoActivity.class, person);
        assertEquals(jia.id, person.getStringExtra("userid"));
        // one's own row opens one's own info instead
        assertTrue(hours.get(2).performClick());
        assertScreen(MyInfoActivity.class, nextStarted());
    }

    @Test
    public void nearbyTabListsOffersByTimeAndDistanceInTheChosenCity() {
        logIn(PHONE, "小明");
        ApiServer.User jia = server.register("13800000002", "secret1", "阿甲");
        // Three offers: one 0.001 degrees of latitude from the device (about 111 m), one 0.1
        // degrees away (about 11 km), and one in another city with areaid 1 instead of 2.
        String near = publish(jia, "陪跑步", "上海", "2", "31.2314");
        publish(jia, "教吉他", "上海", "2", "31.3304");
        publish(jia, "逛故宫", "北京", "1", "39.9163");
        MainActivity main = start(MainActivity.class, launcherIntent());

        ListView list = ((PullToRefreshListView) main.findViewById(R.id.listViewNearBy)).getRefreshableView();
        // In time order the later offer comes first, and the offer in the other city is absent.
        waitFor(() -> titles(list).equals(asList("教吉他", "陪跑步")));
        assertEquals("上海市", text(main, R.id.textViewCity));
        // Row 1 in time order is the near offer, so it carries the 111 m label.
        assertEquals("距离您111米", text(rows(list).get(1), R.id.textViewDistance));
        // 距离, then at once back to 时间: the distance answer is kept for the distance tab
        click(main, R.id.linearlayoutDistance);
        click(main, R.id.linearlayoutTime);
        // Also waits for the dialog to close, so a late distance answer has arrived by then and
        // must not have replaced the time order.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && titles(list).equals(asList("教吉他", "陪跑步")));
        click(main, R.id.linearlayoutDistance);
        // No wait here: switching back to distance must show the kept answer at once, nearest
        // first.
        assertEquals(asList("陪跑步", "教吉他"), titles(list));

        // Position 1 maps to the first offer, 陪跑步, because the pull-to-refresh list holds a header
        // at position 0.
        assertTrue(list.performItemClick(list, 1, 1));
        Intent detail = nextStarted();
        assertScreen(NearByDetailActivity.class, detail);
        assertEquals(near, ((TimeInfo) detail.getSerializableExtra("time_info")).getId());
        // lastShown is cleared so the check below can only see a share opened by this click.
        OnekeyShare.lastShown = null;
        // The row comes fresh from the adapter and is not attached to the list, yet its share
        // layout already carries a working click listener.
        assertTrue(rows(list).get(0).findViewById(R.id.linearLayoutShare).performClick());
        assertEquals("陪跑步", OnekeyShare.lastShown.text);
        click(main, R.id.framelayoutSearch);
        assertScreen(SearchActivity.class, nextStarted());
        click(main, R.id.linearlayoutRecommend);
        assertScreen(ChooseCategoryActivity.class, nextStarted());

        // leaving the city list without choosing keeps the city
        click(main, R.id.linearlayoutCity);
        Intent toCities = nextStarted();
        // The chooser is started by hand from the recorded intent, and its result is passed back
        // to MainActivity with receiveResult.
        ChooseCityActivity cities = start(ChooseCityActivity.class, toCities);
        click(cities, R.id.buttonLeft);
        assertTrue(cities.isFinishing());
        shadowOf(main).receiveResult(toCities, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        // Leaving without a choice must keep the city.
        assertEquals("上海市", text(main, R.id.textViewCity));

        click(main, R.id.linearlayoutCity);
        toCities = nextStarted();
        cities = start(ChooseCityActivity.class, toCities);
        ListView cityList = (ListView) cities.findViewById(R.id.listViewCity);
        assertEquals("上海市", text(cities, R.id.textViewLocationCity));
        // Waits for the full city list to load before filtering.
        waitFor(() -> cityList.getAdapter().getCount() == 10);
        type(cities, R.id.editTextCity, "北");
        // Typing narrows the list to the single matching city.
        assertEquals(1, cityList.getAdapter().getCount());
        assertEquals("北京", text(rows(cityList).get(0), R.id.textViewTitle));
        // Position 0 is the city itself; this list has no header.
        assertTrue(cityList.performItemClick(cityList, 0, 0));
        shadowOf(main).receiveResult(toCities, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        // After the chosen city takes effect, only the offer published there remains.
        waitFor(() -> titles(list).equals(asList("逛故宫")));
        assertEquals("北京", text(main, R.id.textViewCity));
        // a new offer is published: the publishing screen tells the list to refresh
        publish(jia, "吃烤鸭", "北京", "1", "39.9163");
        // The broadcast alone must trigger the reload; no tab click follows.
        main.sendBroadcast(new Intent("action_message_refresh"));
        waitFor(() -> titles(list).equals(asList("吃烤鸭", "逛故宫")));
    }

    @Test
    public void meTabShowsTheCachedUserThenTheServersCopy() {
        ApiServer.User me = logIn(PHONE, "小明");
        // Caches the server's user detail, then renames the user on the server, so the cached copy
        // reads 小明 and the server's reads 明明.
        UserInfo cached = JSON.parseObject(call(me.id, "User", "GetUserDetail"), UserInfo.class);
        AppSharedPreferences.getInstance().setStringValue("user_info", cached.toString());
        call(me.id, "Member", "UpdateUser", "username", "明明");
        // while the server has no copy to give, the tab shows the cached user
        AppSharedPreferences.getInstance().setUserId("999");
        MainActivity offline = start(MainActivity.class, launcherIntent());
        tab(offline, R.id.buttonMe);
        waitForToast("该用户不存在");
        assertEquals("小明", text(offline, R.id.textViewName));
        // with no user cached and none come yet, the trends row waits for one
        AppSharedPreferences.getInstance().setStringValue("user_info", "");
        MainActivity bare = start(MainActivity.class, launcherIntent());
        tab(bare, R.id.buttonMe);
        click(bare, R.id.linearlayoutTrends);
        // With nothing cached and nothing fetched, the trends click must start no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        AppSharedPreferences.getInstance().setUserId(me.id);
        MainActivity main = start(MainActivity.class, launcherIntent());
        tab(main, R.id.buttonMe);
        // With the real id back, the server's copy replaces the name on screen and is written back
        // into the cache.
        waitFor(() -> "明明".equals(text(main, R.id.textViewName)));
        assertEquals("明明", JSON.parseObject(AppSharedPreferences.getInstance().getStringValue("user_info", ""),
                UserInfo.class).getUsername());
        // tapping the tab that is already shown keeps the same screen
        View shown = main.findViewById(R.id.linearlayoutMyInfo);
        tab(main, R.id.buttonMe);
        // Still four fragments and the same view object, so the tapped tab was neither replaced
        // nor rebuilt.
        assertEquals(4, main.getFragmentManager().getFragments().size());
        assertTrue(shown == main.findViewById(R.id.linearlayoutMyInfo));

        // Pairs each Me-tab row id with the activity its click must start.
        Object[][] rows = {{R.id.linearlayoutMyInfo, MyInfoActivity.class}, {R.id.linearlayoutTrends, MyTrendsActivity.class},
                {R.id.linearlayoutPublish, MyPublishedActivity.class}, {R.id.linearlayoutOrder, MyOrdersActivity.class},
                {R.id.linearlayoutWallet, MyWalletActivity.class}, {R.id.linearlayoutFriend, MyFriendsActivity.class},
                {R.id.linearlayoutHelp, HelpActivity.class}, {R.id.linearlayoutAbout, AboutActivity.class},
                {R.id.linearlayoutSetting, SettingActivity.class}};
        for (Object[] row : rows) {
            // Each click consumes exactly one started intent, so a row that started none or two
            // would fail a later check.
            click(main, (Integer) row[0]);
            assertScreen((Class<?>) row[1], nextStarted());
        }

        // My info saves a changed user and tells the tab
        cached.setUsername("阿明");
        AppSharedPreferences.getInstance().setStringValue("user_info", cached.toString());
        main.sendBroadcast(new Intent("action_refresh_userinfo"));
        // The tab must reread the cached user on the broadcast, with no server call needed for the
        // new name.
        waitFor(() -> "阿明".equals(text(main, R.id.textViewName)));
        // the Me tab's view made anew (the tab kept) holds one receiver, not one more
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        // Index 3 is taken as the Me tab in the fragment manager's order.
        Fragment meTab = main.getFragmentManager().getFragments().get(3);
        // Detach and attach with commitNow destroy and rebuild the fragment's view at once. The
        // receiver count matches only if the old view's receiver was unregistered.
        main.getFragmentManager().beginTransaction().detach(meTab).commitNow();
        main.getFragmentManager().beginTransaction().attach(meTab).commitNow();
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void messagesTabListsConversationsAndOpensTheChat() {
        ApiServer.User me = logIn(PHONE, "小明");
        ApiServer.User jia = server.register("13800000002", "secret1", "阿甲");
        // chatting with oneself is refused
        assertTrue(start(ChatActivity.class, chatWith(me.id)).isFinishing());
        waitForToast("不能和自己聊天");

        // what the offer's detail screen keeps before it opens the chat
        ChatUserInfo partner = new ChatUserInfo();
        partner.setUserid(jia.id);
        partner.setUsername("阿甲");
        // The chat title comes from this cached partner, not from the server.
        UserSharedPreferences.getInstance().setChatUserInfo(partner);
        ChatActivity chat = start(ChatActivity.class, chatWith(jia.id));
        assertEquals("阿甲", text(chat, R.id.textViewTitle));
        type(chat, R.id.et_sendmessage, "你好");
        click(chat, R.id.btn_send);
        // Adapter items are the shown strings themselves, with the sender label before the text.
        assertEquals("我：你好", ((ListView) chat.findViewById(R.id.list)).getAdapter().getItem(0));
        // 阿甲 answers from his own phone
        send(jia, me, "在吗");

        // MainActivity starts after both messages exist, so the first conversation load already
        // sees them.
        MainActivity main = start(MainActivity.class, launcherIntent());
        tab(main, R.id.buttonChat);
        ListView conversations = (ListView) main.findViewById(R.id.listViewChat);
        waitFor(() -> conversations.getAdapter().getCount() == 1);
        View row = rows(conversations).get(0);
        assertEquals("阿甲", text(row, R.id.textViewTitle));
        assertEquals("在吗", text(row, R.id.textViewSubTitle));
        // Only the HH:mm shape is checked, because the time depends on when the message was sent.
        assertTrue(text(row, R.id.textViewTime).matches("\\d\\d:\\d\\d"));
        assertEquals("1", text(row, R.id.textViewUnreadCount));
        assertEquals(View.VISIBLE, row.findViewById(R.id.textViewUnreadCount).getVisibility());

        assertTrue(row.performClick());
        Intent reopened = nextStarted();
        assertScreen(ChatActivity.class, reopened);
        ListView messages = (ListView) start(ChatActivity.class, reopened).findViewById(R.id.list);
        // The reopened chat must list both messages in send order.
        assertEquals(asList("我：你好", "阿甲：在吗"), asList(messages.getAdapter().getItem(0), messages.getAdapter().getItem(1)));
        tab(main, R.id.buttonNearby);
        tab(main, R.id.buttonChat);
        // Leaving the tab and coming back reloads it; the read conversation hides its unread count
        // as INVISIBLE.
        waitFor(() -> rows(conversations).get(0).findViewById(R.id.textViewUnreadCount).getVisibility() == View.INVISIBLE);

        // a long press, held and let go, offers the delete and opens no chat
        View held = conversations.getChildAt(0);
        held.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Moves the looper clock 100 ms past the long-press timeout, so the long press fires
        // before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The lift after a long press must not also count as a click.
        held.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewDelete).performClick();
        assertEquals(0, conversations.getAdapter().getCount());
        // Deleting must remove the conversation from the chat service as well as from the list.
        assertFalse(EMChatManager.getInstance().getAllConversations().containsKey(jia.id));
    }

    @Test
    public void publishEntryStartsPublishingOfTheChosenType() {
        logIn(PHONE, "小明");
        MainActivity main = start(MainActivity.class, launcherIntent());
        click(main, R.id.buttonPublish);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        waitFor(() -> true);
        // Cancelling the type dialog must start no publishing screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        click(main, R.id.buttonPublish);
        ShadowAlertDialog types = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(asList("社交约会", "生活服务", "职业技能", "知识经验", "其他"), asList(types.getItems()));
        // Item index 2 is the third type and must arrive as type 3, so the extra is the index plus
        // one.
        types.clickOnItem(2);
        Intent publish = nextStarted();
        assertScreen(PublishActivity.class, publish);
        assertEquals(3, publish.getIntExtra("type", 0));
    }

    // ---- helpers ----

    private String publish(ApiServer.User seller, String title, String city, String areaid, String lat) {
        // Returns the call's result, which the nearby test compares with the detail screen's
        // TimeInfo id, so it serves as the new offer's id.
        return call(seller.id, "Time", "SendTimeMsg", "title", title, "catid", "101", "areaname", city, "areaid", areaid,
                "startdate", "2030-01-01 10:00", "hour", "1", "price", "50", "address", "人民广场", "lat", lat,
                "lon", "121.4737", "sex", 0, "fee", 0);
    }

    /** The buyer buys and pays an hour-long offer of the seller's, and reviews it with five stars if asked. */
    private void sell(ApiServer.User seller, ApiServer.User buyer, String hour, boolean reviewed) {
        // The offer's id feeds buy, and the order id buy returns feeds the review.
        String timeid = call(seller.id, "Time", "SendTimeMsg", "title", "陪聊", "catid", "501", "areaname", "上海",
                "startdate", "2030-01-01 10:00", "hour", hour, "price", "50", "address", "人民广场");
        String orderid = buy(buyer, timeid);
        if (reviewed) {
            call(buyer.id, "Order", "SendOrderPayMsg", "orderid", orderid, "content", "准时", "star", 5);
        }
    }

    /** Sends a text from another account through the chat service, as that person's phone would. */
    private static void send(ApiServer.User from, ApiServer.User to, String text) {
        EMChatManager chat = EMChatManager.getInstance();
        // The chat manager has one current user: sign in as the sender, send, then sign back in as
        // the receiver. Reversing the order would leave the app signed in as the wrong person.
        chat.login(from.id, "111111", NO_CALLBACK);
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setReceipt(to.id);
        message.addBody(new TextMessageBody(text));
        // The sender's id also travels as the userid attribute on the message.
        message.setAttribute("userid", from.id);
        chat.sendMessage(message, NO_CALLBACK);
        chat.login(to.id, "111111", NO_CALLBACK);
    }

    /** Taps a tab; the tab's screen is drawn at once. */
    private static void tab(MainActivity main, int button) {
        click(main, button);
        // Fragment transactions commit later by default; running them here makes the tab's view
        // findable right after the click.
        main.getFragmentManager().executePendingTransactions();
    }

    private static Intent chatWith(String userid) {
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userid", userid);
    }

    /** The rows of a list as its adapter draws them. */
    private static List<View> rows(ListView list) {
        // Unwrapping the header adapter makes row indices data positions, with no header rows
        // counted.
        Adapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a new view each time, so the rows show
            // the data as it stands at this call.
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (View row : rows(list)) {
            titles.add(text(row, R.id.textViewTitle));
        }
        return titles;
    }

    /** The rows of the hot page whose first row shows the given subtitle ("★": a star), or null. */
    private static List<View> hotRows(Activity main, String kind) {
        PullToRefreshListView list = hotList(main, kind);
        return list == null ? null : rows(list.getRefreshableView());
    }

    /** The list of the hot page whose first row shows the given subtitle, or null. */
    private static PullToRefreshListView hotList(Activity main, String kind) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpagerHot);
        // Only pages the pager has already created are searched; a page not yet created is never
        // found.
        for (int i = 0; i < pager.getChildCount(); i++) {
            PullToRefreshListView list = (PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.listViewHot);
            List<View> rows = rows(list.getRefreshableView());
            // Empty pages are skipped, and the match is by contains on the first row's
            // description, so "★" finds the starred page.
            if (!rows.isEmpty() && describe(rows).get(0).contains(kind)) {
                return list;
            }
        }
        return null;
    }

    /** Each hot row as a person reads it: the name, then the subtitle or a star. */
    private static List<String> describe(List<View> rows) {
        List<String> shown = new ArrayList<String>();
        for (View row : rows) {
            View subtitle = row.findViewById(R.id.textViewSubTitle);
            boolean star = row.findViewById(R.id.imageViewStar).getVisibility() == View.VISIBLE;
            shown.add(text(row, R.id.textViewTitle) + " "
                    + (subtitle.getVisibility() == View.VISIBLE ? text(row, R.id.textViewSubTitle) : star ? "★" : ""));
        }
        return shown;
    }
}
