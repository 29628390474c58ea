/*
 * Robolectric tests for the account screens: orders, published offers, posts with photos, wallet
 * and withdrawal, help, about, and settings. Each test first puts users, offers, orders, posts or
 * credit into the shared in-process `server`, either through its own methods or through `call`. It
 * then starts the screens, taps, types and waits until the asynchronous loads finish. Finally it
 * checks both what the screens show and what the server recorded. The private helpers find the
 * real `ListView` inside a pull-to-refresh list or a pager page, unwrap its header adapter and
 * build row views from it.
 */
package com.welrito.buytime.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.update.UmengUpdateAgent;
import com.welrito.buytime.AppTestBase;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.server.ApiServer;
import com.welrito.buytime.ui.activity.custom.ChooseBankActivity;
import com.welrito.buytime.ui.activity.custom.ImageChooseActivity;
import com.welrito.buytime.ui.activity.custom.ImagePreviewActivity;
import com.welrito.buytime.ui.activity.me.AboutActivity;
import com.welrito.buytime.ui.activity.me.FinancialDetailActivity;
import com.welrito.buytime.ui.activity.me.HelpActivity;
import com.welrito.buytime.ui.activity.me.MyOrderDetailActivity;
import com.welrito.buytime.ui.activity.me.MyOrdersActivity;
import com.welrito.buytime.ui.activity.me.MyPublishedActivity;
import com.welrito.buytime.ui.activity.me.MyTrendsActivity;
import com.welrito.buytime.ui.activity.me.MyWalletActivity;
import com.welrito.buytime.ui.activity.me.WithdrawActivity;
import com.welrito.buytime.ui.activity.publish.PublishTimeCommentActivity;
import com.welrito.buytime.ui.activity.publish.PublishTrendsActivity;
import com.welrito.buytime.ui.activity.setting.FeedBackActivity;
import com.welrito.buytime.ui.activity.setting.SettingActivity;
import com.welrito.buytime.ui.activity.setting.SettingMessageActivity;
import com.welrito.buytime.ui.activity.webView.WebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MeAccountTest extends AppTestBase {
    /**
     * The buyer's and seller's phone numbers, which also serve as login names; `assertDialed`
     * compares them against the dial intent's `tel:` data.
     */
    private static final String BUYER = "13800000001";
    private static final String SELLER = "13800000002";

    /** The seller offers a time; returns its id. */
    private String offer(ApiServer.User seller, String title) {
        // The start time is 3 × 86,400,000 ms = 259,200,000 ms (three days) from now, so the offer
        // always lies in the future. `Locale.US` keeps the formatted digits ASCII whatever the
        // default locale is.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                .format(new Date(System.currentTimeMillis() + 3 * 86400000L));
        // The offer's price is "50". After a completed order the seller's server balance is 5000,
        // so the server stores money in hundredths of the price unit.
        return call(seller.id, "Time", "SendTimeMsg", "title", title, "catid", "101", "areaname", "北京",
                "startdate", start, "hour", "2", "price", "50", "address", "国贸", "sex", 1, "fee", 1);
    }

    /**
     * A `PullToRefreshListView` wraps the list that actually holds the rows; `getRefreshableView`
     * returns that inner `ListView`.
     */
    private static ListView list(View screen, int id) {
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    /** The list a page of a tabbed screen shows (page views are added to the pager in order). */
    private static ListView page(Activity screen, int page) {
        // `getChildAt` indexes the pager's children in the order they were added, not by the page
        // currently shown. Page 0 can therefore be read while another tab is selected.
        return list(((ViewGroup) screen.findViewById(R.id.viewpagerHot)).getChildAt(page), R.id.listViewHot);
    }

    /**
     * Searches from the window's decor view, so the id is found anywhere on the screen.
     */
    private static ListView list(Activity screen, int id) {
        return list(screen.getWindow().getDecorView(), id);
    }

    /**
     * The pull-to-refresh list wraps its adapter in a `HeaderViewListAdapter`, whose count
     * includes header and footer views. Unwrapping gives counts and positions of data rows only; a
     * plain adapter is returned as it is.
     */
    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter()
                : adapter;
    }

    /**
     * Passes no view to reuse, so each call builds a new row from the adapter's current data.
     * Calling it again after a reload shows the new values. The row is not attached to the list,
     * but its click listeners still work.
     */
    private static View row(ListView list, int position) {
        return rows(list).getView(position, null, list);
    }

    /**
     * Consumes the next started intent. `ACTION_DIAL` opens the dialer with the number filled in
     * and places no call.
     */
    private static void assertDialed(String phone) {
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone, dial.getDataString());
    }

    /**
     * Checks which drawable resource the icon was created from, as recorded by Robolectric's
     * drawable shadow. This tells the on and off images apart.
     */
    private static void assertSwitch(Activity screen, int id, int drawable) {
        ImageView icon = (ImageView) screen.findViewById(id);
        assertEquals(drawable, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /**
     * Builds the intent for someone's posts screen. The icon and signature extras are empty
     * strings, and `sex` is passed as a string such as "0" or "1".
     */
    private static Intent trendsOf(ApiServer.User user, String sex) {
        return new Intent(RuntimeEnvironment.getApplication(), MyTrendsActivity.class).putExtra("userid", user.id)
                .putExtra("username", user.username).putExtra("usersex", sex).putExtra("usericon", "")
                .putExtra("user_sign", "");
    }

    /** A small picture on the device, as a photo picked in the gallery. */
    private static String png(String name) throws IOException {
        // Writes a 16×16 solid blue image into the app cache and returns its path. PNG is
        // lossless, so the quality value 100 is ignored.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void reviewAPaidOrder() {
        // The seller is only registered while the buyer logs in, so the orders screen lists the
        // buyer's orders.
        ApiServer.User seller = server.register(SELLER, "secret1", "卖家");
        ApiServer.User buyer = logIn(BUYER, "买家");
        String orderid = buy(buyer, offer(seller, "陪我吃饭"));

        MyOrdersActivity orders = start(MyOrdersActivity.class);
        ListView all = page(orders, 0);
        // The list loads asynchronously, so the test polls until exactly one data row exists.
        waitFor(() -> rows(all).getCount() == 1);
        View order = row(all, 0);
        assertEquals("陪我吃饭", text(order, R.id.textViewName));
        assertEquals("已付款", text(order, R.id.textViewStatus));

        // `performClick` returns true only when a click listener is set on the row.
        assertTrue(order.performClick());
        Intent toDetail = nextStarted();
        assertScreen(MyOrderDetailActivity.class, toDetail);
        assertEquals(orderid, toDetail.getStringExtra("id"));
        MyOrderDetailActivity detail = start(MyOrderDetailActivity.class, toDetail);
        // The detail screen fills its fields after its own request returns; the contact name
        // appearing shows the load has finished.
        waitFor(() -> "卖家".equals(text(detail, R.id.textViewContactName)));
        assertEquals("请准时", text(detail, R.id.textViewOrderComment));
        assertEquals("余额支付", text(detail, R.id.textViewOrderPay));
        click(detail, R.id.imageViewCall);
        assertDialed(SELLER);

        // Reuses the row view built earlier; its comment button still opens the review screen.
        assertTrue(order.findViewById(R.id.buttonComment).performClick());
        PublishTimeCommentActivity review = start(PublishTimeCommentActivity.class, nextStarted());
        // Submitting with no text is refused with a toast, before any rating has been set.
        click(review, R.id.buttonSubmit);
        waitForToast("请输入评价内容");
        ((RatingBar) review.findViewById(R.id.ratingBar)).setRating(4);
        type(review, R.id.editTextNote, "很准时");
        click(review, R.id.buttonSubmit);
        waitFor(review::isFinishing);
        // After the review the order reaches status 5 and the seller is paid: price 50 becomes
        // 5000 in server units.
        ApiServer.Order paid = server.orders().get(0);
        assertEquals(5, paid.status);
        assertEquals(5000, server.userById(seller.id).money);
        ApiServer.Review r = server.reviews().get(0);
        assertEquals(4, r.star);
        assertEquals("很准时", r.content);
        assertEquals(seller.id, r.sellerid);
        // `row` is rebuilt on each poll, so the status text follows the list's reload.
        waitFor(() -> "完成".equals(text(row(all, 0), R.id.textViewStatus)));
        // no second page: the order stays
        pullUpForMore(all);
        assertEquals(1, rows(all).getCount());
    }

    @Test
    public void deleteAnOfferAndCallItsBuyer() {
        // The seller is logged in this time. One offer gets bought and a later one stays on sale.
        ApiServer.User seller = logIn(SELLER, "卖家");
        ApiServer.User buyer = server.register(BUYER, "secret1", "买家");
        buy(buyer, offer(seller, "陪我吃饭"));
        String onSale = offer(seller, "教我弹琴");

        MyPublishedActivity published = start(MyPublishedActivity.class);
        ListView all = page(published, 0);
        ListView selling = page(published, 1);
        // The first tab lists both offers, newest first: the unsold "教我弹琴" at row 0 and the sold
        // one at row 1.
        waitFor(() -> rows(all).getCount() == 2);
        // The middle tab lists only offers still on sale. Tapping the left tab returns to the full
        // list.
        click(published, R.id.linearLayoutMid);
        waitFor(() -> rows(selling).getCount() == 1);
        click(published, R.id.linearLayoutLeft);

        View sold = row(all, 1);
        assertEquals("陪我吃饭", text(sold, R.id.textViewTitle));
        assertEquals("买家", text(sold, R.id.textViewName));
        // A sold offer hides its cancel button and shows a call icon for its buyer instead.
        assertEquals(View.GONE, sold.findViewById(R.id.buttonCancel).getVisibility());
        assertTrue(sold.findViewById(R.id.imageViewCall).performClick());
        assertDialed(BUYER);

        View offered = row(all, 0);
        assertEquals("教我弹琴", text(offered, R.id.textViewTitle));
        assertTrue(offered.findViewById(R.id.buttonCancel).performClick());
        // Cancelling removes the offer on the server. Both tabs reload: the selling tab ends empty
        // and the full list keeps only the sold offer.
        waitFor(() -> server.times().size() == 1 && rows(selling).getCount() == 0);
        assertTrue(server.times().stream().noneMatch(t -> t.id.equals(onSale)));
        assertEquals(1, rows(all).getCount());
        assertEquals("陪我吃饭", text(row(all, 0), R.id.textViewTitle));
        // no second page: the offer stays
        pullUpForMore(all);
        assertEquals(1, rows(all).getCount());
    }

    /** Pulls a list up from its end for more and waits for the answer. */
    private static void pullUpForMore(ListView list) {
        // Walks two parents up from the inner `ListView` to reach the `PullToRefreshListView` that
        // handles the pull.
        pullUp((PullToRefreshListView) list.getParent().getParent());
    }

    @Test
    public void publishTrendsWithPhotosAndDeleteThem() throws Exception {
        ApiServer.User me = logIn(BUYER, "小明");
        ApiServer.User other = server.register(SELLER, "secret1", "小红");
        // The picture URL points into the server's upload folder; the preview screen later
        // receives exactly this string.
        String hill = server.baseUrl() + "upload/files/hill.png";
        call(other.id, "Talk", "SendTalkMsg", "content", "去爬山了", "picurls", hill);

        MyTrendsActivity theirs = start(MyTrendsActivity.class, trendsOf(other, "1"));
        ListView theirList = list(theirs, R.id.listViewTrends);
        waitFor(() -> rows(theirList).getCount() == 1);
        // On another user's posts the header says "Ta的动态", the right header button is invisible,
        // and each post's delete text is invisible.
        assertEquals("Ta的动态", theirs.getHeaderTextViewTitle().getText().toString());
        assertEquals(View.INVISIBLE, theirs.getHeaderButtonRight().getVisibility());
        View their = row(theirList, 0);
        assertEquals("去爬山了", text(their, R.id.textViewContent));
        assertEquals(View.INVISIBLE, their.findViewById(R.id.textViewDelete).getVisibility());
        GridView photos = (GridView) their.findViewById(R.id.customGridView);
        // Tapping a photo cell opens the preview, which receives every photo of the post in
        // `photo_list_all`.
        assertTrue(photos.getAdapter().getView(0, null, photos).findViewById(R.id.image_find).performClick());
        Intent preview = nextStarted();
        assertScreen(ImagePreviewActivity.class, preview);
        assertEquals(hill, preview.getStringArrayListExtra("photo_list_all").get(0));

        MyTrendsActivity mine = start(MyTrendsActivity.class, trendsOf(me, "0"));
        ListView myList = list(mine, R.id.listViewTrends);
        assertEquals("我的动态", mine.getHeaderTextViewTitle().getText().toString());
        // On the user's own posts the right header button opens the publish screen.
        assertTrue(mine.getHeaderButtonRight().performClick());
        PublishTrendsActivity publish = start(PublishTrendsActivity.class, nextStarted());
        // Publishing with no text and no photo is refused with a toast.
        click(publish, R.id.buttonPublish);
        waitForToast("请输入文字或选择图片");

        GridView grid = (GridView) publish.findViewById(R.id.customGridViewPhotos);
        // With no photos picked, cell 0 is the add cell and opens the image chooser.
        grid.performItemClick(null, 0, 0);
        Intent choose = nextStarted();
        assertScreen(ImageChooseActivity.class, choose);
        // the second is a camera shot, which the chooser hands over as an UploadPhoto file
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(png("a.png"), png("UploadPhoto.png")));
        shadowOf(publish).receiveResult(choose, Activity.RESULT_OK,
                new Intent().putExtra("selected_image_set", new ArrayList<>(picked)));
        // Three cells: the two picked photos plus the trailing add cell.
        assertEquals(3, grid.getAdapter().getCount());
        // a look at a photo, deleting none, keeps the add cell
        grid.performItemClick(null, 1, 1);
        Intent toLook = nextStarted();
        ImagePreviewActivity look = start(ImagePreviewActivity.class, toLook);
        assertTrue(look.getHeaderButtonLeft().performClick());
        handBack(publish, toLook, look);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("add", grid.getAdapter().getItem(2));
        // leaving the chooser with back keeps the photos and the add cell
        grid.performItemClick(null, 2, 2);
        Intent toChoose = nextStarted();
        ImageChooseActivity leave = start(ImageChooseActivity.class, toChoose);
        leave.onBackPressed();
        handBack(publish, toChoose, leave);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("add", grid.getAdapter().getItem(2));

        // Cell 0 is now the first photo, so the tap opens a preview. The preview's right header
        // button deletes that photo and the left one closes the preview with its result.
        grid.performItemClick(null, 0, 0);
        Intent toPreview = nextStarted();
        assertScreen(ImagePreviewActivity.class, toPreview);
        ImagePreviewActivity remove = start(ImagePreviewActivity.class, toPreview);
        assertTrue(remove.getHeaderButtonRight().performClick());
        assertTrue(remove.getHeaderButtonLeft().performClick());
        shadowOf(publish).receiveResult(toPreview, Activity.RESULT_OK, shadowOf(remove).getResultIntent());
        // Two cells remain: the camera shot, which moved to position 0, and the add cell.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(picked.get(1), grid.getAdapter().getItem(0));

        type(publish, R.id.editTextMessageContent, "今天天气不错");
        // a failing server: the upload is tried a few times, not endlessly, and the screen stays
        BaseApi.BASE_URL = server.baseUrl() + "gone/";
        click(publish, R.id.buttonPublish);
        // Waits until the progress dialog closes, which means the attempts have ended.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // the photo goes up but the post fails; publishing again sends the photo once
        BaseApi.BASE_URL = server.baseUrl();
        click(publish, R.id.buttonPublish);
        BaseApi.BASE_URL = server.baseUrl() + "gone/";
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Only the other user's post exists, so the second attempt stored no post.
        assertEquals(1, server.talks().size());
        BaseApi.BASE_URL = server.baseUrl();
        click(publish, R.id.buttonPublish);
        waitFor(publish::isFinishing);
        ApiServer.Talk talk = server.talks().get(1);
        assertEquals("今天天气不错", talk.content);
        // One picture although the photo was sent in an earlier attempt: the retry did not upload
        // it again.
        assertEquals(1, talk.pics.size());
        assertTrue(talk.pics.get(0).startsWith(server.baseUrl() + "upload/files/"));
        waitFor(() -> rows(myList).getCount() == 1);
        View posted = row(myList, 0);
        assertEquals("今天天气不错", text(posted, R.id.textViewContent));

        // The user's own post shows a delete control. Tapping it removes the post from the server
        // and from the list.
        assertTrue(posted.findViewById(R.id.textViewDelete).performClick());
        waitFor(() -> server.talks().size() == 1 && rows(myList).getCount() == 0);

        // ten posts a page; a pull from the end adds the next page
        for (int i = 0; i < 10; i++) {
            call(other.id, "Talk", "SendTalkMsg", "content", "第" + i + "条");
        }
        MyTrendsActivity more = start(MyTrendsActivity.class, trendsOf(other, "1"));
        ListView pages = list(more, R.id.listViewTrends);
        waitFor(() -> rows(pages).getCount() == 10);
        pullUpForMore(pages);
        waitFor(() -> rows(pages).getCount() == 11);
        // The oldest post comes last, so posts are listed newest first.
        assertEquals("去爬山了", text(row(pages, 10), R.id.textViewContent));
    }

    @Test
    public void bindACardAndWithdraw() {
        ApiServer.User me = logIn(BUYER, "小明");
        // Credits 200, which the wallet shows as "200.00", all of it available.
        server.credit(me.id, 200);

        MyWalletActivity wallet = start(MyWalletActivity.class);
        waitFor(() -> "200.00".equals(text(wallet, R.id.textViewAvailableBalance)));
        assertEquals("200.00", text(wallet, R.id.textViewAccountTotal));
        assertEquals("0.00", text(wallet, R.id.textViewUnAvailableBalance));

        click(wallet, R.id.linearlayoutFinancialDetail);
        FinancialDetailActivity details = start(FinancialDetailActivity.class, nextStarted());
        ListView moves = list(details, R.id.listViewFinancialDetail);
        waitFor(() -> rows(moves).getCount() == 1);
        // The credit appears as the only money movement, titled "充值" and signed "+200.00".
        assertEquals("充值", text(row(moves, 0), R.id.textViewTitle));
        assertEquals("+200.00", text(row(moves, 0), R.id.textViewFinancialDetail));

        click(wallet, R.id.linearlayoutCash);
        WithdrawActivity withdraw = start(WithdrawActivity.class, nextStarted());
        // Without a saved card the withdraw pager opens on item 1. Once the card is saved it moves
        // to item 0, as checked below.
        assertEquals(1, ((ViewPager) withdraw.findViewById(R.id.viewpagerWithdraw)).getCurrentItem());
        click(withdraw, R.id.buttonGetVerifyCode);
        // Waits until the server has issued a code for the buyer's phone.
        waitFor(() -> server.lastCode(BUYER, 3) != null);
        // A leading "0" makes the code wrong, so saving fails with "验证码错误" and no card is stored.
        type(withdraw, R.id.editTextVerifyCode, "0" + server.lastCode(BUYER, 3));
        type(withdraw, R.id.editTextAccountName, "王小明");
        type(withdraw, R.id.editTextAccount, "6222020200001234");
        type(withdraw, R.id.editTextSubBankName, "国贸支行");
        click(withdraw, R.id.linearLayoutBank);
        Intent toBanks = nextStarted();
        ChooseBankActivity banks = start(ChooseBankActivity.class, toBanks);
        ListView bankList = (ListView) banks.findViewById(R.id.listViewBank);
        // The bank list loads six entries. Picking position 1 shows "中国建设银行" and is later recorded
        // as bankid "2".
        waitFor(() -> bankList.getAdapter().getCount() == 6);
        bankList.performItemClick(null, 1, 1);
        // The bank chooser finishes itself as soon as a bank is picked.
        assertTrue(banks.isFinishing());
        shadowOf(withdraw).receiveResult(toBanks, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
        assertEquals("中国建设银行", text(withdraw, R.id.textViewBankName));
        click(withdraw, R.id.buttonSave);
        waitForToast("验证码错误");
        assertEquals("", server.userById(me.id).bankcard);
        type(withdraw, R.id.editTextVerifyCode, server.lastCode(BUYER, 3));
        click(withdraw, R.id.buttonSave);
        waitFor(() -> !text(withdraw, R.id.textViewReciveAccount).isEmpty());
        assertEquals("6222020200001234", server.userById(me.id).bankcard);
        assertEquals(0, ((ViewPager) withdraw.findViewById(R.id.viewpagerWithdraw)).getCurrentItem());

        // "." alone counts as no amount, 50 is below the 100 minimum, and 150 is accepted.
        type(withdraw, R.id.editTextWithdraw, ".");
        click(withdraw, R.id.buttonWithdraw);
        waitForToast("请输入提现金额");
        type(withdraw, R.id.editTextWithdraw, "50");
        click(withdraw, R.id.buttonWithdraw);
        waitForToast("最低提现金额100元");
        type(withdraw, R.id.editTextWithdraw, "150");
        click(withdraw, R.id.buttonWithdraw);
        waitForToast("等待管理员审核,24小时内转入收款账户");
        // Withdrawing 150 is stored as 15000. The balance goes from 20000 to 5000, shown as
        // "50.00".
        assertEquals(15000, server.withdrawals().get(0).amount);
        assertEquals("2", server.withdrawals().get(0).bankid);
        assertEquals(5000, server.userById(me.id).money);
        assertEquals("50.00", text(withdraw, R.id.textViewAvailableBalance));

        // ten records a page; a pull from the end adds the next page
        for (int i = 0; i < 9; i++) {
            server.credit(me.id, 1);
        }
        FinancialDetailActivity more = start(FinancialDetailActivity.class);
        ListView pages = list(more, R.id.listViewFinancialDetail);
        waitFor(() -> rows(pages).getCount() == 10);
        pullUpForMore(pages);
        waitFor(() -> rows(pages).getCount() == 11);
        assertEquals("+200.00", text(row(pages, 10), R.id.textViewFinancialDetail));
    }

    @Test
    public void readHelpAndAbout() {
        HelpActivity help = start(HelpActivity.class);
        ListView topics = list(help, R.id.listViewTimeComment);
        // Help loads four topics. Tapping the first opens a web page titled after the topic, at
        // the server's `help/1.html`.
        waitFor(() -> rows(topics).getCount() == 4);
        View first = row(topics, 0);
        assertEquals("如何发布时间", text(first, R.id.textViewTitle));
        assertTrue(first.performClick());
        Intent page = nextStarted();
        assertScreen(WebViewActivity.class, page);
        assertEquals("如何发布时间", page.getStringExtra("title"));
        assertEquals(server.baseUrl() + "help/1.html", page.getStringExtra("url"));

        AboutActivity about = start(AboutActivity.class);
        // The about screen shows the app's version name.
        assertEquals("1.0", text(about, R.id.textViewVersionName));
    }

    @Test
    public void keepMessageSwitchesAndSendFeedback() {
        ApiServer.User me = logIn(BUYER, "小明");
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.linearlayoutMessageSetting);
        Intent toSwitches = nextStarted();
        SettingMessageActivity switches = start(SettingMessageActivity.class, toSwitches);
        // The phone switch starts on, and the push library's `stopped` flag starts false.
        assertSwitch(switches, R.id.imageViewSwitchPhone, R.drawable.icon_switch_on);
        assertFalse(JPushInterface.stopped);
        // Turning both switches off sets `stopped`. The reopened screen shows both off, so the
        // choices outlast the screen.
        click(switches, R.id.linearLayoutPhone);
        click(switches, R.id.linearLayoutPush);
        assertTrue(JPushInterface.stopped);
        SettingMessageActivity reopened = start(SettingMessageActivity.class, toSwitches);
        assertSwitch(reopened, R.id.imageViewSwitchPhone, R.drawable.icon_switch_off);
        assertSwitch(reopened, R.id.imageViewSwitchPush, R.drawable.icon_switch_off);
        // Turning push back on clears `stopped`, while the phone switch stays off on the next
        // reopening.
        click(reopened, R.id.linearLayoutPush);
        assertFalse(JPushInterface.stopped);
        SettingMessageActivity again = start(SettingMessageActivity.class, toSwitches);
        assertSwitch(again, R.id.imageViewSwitchPhone, R.drawable.icon_switch_off);
        assertSwitch(again, R.id.imageViewSwitchPush, R.drawable.icon_switch_on);

        click(settings, R.id.linearlayoutPrivateSetting);
        Intent privacy = nextStarted();
        assertScreen(WebViewActivity.class, privacy);
        assertEquals("隐私设置", privacy.getStringExtra("title"));
        click(settings, R.id.linearlayoutClearCache);
        // Advances the main looper by two seconds so the delayed completion of clearing the cache
        // runs before the toast is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForToast("缓存已清空");
        // The update agent counts checks in a static field, so the test compares against the count
        // before the tap.
        int checks = UmengUpdateAgent.checks;
        click(settings, R.id.linearlayoutUpdate);
        assertEquals(checks + 1, UmengUpdateAgent.checks);

        click(settings, R.id.linearlayoutFeedback);
        FeedBackActivity feedback = start(FeedBackActivity.class, nextStarted());
        type(feedback, R.id.editTextContacts, BUYER);
        // A contact number alone is refused; a description is required.
        click(feedback, R.id.buttonSure);
        waitForToast("请输入描述内容");
        type(feedback, R.id.editTextFeedback, "希望增加夜间模式");
        click(feedback, R.id.buttonSure);
        waitForToast("提交成功");
        assertTrue(feedback.isFinishing());
        ApiServer.Note note = server.notes().get(0);
        // The note is recorded with kind "guest", the logged-in user's id, the text and the typed
        // contact number.
        assertEquals("guest", note.kind);
        assertEquals(me.id, note.userid);
        assertEquals("希望增加夜间模式", note.content);
        assertEquals(BUYER, note.mobile);
    }
}
