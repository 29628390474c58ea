// Stand-in for the Umeng update SDK (not served by any registry): the update check finds no update; checks are counted.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    public static boolean updateOnlyWifi;
    public static int checks;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void update(Context context) {
        checks++;
    }
}
