/*
 * Drives the offer screens (search, offer detail, ordering, payment, publishing and the start-time
 * picker) under Robolectric against the in-process `server` that `AppTestBase` supplies. Each test
 * first seeds that server directly through `server.register` and `server.call`, then logs a user
 * in and works the screens. When a tap opens another screen, the test starts that activity from
 * the intent returned by `nextStarted`. Results handed back by a screen reach its caller through
 * `handBack`. Assertions check what the screens show, the intents they send and the records the
 * server ends up holding.
 */
package com.welrito.buytime.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pingplusplus.android.PaymentActivity;
import com.welrito.buytime.AppTestBase;
import com.welrito.buytime.R;
import com.welrito.buytime.http.model.CategoryInfo;
import com.welrito.buytime.http.model.TimeInfo;
import com.welrito.buytime.server.ApiServer;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.ChooseCategoryActivity;
import com.welrito.buytime.ui.activity.NearByDetailActivity;
import com.welrito.buytime.ui.activity.SearchActivity;
import com.welrito.buytime.ui.activity.chat.ChatActivity;
import com.welrito.buytime.ui.activity.custom.ChooseCityActivity;
import com.welrito.buytime.ui.activity.custom.InputEditActivity;
import com.welrito.buytime.ui.activity.custom.TimeSelectorActivity;
import com.welrito.buytime.ui.activity.me.UserInfoActivity;
import com.welrito.buytime.ui.activity.pay.OrdersActivity;
import com.welrito.buytime.ui.activity.pay.PayActivity;
import com.welrito.buytime.ui.activity.publish.CategoryActivity;
import com.welrito.buytime.ui.activity.publish.PublishActivity;
import com.welrito.buytime.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OffersTest extends AppTestBase {
    /**
     * Phone numbers used as account names; `BUYER` is also the key that `server.lastCode` and
     * `server.user` look up.
     */
    private static final String SELLER = "13800000002";
    private static final String BUYER = "13800000003";
    /**
     * Intent extra under which the pay screen hands the Ping++ charge JSON on; tests read its
     * `channel` field.
     */
    private static final String CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Test
    public void searchByKeywordAndByCategory() {
        ApiServer.User seller = server.register(SELLER, "secret1", "老王");
        String guitar = publishAs(seller, "教吉他", "404", "50");
        publishAs(seller, "陪跑步", "103", "30");
        logIn(BUYER, "小明");

        SearchActivity search = start(SearchActivity.class);
        click(search, R.id.buttonSearch);
        // An empty keyword only raises a toast.
        waitForToast("请输入关键字");
        type(search, R.id.editTextSearch, "吉他");
        click(search, R.id.buttonSearch);
        ListView results = list(search, R.id.listViewSearch);
        // Results arrive asynchronously, hence `waitFor`; "陪跑步" does not contain "吉他", so only the
        // guitar offer is listed.
        waitFor(() -> texts(results, R.id.textViewTitle).equals(asList("教吉他")));
        // a pull up for more, with no further results, keeps the results shown
        pullUp(search.findViewById(R.id.listViewSearch));
        assertEquals(asList("教吉他"), texts(results, R.id.textViewTitle));
        // The row tap passes the row's `TimeInfo` as "time_info", and its id must be the one
        // `publishAs` returned.
        clickRow(results, 0);
        Intent detail = nextStarted();
        assertScreen(NearByDetailActivity.class, detail);
        assertEquals(guitar, ((TimeInfo) detail.getSerializableExtra("time_info")).getId());

        assertTrue(search.getHeaderButtonRight().performClick());
        ChooseCategoryActivity categories = start(ChooseCategoryActivity.class, nextStarted());
        LinearLayout sections = categories.findViewById(R.id.subject_view_layout);
        // The five sections load asynchronously; index 3 is the fourth section, 知识经验.
        waitFor(() -> sections.getChildCount() == 5);
        View knowledge = sections.getChildAt(3);
        assertEquals("知识经验", text(knowledge, R.id.subject_text));
        GridView grid = knowledge.findViewById(R.id.subject_grid);
        assertEquals(asList("学习辅导", "职业咨询", "语言交流", "乐器教学"), texts(grid, R.id.text_subject));
        // With a null view, position 3 and id 3, this picks the fourth tile, 乐器教学. That is the
        // category `publishAnOffer` saves as catid "404", so only the guitar offer matches, not
        // the "103" one.
        grid.performItemClick(null, 3, 3);
        SearchActivity byCategory = start(SearchActivity.class, nextStarted());
        assertEquals("乐器教学", byCategory.getHeaderTextViewTitle().getText().toString());
        ListView found = list(byCategory, R.id.listViewSearch);
        waitFor(() -> texts(found, R.id.textViewTitle).equals(asList("教吉他")));
    }

    @Test
    public void offerDetailCountsTheViewAndTakesComments() {
        ApiServer.User seller = server.register(SELLER, "secret1", "老王");
        String id = publishAs(seller, "教吉他", "404", "50");
        // The seller's comment is seeded before the buyer logs in, so it is already in the list
        // when the detail opens.
        server.call(seller.id, "Comment", "SendCommentMsg", new JSONObject().fluentPut("id", id).fluentPut("content", "欢迎咨询"));
        ApiServer.User buyer = logIn(BUYER, "小明");

        NearByDetailActivity detail = openDetail(id);
        assertEquals("教吉他", text(detail, R.id.textViewTheme));
        assertEquals("￥50元", text(detail, R.id.textViewPrice));
        ListView comments = detail.findViewById(R.id.listViewMessageComments);
        waitFor(() -> texts(comments, R.id.textViewMessageCommentValue).equals(asList("欢迎咨询")));
        // the count on screen races with the detail's own reload (both requests run at once), so the server's is checked
        waitFor(() -> server.times().get(0).viewnum == 1);

        click(detail, R.id.buttonSend);
        // An empty comment is refused with a toast and nothing is sent.
        waitForToast("请输入评论内容");
        type(detail, R.id.editTextComment, "周末有空吗");
        click(detail, R.id.buttonSend);
        // The screen lists the newest comment first. The server's list keeps posting order, so
        // index 1 is the buyer's.
        waitFor(() -> texts(comments, R.id.textViewMessageCommentValue).equals(asList("周末有空吗", "欢迎咨询")));
        assertEquals(buyer.id, server.comments().get(1).userid);

        // The icon, category and chat taps each start one screen carrying the seller's id or the
        // offer's category.
        click(detail, R.id.imageViewIcon);
        Intent home = nextStarted();
        assertScreen(UserInfoActivity.class, home);
        assertEquals(seller.id, home.getStringExtra("userid"));
        click(detail, R.id.textViewCategory);
        assertEquals("乐器教学", ((CategoryInfo) nextStarted().getSerializableExtra("cate_info")).getCatname());
        click(detail, R.id.buttonChat);
        Intent chat = nextStarted();
        assertScreen(ChatActivity.class, chat);
        assertEquals(seller.id, chat.getStringExtra("userid"));

        // opened with only the id: taps before the detail arrives do nothing
        NearByDetailActivity byId = Robolectric.buildActivity(NearByDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NearByDetailActivity.class).putExtra("id", id)).create().get();
        for (int tap : new int[] {R.id.buttonBuy, R.id.buttonChat, R.id.imageViewIcon, R.id.textViewCategory}) {
            click(byId, tap);
        }
        // A null next-started activity shows that none of the four taps opened a screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The detail still loads from the id alone afterwards.
        waitFor(() -> text(byId, R.id.textViewTheme).equals("教吉他"));
    }

    @Test
    public void buyAnOfferAndPayByBalance() {
        String id = publishAs(server.register(SELLER, "secret1", "老王"), "教吉他", "404", "50");
        ApiServer.User buyer = buyerWithBalance(100);
        NearByDetailActivity detail = openDetail(id);
        click(detail, R.id.buttonBuy);
        OrdersActivity orders = start(OrdersActivity.class, nextStarted());
        assertEquals("教吉他", text(orders, R.id.textViewTitle1));
        type(orders, R.id.editTextNote, "请带琴");
        click(orders, R.id.buttonSubmit);
        PayActivity pay = start(PayActivity.class, nextStarted());
        // `buyerWithBalance(100)` cached the user after the credit, so the pay screen shows 100
        // with two decimals.
        assertEquals("￥100.00元", text(pay, R.id.textViewBalance));

        click(pay, R.id.buttonPayByBalance);
        // Paying without a code is refused before any request.
        waitForToast("请输入验证码");
        click(pay, R.id.buttonGetVerifyCode);
        // `lastCode` stays null until the code request has reached the server.
        waitFor(() -> server.lastCode(BUYER, 3) != null);
        type(pay, R.id.editTextVerifyCode, server.lastCode(BUYER, 3));
        click(pay, R.id.buttonPayByBalance);
        waitForToast("支付成功");
        ApiServer.Order order = server.orders().get(0);
        // 4 is the status the server gives a paid order; an unpaid order keeps 1, as the next
        // tests check.
        assertEquals(4, order.status);
        assertEquals("请带琴", order.remark);
        // The balance is stored in hundredths: 100 yuan credited gives 10000, and paying the 50
        // yuan offer leaves 5000.
        assertEquals(5000, server.userById(buyer.id).money);
        assertTrue(orders.isFinishing() && pay.isFinishing());
        // the detail screen reloads the offer, now paid
        waitFor(() -> "已付款".equals(text(detail, R.id.textViewStatus)));
    }

    @Test
    public void payByAlipayOrWeChatGoesThroughPingPlusPlus() {
        PayActivity pay = openPay(100);
        click(pay, R.id.linearLayoutWeixin);
        // The WeChat tap starts an intent whose charge names channel "wx".
        assertTrue(nextStarted().getStringExtra(CHARGE).contains("\"channel\":\"wx\""));

        click(pay, R.id.linearLayoutZhifubao);
        Intent alipay = nextStarted();
        // The Alipay intent names the app's own `.wxapi.WXPayEntryActivity`, which the package
        // manager resolves as an alias whose target is `PaymentActivity`.
        assertEquals(pay.getPackageName() + ".wxapi.WXPayEntryActivity", alipay.getComponent().getClassName());
        assertEquals(PaymentActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(alipay, 0).activityInfo.targetActivity);
        assertTrue(alipay.getStringExtra(CHARGE).contains("\"channel\":\"alipay\""));
        // The payment activity is run, and whatever result it sets is delivered to the pay screen
        // as that launch's result.
        PaymentActivity ping = Robolectric.buildActivity(PaymentActivity.class, alipay).setup().get();
        shadowOf(pay).receiveResult(alipay, shadowOf(ping).getResultCode(), shadowOf(ping).getResultIntent());
        // The pay screen shows the returned result and message; the order stays unpaid (status 1)
        // and the screen stays open.
        waitForToast("cancel\npayment not completed");
        assertEquals(1, server.orders().get(0).status);
        assertFalse(pay.isFinishing());
    }

    @Test
    public void aPriceAboveTheBalanceIsRefused() {
        PayActivity pay = openPay(20);
        // A code is typed so that the empty-code toast is not what stops payment.
        type(pay, R.id.editTextVerifyCode, "123456");
        click(pay, R.id.buttonPayByBalance);
        // The 50 yuan price exceeds the 20 yuan balance, so the order keeps status 1 and the
        // balance stays 2000 hundredths.
        waitForToast("余额不足，请充值");
        assertEquals(1, server.orders().get(0).status);
        assertEquals(2000, server.user(BUYER).money);
    }

    @Test
    public void publishAnOffer() {
        ApiServer.User seller = logIn(SELLER, "老王");
        PublishActivity publish = start(PublishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class).putExtra("type", 4));
        // The "type" extra 4 titles the screen with the fourth section, 知识经验.
        assertEquals("知识经验", publish.getHeaderTextViewTitle().getText().toString());
        click(publish, R.id.buttonPublish);
        // Publishing with an empty form stops at the first check, the topic.
        waitForToast("请输入主题");

        edit(publish, R.id.linearlayoutTopic, R.id.editTextInput, "教吉他");
        // Hour and price rows use their own input fields in the editor, unlike topic, area and
        // intro.
        edit(publish, R.id.linearlayoutHour, R.id.editTextInputHour, "2");
        edit(publish, R.id.linearlayoutPrice, R.id.editTextInputPrice, "50");
        edit(publish, R.id.linearlayoutArea, R.id.editTextInput, "西湖边");
        edit(publish, R.id.linearlayoutIntro, R.id.editTextInput, "带琴");

        click(publish, R.id.linearlayoutCat);
        Intent toCategory = nextStarted();
        CategoryActivity category = start(CategoryActivity.class, toCategory);
        ListView categories = list(category, R.id.listViewCat);
        // Four categories load asynchronously; row 3 is 乐器教学, saved as catid "404".
        waitFor(() -> texts(categories, R.id.textViewTitle).size() == 4);
        clickRow(categories, 3);
        handBack(publish, toCategory, category);
        assertEquals("乐器教学", text(publish, R.id.textViewCat));

        click(publish, R.id.linearlayoutObject);
        // Each row opens a popup: 'female' is saved as datingsex 2 and 'AA' as fee 2, as asserted
        // at the end.
        clickInPopup(R.id.buttonFemale);
        click(publish, R.id.linearlayoutFee);
        clickInPopup(R.id.buttonAA);

        click(publish, R.id.linearlayoutCity);
        Intent toCity = nextStarted();
        ChooseCityActivity city = start(ChooseCityActivity.class, toCity);
        ListView cities = city.findViewById(R.id.listViewCity);
        // Ten cities load asynchronously before the filter is tried.
        waitFor(() -> texts(cities, R.id.textViewTitle).size() == 10);
        type(city, R.id.editTextCity, "杭");
        assertEquals(asList("杭州"), texts(cities, R.id.textViewTitle));
        // a keyword that matches nothing shows the full list that a tap picks from
        type(city, R.id.editTextCity, "杭x");
        assertEquals(10, texts(cities, R.id.textViewTitle).size());
        // Retyping "杭" narrows the list again, so row 0 is 杭州, saved as areaid "5".
        type(city, R.id.editTextCity, "杭");
        clickRow(cities, 0);
        handBack(publish, toCity, city);

        click(publish, R.id.linearlayoutStartDate);
        Intent toTime = nextStarted();
        TimeSelectorActivity time = start(TimeSelectorActivity.class, toTime);
        // Wheel indices, not values. Day 1 is tomorrow, and the hour and minute indices equal the
        // hour and minute, giving tomorrow's date plus " 10:30". The expected text below adds
        // 86400000 ms, one day, to now.
        turnWheels(time, 1, 10, 30);
        click(time, R.id.buttonSure);
        handBack(publish, toTime, time);
        String start = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L))
                + " 10:30";
        assertEquals(start, text(publish, R.id.textViewStartDate));

        click(publish, R.id.buttonPublish);
        // The screen finishes once the server has accepted the offer, which is then its only time
        // record.
        waitFor(publish::isFinishing);
        ApiServer.Time offer = server.times().get(0);
        // Every text field is compared as a string, in the order the server stores them.
        assertEquals(asList(seller.id, "教吉他", "404", "5", "杭州", start, "2", "50", "西湖边", "带琴"), asList(offer.userid,
                offer.title, offer.catid, offer.areaid, offer.areaname, offer.startdate, offer.hour, offer.price,
                offer.address, offer.description));
        assertEquals(2, offer.datingsex);
        assertEquals(2, offer.fee);
    }

    @Test
    public void aStartTimeInThePastIsRefused() {
        TimeSelectorActivity time = start(TimeSelectorActivity.class);
        // Day 0 at 00:00 is today's midnight, already past, so the picker refuses it and stays
        // open.
        turnWheels(time, 0, 0, 0);
        click(time, R.id.buttonSure);
        waitForToast("时间已过期");
        assertFalse(time.isFinishing());
    }

    // ---- helpers ----

    private String publishAs(ApiServer.User seller, String title, String catid, String price) {
        // Posts an offer straight to the server as `seller`, with fixed area 5/杭州, a start date in
        // 2099 so it is not past, and 2 hours; "result" is the new offer's id.
        JSONObject p = new JSONObject().fluentPut("title", title).fluentPut("catid", catid).fluentPut("areaid", "5")
                .fluentPut("areaname", "杭州").fluentPut("startdate", "2099-06-01 10:00").fluentPut("hour", "2")
                .fluentPut("price", price).fluentPut("address", "西湖边").fluentPut("description", "带琴");
        return server.call(seller.id, "Time", "SendTimeMsg", p).getString("result");
    }

    /** Logs the buyer in with money on the account, and caches the user's details as the Me tab does. */
    private ApiServer.User buyerWithBalance(double yuan) {
        ApiServer.User buyer = logIn(BUYER, "小明");
        // `yuan` is in yuan, while the server's `money` is in hundredths (100 gives 10000).
        server.credit(buyer.id, yuan);
        AppSharedPreferences.getInstance().setStringValue("user_info",
                server.call(buyer.id, "User", "GetUserDetail", null).getString("result"));
        return buyer;
    }

    /** Opens the detail of an offer as a list row does: with the offer the list got from the server. */
    private NearByDetailActivity openDetail(String id) {
        // The detail is fetched with no user id.
        JSONObject reply = server.call(null, "Time", "GetTimeDetail", new JSONObject().fluentPut("id", id));
        TimeInfo info = JSON.parseObject(reply.getString("result"), TimeInfo.class);
        return start(NearByDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NearByDetailActivity.class).putExtra("time_info", info));
    }

    /** Orders a 50 yuan offer with the given balance and returns the payment screen. */
    private PayActivity openPay(double balance) {
        // Notes are left empty, so the order's remark is blank.
        String id = publishAs(server.register(SELLER, "secret1", "老王"), "教吉他", "404", "50");
        buyerWithBalance(balance);
        NearByDetailActivity detail = openDetail(id);
        click(detail, R.id.buttonBuy);
        OrdersActivity orders = start(OrdersActivity.class, nextStarted());
        click(orders, R.id.buttonSubmit);
        return start(PayActivity.class, nextStarted());
    }

    /** Opens an InputEditActivity row of the publish screen, types the value and hands the result back. */
    private static void edit(PublishActivity publish, int row, int field, String value) {
        click(publish, row);
        Intent started = nextStarted();
        InputEditActivity editor = start(InputEditActivity.class, started);
        type(editor, field, value);
        click(editor, R.id.buttonEnsure);
        handBack(publish, started, editor);
    }

    private static void clickInPopup(int id) {
        // Taps a button in the popup window most recently opened, which the preceding row click
        // shows.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(id).performClick());
    }

    /**
     * Sets each wheel's index directly, with no scrolling.
     */
    private static void turnWheels(TimeSelectorActivity time, int day, int hour, int minute) {
        ((WheelView) time.findViewById(R.id.wheelview_course_setting_date)).setCurrentItem(day);
        ((WheelView) time.findViewById(R.id.wheelview_course_setting_time_hour)).setCurrentItem(hour);
        ((WheelView) time.findViewById(R.id.wheelview_course_setting_time_minute)).setCurrentItem(minute);
    }

    private static ListView list(Activity screen, int id) {
        // The ids name pull-to-refresh wrappers; rows and headers live in the inner `ListView`.
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    private static void clickRow(ListView list, int index) {
        // Header rows come first in the adapter, so with one header, index 0 is clicked as
        // position 1.
        int position = list.getHeaderViewsCount() + index;
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    /** The texts a list shows in the given view of each row (header rows have none). */
    private static List<String> texts(AdapterView<?> list, int id) {
        List<String> texts = new ArrayList<String>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built afresh from the adapter, so rows not laid out on screen count
            // too. Headers, lacking the view, are skipped.
            TextView view = adapter.getView(i, null, list).findViewById(id);
            if (view != null) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }
}
