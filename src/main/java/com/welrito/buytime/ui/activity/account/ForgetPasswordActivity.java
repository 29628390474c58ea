/*
 * Resets a forgotten password by mobile number and SMS verification code, then logs the user
 * straight in. The get-code button checks the number, sends the code request and starts a
 * countdown on mHandler that keeps the button disabled and gray for about a minute. The submit
 * button checks all three fields and calls findPassword. On success the returned user data and the
 * new password are stored as the logged-in session, every activity is finished and the main screen
 * opens; onDestroy clears pending handler work so no countdown tick touches the views afterwards.
 */
package com.welrito.buytime.ui.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.http.model.UserInfo;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.MainActivity;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.utils.ToastManager;
import com.welrito.buytime.view.CustomLoadingDialog;

public class ForgetPasswordActivity extends BaseActivity {
    private Context mContext;

    private EditText editTextAccount;
    private EditText editTextPassword;
    private EditText editTextVerifyCode;
    private Button buttonGetVerifyCode;
    private Button buttonSubmit;
    /**
     * Message codes for mHandler: one schedules the next countdown tick, the other restores the
     * button.
     */
    private final int MSG_TIMING = 1;
    private final int MSG_END_TIMING = 2;
    /**
     * Seconds counted so far in the current countdown; reset to 0 when it ends.
     */
    private int cuttedTime = 0;
    /**
     * Last second shown on the button; the countdown ends on the tick after it.
     */
    private int MAX_TIME = 59;

