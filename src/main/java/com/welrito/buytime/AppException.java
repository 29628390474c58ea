/*
 * Application-wide error handling with two uses: static methods that turn an error code and
 * message into a user-facing toast, and an instance installed as the default uncaught-exception
 * handler. For handled errors, handleException picks a handler by code, and most handlers first
 * check network availability so that offline users see the network message instead. For crashes on
 * the main thread, a toast is shown from a helper thread, all activities are finished and the
 * process is killed.
 */
package com.welrito.buytime;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.welrito.buytime.utils.NetworkUtils;
import com.welrito.buytime.utils.ToastManager;

/**
 * @ClassName: AppException
 * @Description:应用程序异常类
 */
public class AppException extends Exception implements
        Thread.UncaughtExceptionHandler {

    private static final long serialVersionUID = 1L;

    /**
     * Carried only for logging: set through the setters and written out by printStackTrace.
     */
    private String errorCode;
    private String errorMessage;
    private Context mContext = null;
    /**
     * Captured when the object is built, so it holds whatever handler was the default before this
     * one is installed.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    public String getErrorCode() {
        return errorCode;
    }

    public void setExCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setExMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * The context is kept for the toast shown when a crash is handled.
     */
    public AppException(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * @Title: handleException
     * @Description:处理异常
     * @param mContext
     * @param errorCode
     * @param errorMessage
     * @return boolean
     */
    public static boolean handleException(Context mContext, String errorCode,
            String errorMessage) {
        Log.d("exception:", errorMessage);
        // errorCode must be non-null because equals is called on it; for example, "404" with
        // message "Not found" reaches the HTTP branch and shows "Not found" when the network is
        // up.
        if (errorCode.equals(AppConstant.APP_EXCEPTION_TIMEOUT)) {
        	handleExceptionTimeOut(mContext);
        } else if (errorCode.equals(AppConstant.APP_EXCEPTION_NO_NETWORK)) {
        	handleExceptionNetwork(mContext);
        } else if(errorCode.equals(AppConstant.APP_EXCEPTION_SELF)) {
        	handleExceptionSelf(mContext);
        }else {
            handleExceptionHttp(mContext, errorCode, errorMessage);
        }
        // Returns false in every branch, whatever the code.
        return false;
    }

    /**
     * @Title: handleExceptionNetwork
     * @Description:网络异常
     * 
     * @return void
     */
    private static void handleExceptionNetwork(Context mContext) {
        // Shows the toast only when no network is available and does nothing otherwise.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastManager.getInstance().showToast(mContext, "网络不可用，请检查网络");
        }
    }
    
    /**
     * @Title: handleExceptionTimeOut
     * @Description:超时异常
     * @param mContext
     * @return void
     */
    private static void handleExceptionTimeOut(Context mContext) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            ToastManager.getInstance().showToast(mContext, "网络不可用，请检查网络");
        }
    }

    /**
     * @Title: handleExceptionHttp
     * @Description:http异常
     * @param mContext
     * @param errorCode
     * @param errorMessage
     * @return void
     */
    private static void handleExceptionHttp(Context mContext, String errorCode,
            String errorMessage) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            String msg = "";
            // A null or empty server message is replaced by a generic server-failure text.
            if (TextUtils.isEmpty(errorMessage)) {
                msg = "服务器内部出现故障，请稍后再试吧!";
            } else {
                msg = errorMessage;
            }
            ToastManager.getInstance().showToast(mContext, msg);
        } else {
            // Offline, the network message is shown instead of the server message.
            handleExceptionNetwork(mContext);
        }
    }
    
    /**
     * @Title: handleExceptionSelf
     * @Description:请稍后再试吧。
     * @param mContext
     * @return void
     */
    private static void handleExceptionSelf(Context mContext) {
    	 if (NetworkUtils.isNetworkAvailable(mContext)) {
             ToastManager.getInstance().showToast(mContext, "请稍后再试吧!");
         } else {
             handleExceptionNetwork(mContext);
         }
    }
    
    @Override
    public void printStackTrace() {
        // The code and message are logged before the stack trace because the trace alone does not
        // include them.
        Log.d("AppException", "errorCode:" + this.errorCode);
        Log.d("AppException", "errorMessage:" + this.errorMessage);
        super.printStackTrace();
    }

    /**
     * Returns false only for a null throwable; otherwise it starts a thread that shows the
     * retry-later toast and returns true at once without waiting for it.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        new Thread() {
            @Override
            public void run() {
                // A toast needs a Looper on the calling thread; prepare creates one and loop keeps
                // this thread running its message queue until the process is killed.
                Looper.prepare();
                handleExceptionSelf(mContext);
                Looper.loop();
            }
        }.start();
        return true;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Crashes on the main thread are handled here; crashes on other threads go to the handler
        // that was the default before this one (the platform's logs them and ends the process).
        if (Looper.getMainLooper().getThread() == thread) {
            // False here means the throwable was null: the process ends immediately with status 0
            // and no toast.
            if (!handleException(ex)) {
                AppManager.getInstance().finishAllActivity();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } else {
                try {
                    // The 3000 ms pause gives the helper thread time to show the toast before the
                    // kill; an interrupt is ignored and only shortens the wait.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {

                }
                AppManager.getInstance().finishAllActivity();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        } else if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
