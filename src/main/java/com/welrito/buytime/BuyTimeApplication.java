/*
 * Process-wide startup: onCreate installs AppException as the default crash handler first, so
 * failures in later steps reach it. It then loads location, saves the screen size, initializes the
 * chat helper, turns off third-party SDK debug logging, starts push only when the user's
 * preference allows it, and prepares the share image. Other code reaches this object through
 * getInstance and the share image location through SHARE_IMAGE.
 */
package com.welrito.buytime;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.welrito.buytime.easemob.BuyTimeHXSDKHelper;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.utils.DeviceUtils;
import com.welrito.buytime.utils.ImageUtils;
import com.welrito.buytime.utils.LocationUtil;
import com.pingplusplus.android.PingppLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;

public class BuyTimeApplication extends Application {
    private static final String FILE_NAME = "buy_time_logo.jpg";
    /**
     * Null until onCreate runs; afterwards either the path of the saved local logo file or a
     * remote image address if that file does not exist.
     */
    public static String SHARE_IMAGE;
    public static final boolean DEBUG = true;
    private static BuyTimeApplication instance = null;
    /**
     * Built when the class loads but initialized only by onInit in onCreate.
     */
    public static BuyTimeHXSDKHelper hxSDKHelper = new BuyTimeHXSDKHelper();

    @Override
    public void onCreate() {
        instance = this;
        // The AppException constructor records the previous default handler before this call
        // replaces it, so crashes on other threads still reach that handler.
        Thread.setDefaultUncaughtExceptionHandler(new AppException(this));

        location();
        AppSharedPreferences.getInstance().setIntValue(AppConstant.DEVICE_HEIGHT, DeviceUtils.getScreenHeight(this));
        AppSharedPreferences.getInstance().setIntValue(AppConstant.DEVICE_WIDTH, DeviceUtils.getScreenWidth(this));
        hxSDKHelper.onInit(instance);
        // Ping++日志打印
        PingppLog.DEBUG = false;
        MobclickAgent.setDebugMode(false);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        JPushInterface.setDebugMode(false);
        // Push is initialized only when the show-push preference is on; otherwise JPush is never
        // started in this process.
        if(AppSharedPreferences.getInstance().getShowPush()) {
        	JPushInterface.init(this);
        }
        initShareImagePath();
    }
    
    private void initShareImagePath() {
        try {
            // Any failure while decoding or saving is caught here, and the existence check below
            // then decides which location is used.
            SHARE_IMAGE = getAppSaveImageDir() + FILE_NAME;
            Bitmap shareIcon = BitmapFactory.decodeResource(getResources(), R.drawable.buytime_share_icon);
            ImageUtils.SaveBitmapToSD(shareIcon, SHARE_IMAGE);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        File file = new File(SHARE_IMAGE);
        // For example, if external storage cannot be written, the file is absent and the remote
        // image is used instead.
        if (!file.exists()) {
            SHARE_IMAGE = "http://www.app-share.example/static/images/logo_share.png";
        }
    }

    public static BuyTimeApplication getInstance() {
        return instance;
    }
    
    private void location() {
    	LocationUtil locationUtil = new LocationUtil(this);
    	locationUtil.loadLocation();
    }
    
    /**
     * @Title: getAppRootDir
     * @Description:获取应用根目录路径
     * @return String
     */
    public String getAppRootDir(){
        StringBuilder sb = new StringBuilder();
        // Gives a path such as "<external storage>/buyTime".
        sb.append( Environment.getExternalStorageDirectory().getPath() );
        sb.append( "/buyTime" );
        return sb.toString() ;
    }
    
    /**
     * @Title: getAppSaveImageDir
     * @Description:获取软件sdcard图像文件保存路径
     * @return String
     */
    public String getAppSaveImageDir(){
        // The trailing slash lets a file name be appended directly, e.g.
        // ".../buyTime/saveimage/buy_time_logo.jpg".
        return getAppRootDir() + "/saveimage/";
    }
}
