/*
 * Lets the user pick up to a caller-given number of local photos from a grid, switch between album
 * folders, preview the picks, or take a new photo, and returns the chosen file paths to the
 * calling activity. onCreate reads the extras, builds the views and starts a background scan. The
 * scan's results reach the main thread through mHandler, which then fills both adapters. The
 * selected-path list is one ArrayList shared by the activity and PhotoFileAdapter, kept in step
 * with each PhotoFileModel's selected flag. Camera, crop, rotate and preview screens report back
 * through onActivityResult, and every exit goes through backAndFinish, which packs the current
 * selection into the result Intent.
 */
package com.welrito.buytime.ui.activity.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrito.buytime.AppThreadManager;
import com.welrito.buytime.BuyTimeApplication;
import com.welrito.buytime.R;
import com.welrito.buytime.http.model.PhotoFileModel;
import com.welrito.buytime.http.model.PhotoFolderModel;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.utils.AnimationsUtils;
import com.welrito.buytime.utils.FileUtil;
import com.welrito.buytime.utils.ImageLoaderUtil;
import com.welrito.buytime.utils.ImageUtils;
import com.welrito.buytime.utils.ToastManager;
import com.welrito.buytime.view.CustomLoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择Activity
 */
public class ImageChooseActivity extends BaseActivity
{

    /**
     * 最多可选择的图片个数
     */
    public static final String EXTRA_IMAGE_COUNT_MAX        = "extra_image_count_max";

    /**
     * 是否裁剪图片
     */
    public static final String EXTRA_IMAGE_CROPING           = "extra_image_croping";

    /**
     * 已经选择好要显示的图片集合对应的存储key
     */
    public static final String EXTRA_IMAGE_SELECTED_LIST        = "listDataFileModelsSelected";

    /**
     * 本地相册
     */
    public static final int                     LOCAL_ALBUM                     = 1;

    /**
     * 拍照
     */
    public static final int                     CAMERA_CAPTURE                  = 2;
    /**
     * 旋转图片
     */
    public static final int                     ROTATING                        = 4;

    /**
     * The activity itself, stored so anonymous listeners, the worker Runnable and the result
     * handlers can use it as a Context.
     */
    private Context                             mContext;

    /**
     * 最大可选择图片个数
     */
    private int                                 mSelectPhotoCountMAX            = 8;

    /**
     * 是否剪裁图片
     */
    private boolean                             boolPhotoCroping                = false;

    /**
     * 文件列表
     */
    private List<PhotoFileModel>                listDataFileModels;

    /**
     * 文件夹列表集合
     */
    private List<PhotoFolderModel>              listDataFolderModels;

    /**
     * 已选中的图片路径列表
     */
    private ArrayList<String>                   listDataFileModelsSelected;

    /**
     * 所有图片选择完成的按钮
     */
    private Button                              buttonImageChooseCount;

    /**
     * 图片文件列表
     */
    private GridView                            gridViewPhotoFile;

    /**
     * 图片文件列表适配器
     */
    private PhotoFileAdapter                    mPhotoFileAdapter;

    /**
     * 文件夹列表
     */
    private ListView                            listViewPhotoFolder;

    /**
     * 文件夹列表适配器
     */
    private PhotoFolderAdapter                  mPhotoFolderAdapter;

    /**
     * 获取图片文件列表完成
     */
    private final int                           MSG_GET_ALL_IMAGE_FILE_DIR_SUCCESSED = 1;

    /**
     * 获取图片文件列表失败
     */
    private final int                           MSG_GET_ALL_IMAGE_FILE_DIR_FAILED = 2;

    /**
     * 当前选择的文件夹索引
     */
    private static int                                intSelectedPhotoFolderIndex     = -1;

    /**
     * 底端的文件夹选择按钮
     */
    private Button                              buttonFolderChoose;

    /**
     * 图片显示配置
     */
    private static DisplayImageOptions          mDisplayImageOptions;

    /**
     * 等待对话框
     */
    private CustomLoadingDialog                 mDialog;

