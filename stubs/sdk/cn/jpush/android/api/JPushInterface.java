// Stand-in for the JPush push SDK (not served by any registry): no push server here; it keeps what it was told.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static boolean debugMode;
    public static boolean stopped = true;
    public static String alias;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        stopped = false;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void clearAllNotifications(Context context) {
    }

    /**
     * This stub answers at once with code 0. JPush answers asynchronously.
     */
    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        alias = newAlias;
        callback.gotResult(0, newAlias, null);
    }
}
