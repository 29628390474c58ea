// Stand-in for ShareSDK's one-key share (a share service; not served by any registry): keeps what would be
// shared; show() records it in lastShown.
package cn.sharesdk.onekeyshare;

import android.content.Context;

/**
 * Keeps the share settings in public fields; `show` only stores this instance in `lastShown`,
 * unlike ShareSDK's `OnekeyShare`, which opens a share panel.
 */
public class OnekeyShare {
    public static OnekeyShare lastShown;

    public boolean ssoDisabled;
    public int notificationIcon;
    public String notificationTitle;
    public String title;
    public String titleUrl;
    public String text;
    public String imagePath;
    public String url;
    public String site;
    public String siteUrl;
    public boolean silent;
    public boolean dialogMode;

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setNotification(int icon, String title) {
        notificationIcon = icon;
        notificationTitle = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setDialogMode() {
        dialogMode = true;
    }

    public void show(Context context) {
        lastShown = this;
    }
}