    /**
     * Order matters here: the extras must be read before initViews builds the adapters from them,
     * and startQuery runs last because its Handler callback fills views that initViews creates.
     * mDisplayImageOptions is static so the static nested adapters can read it, and it is rebuilt
     * on each creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_image_choose);

        this.mContext = this;
        baseImageLoader = ImageLoader.getInstance();
        mDisplayImageOptions = ImageLoaderUtil.initDisplayImageOptions(R.drawable.pic_default);

        getIntentValues();

        initViews();

        startQuery();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // This only asks the VM to collect garbage; it does not guarantee that anything is freed.
        System.gc();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same tag from getTAG, so each visible
        // period of this screen is reported as one page view.
        MobclickAgent.onPageStart(this.getTAG()); // 统计页面
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(this.getTAG());
    }

    @Override
    protected String getTAG()
    {
        // Returns "ImageChooseActivity", the page name passed to the analytics calls.
        return ImageChooseActivity.class.getSimpleName();
    }

    @Override
    public void onBackPressed()
    {
        // Back first dismisses an open folder list. Only when that list is hidden does back leave
        // the screen, and then with RESULT_CANCELED, still carrying the current selection.
        if (this.listViewPhotoFolder.getVisibility() == View.VISIBLE)
        {
            closePhotoFolderChooseWithAnim();
        }
        else
        {
            backAndFinish(false);
        }
    }

    /**
     * 获取Activity传输过来的数据
     */
    private void getIntentValues()
    {
        Intent data = getIntent();
        if (data != null)
        {
            // Bundle.getInt returns 0 for a missing key, so a caller that omits
            // EXTRA_IMAGE_COUNT_MAX replaces the initializer value of 8 with 0.
            this.mSelectPhotoCountMAX = data.getExtras().getInt(EXTRA_IMAGE_COUNT_MAX);
            this.listDataFileModelsSelected = data.getExtras().getStringArrayList(EXTRA_IMAGE_SELECTED_LIST);

            this.boolPhotoCroping = data.getExtras().getBoolean(EXTRA_IMAGE_CROPING, false);

            // An empty path is the same value the "所有图片" folder entry carries and the same request
            // startQuery makes. The grid therefore has data to show before the background scan
            // finishes and replaces this list.
            this.listDataFileModels = FileUtil.getPhotoFilesList(this.mContext, "");
            // Null lists become empty ones, so the adapters and the selection-marking loops can
            // iterate them without null checks.
            if (this.listDataFileModelsSelected == null)
            {
                this.listDataFileModelsSelected = new ArrayList<String>();
            }

            if (this.listDataFileModels == null)
            {
                this.listDataFileModels = new ArrayList<PhotoFileModel>();
            }
        }
    }