    private OnClickListener myClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonGetVerifyCode:
                    // The number is trimmed here, but the submit check reads it untrimmed.
                    String mobile = editTextAccount.getText().toString().trim();
                    if (TextUtils.isEmpty(mobile)) {
                        ToastManager.getInstance().showToast(mContext, "请输入手机号");
                    } else if (mobile.length() < 11) {
                        ToastManager.getInstance().showToast(mContext, "请输入11位手机号");
                    } else {
                        // The button is disabled before the request and the countdown starts at
                        // once, without waiting for the send result, so the button stays locked
                        // until the countdown ends whatever the send outcome.
                        buttonGetVerifyCode.setClickable(false);
                        sendVerifyCode(mobile);
                        mHandler.obtainMessage(MSG_TIMING).sendToTarget();
                    }
                    break;
                case R.id.buttonSubmit:
                    String account = editTextAccount.getText().toString();
                    String editTextVerifyCodeStr = editTextVerifyCode.getText().toString();
                    String password = editTextPassword.getText().toString();
                    // Checks run in order and only the first failing one shows a toast; the
                    // request goes out only when the number has at least 11 characters and neither
                    // the code nor the password is empty.
                    if (TextUtils.isEmpty(account)) {
                        ToastManager.getInstance().showToast(mContext, "请输入手机号");
                    } else if (account.length() < 11) {
                        ToastManager.getInstance().showToast(mContext, "请输入正确的手机号");
                    } else if (TextUtils.isEmpty(editTextVerifyCodeStr)) {
                        ToastManager.getInstance().showToast(mContext, "请输入验证码");
                    } else if (TextUtils.isEmpty(password)) {
                        ToastManager.getInstance().showToast(mContext, "请输入密码");
                    } else {
                        findPassword(account, editTextVerifyCodeStr, password);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMING:
                    // Each MSG_TIMING posts one tick a second later, and a tick still in range
                    // sends MSG_TIMING again, so ticks chain once per second. Example: the first
                    // tick sets cuttedTime to 1 and shows 58, the 59th shows 0, and the 60th
                    // exceeds MAX_TIME and sends MSG_END_TIMING.
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            cuttedTime++;
                            if(cuttedTime <= MAX_TIME) {
                                buttonGetVerifyCode.setClickable(false);
                                buttonGetVerifyCode.setBackgroundResource(R.drawable.background_gray);
                                buttonGetVerifyCode.setText("（" + (MAX_TIME - cuttedTime) + "″）" + "后重新发送");
                                mHandler.obtainMessage(MSG_TIMING).sendToTarget();
                            }else {
                                mHandler.obtainMessage(MSG_END_TIMING).sendToTarget();
                            }
                        }

                    }, 1000);
                    break;
                case MSG_END_TIMING:
                    // Resetting the count lets the next send start a full countdown; then the
                    // button is made usable again.
                    cuttedTime = 0;
                    buttonGetVerifyCode.setText("获取验证码");
                    buttonGetVerifyCode.setClickable(true);
                    buttonGetVerifyCode.setBackgroundResource(R.drawable.selector_button_green);
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_forget_password);
        mContext = this;
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages and posted ticks so none runs against the views of a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initViews() {
        editTextAccount = (EditText) findViewById(R.id.editTextAccount);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        editTextVerifyCode = (EditText) findViewById(R.id.editTextVerifyCode);
        buttonGetVerifyCode = (Button) findViewById(R.id.buttonGetVerifyCode);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);

        buttonSubmit.setOnClickListener(myClickListener);
        buttonGetVerifyCode.setOnClickListener(myClickListener);

        getHeaderButtonLeft().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppManager.getInstance().finishActivity();
            }
        });

        hideHeaderButtonRight(true);
        getHeaderTextViewTitle().setText("重置密码");
    }

    private void sendVerifyCode(String mobile) {
        RequestParam requestParam = new RequestParam();
        requestParam.setMobile(mobile);
        requestParam.setType(2);
        BaseApi.sendVerifyCode(mContext, requestParam, new RequestHandler<String>() {
            CustomLoadingDialog mDialog = null;

            @Override
            protected void onStart() {
                super.onStart();
                mDialog = new CustomLoadingDialog.Builder(mContext).setCanCancel(true).create();
                mDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                // Dialog dismissal and the toast run only when shouldHandleResponseData is set.
                if (shouldHandleResponseData) {
                    CustomLoadingDialog.dismiss(mDialog);
                    ToastManager.getInstance().showToast(mContext, "验证码已发送");
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (shouldHandleResponseData) {
                    CustomLoadingDialog.dismiss(mDialog);
                    AppException.handleException(mContext, errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * 密码找回
     */
    private void findPassword(final String mobile, String verifyCode, final String password) {
        // The mobile, code and new password go out in one request; the returned UserInfo becomes
        // the new session.
        RequestParam requestParam = new RequestParam();
        requestParam.setMobile(mobile);
        requestParam.setVerifycode(verifyCode);
        requestParam.setPassword(password);

        BaseApi.findPassword(mContext, requestParam, new RequestHandler<UserInfo>() {
            CustomLoadingDialog mDialog = null;

            @Override
            protected void onStart() {
                super.onStart();
                mDialog = new CustomLoadingDialog.Builder(mContext).setCanCancel(true)
                        .create();
                mDialog.show();
            }

            @Override
            public void onSuccess(UserInfo result) {
                if (shouldHandleResponseData) {
                    CustomLoadingDialog.dismiss(mDialog);

                    // Stores the user id, avatar, name, login flag and the new password, so later
                    // screens treat the user as logged in with it.
                    AppSharedPreferences app = AppSharedPreferences.getInstance();
                    app.setUserId(result.getUserid());
                    app.setUserAvatar(result.getAvatar());
                    app.setUserName(result.getUsername());
                    app.setLoginSuccess(true);
                    app.setPwd(password);
                    // Every open activity is finished before MainActivity starts, so the reset and
                    // login screens are not left on the back stack.
                    AppManager.getInstance().finishAllActivity();
                    startActivity(new Intent(mContext, MainActivity.class));

                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (shouldHandleResponseData) {
                    CustomLoadingDialog.dismiss(mDialog);
                    AppException.handleException(mContext, errorCode, errorMessage);
                }
            }
        });
    }

}
