/*
 * Shows a picture from the path passed in, lets the user turn it in 90-degree steps, and writes
 * the result to a second path. onCreate first runs the input path through
 * ImageUtils.compressUploadPhoto, then loads that file into mBitmap. If loading fails it finishes
 * at once with result code 2. Each rotation replaces mBitmap and recycles the old one. Confirming
 * shows a dialog, saves on an AppThreadManager thread and reports through handler on the main
 * thread, which returns both paths with RESULT_OK. Leaving while IS_CAMERA is set deletes the
 * input file in the background.
 */
package com.welrito.buytime.ui.activity.custom;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.welrito.buytime.AppManager;
import com.welrito.buytime.AppThreadManager;
import com.welrito.buytime.R;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.utils.ImageUtils;
import com.welrito.buytime.utils.ToastManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 剪切图片
 */
public class ImageRotatingActivity extends BaseActivity implements android.view.View.OnClickListener {

    /**
     * The bitmap on screen; each rotation replaces it, and onDestroy recycles whichever one is
     * current.
     */
    private Bitmap mBitmap;
    private ImageView mImageView;
    private Context mContext;

    /**
     * Taken from IS_CAMERA; when true, both the header back button and the delete button remove
     * the file at strInputFilePath before finishing.
     */
    private boolean mIsCamera = false;

    /**
     * After onCreate this holds the path returned by compressUploadPhoto, not the extra as passed;
     * that path is the one loaded, deleted and sent back.
     */
    private String strInputFilePath = "";

    private String strOutputFilePath = "";

    private ProgressDialog progressDialog;
    /**
     * What handler receives from the save thread; SAVE_FILE_OK leads to the result and finish,
     * SAVE_FILE_FAIL keeps the screen open.
     */
    private static final int SAVE_FILE_OK = 0;

    private static final int SAVE_FILE_FAIL = 1;
    /**
     * Result code for a file that could not be decoded; 2 differs from RESULT_OK (-1) and
     * RESULT_CANCELED (0), so the caller can tell it apart.
     */
    private int RESULT_IMAGE_FAILED = 2;

    public static final String IS_CAMERA = "is_camera";
    /**
     * These two keys name the extras in the starting intent and again in the result intent.
     */
    public static final String INPUT_FILE_PATH = "input_file_path";

    public static final String OUTPUT_FILE_PATH = "output_file_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up the header and buttons.
        setContentLayout(R.layout.activity_image_rotating);
        mContext = this;
        initView();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在保存...");
        // Not cancelable: the save reads mBitmap, so no rotation or leaving may happen meanwhile.
        progressDialog.setCancelable(false);

        // 获取从选择图片页面传递过来的参数
        mIsCamera = getIntent().getBooleanExtra(IS_CAMERA, false);
        strInputFilePath = getIntent().getStringExtra(INPUT_FILE_PATH);
        strOutputFilePath = getIntent().getStringExtra(OUTPUT_FILE_PATH);

        // Every later step, including deletion and the returned INPUT_FILE_PATH, uses the path
        // this call returns.
        strInputFilePath = ImageUtils.compressUploadPhoto(strInputFilePath);

