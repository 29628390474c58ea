/*
 * Loads an image from a path in the Intent, scaled against the screen size, and shows it in a
 * CropImageView with a CropImage crop box. The user can rotate the image, cancel, or confirm. On
 * confirm, the cropped bitmap is written to the destination path on a worker from
 * AppThreadManager. The worker posts SAVE_FILE_OK or SAVE_FILE_FAIL to mHandler, so the dialog and
 * the result are handled on the main thread. On success, the caller gets the destination name and
 * path back. mHandler is also handed to CropImage, and it handles SHOW_PROGRESS and
 * REMOVE_PROGRESS to show or hide a centered spinner.
 */
package com.welrito.buytime.ui.activity.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.welrito.buytime.AppManager;
import com.welrito.buytime.AppThreadManager;
import com.welrito.buytime.R;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.utils.ImageUtils;
import com.welrito.buytime.utils.ToastManager;
import com.welrito.buytime.view.CropImage;
import com.welrito.buytime.view.CropImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ImageCropActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * 图片裁剪框 连同图片手势放修改
	 */

	// 上个页面传过来

	/**
	 * 参数:原文件地址
	 */
	public static final String SRC_FILE_PATH = "src_file_path";

	/**
	 * 参数:目标文件名
	 */
	public static final String DEST_FILE_NAME = "dest_file_name";
	/**
	 * 参数:目标文件路径
	 */
	public static final String DEST_FILE_PATH = "dest_file_path";
	/**
	 * 参数:是否是从相机页面过来的，用于点击取消后删除文件
	 */
	public static final String IS_CAMERA = "is_camera";
	/**
	 * 参数:长边固化的值
	 */
	public static final int LONG_SIDE_LENGTH_VALUE = 480;
	public static final String LONG_SIDE_LENGTH = "long_side_length";
	public static final int QUALITY_VALUE = 100;
	/**
	 * Intent key for the compression quality used when saving; when it is absent, QUALITY_VALUE
	 * (100) is used.
	 */
	public static final String QUALITY = "quality";

	/**
	 * Result key for the destination path; its value is the DEST_FILE_PATH the caller supplied,
	 * not a newly chosen path.
	 */
	public static final String OUTPUT_FILE_PATH = "output_file_path";
	public static final int PUBLIC_CHOOSE_PHOTO = 111;

	/** 显示进行框 */
	public static final int SHOW_PROGRESS = 2000;
	/** 移除进度框 */
	public static final int REMOVE_PROGRESS = 2001;

	private Context mContext;

	private CropImageView mImageView;
	private Button mDelete;
	private Button mTurnLeft;
	private Button mTurnRight;
	private Button mSure;
	private ProgressBar mProgressBar;

	/** 进行框 */
	private ProgressDialog progressDialog;

	/**
	 * Filled in by getWindowWH during initView, before getIntentValue uses them as the target size
	 * for decoding.
	 */
	public int screenWidth = 0;
	public int screenHeight = 0;

	private String mSrcImagePath;
	private String mDestImageName = null;
	private String mDestImagePath = null;
	private boolean mIsCamera = false;
	private int mQuality ;



	/**
	 * Codes sent by the save thread. They must stay distinct from SHOW_PROGRESS and
	 * REMOVE_PROGRESS (2000 and 2001), which share the same handler.
	 */
	private static final int SAVE_FILE_OK = 0;
	private static final int SAVE_FILE_FAIL = 1;
	private CropImage mCrop;
	private Bitmap mBitmap;
	/**
	 * Built while the activity is constructed on the main thread, so it is tied to that thread's
	 * Looper; messages from worker threads therefore run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = null;
			switch (msg.what) {
				case SAVE_FILE_OK:
					if(progressDialog != null)
					{
						progressDialog.dismiss();
					}
					intent = new Intent();
					intent.putExtra(DEST_FILE_NAME, mDestImageName);
					intent.putExtra(OUTPUT_FILE_PATH, mDestImagePath);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(0, R.anim.push_top_2_bottom_exit);
					break;
				case SAVE_FILE_FAIL:
					progressDialog.dismiss();
					ToastManager.getInstance().showToast(mContext, "获取图片失败");
					break;
				case SHOW_PROGRESS:
					mProgressBar.setVisibility(View.VISIBLE);
					break;
				case REMOVE_PROGRESS:
					// Drops any queued SHOW_PROGRESS so the spinner cannot reappear after it has
					// been hidden.
					mHandler.removeMessages(SHOW_PROGRESS);
					mProgressBar.setVisibility(View.INVISIBLE);
					break;
				default:break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_image_crop);
		mContext = this;
		initView();
		// Order matters: initView measures the screen and finds mImageView, and getIntentValue
		// needs both to decode and display the image.
		getIntentValue();
	}

	private void initView(){
		
		// 头部控件
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {//左边按钮的监听事件
				if(mIsCamera){
					deleteFile();
				}
				AppManager.getInstance().finishActivity();
			}
		});
		hideHeaderButtonRight(true);//右边控件
		getHeaderTextViewTitle().setText("剪切图片");//中间控件
		
		getWindowWH();//获取窗口参数

		mImageView = (CropImageView)findViewById(R.id.image_crop_image);
		mDelete = (Button)findViewById(R.id.button_rotating_delete);
		mTurnLeft = (Button)findViewById(R.id.button_rotating_turn_left);
		mTurnRight = (Button)findViewById(R.id.button_rotating_turn_right);
		mSure = (Button)findViewById(R.id.button_rotating_sure);
		mSure.setOnClickListener(this);
		mTurnLeft.setOnClickListener(this);
		mTurnRight.setOnClickListener(this);
		mDelete.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is paired: the start here and the end in onPause use the same getTAG name.
		MobclickAgent.onPageStart(getTAG());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getTAG());
	}

	@Override
	protected String getTAG() {
		return ImageCropActivity.class.getSimpleName();
	}

	private void getIntentValue() {
		Intent intent = getIntent();
		mSrcImagePath = intent.getStringExtra(SRC_FILE_PATH);
		mDestImageName = intent.getStringExtra(DEST_FILE_NAME);
		mDestImagePath = intent.getStringExtra(DEST_FILE_PATH);
		mIsCamera = intent.getBooleanExtra(IS_CAMERA, false);
		// Falls back to 100 when the caller sets no quality; this value is used only when the file
		// is written.
		mQuality = intent.getIntExtra(QUALITY, QUALITY_VALUE);
		try{
			mBitmap = ImageUtils.zoomImgDownNew(mSrcImagePath, null, screenWidth, screenHeight, QUALITY_VALUE);
			if (mBitmap == null) {
				ToastManager.getInstance().showToast(mContext, "没有找到图片");
				// finish() only schedules the close, so the code after the try still runs and
				// creates the spinner and the dialog.
				finish();
			} else {
				resetImageView(mBitmap);
			}
		}catch(Exception e){
			ToastManager.getInstance().showToast(mContext, "没有找到图片");
			finish();
		}
		addProgressbar();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在保存修改");
	}

	private void getWindowWH(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;// 获取分辨率宽度
		screenHeight = dm.heightPixels;
	}

	private void resetImageView(Bitmap b) {
		// Clears the previous image first. A new CropImage is built on each call around the same
		// view and handler.
		mImageView.clear();
		mImageView.setImageBitmap(b);
		mImageView.setImageBitmapResetBase(b, true);
		mCrop = new CropImage(ImageCropActivity.this, mImageView, mHandler);
		mCrop.crop(b);
	}

	protected void addProgressbar() {
		 mProgressBar = new ProgressBar(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		// Lays the spinner over the existing layout, centered by the gravity set above, and hidden
		// until SHOW_PROGRESS arrives.
		addContentView(mProgressBar, params);
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_rotating_delete:
			if(mIsCamera){
				deleteFile();
			}
			finish();
			overridePendingTransition(0, R.anim.push_top_2_bottom_exit);
			break;
		case R.id.button_rotating_turn_left://向左转
			// Left turns pass 270 and right turns pass 90, so both buttons use positive angles.
			mCrop.startRotate(270.F);
			break;
		case R.id.button_rotating_turn_right://向右转
			mCrop.startRotate(90.F);
			break;
		case R.id.button_rotating_sure:
			// The dialog is shown before cropping. cropAndSave runs on the main thread; only the
			// file write moves to a worker.
			progressDialog.show();
			Bitmap newBitmap = mCrop.cropAndSave();
			saveBitmapToSD(newBitmap);
			break;
		default:
			break;
		}
	}
	public void saveBitmapToSD(final Bitmap bitmap){
		AppThreadManager.getInstance().start(new Runnable() {
			@Override
			public void run() {
				try {
					// Writes with mQuality. Any exception becomes SAVE_FILE_FAIL, which shows a
					// toast and keeps the screen open so the user can try again.
					ImageUtils.bitmapToFile(bitmap, mDestImagePath, mQuality);
					mHandler.sendEmptyMessage(SAVE_FILE_OK);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(SAVE_FILE_FAIL);
					e.printStackTrace();
				}
			}
		});
	}
	private void deleteFile(){
		AppThreadManager.getInstance().start(new Runnable() {
			@Override
			public void run() {
				try{
					// Runs in the background and its outcome is ignored; the activity closes
					// without waiting, and exceptions are only printed.
					File f = new File(mSrcImagePath);
					if(f.exists()){
						f.delete();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
}
