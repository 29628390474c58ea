/*
 * Shows the signed-in user's profile and lets each field be edited and saved to the server.
 * Startup loads a cached profile from AppSharedPreferences, binds the views and shows that cache,
 * then fetches a fresh copy with getUserDetail. Row clicks open editor, phone, gender,
 * image-picker or preview screens. Edited values return through onActivityResult, are written into
 * the shared userInfo object and posted whole by updateUser. A successful update redraws the
 * screen, rewrites the preference cache and broadcasts a refresh; avatar changes first go through
 * uploadFile.
 */
package com.welrito.buytime.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.PublicInfo;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.http.model.UserInfo;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.ui.activity.custom.ImageChooseActivity;
import com.welrito.buytime.ui.activity.custom.ImageCropActivity;
import com.welrito.buytime.ui.activity.custom.ImagePreviewActivity;
import com.welrito.buytime.ui.activity.custom.InputEditActivity;
import com.welrito.buytime.utils.ChooseGenderHelper;
import com.welrito.buytime.utils.FileUtil;
import com.welrito.buytime.utils.ImageLoaderUtil;
import com.welrito.buytime.utils.ToastManager;
import com.welrito.buytime.view.CustomLoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 个人详情
 **/
public class MyInfoActivity extends BaseActivity {

    /**
     * These codes, 20001 to 20011, tell onActivityResult which field a returned edit belongs to.
     * That switch also handles ImageCropActivity.PUBLIC_CHOOSE_PHOTO, so each code must differ
     * from that value and from every other code.
     */
    public static final int REQUESTCODE_EDIT_INPUT_AGE = 20001;// 年龄
    public static final int REQUESTCODE_EDIT_INPUT_NAME = 20002;// 姓名
    public static final int REQUESTCODE_EDIT_INPUT_MAIL = 20003;// 邮箱
    public static final int REQUESTCODE_EDIT_INPUT_SIGN = 20004;// 签名
    public static final int REQUESTCODE_EDIT_INPUT_WORKPLACE = 20005;// 工作地点
    public static final int REQUESTCODE_EDIT_INPUT_SKILL = 20006;// 职业技能
    public static final int REQUESTCODE_EDIT_INPUT_SCHOOL = 20007;// 学校
    public static final int REQUESTCODE_EDIT_INPUT_INTEREST = 20008;// 兴趣爱好
    public static final int REQUESTCODE_EDIT_INPUT_INTRO = 20009;// 个人说明
    public static final int REQUESTCODE_EDIT_INPUT_PHONE = 20010;// 电话
    public static final int REQUESTCODE_EDIT_INPUT_NICK_NAME = 20011;// 昵称

    private Context mContext;
    /**
     * Built once in onCreate with the round default avatar and reused for every avatar display on
     * this screen.
     */
    private DisplayImageOptions mDisplayImageOptionsPhoto = null;
    /**
     * The profile being edited. It is filled from the "user_info" cache at start, replaced by
     * getUserDetail's result, and changed in place by each edit. While it is null, gender choices,
     * avatar preview and every returned result are ignored.
     */
    private UserInfo userInfo = null;
    /**
     * Read from the "userid" extra, but the requests below take the user id from
     * AppSharedPreferences instead.
     */
    private String userId = "";
    /**
     * Created on the first gender tap and then kept, so the popup and its callback are built only
     * once.
     */
    private ChooseGenderHelper chooseGenderHelper;

    // 界面定义
    private TextView textViewMyBuyNO;
    private TextView textViewCredit;
    private ImageView imageViewIcon;
    private TextView textViewSex;
    private TextView textViewAge;
    private TextView textViewRealName;
    private TextView textViewTimeComment;
    private TextView textViewNickName;
    private TextView textViewName;
    private TextView textViewPhone;
    private TextView textViewMail;
    private TextView textViewSign;
    private TextView textViewWorkPlace;
    private TextView textViewSkill;
    private TextView textViewSchool;
    private TextView textViewInterest;
    private TextView textViewPersonalIntro;

