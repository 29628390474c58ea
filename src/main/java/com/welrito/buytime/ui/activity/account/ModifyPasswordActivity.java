/*
 * Changes the logged-in user's password. The submit button runs a chain of checks on the old, new
 * and repeated passwords, against each other and against the stored password, and calls
 * UpdatePassword only when all pass. That request sends the stored login name and stored password
 * along with the new one. On success the new password replaces the stored one and the screen
 * closes.
 */
package com.welrito.buytime.ui.activity.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.welrito.buytime.AppException;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.BaseApi;
import com.welrito.buytime.http.RequestHandler;
import com.welrito.buytime.http.model.RequestParam;
import com.welrito.buytime.http.model.UserInfo;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.utils.ToastManager;
import com.welrito.buytime.view.CustomLoadingDialog;

public class ModifyPasswordActivity extends BaseActivity {
    private Context mContext;

    private EditText editTextOldPassword;
    private EditText editTextPassword;
    private EditText editTextRePassword;

    private OnClickListener myClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonSubmit:
                    String oldPasswordStr = editTextOldPassword.getText().toString();
                    String newPasswordStr = editTextPassword.getText().toString();
                    String reNewPasswordStr = editTextRePassword.getText().toString();
                    // Only the first failing check shows a toast, in this order: any empty field,
                    // old password not matching the stored one, new password the same as the old,
                    // repeat not matching the new.
                    if (TextUtils.isEmpty(oldPasswordStr)) {
                        ToastManager.getInstance().showToast(mContext, "请输入旧密码");
                    } else if (TextUtils.isEmpty(newPasswordStr)) {
                        ToastManager.getInstance().showToast(mContext, "请输入新密码");
                    } else if (TextUtils.isEmpty(reNewPasswordStr)) {
                        ToastManager.getInstance().showToast(mContext, "请确认新密码");
                    } else if (!oldPasswordStr.equalsIgnoreCase(AppSharedPreferences.getInstance().getPwd())) {
                        ToastManager.getInstance().showToast(mContext, "您输入的旧密码有误");
                    } else if (oldPasswordStr.equalsIgnoreCase(reNewPasswordStr)) {
                        ToastManager.getInstance().showToast(mContext, "新密码不能和旧密码一样");
                    } else if (!newPasswordStr.equals(reNewPasswordStr)) {
                        ToastManager.getInstance().showToast(mContext, "您输入的新密码不一致");
                    } else {
                        UpdatePassword(newPasswordStr);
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

        setContentLayout(R.layout.activity_modify_password);
        mContext = this;
        initViews();

    }

    private void initViews() {
        editTextOldPassword = (EditText) findViewById(R.id.editTextOldPassword);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        editTextRePassword = (EditText) findViewById(R.id.editTextRePassword);

        // The submit button is looked up only to attach the listener, which dispatches on the view
        // id.
        findViewById(R.id.buttonSubmit).setOnClickListener(myClickListener);

        getHeaderButtonLeft().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppManager.getInstance().finishActivity();
            }
        });

        hideHeaderButtonRight(true);
        getHeaderTextViewTitle().setText("修改密码");
    }

    private void UpdatePassword(final String password) {
        RequestParam requestParam = new RequestParam();
        requestParam.setMobile(AppSharedPreferences.getInstance().getLoginName());
        // The old password sent is the stored one, not the typed field; the check above compared
        // the two before this call.
        requestParam.setPassword(AppSharedPreferences.getInstance().getPwd());
        requestParam.setNewpassword(password);

        BaseApi.UpdatePassword(mContext, requestParam, new RequestHandler<UserInfo>() {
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

                    AppSharedPreferences app = AppSharedPreferences.getInstance();
                    // The stored password is replaced only after the server accepts, so the next
                    // change is checked against the new one.
                    app.setPwd(password);
                    // Closes only this screen; the session's user data stays as stored.
                    AppManager.getInstance().finishActivity();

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
