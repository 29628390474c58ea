package com.welrito.buytime.easemob;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * Signs the app's user in and out of the chat service. Every chat account is created with the
 * same password, so only the user id is needed.
 */
public class BuyTimeHXSDKHelper {
    private static final String PASSWORD = "111111";
    private static BuyTimeHXSDKHelper instance;

    /**
     * Each construction replaces the shared instance; getInstance returns null until one has been
     * created.
     */
    public BuyTimeHXSDKHelper() {
        instance = this;
    }

    public static BuyTimeHXSDKHelper getInstance() {
        return instance;
    }

    /**
     * The in-process chat service needs no set-up, so initialisation always succeeds.
     */
    public boolean onInit(Context context) {
        return true;
    }

    /**
     * Uses the fixed shared password, so the user id alone selects the chat account.
     */
    public void login(String userId, EMCallBack callBack) {
        EMChatManager.getInstance().login(userId, PASSWORD, callBack);
    }

    public void logout(EMCallBack callBack) {
        EMChatManager.getInstance().logout(callBack);
    }
}