    /**
     * One listener serves every view registered in initView and dispatches on view id. The
     * buy-number and credit rows are registered but have no case, so their clicks reach default
     * and do nothing.
     */
    OnClickListener myOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.linearlayoutMyInfo:// 选择手机头像
                    // 转入相册，进行相关选择
                    Intent intent = new Intent(mContext, ImageChooseActivity.class);
                    // Limits the picker to one image and asks for cropping. The answer comes back
                    // under PUBLIC_CHOOSE_PHOTO, where the first non-empty path is uploaded.
                    intent.putExtra("extra_image_count_max", 1);
                    intent.putExtra("extra_image_croping", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, ImageCropActivity.PUBLIC_CHOOSE_PHOTO);
                    break;
                case R.id.linearlayoutTimeComment:// 时间评论
                    Intent intentComment = new Intent(mContext, TimeCommentActivity.class);
                    // The comments screen gets the id stored in preferences, not the userId field.
                    intentComment.putExtra("userid", AppSharedPreferences.getInstance().getUserId());
                    startActivity(intentComment);
                    break;
                case R.id.linearlayoutNickName:// 昵称
                    Intent intentName = new Intent(mContext, InputEditActivity.class);
                    // Seeded from textViewName. setUserInfo fills both textViewName and
                    // textViewNickName from getUsername, so both views hold the same text.
                    intentName.putExtra("edit_input_value", textViewName.getText());
                    intentName.putExtra("edit_input_value_hint", "请输入昵称");
                    intentName.putExtra("edit_title", "昵称");
                    startActivityForResult(intentName, REQUESTCODE_EDIT_INPUT_NICK_NAME);
                    break;
                case R.id.linearlayoutRealName:
                    Intent intentRealName = new Intent(mContext, InputEditActivity.class);
                    intentRealName.putExtra("edit_input_value", textViewRealName.getText());
                    intentRealName.putExtra("edit_input_value_hint", "请输入真实姓名");
                    intentRealName.putExtra("edit_title", "姓名");
                    startActivityForResult(intentRealName, REQUESTCODE_EDIT_INPUT_NAME);
                    break;
                case R.id.linearlayoutGender:
                    if (chooseGenderHelper == null) {
                        chooseGenderHelper = new ChooseGenderHelper(mContext);
                        chooseGenderHelper.initChooseGenderPopup(findViewById(R.id.mainLayout));
                        chooseGenderHelper.setChooseGenderInterface(new ChooseGenderHelper.ChooseGenderInterface() {
                            @Override
                            public void chooseGender(String gender) {
                                if (userInfo == null) {// 资料未加载
                                    return;
                                }
                                // Only the exact text "男" maps to sex 0 and any other choice maps
                                // to 1. This matches setUserInfo, which shows 0 as "男" and
                                // anything else as "女". The change is posted at once because no
                                // result screen is involved.
                                if (gender.equals("男")) {
                                    userInfo.setSex(0);
                                } else {
                                    userInfo.setSex(1);
                                }
                                MyInfoActivity.this.updateUser(mContext, true, userInfo);
                            }
                        });
                    }
                    chooseGenderHelper.genderChoosePopupShow();
                    break;
                case R.id.linearlayoutAge:
                    Intent intentage = new Intent(mContext, InputEditActivity.class);
                    intentage.putExtra("edit_input_value", textViewAge.getText());
                    intentage.putExtra("edit_input_value_hint", "请输入年龄");
                    intentage.putExtra("edit_title", "年龄");
                    startActivityForResult(intentage, REQUESTCODE_EDIT_INPUT_AGE);
                    break;
                case R.id.linearlayoutPhone:
                    // The phone screen gets no current value, hint or title. onActivityResult
                    // still reads its answer from "edit_input_value".
                    Intent intentPhone = new Intent(mContext, ModifyPhoneActivity.class);
                    startActivityForResult(intentPhone, REQUESTCODE_EDIT_INPUT_PHONE);
                    break;
                case R.id.linearlayoutMail:
                    Intent intentMail = new Intent(mContext, InputEditActivity.class);
                    intentMail.putExtra("edit_input_value", textViewMail.getText());
                    intentMail.putExtra("edit_input_value_hint", "请输入邮箱");
                    intentMail.putExtra("edit_title", "邮箱");
                    startActivityForResult(intentMail, REQUESTCODE_EDIT_INPUT_MAIL);
                    break;
                case R.id.linearlayoutSign:
                    Intent intentSign = new Intent(mContext, InputEditActivity.class);
                    intentSign.putExtra("edit_input_value", textViewSign.getText());
                    intentSign.putExtra("edit_input_value_hint", "请输入签名");
                    intentSign.putExtra("edit_title", "签名");
                    startActivityForResult(intentSign, REQUESTCODE_EDIT_INPUT_SIGN);
                    break;
                case R.id.linearlayoutSkill:
                    Intent intentSkill = new Intent(mContext, InputEditActivity.class);
                    intentSkill.putExtra("edit_input_value", textViewSkill.getText());
                    intentSkill.putExtra("edit_input_value_hint", "请输入职业技能");
                    intentSkill.putExtra("edit_title", "职业技能");
                    startActivityForResult(intentSkill, REQUESTCODE_EDIT_INPUT_SKILL);
                    break;
                case R.id.linearlayoutWorkPlace:
                    Intent intentWorkPlace = new Intent(mContext, InputEditActivity.class);
                    intentWorkPlace.putExtra("edit_input_value", textViewWorkPlace.getText());
                    intentWorkPlace.putExtra("edit_input_value_hint", "请输入工作地点");
                    intentWorkPlace.putExtra("edit_title", "工作地点");
                    startActivityForResult(intentWorkPlace, REQUESTCODE_EDIT_INPUT_WORKPLACE);
                    break;
                case R.id.linearlayoutSchool:
                    Intent intentSchool = new Intent(mContext, InputEditActivity.class);
                    intentSchool.putExtra("edit_input_value", textViewSchool.getText());
                    intentSchool.putExtra("edit_input_value_hint", "请输入学校");
                    intentSchool.putExtra("edit_title", "学校");
                    startActivityForResult(intentSchool, REQUESTCODE_EDIT_INPUT_SCHOOL);
                    break;
                case R.id.linearlayoutInterest:
                    Intent intentInterest = new Intent(mContext, InputEditActivity.class);
                    intentInterest.putExtra("edit_input_value", textViewInterest.getText());
                    intentInterest.putExtra("edit_input_value_hint", "请输入兴趣爱好");
                    intentInterest.putExtra("edit_title", "兴趣爱好");
                    startActivityForResult(intentInterest, REQUESTCODE_EDIT_INPUT_INTEREST);
                    break;
                case R.id.linearlayoutPersonalIntro:
                    Intent intentIntro = new Intent(mContext, InputEditActivity.class);
                    intentIntro.putExtra("edit_input_value", textViewPersonalIntro.getText());
                    intentIntro.putExtra("edit_input_value_hint", "请输入个人说明");
                    intentIntro.putExtra("edit_title", "个人说明");
                    startActivityForResult(intentIntro, REQUESTCODE_EDIT_INPUT_INTRO);
                    break;
                case R.id.imageViewIcon:
                    // The preview screen takes a list plus a start index, so the single avatar URL
                    // is wrapped in a one-item list opened at index 0.
                    if (userInfo != null) {
                        List<String> listPhotos = new ArrayList<String>();
                        listPhotos.add(userInfo.getAvatar());

                        Intent intentPhoto = new Intent(mContext, ImagePreviewActivity.class);
                        intentPhoto.putExtra("type_from", 102);
                        intentPhoto.putStringArrayListExtra("photo_list_all", (ArrayList<String>) listPhotos);
                        intentPhoto.putExtra("photo_list_index", 0);
                        intentPhoto.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentPhoto);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be handed to setContentLayout before initView runs any findViewById on
        // it.
        View view = View.inflate(this, R.layout.activity_my_info, null);
        setContentLayout(view);
        mContext = this;
        showBaseHeader();
        