    /**
     * 带动画的关闭文件夹选择列表
     */
    private void closePhotoFolderChooseWithAnim()
    {
        // This keeps the list visible while it slides and sets GONE only in onAnimationEnd, so the
        // slide is seen in full; the folder-item click instead sets GONE at once. The opening
        // animation in buttonFolderChoose uses the same values with 1.0f and 0.0f swapped.
        Animation animation = AnimationsUtils.getTranslateAnimationToParent(0.0f, 0.0f, 0.0f, 1.0f, 500, true);
        this.listViewPhotoFolder.startAnimation(animation);
        animation.setAnimationListener(new AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                listViewPhotoFolder.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 初始化布局
     */
    private void initViews()
    {
        // The left header button leaves with RESULT_CANCELED, the same as back when the folder
        // list is closed.
        getHeaderButtonLeft().setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0)
            {
                backAndFinish(false);
            }
        });
        this.hideHeaderButtonRight(false);
        this.getHeaderButtonRight().setText("预览");
        getHeaderButtonRight().setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // This is the same list object the grid adapter edits, so the preview shows the
                // live selection.
                final ArrayList<String> listPhotos = listDataFileModelsSelected;
                if (listPhotos != null && listPhotos.size() > 0)
                {
                    final Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                    // Request code 101 is matched by the literal case 101 in onActivityResult,
                    // where paths the preview reports as deleted are unselected. The preview opens
                    // only when at least one photo is selected, and it starts at index 0.
                    intent.putExtra("type_from", 101);
                    intent.putStringArrayListExtra("photo_list_all", listPhotos);
                    intent.putExtra("photo_list_index", 0);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 101);
                }
            }
        });
        getHeaderTextViewTitle().setText("选择图片");

        // 图片文件列表初始化
        this.gridViewPhotoFile = (GridView) findViewById(R.id.gridViewPhotoFile);
        // The adapter receives the activity's selected-path list itself. Adds and removes made
        // through getSelectData therefore show up in listDataFileModelsSelected when
        // updateChooseCount re-reads it.
        this.mPhotoFileAdapter = new PhotoFileAdapter(this, this.listDataFileModels, this.listDataFileModelsSelected, this.mSelectPhotoCountMAX);
        // 竖直方向间距
        this.gridViewPhotoFile.setVerticalSpacing(1);
        // 水平间距
        this.gridViewPhotoFile.setHorizontalSpacing(1);
        // 单个Item的宽度
        this.gridViewPhotoFile.setColumnWidth(this.mPhotoFileAdapter.getItemViewWidth());
        this.gridViewPhotoFile.setAdapter(this.mPhotoFileAdapter);
        // With Universal Image Loader's PauseOnScrollListener(loader, false, true), loading
        // continues during a touch scroll but pauses while a fling is in progress.
        this.gridViewPhotoFile.setOnScrollListener(new PauseOnScrollListener(baseImageLoader, false, true));
        this.gridViewPhotoFile.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Grid position 0 is the camera tile, so photo cells are shifted by one: position
                // 3 maps to listDataFileModels.get(2).
                final PhotoFileModel item = listDataFileModels.get(position - 1);
                List<String> dataListSelected = mPhotoFileAdapter.getSelectData();
                // At the limit a tap can only deselect. With a limit of 8 and 8 picked, tapping a
                // picked photo hides its mark, clears its flag and drops its path, while tapping
                // an unpicked one only shows the toast. Below the limit the tap toggles, updating
                // the overlay on the tapped view directly rather than rebinding the whole grid.
                if (dataListSelected.size() >= mSelectPhotoCountMAX)
                {
                    if (item.getImageSelected())
                    {
                        // 选择状态
                        view.findViewById(R.id.linearLayoutSelected).setVisibility(View.GONE);
                        item.setImageSelected(!item.getImageSelected());
                        dataListSelected.remove(item.getImagePath());
                    }
                    else
                    {
                        ToastManager.getInstance().showToast(mContext, "最多选择" + mSelectPhotoCountMAX + "张图片");
                    }
                }
                else
                {
                    if (!item.getImageSelected())
                    {
                        // 选择状态
                        view.findViewById(R.id.linearLayoutSelected).setVisibility(View.VISIBLE);
                        dataListSelected.add(item.getImagePath());
                    }
                    else if (item.getImageSelected())
                    {
                        view.findViewById(R.id.linearLayoutSelected).setVisibility(View.GONE);
                        dataListSelected.remove(item.getImagePath());
                    }
                    // The flag flips after the list change in both branches, which keeps the model
                    // flag and the path list in agreement.
                    item.setImageSelected(!item.getImageSelected());
                }
                // Refreshes the done button's count after every tap, including a refused one.
                updateChooseCount();
            }
        });

        // 文件夹初始化
        this.listViewPhotoFolder = (ListView) findViewById(R.id.listViewPhotoFolder);
        // listDataFolderModels is still null here because startQuery runs after initViews. The
        // adapter's getCount treats null as zero rows until the Handler calls setData.
        this.mPhotoFolderAdapter = new PhotoFolderAdapter(this, this.listDataFolderModels);
        this.listViewPhotoFolder.setAdapter(this.mPhotoFolderAdapter);
        this.listViewPhotoFolder.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (listViewPhotoFolder.getVisibility() == View.VISIBLE)
                {
                    // The list is hidden at once while the slide runs, so choosing a folder also
                    // closes the chooser.
                    AnimationsUtils.setTranslateAnimationToParent(listViewPhotoFolder, 0.0f, 0.0f, 0.0f, 1.0f, 500, true);
                    listViewPhotoFolder.setVisibility(View.GONE);
                }

                // Tapping the folder already shown only closes the list. A different folder
                // reloads its photos and re-marks every file whose path matches a selected path,
                // ignoring case, so picks made in other folders stay marked when their files
                // appear here.
                if (intSelectedPhotoFolderIndex != position)
                {
                    // PhotoFolderAdapter reads this static index to place its check mark, which is
                    // why the folder adapter is notified below.
                    intSelectedPhotoFolderIndex = position;
                    String strFolderPath = listDataFolderModels.get(intSelectedPhotoFolderIndex).getImageFolderPath();
                    listDataFileModels = FileUtil.getPhotoFilesList(mContext, strFolderPath);
                    // 遍历已经选中的图片，并更新数据
                    for (String selectedPhotoFile : listDataFileModelsSelected)
                    {
                        for (PhotoFileModel photoFileModel : listDataFileModels)
                        {
                            if (photoFileModel.getImagePath().equalsIgnoreCase(selectedPhotoFile))
                            {
                                photoFileModel.setImageSelected(true);
                            }
                        }
                    }

                    // The same selection list is passed back, so picks from other folders survive
                    // the switch and still count toward the limit.
                    mPhotoFileAdapter.setData(listDataFileModels, listDataFileModelsSelected);
                    mPhotoFolderAdapter.notifyDataSetChanged();
                    // The bottom button shows the name of the folder now shown in the grid.
                    buttonFolderChoose.setText(listDataFolderModels.get(intSelectedPhotoFolderIndex).getImageFolderName());
                    updateChooseCount();
                }
            }
        });

        // 底部的文件夹选择按钮
        this.buttonFolderChoose = (Button) findViewById(R.id.buttonFolderChoose);
        this.buttonFolderChoose.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggles the folder list: it slides in from the same offsets the closing
                // animation slides out to.
                if (listViewPhotoFolder.getVisibility() != View.VISIBLE)
                {
                    AnimationsUtils.setTranslateAnimationToParent(listViewPhotoFolder, 0.0f, 0.0f, 1.0f, 0.0f, 500, true);
                    listViewPhotoFolder.setVisibility(View.VISIBLE);
                }
                else
                {
                    closePhotoFolderChooseWithAnim();
                }
            }
        });

        // 所有图片选择完成的按钮
        this.buttonImageChooseCount = (Button) findViewById(R.id.buttonImageChooseCount);
        this.buttonImageChooseCount.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The done button branches three ways. With nothing picked it returns
                // RESULT_CANCELED. With cropping on and a limit of exactly 1 it opens the crop
                // screen on the single pick. In every other case it returns RESULT_OK with all
                // picked paths.
                listDataFileModelsSelected = mPhotoFileAdapter.getSelectData();
                if (listDataFileModelsSelected == null)
                {
                    listDataFileModelsSelected = new ArrayList<String>();
                }

                if (listDataFileModelsSelected.size() > 0)
                {
                    if (boolPhotoCroping && mSelectPhotoCountMAX == 1)
                    {
                        // 裁剪图片
                        String selectPhotoPathSRC = listDataFileModelsSelected.get(0);
                        // The current time in milliseconds gives each crop output a new file name
                        // in the app image directory, so a later crop does not write over an
                        // earlier one.
                        String selectPhotoPathDEST = BuyTimeApplication.getInstance().getAppSaveImageDir() + "avatar_image" + System.currentTimeMillis() + ".jpg";

                        Intent intent = new Intent(mContext, ImageCropActivity.class);
                        intent.putExtra("src_file_path", selectPhotoPathSRC);
                        intent.putExtra("dest_file_path", selectPhotoPathDEST);
                        intent.putExtra("is_camera", false);
                        intent.putExtra("long_side_length", ImageCropActivity.LONG_SIDE_LENGTH_VALUE);
                        intent.putExtra("quality", ImageCropActivity.QUALITY_VALUE);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The crop result returns under ROTATING, where its output path replaces
                        // the selection and the screen finishes; a cancelled crop keeps the
                        // selection.
                        startActivityForResult(intent, ROTATING);
                    }
                    else
                    {
                        backAndFinish(true);
                    }
                }
                else
                {
                    backAndFinish(false);
                }
            }
        });

        // Sets the button label once at start, so a selection passed in by the caller shows its
        // count immediately.
        updateChooseCount();
    }

    /**
     * 开始搜索图片文件
     */
    private void startQuery()
    {
        // The dialog is built with setCanCancel(false). It stays up until mHandler handles either
        // result message and dismisses it.
        this.mDialog = new CustomLoadingDialog.Builder(this).setCanCancel(false).create();
        this.mDialog.show();

        AppThreadManager.getInstance().start(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Both lists are assigned on the worker thread and are only used by the views
                    // after the message arrives. The Handler runs on the thread that created it,
                    // which is the main thread for an activity field.
                    listDataFileModels = FileUtil.getPhotoFilesList(mContext, "");
                    listDataFolderModels = FileUtil.getPhotoFoldersList(mContext, "");
                    mHandler.obtainMessage(MSG_GET_ALL_IMAGE_FILE_DIR_SUCCESSED).sendToTarget();
                }
                catch (Exception e)
                {
                    // Any exception from either query becomes the failure message; a list already
                    // assigned before the throw keeps its new value.
                    mHandler.sendEmptyMessage(MSG_GET_ALL_IMAGE_FILE_DIR_FAILED);
                }
            }
        });
    }

    /**
     * Every message dismisses the loading dialog first, whatever its kind.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (mDialog != null)
            {
                mDialog.dismiss();
            }

            switch (msg.what)
            {
                case MSG_GET_ALL_IMAGE_FILE_DIR_SUCCESSED:
                    // Even when the folder query returns null, an all-photos entry is still built
                    // and shown.
                    if (listDataFolderModels == null)
                    {
                        listDataFolderModels = new ArrayList<PhotoFolderModel>();
                    }

                    // Builds a synthetic "所有图片" entry with an empty path, which the folder click
                    // later passes to FileUtil to list the full photo set again. Its logo is the
                    // first photo found, if there is one.
                    PhotoFolderModel folderModel = new PhotoFolderModel();
                    folderModel.setImageFolderName("所有图片");
                    folderModel.setImageFolderPath("");
                    if (listDataFileModels.size() > 0)
                    {
                        folderModel.setImageFolderLogo(listDataFileModels.get(0).getImagePath());
                    }

                    // The total is summed from the real folders, so folders of 5 and 7 images give
                    // 12. The sum is taken before insertion, so the entry does not count itself.
                    int count = 0;
                    for (PhotoFolderModel photoFolderModel : listDataFolderModels)
                    {
                        count += photoFolderModel.getImageCount();
                    }
                    folderModel.setImageCount(count);

                    // Inserting at 0 makes the all-photos entry the first row and the one marked
                    // as selected, matching the file list loaded with the empty path.
                    listDataFolderModels.add(0, folderModel);
                    intSelectedPhotoFolderIndex = 0;

                    // 遍历已经选中的图片，并更新数据
                    for (String selectedPhotoFile : listDataFileModelsSelected)
                    {
                        // The nested loops mark every file whose path equals a selected path,
                        // ignoring case, so photos passed in by the caller appear checked. The
                        // work grows with the product of the two list sizes.
                        for (PhotoFileModel photoFileModel : listDataFileModels)
                        {
                            if (photoFileModel.getImagePath().equalsIgnoreCase(selectedPhotoFile))
                            {
                                photoFileModel.setImageSelected(true);
                            }
                        }
                    }

                    // Both adapters receive the new lists here. Until then the grid shows the list
                    // read in getIntentValues and the folder list is empty.
                    mPhotoFolderAdapter.setData(listDataFolderModels);
                    mPhotoFileAdapter.setData(listDataFileModels, listDataFileModelsSelected);
                    updateChooseCount();
                    break;

                case MSG_GET_ALL_IMAGE_FILE_DIR_FAILED:
                    ToastManager.getInstance().showToast(mContext, "获取图片失败");
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * 更新当前已经选中的图片数量
     */
    private void updateChooseCount()
    {
        // After setData the adapter holds the selection, so the field is re-read from it before
        // counting.
        this.listDataFileModelsSelected = this.mPhotoFileAdapter.getSelectData();
        if (this.listDataFileModelsSelected == null)
        {
            this.listDataFileModelsSelected = new ArrayList<String>();
        }

        int currentSelectedCount = this.listDataFileModelsSelected.size();
        if (currentSelectedCount > 0)
        {
            // The label shows picks over the limit: 3 picks with a limit of 8 give 完成, a tab, then
            // (3/8). With no picks it is just 完成.
            String text = String.format("完成\t(%d/%d)", currentSelectedCount, this.mSelectPhotoCountMAX);
            this.buttonImageChooseCount.setText(text);
        }
        else
        {
            this.buttonImageChooseCount.setText("完成");
        }
    }

    /**
     * 图片选择的完成回调
     * 
     * @param isAddCompleted
     *            是否选择完成
     */
    private void backAndFinish(boolean isAddCompleted)
    {
        // Reads the selection from the adapter, so the result holds exactly what the grid shows,
        // or an empty list rather than null.
        this.listDataFileModelsSelected = mPhotoFileAdapter.getSelectData();
        if (this.listDataFileModelsSelected == null)
        {
            this.listDataFileModelsSelected = new ArrayList<String>();
        }

        Intent data = new Intent();
        // The caller receives the paths under selected_image_set and the done flag under
        // is_add_completed. The result code mirrors that flag: RESULT_OK for true, RESULT_CANCELED
        // for false.
        data.putExtra("selected_image_set", this.listDataFileModelsSelected);
        data.putExtra("is_add_completed", isAddCompleted);
        setResult(isAddCompleted ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }

    /**
     * 拍照
     */
    static void setCameraPhoto(Context context)
    {
        // This is static so the static PhotoFileAdapter can call it. The Context must be an
        // Activity, because the capture is started through that activity and its result returns to
        // that activity's onActivityResult under CAMERA_CAPTURE.
        if (FileUtil.isSDExist()) // 照相之前需要判断是否有SD卡，如果有则在SD卡上产生一张临时图片
        {
            try
            {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Every capture uses the same file name, tmp_image.jpg, which getImagePathCache
                // rebuilds when the result arrives, so each new photo overwrites the previous one.
                String strSaveImagePath = BuyTimeApplication.getInstance().getAppSaveImageDir() + "tmp_image.jpg";
                File file = new File(strSaveImagePath);
                // The parent directory and an empty file are created first, so the camera app is
                // given an existing location through EXTRA_OUTPUT.
                if (!file.getParentFile().exists())
                {
                    file.getParentFile().mkdirs();
                }

                if (!file.exists())
                {
                    file.createNewFile();
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                ((Activity) context).startActivityForResult(intent, CAMERA_CAPTURE);
            }
            catch (Exception e)
            {
                // A failure here, such as a file that cannot be created, a Context that is not an
                // Activity, or no camera app, ends in a toast instead of a crash.
                e.printStackTrace();
                ToastManager.getInstance().showToast(context, "无法打开相机");
            }

        }
        else
        {
            ToastManager.getInstance().showToast(context, "没有SD卡");
        }
    }

    public static String getImagePathCache()
    {
        // The result handling depends on this path matching the one built in setCameraPhoto: the
        // CAMERA_CAPTURE branch reads the photo from here rather than from the result Intent.
        return BuyTimeApplication.getInstance().getAppSaveImageDir() + "tmp_image.jpg";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returns that are cancelled or failed are ignored for every request, so the selection
        // stays unchanged.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case CAMERA_CAPTURE:
                    String cameraPhotoPathSRC = getImagePathCache();
                    // The raw capture stays the input, and the path from compressUploadPhoto is
                    // handed on as the output location. The crop and rotate screens both report
                    // back under ROTATING.
                    String cameraPhotoPathDEST = ImageUtils.compressUploadPhoto(cameraPhotoPathSRC);
                    if (boolPhotoCroping)
                    {
                        // 裁剪图片
                        Intent intent = new Intent(mContext, ImageCropActivity.class);
                        intent.putExtra("src_file_path", cameraPhotoPathSRC);
                        intent.putExtra("dest_file_path", cameraPhotoPathDEST);
                        intent.putExtra("is_camera", true);
                        intent.putExtra("long_side_length", ImageCropActivity.LONG_SIDE_LENGTH_VALUE);
                        intent.putExtra("quality", ImageCropActivity.QUALITY_VALUE);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, ROTATING);
                    }
                    else
                    {
                        Intent intent = new Intent(mContext, ImageRotatingActivity.class);
                        intent.putExtra("is_camera", true);
                        intent.putExtra("input_file_path", cameraPhotoPathSRC);
                        intent.putExtra("output_file_path", cameraPhotoPathDEST);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, ROTATING);
                    }
                    break;

                case ROTATING:
                    // The returning crop or rotate screen puts its result file under
                    // output_file_path.
                    String outputFilePath = data.getStringExtra("output_file_path");

                    this.listDataFileModelsSelected = mPhotoFileAdapter.getSelectData();
                    if (this.listDataFileModelsSelected == null)
                    {
                        this.listDataFileModelsSelected = new ArrayList<String>();
                    }
                    // In single-photo crop mode the cropped file takes the place of its source.
                    if (boolPhotoCroping && mSelectPhotoCountMAX == 1)
                    {
                        this.listDataFileModelsSelected.clear();
                    }

                    // Outside single-photo crop mode the new path is appended to the existing
                    // picks, so 2 picks plus a new capture return 3 paths. The screen then closes
                    // with RESULT_OK.
                    PhotoFileModel photoFileModel = new PhotoFileModel();
                    photoFileModel.setImagePath(outputFilePath);
                    this.listDataFileModelsSelected.add(photoFileModel.getImagePath());
                    backAndFinish(true);
                    break;

                case 101:
                    // 从图片预览页面返回的时候，需要更新图片的选择状态
                    if (data != null)
                    {
                        // The preview returns the paths the user removed under photo_list_delete;
                        // a missing or empty list changes nothing.
                        final ArrayList<String> imageFilePathDeleted = data.getStringArrayListExtra("photo_list_delete");
                        if (imageFilePathDeleted != null && !imageFilePathDeleted.isEmpty())
                        {
                            // 从图片预览页面删除了一些图片
                            for (String strFilePathDelete : imageFilePathDeleted)
                            {
                                // Only files in the folder now shown have their flags cleared, but
                                // the path list is cleaned whatever folder each path came from.
                                for (PhotoFileModel model : listDataFileModels)
                                {
                                    if (strFilePathDelete.equalsIgnoreCase(model.getImagePath()))
                                    {
                                        model.setImageSelected(false);
                                    }
                                }

                                if (listDataFileModelsSelected != null)
                                {
                                    int intSelectCount = listDataFileModelsSelected.size();
                                    // Walking backward lets remove(i) run without skipping the
                                    // element that shifts into slot i. It also removes every
                                    // case-insensitive match, not just the first.
                                    for (int i = intSelectCount - 1; i >= 0; i--)
                                    {
                                        if (strFilePathDelete.equalsIgnoreCase(listDataFileModelsSelected.get(i)))
                                        {
                                            listDataFileModelsSelected.remove(i);
                                        }
                                    }
                                }
                            }

                            // Rebinding redraws the overlays from the cleared flags, and the count
                            // is then refreshed.
                            mPhotoFileAdapter.setData(listDataFileModels, listDataFileModelsSelected);
                            updateChooseCount();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 相片列表适配器
     */
    static class PhotoFileAdapter extends BaseAdapter
    {

        private final int GRID_ITEM_WIDTH;
        private final int GRID_ITEM_PADDING     = 1;
        private List<PhotoFileModel> dataList;
        ArrayList<String> dataListSelected;
        /**
         * The selection limit as seen by the camera tile; grid taps check the activity's own field
         * instead.
         */
        int mCanSelectImageCount = 0;
        Context context;

        public PhotoFileAdapter(Context context, List<PhotoFileModel> dataList, ArrayList<String> dataListSelected, int mCanSelectImageCount)
        {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // One third of the screen width: a 1080-pixel-wide screen gives 360. The image,
            // selection overlay and camera layout are each sized one pixel less, 359, to leave
            // room for the 1-pixel grid spacing.
            GRID_ITEM_WIDTH = Math.round(screenWidth / 3.0f);

            this.context = context;
            this.dataList = dataList;
            this.dataListSelected = dataListSelected;
            this.mCanSelectImageCount = mCanSelectImageCount;
        }

        public int getItemViewWidth()
        {
            return this.GRID_ITEM_WIDTH;
        }

        /**
         * Returns the live list, not a copy, so callers that add or remove paths change the
         * adapter's selection directly.
         */
        public ArrayList<String> getSelectData()
        {
            return this.dataListSelected;
        }

        public void setData(List<PhotoFileModel> dataList, ArrayList<String> dataListSelected)
        {
            this.dataList = dataList;
            this.dataListSelected = dataListSelected;
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            // One extra cell holds the camera tile, even when there are no photos: 10 photos give
            // 11 cells, and null data gives 1.
            int count = 1;
            if (dataList != null)
            {
                count = dataList.size() + 1;
            }

            return count;
        }

        @Override
        public Object getItem(int position)
        {
            // No item objects are exposed; the click handlers index the activity's file list
            // directly.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;

            if (convertView == null)
            {
                holder = new ViewHolder();

                // The holder lookups and cell sizes are set once per inflated view and reused when
                // the GridView recycles it.
                convertView = View.inflate(this.context, R.layout.activity_image_choose_photo, null);
                holder.imageViewItem = (ImageView) convertView.findViewById(R.id.imageViewItem);
                holder.linearLayoutSelected = (LinearLayout) convertView.findViewById(R.id.linearLayoutSelected);
                holder.linearLayoutCamera = (LinearLayout) convertView.findViewById(R.id.linearLayoutCamera);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.imageViewItem.getLayoutParams();
                params.height = GRID_ITEM_WIDTH - GRID_ITEM_PADDING;
                params.width = GRID_ITEM_WIDTH - GRID_ITEM_PADDING;
                holder.imageViewItem.setLayoutParams(params);
                holder.linearLayoutSelected.setLayoutParams(params);
                holder.linearLayoutCamera.setLayoutParams(params);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Position 0 always shows the camera tile. Its listener refuses a capture once the
            // shared selection has reached the limit.
            if (position == 0)
            {
                holder.imageViewItem.setVisibility(View.GONE);
                holder.linearLayoutCamera.setVisibility(View.VISIBLE);
                holder.linearLayoutCamera.setOnClickListener(new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        if (dataListSelected.size() >= mCanSelectImageCount)
                        {
                            ToastManager.getInstance().showToast(context, "最多选择" + mCanSelectImageCount + "张图片");
                        }
                        else
                        {
                            setCameraPhoto(context);
                        }
                    }
                });
            }
            else
            {
                holder.imageViewItem.setVisibility(View.VISIBLE);
                holder.linearLayoutCamera.setVisibility(View.GONE);
                // A recycled view may have been the camera cell, so its listener is removed and
                // the image view shown again.
                holder.linearLayoutCamera.setOnClickListener(null);

                final PhotoFileModel item = this.dataList.get(position - 1);
                String sourcePath = item.getImagePath();
                holder.imageViewItem.setTag(sourcePath);

                baseImageLoader.displayImage("file://" + sourcePath, holder.imageViewItem, mDisplayImageOptions);
                // The overlay follows the model flag, so a recycled cell never keeps a previous
                // photo's mark.
                if (item.getImageSelected())
                {
                    holder.linearLayoutSelected.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.linearLayoutSelected.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        private static class ViewHolder
        {
            ImageView imageViewItem;
            LinearLayout linearLayoutSelected;
            LinearLayout linearLayoutCamera;
        }

    }

    /**
     * 相册文件夹列表适配器
     */
    private static class PhotoFolderAdapter extends BaseAdapter
    {

        private List<PhotoFolderModel> dataList;
        private Context context;

        /**
         * The list may be null until the scan completes; getCount covers that case.
         */
        public PhotoFolderAdapter(Context context, List<PhotoFolderModel> dataList)
        {
            this.dataList = dataList;
            this.context = context;
        }

        public void setData(List<PhotoFolderModel> dataList)
        {
            this.dataList = dataList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            int count = 0;
            if (dataList != null)
            {
                count = dataList.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Holder holder;
            if (convertView == null)
            {
                holder = new Holder();
                convertView = View.inflate(this.context, R.layout.activity_image_choose_folder, null);
                holder.imageViewLogo = (ImageView) convertView.findViewById(R.id.imageViewLogo);
                holder.imageViewSelected = (ImageView) convertView.findViewById(R.id.imageViewSelected);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.count = (TextView) convertView.findViewById(R.id.count);

                convertView.setTag(holder);
            }
            else
            {
                holder = (Holder) convertView.getTag();
            }

            PhotoFolderModel item = this.dataList.get(position);
            // The count is concatenated into a String because TextView.setText(int) would treat
            // the number as a string resource id.
            holder.count.setText("" + item.getImageCount());
            holder.name.setText(item.getImageFolderName());

            String strImageFolderLogo = item.getImageFolderLogo();
            // Without a logo path the default drawable is set explicitly, so a recycled row does
            // not keep another folder's picture.
            if (!TextUtils.isEmpty(strImageFolderLogo))
            {
                baseImageLoader.displayImage("file://" + strImageFolderLogo, holder.imageViewLogo, mDisplayImageOptions);
            }
            else
            {
                holder.imageViewLogo.setImageResource(R.drawable.pic_default);
            }

            // Reads the activity's static selected index, which is set to 0 after the scan and
            // updated on folder taps.
            if (position == intSelectedPhotoFolderIndex)
            {
                holder.imageViewSelected.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.imageViewSelected.setVisibility(View.GONE);
            }
            return convertView;
        }

        class Holder
        {
            private ImageView imageViewLogo;
            private ImageView imageViewSelected;
            private TextView name;
            private TextView count;
        }
    }

}