        // 根据本地路径取得Bitmap
        mBitmap = ImageUtils.getBitmapFromFile(strInputFilePath);
        // With no bitmap the image view is never filled, and onDestroy skips recycling because
        // mBitmap stays null.
        if (mBitmap == null) {
            setResult(RESULT_IMAGE_FAILED, null);
            finish();
            overridePendingTransition(0, R.anim.push_top_2_bottom_exit);
        } else {
            mImageView.setImageBitmap(mBitmap);
        }

    }

    /**
     * <p>
     * Description: 初始化布局
     * </p>
     */
    private void initView() {
        getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same cleanup as the delete button, but finishing goes through AppManager rather
                // than finish().
                if (mIsCamera) {
                    deleteFile();
                }
                AppManager.getInstance().finishActivity();
            }
        });
        hideHeaderButtonRight(true);
        getHeaderTextViewTitle().setText("剪切旋转");
        mImageView = (ImageView) findViewById(R.id.image_rotating);
        Button btnDelete = (Button) findViewById(R.id.button_rotating_delete);
        Button btnTurnLeft = (Button) findViewById(R.id.button_rotating_turn_left);
        Button btnTurnRight = (Button) findViewById(R.id.button_rotating_turn_right);
        Button btnSure = (Button) findViewById(R.id.button_rotating_sure);

        btnSure.setOnClickListener(this);
        btnTurnLeft.setOnClickListener(this);
        btnTurnRight.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
    }

    /**
     * <p>
     * Description: 旋转图片
     * </p>
     *
     * @param bitmap
     * @param angle
     * @return 旋转后的图片
     */
    private Bitmap rotaingImageView(Bitmap bitmap, int angle) {
        // 旋转图片
        Matrix m = new Matrix();
        // A positive angle turns clockwise in Android's view coordinates, so 90 is right and -90
        // is left; a 400x300 image becomes 300x400.
        m.postRotate(angle);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                m, true);
        // The view gets the new bitmap before the old one is recycled, so it never draws a
        // recycled bitmap.
        mImageView.setImageBitmap(resizedBitmap);
        // 抛弃旧 bitmap
        if (bitmap != resizedBitmap) {
            bitmap.recycle();
        }
        return resizedBitmap;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getTAG());
        // Clears the notification with id 1 whenever this screen comes to the front.
        getNotificationManager(getApplicationContext()).cancel(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getTAG());
    }

    @Override
    protected String getTAG() {
        return ImageRotatingActivity.class.getSimpleName();
    }

    /**
     * 获取NotificationManager实例
     *
     * @param context 当前应用程序实例
     * @return NotificationManager
     */
    private synchronized NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 删除
            case R.id.button_rotating_delete:
                // For a camera photo the loaded file is a temporary copy, so cancelling removes
                // it.
                if (mIsCamera) {
                    deleteFile();
                }
                finish();
                overridePendingTransition(0, R.anim.push_top_2_bottom_exit);
                break;
            // 左转
            case R.id.button_rotating_turn_left:
                // Four turns in one direction bring back the first orientation; each turn
                // allocates a new bitmap.
                mBitmap = rotaingImageView(mBitmap, -90);
                break;
            // 右转
            case R.id.button_rotating_turn_right:
                mBitmap = rotaingImageView(mBitmap, 90);
                break;
            // 确定
            case R.id.button_rotating_sure:
                // The dialog is shown on the main thread before the background save starts; only
                // handler dismisses it.
                progressDialog.show();
                saveBitmapToSD();
            default:
                break;
        }

    }

    /**
     * <p>
     * Description 保存剪裁后的图片
     * </p>
     */
    public void saveBitmapToSD() {

        AppThreadManager.getInstance().start(new Runnable() {

            @Override
            public void run() {
                try {
                    // Runs off the main thread and reads mBitmap directly; the dialog that
                    // cannot be cancelled keeps rotations and leaving out until it ends.
                    ImageUtils.SaveBitmapToSD(mBitmap, strOutputFilePath);

                    // The result goes through handler so that the dialog, setResult and finish run
                    // on the main thread.
                    handler.sendEmptyMessage(SAVE_FILE_OK);
                } catch (Exception e) {
                    // Any exception from the save, including a missing output path, ends as
                    // SAVE_FILE_FAIL.
                    handler.sendEmptyMessage(SAVE_FILE_FAIL);
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so it is
     * bound to the main looper.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAVE_FILE_OK:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Intent intent = new Intent();
                    intent.putExtra(INPUT_FILE_PATH, strInputFilePath);
                    intent.putExtra(OUTPUT_FILE_PATH, strOutputFilePath);
                    // The caller gets both the input path and the output path.
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(0, R.anim.push_top_2_bottom_exit);
                    break;
                // The dialog closes and the activity stays open, so the user can rotate again or
                // confirm again.
                case SAVE_FILE_FAIL:
                    progressDialog.dismiss();
                    ToastManager.getInstance().showToast(mContext, "获取图片失败");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * <p>
     * Description: 删除文件
     * </p>
     */
    private void deleteFile() {
        // The delete runs in the background and nothing waits for it; the activity finishes right
        // after the call, and errors only print a stack trace.
        AppThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                try {
                    File f = new File(strInputFilePath);
                    if (f.exists()) {
                        f.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The view's drawable wraps the current mBitmap after any rotation, so recycling the
        // drawable's bitmap frees it.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            BitmapDrawable bd = (BitmapDrawable) mImageView.getDrawable();
            mImageView.setBackgroundResource(0);
            bd.setCallback(null);
            bd.getBitmap().recycle();
        }
        super.onDestroy();

    }

}