        hideHeaderButtonRight(true);
        getHeaderButtonLeft().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getInstance().finishActivity();
            }
        });

        mDisplayImageOptionsPhoto = ImageLoaderUtil.initDisplayImageOptions(R.drawable.default_avatar_round, 1000);
        getHeaderTextViewTitle().setText("我的资料");
        hideHeaderButtonRight(true);

        // The order of these calls matters. getIntentValue puts the cached profile into userInfo,
        // and initView binds the text views before setUserInfo writes the cached values into them.
        getIntentValue();
        initView();
        setUserInfo();

        /**
         * 如果是个人信息第一次进入，获取个人信息并更新界面；
         * 否则从缓存获取界面，获取个人信息并更新缓存
         */
        if (userInfo == null) {
            // The flag only decides whether a loading dialog appears. The fetch runs either way
            // and overwrites the cached profile when it succeeds.
            getUserDetail(true);
        } else {
            getUserDetail(false);
        }
    }

    private void getIntentValue() {
        getUserInfoCache();
        userId = getIntent().getStringExtra("userid");
    }

    private void getUserInfoCache() {
        // The empty default means no cache, which leaves userInfo null. The stored text is written
        // by setUserinfoCasche through UserInfo.toString, so that output must stay JSON that
        // fastjson can map back to UserInfo.
        String userString = AppSharedPreferences.getInstance().getStringValue(
                "user_info", "");
        if (!TextUtils.isEmpty(userString)) {
            userInfo = JSON.parseObject(userString, UserInfo.class);
        }
    }

    private void initView() {
        textViewMyBuyNO = (TextView) findViewById(R.id.textViewMyBuyNO);
        textViewCredit = (TextView) findViewById(R.id.textViewCredit);
        textViewTimeComment = (TextView) findViewById(R.id.textViewTimeComment);
        textViewSex = (TextView) findViewById(R.id.textViewGender);
        textViewAge = (TextView) findViewById(R.id.textViewAge);
        textViewRealName = (TextView) findViewById(R.id.textViewRealName);
        textViewNickName = (TextView) findViewById(R.id.textViewNickName);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewMail = (TextView) findViewById(R.id.textViewMail);
        textViewSign = (TextView) findViewById(R.id.textViewSign);
        textViewPhone = (TextView) findViewById(R.id.textViewPhone);
        textViewWorkPlace = (TextView) findViewById(R.id.textViewWorkPlace);
        textViewSkill = (TextView) findViewById(R.id.textViewSkill);
        textViewSchool = (TextView) findViewById(R.id.textViewSchool);
        textViewInterest = (TextView) findViewById(R.id.textViewInterest);
        textViewPersonalIntro = (TextView) findViewById(R.id.textViewPersonalIntro);
        imageViewIcon = (ImageView) findViewById(R.id.imageViewIcon);

        // Each view registered here is dispatched by id in myOnClickListener.
        findViewById(R.id.linearlayoutMyInfo).setOnClickListener(myOnClickListener);
        findViewById(R.id.linearlayoutMyBuyNO).setOnClickListener(myOnClickListener);
        findViewById(R.id.linearlayoutCredit).setOnClickListener(myOnClickListener);
        findViewById(R.id.linearlayoutTimeComment).setOnClickListener(myOnClickListener);
        findViewById(R.id.linearlayoutRealName).setOnClickListener(myOnClickListener);
        findViewById(R.id.linearlayoutNickName).setOnClickListener(myOnClickListener);
        findViewById(R.id.linearlayoutGender).setOnClickListener(myOnClickListener);
        findViewById(R.id.linearlayoutAge).setOnClickListener(myOnClickListener);
        findViewById(R.id.linearlayoutPhone).setOnClickListener(myOnClickListener);
        findViewById(R.id.linearlayoutMail).setOnClickListener(myOnClickListener);
        findViewById(R.id.linearlayoutSign).setOnClickListener(myOnClickListener);
        findViewById(R.id.linearlayoutSkill).setOnClickListener(myOnClickListener);
        findViewById(R.id.linearlayoutWorkPlace).setOnClickListener(myOnClickListener);
        findViewById(R.id.linearlayoutSchool).setOnClickListener(myOnClickListener);
        findViewById(R.id.linearlayoutInterest).setOnClickListener(myOnClickListener);
        findViewById(R.id.linearlayoutPersonalIntro).setOnClickListener(myOnClickListener);
        findViewById(R.id.imageViewIcon).setOnClickListener(myOnClickListener);
    }

    /**
     * An empty URL changes nothing. Otherwise the URL is saved as the avatar preference, the
     * launching activity gets RESULT_OK, and the image is loaded. This runs on every redraw with a
     * non-empty avatar, including the first display of cached data.
     */
    private void setUserIcon(String url) {
        if (!TextUtils.isEmpty(url)) {
            AppSharedPreferences.getInstance().setUserAvatar(url);
            setResult(RESULT_OK);
            baseImageLoader.displayImage(url, imageViewIcon, mDisplayImageOptionsPhoto);
        }
    }

    /**
     * Run at start, after a fetch and after each successful update, so the views reflect the
     * in-memory userInfo. When userInfo is null, the views keep their layout defaults.
     */
    private void setUserInfo() {
        if (userInfo != null) {// 有值，则设置界面
            textViewMyBuyNO.setText(userInfo.getTimeno());
            textViewCredit.setText(userInfo.getCredit());
            setUserIcon(userInfo.getAvatar());
            textViewSex.setText(userInfo.getSex() == 0 ? "男" : "女");
            textViewAge.setText(userInfo.getAge());
            textViewRealName.setText(userInfo.getRealname());
            textViewName.setText(userInfo.getUsername());
            textViewNickName.setText(userInfo.getUsername());
            textViewPhone.setText(userInfo.getMobile());
            textViewMail.setText(userInfo.getEmail());
            textViewSign.setText(userInfo.getSign());
            textViewWorkPlace.setText(userInfo.getWorkplace());
            textViewSkill.setText(userInfo.getSkill());
            textViewSchool.setText(userInfo.getSchool());
            textViewInterest.setText(userInfo.getInterests());
            textViewPersonalIntro.setText(userInfo.getDescription());
            // This line runs even when the avatar is empty, while setUserIcon skips empty URLs.
            // With a non-empty URL the image is requested twice.
            baseImageLoader.displayImage(userInfo.getAvatar(), imageViewIcon, mDisplayImageOptionsPhoto);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens are ignored, so userInfo keeps its old values and no
        // update is sent. So is a result that returns before any profile was loaded.
        if (resultCode == RESULT_OK && userInfo != null) {
            switch (requestCode) {
                // Every edit branch writes into userInfo, loaded from the cache or from
                // getUserDetail, and then posts the whole object.
                case REQUESTCODE_EDIT_INPUT_AGE:
                    // Each editor returns its value under "edit_input_value", the same key used to
                    // seed it. The view refreshes only in updateUser's success path. If the
                    // request fails, userInfo keeps the new value while the screen shows the old
                    // text, and the next update posts the new value too.
                    String age = data.getStringExtra("edit_input_value");
                    userInfo.setAge(age);
                    updateUser(mContext, true, userInfo);
                    break;
                case REQUESTCODE_EDIT_INPUT_NAME:
                    String realname = data.getStringExtra("edit_input_value");
                    userInfo.setRealname(realname);
                    updateUser(mContext, true, userInfo);
                    break;
                case REQUESTCODE_EDIT_INPUT_MAIL:
                    String mail = data.getStringExtra("edit_input_value");
                    userInfo.setEmail(mail);
                    updateUser(mContext, true, userInfo);
                    break;
                case REQUESTCODE_EDIT_INPUT_SIGN:
                    String sign = data.getStringExtra("edit_input_value");
                    userInfo.setSign(sign);
                    updateUser(mContext, true, userInfo);
                    break;
                case REQUESTCODE_EDIT_INPUT_WORKPLACE:
                    String workPlace = data.getStringExtra("edit_input_value");
                    userInfo.setWorkplace(workPlace);
                    updateUser(mContext, true, userInfo);
                    break;
                case REQUESTCODE_EDIT_INPUT_SKILL:
                    String skill = data.getStringExtra("edit_input_value");
                    userInfo.setSkill(skill);
                    updateUser(mContext, true, userInfo);
                    break;
                case REQUESTCODE_EDIT_INPUT_SCHOOL:
                    String school = data.getStringExtra("edit_input_value");
                    // Only the school branch writes its view before the request, so this field
                    // shows the new text even if the update fails.
                    textViewSchool.setText(school);
                    userInfo.setSchool(school);
                    updateUser(mContext, true, userInfo);
                    break;
                case REQUESTCODE_EDIT_INPUT_INTEREST:
                    String interest = data.getStringExtra("edit_input_value");
                    userInfo.setInterests(interest);
                    updateUser(mContext, true, userInfo);
                    break;
                case REQUESTCODE_EDIT_INPUT_INTRO:
                    String intro = data.getStringExtra("edit_input_value");
                    userInfo.setDescription(intro);
                    updateUser(mContext, true, userInfo);
                    break;
                case REQUESTCODE_EDIT_INPUT_PHONE:
                    String phone = data.getStringExtra("edit_input_value");
                    userInfo.setMobile(phone);
                    updateUser(mContext, true, userInfo);
                    break;
                case REQUESTCODE_EDIT_INPUT_NICK_NAME:
                    String name = data.getStringExtra("edit_input_value");
                    userInfo.setUsername(name);
                    updateUser(mContext, true, userInfo);
                    break;
                case ImageCropActivity.PUBLIC_CHOOSE_PHOTO:
                    String uploadPhotoPath = "";
                    // The first non-empty path wins: ["", "/a.jpg", "/b.jpg"] uploads "/a.jpg". A
                    // null or empty list, or one holding only empty paths, leaves uploadPhotoPath
                    // empty and leads to the failure toast.
                    List<String> listDataSelected = (List<String>) data.getSerializableExtra("selected_image_set");
                    if (listDataSelected != null && !listDataSelected.isEmpty()) {
                        for (String path : listDataSelected) {
                            if (!TextUtils.isEmpty(path)) {
                                uploadPhotoPath = path;
                                break;
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(uploadPhotoPath)) {
                        try {
                            // Exceptions from FileUtil.createDirAndFile are printed and ignored,
                            // and the upload still goes ahead with the same path.
                            FileUtil.createDirAndFile(uploadPhotoPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        uploadFile(mContext, true, uploadPhotoPath);
                    } else {
                        ToastManager.getInstance().showToast(mContext, "获取图片失败");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only reached from the photo result branch, which already checked that userInfo is not null,
     * so the success callback can write to it directly.
     */
    private void uploadFile(final Context context, final boolean isShowDialog, final String filePath) {
        BaseApi.uploadFile(context, filePath, new RequestHandler<PublicInfo>() {
            // Each request gets its own handler and dialog field, so overlapping uploads each
            // dismiss only their own dialog.
            private CustomLoadingDialog dialog = null;

            @Override
            public void onStart() {
                if (isShowDialog) {
                    dialog = new CustomLoadingDialog.Builder(context).create();
                }
            }

            @Override
            public void onSuccess(PublicInfo result) {
                // Responses, including dismissing the dialog, are handled only while the handler's
                // shouldHandleResponseData flag is set.
                if (shouldHandleResponseData) {
                    CustomLoadingDialog.dismiss(dialog);
                    setUserIcon("file://" + filePath);
                    userInfo.setAvatar(result.getUrl());
                    updateUser(mContext, true, userInfo);
                    AppSharedPreferences.getInstance().setUserAvatar(result.getUrl());
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (shouldHandleResponseData) {
                    CustomLoadingDialog.dismiss(dialog);
                    AppException.handleException(context, errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * The parameter hides the field of the same name. Every caller here passes the field object
     * itself, so setUserInfo, which reads the field, and setUserinfoCasche, which gets the
     * parameter, work on the same data.
     */
    private void updateUser(final Context context, final boolean isShowDialog, final UserInfo userInfo) {
        BaseApi.updateUser(context, userInfo, new RequestHandler<String>() {
            private CustomLoadingDialog dialog = null;

            @Override
            public void onStart() {
                if (isShowDialog) {
                    dialog = new CustomLoadingDialog.Builder(context).create();
                }
            }

            @Override
            public void onSuccess(String result) {
                if (shouldHandleResponseData) {
                    CustomLoadingDialog.dismiss(dialog);
                    // Redrawing goes through setUserIcon, so a successful update with a non-empty
                    // avatar also sets RESULT_OK for the caller.
                    setUserInfo();
                    setUserinfoCasche(userInfo);
                    // Sent after the cache is rewritten, so any receiver of
                    // "action_refresh_userinfo" that reads preferences sees the new values.
                    sendBroadcast(new Intent("action_refresh_userinfo"));
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (shouldHandleResponseData) {
                    CustomLoadingDialog.dismiss(dialog);
                    AppException.handleException(context, errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Fetches the profile for the user id stored in preferences. These callbacks do not check
     * shouldHandleResponseData, and the dialog is cancelable and shown explicitly in onStart.
     */
    private void getUserDetail(final boolean showDialog) {
        RequestParam requestParam = new RequestParam();
        requestParam.setUserid(AppSharedPreferences.getInstance().getUserId());
        BaseApi.getUserDetail(mContext, requestParam, new RequestHandler<UserInfo>() {
            CustomLoadingDialog mDialog = null;

            @Override
            protected void onStart() {
                super.onStart();
                if (showDialog) {
                    mDialog = new CustomLoadingDialog.Builder(mContext)
                            .setCanCancel(true)
                            .create();
                    mDialog.show();
                }
            }

            @Override
            public void onSuccess(UserInfo result) {
                CustomLoadingDialog.dismiss(mDialog);
                // The server copy replaces the whole object, dropping any value held only in
                // memory after a failed update. The screen and the preference cache are then
                // refreshed from it.
                userInfo = result;
                setUserInfo();
                setUserinfoCasche(userInfo);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // On failure the cached profile, if there was one, stays on screen unchanged.
                CustomLoadingDialog.dismiss(mDialog);
                AppException.handleException(mContext, errorCode, errorMessage);
            }
        });
    }

    /**
     * Writes the avatar, id, name and sex under their own preference keys, plus the whole profile
     * under "user_info". getUserInfoCache parses that key on the next launch of this screen.
     */
    private void setUserinfoCasche(UserInfo userInfo) {
        AppSharedPreferences app = AppSharedPreferences.getInstance();
        app.setUserAvatar(userInfo.getAvatar());
        app.setUserId(userInfo.getUserid());
        app.setUserName(userInfo.getUsername());
        app.setUserSex(userInfo.getSex());
        app.setStringValue("user_info", userInfo.toString());
    }
}
