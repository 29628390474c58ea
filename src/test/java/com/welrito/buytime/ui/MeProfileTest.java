/*
 * Robolectric tests for the profile screens: editing one's own info, picking, cropping and
 * uploading an avatar, visiting another user's page, and managing friends. Each test seeds the
 * shared in-process `server` with users, profile fields, friendships or a paid and reviewed order.
 * It then drives the screens and checks both the displayed text and the server's records. When a
 * parent starts a child screen for a result, `child` builds the child, and `handBack` or
 * `receiveResult` delivers the result to the parent. `picture` writes real JPEG files into
 * external picture folders, so the image chooser has photos to list.
 */
package com.welrito.buytime.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrito.buytime.AppTestBase;
import com.welrito.buytime.R;
import com.welrito.buytime.server.ApiServer;
import com.welrito.buytime.ui.activity.chat.ChatActivity;
import com.welrito.buytime.ui.activity.custom.ImageChooseActivity;
import com.welrito.buytime.ui.activity.custom.ImageCropActivity;
import com.welrito.buytime.ui.activity.custom.ImagePreviewActivity;
import com.welrito.buytime.ui.activity.custom.InputEditActivity;
import com.welrito.buytime.ui.activity.me.ModifyPhoneActivity;
import com.welrito.buytime.ui.activity.me.MyFriendsActivity;
import com.welrito.buytime.ui.activity.me.MyInfoActivity;
import com.welrito.buytime.ui.activity.me.ReportActivity;
import com.welrito.buytime.ui.activity.me.TimeCommentActivity;
import com.welrito.buytime.ui.activity.me.UserInfoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
// Native graphics cannot decode files here: it needs java.io opened to reflection, which the build does not do.
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MeProfileTest extends AppTestBase {
    /**
     * The logged-in user's phone number; it also serves as the login name.
     */
    private static final String PHONE = "13800000001";

    /** Checks that the parent started the given screen for a result, and builds that screen from the intent. */
    private static <T extends Activity> T child(Class<T> screen, Intent started) {
        // Fails unless the intent targets the expected class, so a wrong navigation stops the test
        // before anything is built.
        assertScreen(screen, started);
        return start(screen, started);
    }

    private static PopupWindow latestPopup() {
        // Returns the most recent popup Robolectric saw, such as the gender or report-type menus.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static Adapter rows(PullToRefreshListView list) {
        // Casts directly to `HeaderViewListAdapter`, so it assumes the list's adapter is wrapped;
        // a plain adapter would throw `ClassCastException`. The wrapped adapter counts data rows
        // only.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private static View row(PullToRefreshListView list, int position) {
        // Passes no view to reuse, so each call builds a new row from the current data.
        return rows(list).getView(position, null, list.getRefreshableView());
    }

    /** A photo in a picture folder of the device's external storage, where the image chooser looks. */
    private static File picture(String folder, String name, int width, int height) throws Exception {
        // Puts each photo in a `BuyTimeTest` subfolder of the given public folder. The result of
        // `mkdirs` is ignored, so an existing folder is fine.
        File dir = new File(Environment.getExternalStoragePublicDirectory(folder), "BuyTimeTest");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saves a solid blue JPEG at quality 90. The callers pick 300×200 and 200×300 so the
            // two photos differ in shape before cropping.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The seller publishes a time, the buyer pays it by balance and reviews it. */
    private void review(ApiServer.User seller, ApiServer.User buyer, String title, int star, String content) {
        // The start date lies far in the future. `buy` returns the order id, and the pay call
        // carries the review's text and star count.
        String timeid = call(seller.id, "Time", "SendTimeMsg", "title", title, "catid", "101", "areaname", "北京",
                "startdate", "2099-01-01 10:00", "hour", "2", "price", "50", "address", "三里屯");
        call(buyer.id, "Order", "SendOrderPayMsg", "orderid", buy(buyer, timeid), "content", content, "star", star);
    }

    @Test
    public void editMyInfoTextGenderAndPhone() {
        // with no profile loaded (here its request fails), an edit or a gender is dropped
        MyInfoActivity unloaded = start(MyInfoActivity.class);
        // Nobody is logged in, so the profile request fails. The sign edit and the gender pick
        // that follow change nothing.
        waitForToast("请先登录");
        click(unloaded, R.id.linearlayoutSign);
        shadowOf(unloaded).receiveResult(nextStarted(), Activity.RESULT_OK,
                new Intent().putExtra("edit_input_value", "爱读书"));
        click(unloaded, R.id.linearlayoutGender);
        assertTrue(latestPopup().getContentView().findViewById(R.id.buttonFemale).performClick());

        // After logging in, the profile loads and shows the name, phone and default gender "男".
        ApiServer.User me = logIn(PHONE, "小明");
        MyInfoActivity info = start(MyInfoActivity.class);
        waitFor(() -> "小明".equals(text(info, R.id.textViewName)));
        assertEquals(PHONE, text(info, R.id.textViewPhone));
        assertEquals("男", text(info, R.id.textViewGender));

        click(info, R.id.linearlayoutSign);
        Intent toEdit = nextStarted();
        // The edit screen shows the title "签名" and the hint "请输入签名" for the signature field.
        InputEditActivity edit = child(InputEditActivity.class, toEdit);
        assertEquals("签名", text(edit, R.id.textViewTitle));
        assertEquals("请输入签名", ((TextView) edit.findViewById(R.id.editTextInput)).getHint().toString());
        type(edit, R.id.editTextInput, "爱读书");
        click(edit, R.id.buttonEnsure);
        handBack(info, toEdit, edit);
        // The new sign reaches the server before the screen is checked. An
        // `action_refresh_userinfo` broadcast is also sent.
        waitFor(() -> "爱读书".equals(server.user(PHONE).sign));
        assertEquals("爱读书", text(info, R.id.textViewSign));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "action_refresh_userinfo".equals(i.getAction())));

        click(info, R.id.linearlayoutGender);
        assertTrue(latestPopup().isShowing());
        assertTrue(latestPopup().getContentView().findViewById(R.id.buttonFemale).performClick());
        // Choosing female stores sex 1 on the server and shows "女".
        waitFor(() -> server.user(PHONE).sex == 1);
        waitFor(() -> "女".equals(text(info, R.id.textViewGender)));

        click(info, R.id.linearlayoutPhone);
        Intent toPhone = nextStarted();
        ModifyPhoneActivity phone = child(ModifyPhoneActivity.class, toPhone);
        assertEquals(PHONE, text(phone, R.id.textViewPhone));
        // Entering the current number is refused before any code is requested.
        type(phone, R.id.editTextPhone, PHONE);
        click(phone, R.id.buttonGetVerifyCode);
        waitForToast("新手机号不能与旧手机相同");
        type(phone, R.id.editTextPhone, "13900000002");
        // Keeps the current dialog so the wait below can tell when a new one has appeared and
        // closed.
        Dialog before = ShadowDialog.getLatestDialog();
        click(phone, R.id.buttonGetVerifyCode);
        // from the moment the code is sent, the button takes no second tap
        waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(phone.findViewById(R.id.buttonGetVerifyCode).isClickable());
        // Waits until the server has issued a code for the new number.
        waitFor(() -> server.lastCode("13900000002", 5) != null);
        type(phone, R.id.editTextVerifyCode, server.lastCode("13900000002", 5));
        click(phone, R.id.buttonSave);
        handBack(info, toPhone, phone);
        waitFor(() -> "13900000002".equals(text(info, R.id.textViewPhone)));
        assertEquals("13900000002", server.userById(me.id).mobile);
        // A newly started phone screen reads the changed number as well.
        assertEquals("13900000002", text(start(ModifyPhoneActivity.class), R.id.textViewPhone));
    }

    @Test
    public void chooseCropAndUploadAnAvatar() throws Exception {
        logIn(PHONE, "小明");
        // The older photo's time is set 60,000 ms back, and the newer one lives in a second
        // folder.
        File older = picture(Environment.DIRECTORY_DCIM, "older.jpg", 300, 200);
        older.setLastModified(System.currentTimeMillis() - 60000);
        File newer = picture(Environment.DIRECTORY_PICTURES, "newer.jpg", 200, 300);
        MyInfoActivity info = start(MyInfoActivity.class);
        waitFor(() -> "小明".equals(text(info, R.id.textViewName)));

        click(info, R.id.linearlayoutMyInfo);
        Intent toChoose = nextStarted();
        ImageChooseActivity choose = child(ImageChooseActivity.class, toChoose);
        GridView grid = (GridView) choose.findViewById(R.id.gridViewPhotoFile);
        ListView folders = (ListView) choose.findViewById(R.id.listViewPhotoFolder);
        // Three folder rows: "所有图片" first, then the two picture folders. The grid has three cells.
        waitFor(() -> folders.getAdapter().getCount() == 3);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("所有图片", ((TextView) folders.getAdapter().getView(0, null, folders).findViewById(R.id.name))
                .getText().toString());

        // Position 2 is the older photo and position 1 the newer, so the grid lists newer photos
        // first. Only one may be picked, so the second tap shows the limit toast and the count
        // stays at 1/1.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        waitForToast("最多选择1张图片");
        assertEquals("完成\t(1/1)", text(choose, R.id.buttonImageChooseCount));

        click(choose, R.id.buttonImageChooseCount);
        Intent cancelled = nextStarted();
        assertEquals(older.getAbsolutePath(), cancelled.getStringExtra("src_file_path"));
        ImageCropActivity cancel = child(ImageCropActivity.class, cancelled);
        // The crop screen's delete button cancels the crop without touching the source file.
        click(cancel, R.id.button_rotating_delete);
        handBack(choose, cancelled, cancel);
        assertTrue(older.exists());
        // a cancelled crop keeps the selection, so done crops it again
        click(choose, R.id.buttonImageChooseCount);
        Intent again = nextStarted();
        assertEquals(older.getAbsolutePath(), again.getStringExtra("src_file_path"));
        // Cancels the second crop. Tapping position 2 again then deselects the older photo so the
        // newer one can be picked.
        shadowOf(choose).receiveResult(again, Activity.RESULT_CANCELED, null);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);

        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        click(choose, R.id.buttonImageChooseCount);
        Intent toCrop = nextStarted();
        assertEquals(newer.getAbsolutePath(), toCrop.getStringExtra("src_file_path"));
        ImageCropActivity crop = child(ImageCropActivity.class, toCrop);
        click(crop, R.id.button_rotating_turn_left);
        // Rotates left and confirms. The crop returns its output in `output_file_path`, and the
        // image comes out square although the source is 200×300.
        click(crop, R.id.button_rotating_sure);
        handBack(choose, toCrop, crop);
        // The chooser passes the crop result to the info screen, which uploads it as the avatar.
        handBack(info, toChoose, choose);

        waitFor(() -> !server.user(PHONE).avatar.isEmpty());
        String avatar = server.user(PHONE).avatar;
        assertTrue(avatar, avatar.startsWith(server.baseUrl() + "upload/files/"));
        File cropped = new File(shadowOf(crop).getResultIntent().getStringExtra("output_file_path"));
        Bitmap square = BitmapFactory.decodeFile(cropped.getAbsolutePath());
        assertEquals(square.getWidth(), square.getHeight());
        File uploaded = File.createTempFile("avatar", ".jpg");
        try (InputStream in = new URL(avatar).openStream()) {
            Files.copy(in, uploaded.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The bytes served from the avatar URL match the cropped file, so the upload sent the file
        // unchanged.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), Files.readAllBytes(uploaded.toPath()));

        // Tapping the avatar previews the uploaded URL.
        click(info, R.id.imageViewIcon);
        Intent preview = nextStarted();
        assertScreen(ImagePreviewActivity.class, preview);
        assertEquals(avatar, preview.getStringArrayListExtra("photo_list_all").get(0));
    }

    @Test
    public void visitAnotherUsersPage() {
        ApiServer.User me = logIn(PHONE, "小明");
        ApiServer.User other = server.register("13900000002", "secret1", "小红");
        // Sets the other user's sign and skill. A four-star review then gives them one review to
        // show.
        call(other.id, "Member", "UpdateUser", "sign", "周末有空", "skill", "摄影");
        review(other, me, "一起吃饭", 4, "准时又热情");

        UserInfoActivity page = start(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("userid", other.id));
        waitFor(() -> "小红".equals(text(page, R.id.textViewName)));
        assertEquals("周末有空", text(page, R.id.textViewSign));
        assertEquals("摄影", text(page, R.id.textViewSkill));
        // The star image shows once the user has a review.
        assertEquals(View.VISIBLE, page.findViewById(R.id.imageViewStar).getVisibility());

        // The add button records the other user in the logged-in user's friend list.
        click(page, R.id.layoutAdd);
        waitFor(() -> server.userById(me.id).friends.contains(other.id));

        click(page, R.id.layoutReport);
        ReportActivity report = start(ReportActivity.class, nextStarted());
        type(report, R.id.editTextFeedback, "发布的时间是假的");
        click(report, R.id.buttonSure);
        // A report needs a type; choosing one from the popup shows "虚假消息" on the screen.
        waitForToast("请选择投诉类型");
        click(report, R.id.linearlayoutType);
        assertTrue(latestPopup().getContentView().findViewById(R.id.textViewMsgFalse).performClick());
        assertEquals("虚假消息", text(report, R.id.textViewType));
        click(report, R.id.buttonSure);
        waitForToast("提交成功");
        // The note stores the reporter's id, the reported user's id and the type name.
        ApiServer.Note note = server.notes().get(0);
        assertEquals(me.id, note.userid);
        assertEquals(other.id, note.about);
        assertEquals("虚假消息", note.typename);
        assertTrue(report.isFinishing());

        click(page, R.id.linearlayoutTimeComment);
        TimeCommentActivity reviews = start(TimeCommentActivity.class, nextStarted());
        PullToRefreshListView list = (PullToRefreshListView) reviews.findViewById(R.id.listViewTimeComment);
        // The reviews screen lists one row, with the offer's title as its name and the review
        // text.
        waitFor(() -> rows(list).getCount() == 1);
        View first = row(list, 0);
        assertEquals("一起吃饭", ((TextView) first.findViewById(R.id.textViewName)).getText().toString());
        assertEquals("准时又热情", ((TextView) first.findViewById(R.id.textViewComment)).getText().toString());

        // The contact button opens chat with the other user's id.
        click(page, R.id.layoutContact);
        Intent chat = nextStarted();
        assertScreen(ChatActivity.class, chat);
        assertEquals(other.id, chat.getStringExtra("userid"));
    }

    @Test
    public void listOpenAndDeleteFriends() {
        ApiServer.User me = logIn(PHONE, "小明");
        ApiServer.User red = server.register("13900000002", "secret1", "小红");
        ApiServer.User green = server.register("13900000003", "secret1", "小绿");
        // Adds two friends; "小红" was added first and appears at row 0.
        call(me.id, "User", "AddFriend", "userid", red.id, "myuserid", me.id);
        call(me.id, "User", "AddFriend", "userid", green.id, "myuserid", me.id);

        MyFriendsActivity friends = start(MyFriendsActivity.class);
        PullToRefreshListView list = (PullToRefreshListView) friends.findViewById(R.id.listViewFriends);
        waitFor(() -> rows(list).getCount() == 2);
        View first = row(list, 0);
        assertEquals("小红", ((TextView) first.findViewById(R.id.textViewTitle)).getText().toString());

        assertTrue(first.performClick());
        Intent toPage = nextStarted();
        assertScreen(UserInfoActivity.class, toPage);
        assertEquals(red.id, toPage.getStringExtra("userid"));

        // A long press opens a confirm dialog. Cancel closes it and both friends stay on the
        // server.
        assertTrue(first.performLongClick());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.findViewById(R.id.dialog_cancel).performClick());
        assertFalse(confirm.isShowing());
        assertEquals(2, server.userById(me.id).friends.size());

        assertTrue(first.performLongClick());
        confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除好友小红?", ((TextView) confirm.findViewById(R.id.text_dialog_tipText)).getText().toString());
        // Confirming removes the friend on the server, and the list reloads with only "小绿".
        assertTrue(confirm.findViewById(R.id.dialog_ok).performClick());
        waitFor(() -> !server.userById(me.id).friends.contains(red.id));
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals("小绿", ((TextView) row(list, 0).findViewById(R.id.textViewTitle)).getText().toString());
    }
}
