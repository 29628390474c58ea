/*
 * Builds a post from free text and up to MAX_IMAGE_COUNT pictures, uploads any local pictures,
 * then sends the post. listPhotos backs a grid whose last cell is an "add" entry. Tapping that
 * entry opens the image chooser, tapping a photo opens a preview that can delete photos, and
 * onActivityResult rebuilds the list and appends the entry again. Publishing strips the entry,
 * then uploadFile walks the pictures one at a time, appending each address to urls, and calls
 * SendTalkMsg once the list is empty. content, urls, failedUploadCount and dialog are fields
 * shared by this chain and its callbacks.
 */
package com.welrito.buytime.ui.activity.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.EditText;

import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.PublicInfo;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.adapter.PhotoAdapter;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.ui.activity.custom.ImageChooseActivity;
import com.welrito.buytime.ui.activity.custom.ImageCropActivity;
import com.welrito.buytime.ui.activity.custom.ImagePreviewActivity;
import com.welrito.buytime.utils.FileUtil;
import com.welrito.buytime.utils.ImageUtils;
import com.welrito.buytime.utils.ToastManager;
import com.welrito.buytime.view.CustomGridView;
import com.welrito.buytime.view.CustomLoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublishTrendsActivity extends BaseActivity{
	private Context mContext;
	private PhotoAdapter photoAdapter;
	private CustomGridView customGridViewPhotos;
	/**
	 * Picked picture paths or returned addresses, normally followed by one "add" entry that is
	 * tapped to pick more; that entry is taken out before the list is handed to another screen.
	 */
	private List<String> listPhotos = new ArrayList<String>();
	private EditText editTextMessageContent;
	public static final int MAX_IMAGE_COUNT = 8;
	private CustomLoadingDialog dialog;
	private String content = "";
	/**
	 * Picture addresses joined with "|", filled by uploadFile and sent by SendTalkMsg; it stays
	 * empty when the post has no pictures.
	 */
	private String urls = "";
	private final int MAX_UPLOAD_COUNT = 3;
	/**
	 * Counts failed uploads across the whole chain, not per picture. With MAX_UPLOAD_COUNT at 3,
	 * the fourth failure in one publish stops it even if each failure hit a different picture.
	 */
	private int failedUploadCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_my_trends_publish);
		mContext = this;
		initViews();
	}
	
	private void initViews(){
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppManager.getInstance().finishActivity();
			}
		});
		
		hideHeaderButtonRight(true);
		getHeaderTextViewTitle().setText("发布动态");
		
		listPhotos.add("add");
		customGridViewPhotos = (CustomGridView) findViewById(R.id.customGridViewPhotos);
		editTextMessageContent = (EditText) findViewById(R.id.editTextMessageContent);
		// photos
		int screenWidth = AppSharedPreferences.getInstance().getIntValue(
				"device_width", 0);
		// Cell size is a fifth of the stored screen width and spacing a fifth of that: 1080 gives
		// 216 and 43. With no stored width both are 0.
		int ImageSize = Math.round(screenWidth / 5f);
		int space = ImageSize / 5;
		photoAdapter = new PhotoAdapter(mContext, listPhotos, ImageSize,
				baseImageLoader);
		customGridViewPhotos.setVerticalSpacing(space);
		customGridViewPhotos.setHorizontalSpacing(space);
		customGridViewPhotos.setColumnWidth(photoAdapter.getItemViewWidth());
		customGridViewPhotos.setAdapter(photoAdapter);
		customGridViewPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any cell but the "add" one opens the preview. The loop scans from the end and
				// removes the first entry containing "add", so only pictures are passed on.
				// addPictureItemData appends it again when the preview returns RESULT_OK with
				// data.
				if (!listPhotos.get(position).equalsIgnoreCase("add")) {
					for (int i = listPhotos.size() - 1; i >= 0; i--) {
						if (listPhotos.get(i).contains("add")) {
							listPhotos.remove(i);
							break;
						}
					}
					// 查看大图
					Intent intent = new Intent(mContext,
							ImagePreviewActivity.class);
					// Request code 101 is the one onActivityResult treats as a return from the
					// preview with deleted photos.
					intent.putExtra("type_from", 101);
					intent.putStringArrayListExtra("photo_list_all",
							(ArrayList<String>) listPhotos);
					intent.putExtra("photo_list_index", position);
					startActivityForResult(intent, 101);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					gotoChoosePicture();
				}
			}
		});
		
		findViewById(R.id.buttonPublish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Not trimmed, so text of only spaces is enough to publish.
				content = editTextMessageContent.getText().toString();
				List<String> realListPhotoStrings = new ArrayList<String>();
				if (listPhotos != null) {
					for (String url : listPhotos) {
						if (!url.equalsIgnoreCase("add")) {
							realListPhotoStrings.add(url);
						}
					}
				}
				// Publishing is refused only when there is neither text nor a picture; either
				// alone is enough.
				if (TextUtils.isEmpty(content) && (realListPhotoStrings == null || realListPhotoStrings.size() == 0)) {
					ToastManager.getInstance().showToast(mContext,"请输入文字或选择图片");
				} else {
					dialog = new CustomLoadingDialog.Builder(mContext).create();
					// Photos are uploaded one by one first; the post itself is sent once the
					// upload chain empties the list. urls and the failed uploads are counted afresh
					// on each publish.
					urls = "";
					failedUploadCount = 0;
					if(realListPhotoStrings!=null && realListPhotoStrings.size()>0){
						uploadFile(mContext,realListPhotoStrings);
					}else{
						SendTalkMsg(mContext);
					}
				}
			}
		});
	}
	
	private void gotoChoosePicture() {
		// Takes the "add" entry out so the chooser receives only real pictures as its
		// already-selected set; onActivityResult appends it again whether the chooser returns
		// RESULT_OK or not.
		for (int i = listPhotos.size() - 1; i >= 0; i--) {
			if (listPhotos.get(i).contains("add")) {
				listPhotos.remove(i);
				break;
			}
		}
		Intent intent = new Intent(mContext, ImageChooseActivity.class);
		intent.putExtra("extra_image_count_max",
				MAX_IMAGE_COUNT);
		intent.putExtra("listDataFileModelsSelected",
				(Serializable) listPhotos);
		intent.putExtra("extra_image_croping", false);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, ImageCropActivity.PUBLIC_CHOOSE_PHOTO);
	}
	
	/**
	 * Appends the "add" entry and pushes the list to the adapter; a null list is replaced by one
	 * holding only that entry.
	 */
	private void addPictureItemData(){
		if (listPhotos == null) {
			listPhotos = new ArrayList<String>();
			listPhotos.add("add");
		} else {
			listPhotos.add("add");
		}
		photoAdapter.refreshData(listPhotos);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 101:// 查看大图删除
			case ImageCropActivity.PUBLIC_CHOOSE_PHOTO:// 从相册返回
				// For each path the preview reports as deleted, matching entries are removed, then
				// the "add" entry is appended again.
				if (requestCode == 101 && data != null) {
					ArrayList<String> imageFilePathDeleted = data
							.getStringArrayListExtra("photo_list_delete");
					if (imageFilePathDeleted != null
							&& !imageFilePathDeleted.isEmpty()) {
						for (String strFilePathDelete : imageFilePathDeleted) {
							for (int i = listPhotos.size() - 1; i >= 0; i--) {
								String strFilePathNow = listPhotos.get(i);
								if (strFilePathDelete
										.equalsIgnoreCase(strFilePathNow)) {
									listPhotos.remove(strFilePathDelete);
								}
							}
						}
					}
					addPictureItemData();
				} else if (requestCode == ImageCropActivity.PUBLIC_CHOOSE_PHOTO) {
					// The chooser's returned set replaces the list object, so pictures left out
					// there are dropped here before the "add" entry is appended.
					listPhotos = (List<String>) data
							.getSerializableExtra("selected_image_set");
					addPictureItemData();
				}
				break;
			default:
				break;
			}
		} else if (requestCode == ImageCropActivity.PUBLIC_CHOOSE_PHOTO) {// 相册取消返回，照片不变
			addPictureItemData();
		}
	}
	
	/**
	 * Each call handles only the head of uploadFilePathList and removes it once done, so the list
	 * shrinks until the empty check sends the post. Example: an address A already uploaded,
	 * followed by a local file whose upload returns B, leaves urls as "A|B".
	 */
	private void uploadFile(final Context context ,final List<String> uploadFilePathList) {
		if (uploadFilePathList == null || uploadFilePathList.size() < 1) {
			SendTalkMsg(context) ;
			return;
		}
		String filePath = uploadFilePathList.get(0);
		// An entry URLUtil.isHttpUrl accepts needs no upload and goes into urls as is.
		if (URLUtil.isHttpUrl(filePath)) {
			if (!TextUtils.isEmpty(urls)) {
				urls = urls + "|";
			}
			urls = urls + filePath;
			uploadFilePathList.remove(0);
			uploadFile(mContext,uploadFilePathList);
		} else {
			// A local path with no file behind it is dropped without a message, and the chain
			// moves on.
			if (!FileUtil.isFileExist(filePath)) {
				uploadFilePathList.remove(0);
				uploadFile(mContext,uploadFilePathList);
				return;
			}
			// A compressed copy is uploaded, while the list still holds the original path that
			// onSuccess reads as the head entry.
			String uploadPhotoPath = ImageUtils.compressUploadPhoto(filePath);
			BaseApi.uploadFile(context, uploadPhotoPath,
					new RequestHandler<PublicInfo>() {
						@Override
						public void onSuccess(PublicInfo result) {
							String strDeletePathString = uploadFilePathList
									.get(0);
							// Only a file named "UploadPhoto" is deleted after upload, so the
							// user's own pictures stay on disk; the list then keeps its url, so
							// a publish tapped again still sends it.
							if (FileUtil.getFileName(strDeletePathString)
									.equalsIgnoreCase("UploadPhoto")) {
								FileUtil.deleteFile(strDeletePathString);
								Collections.replaceAll(listPhotos,
										strDeletePathString, result.getUrl());
							}
							// The returned address gets a "|" separator unless it is the first;
							// the head is then removed and the next entry handled.
							if (!TextUtils.isEmpty(urls)) {
								urls = urls + "|";
								}
								urls = urls + result.getUrl();

							uploadFilePathList.remove(0);
							uploadFile(mContext,uploadFilePathList);
						}

						@Override
						public void onFailure(String errorCode,
								String errorMessage) {
							if (shouldHandleResponseData) {
								// A failed upload is tried again up to MAX_UPLOAD_COUNT times; then
								// the chain stops and nothing is posted, so the user can tap
								// publish again.
								if (failedUploadCount < MAX_UPLOAD_COUNT) {
									failedUploadCount++;
									// The head entry was not removed, so the same picture is sent
									// again.
									uploadFile(mContext,uploadFilePathList);
								} else {
									// Only here is the dialog dismissed on an upload error; a
									// failure that is still retried leaves it up.
									CustomLoadingDialog.dismiss(dialog);
									AppException.handleException(context,
											errorCode, errorMessage);
								}
							}
						}
					});
		}
	}
	
	/**
	 * Sends content and urls with the stored user id; it is reached straight from the publish
	 * button or at the end of the upload chain. On success it broadcasts action_refresh_trends and
	 * finishes this screen; on failure it dismisses the dialog and shows the error.
	 */
	private void SendTalkMsg(final Context context) {
		RequestParam requestParam = new RequestParam();
		requestParam.setUserid(AppSharedPreferences.getInstance()
				.getUserId());
		requestParam.setContent(content);
		requestParam.setPicurls(urls);
		BaseApi.SendTalkMsg(context, requestParam,
				new RequestHandler<String>() {
					@Override
					public void onSuccess(String result) {
						if (shouldHandleResponseData) {
							CustomLoadingDialog.dismiss(dialog);
							sendBroadcast(new Intent("action_refresh_trends"));
							finish();
						}
					}

					@Override
					public void onFailure(String errorCode,
							String errorMessage) {
						if (shouldHandleResponseData) {
							CustomLoadingDialog.dismiss(dialog);
							AppException.handleException(context, errorCode,
									errorMessage);
						}
					}
				});
	} 
}
