/*
 * Builds and opens an OnekeyShare dialog carrying a fixed title, links, site name and share image,
 * with the caller's text as the message body.
 */
package com.welrito.buytime.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.welrito.buytime.BuyTimeApplication;
import com.welrito.buytime.R;

/**
 * @description  分享工具
 */
public class ShareUtils {
	
	public static void showShare(Context context, String textString) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize(); 

        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.app_icon, context.getResources().getString(R.string.app_name));
        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle("买买时间人与人之间的O2O");
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl("http://www.shareapp.example/");
        // text是分享文本，所有平台都需要这个字段
        if (TextUtils.isEmpty(textString)) {
        	// Null or empty text falls back to this default description, since every platform
        	// needs a text field.
        	oks.setText("买买时间是一个现实生活中人们把自己空余时间出租给别人的社交生活平台");
		}else {
			oks.setText(textString);
		}
        // imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
        oks.setImagePath(BuyTimeApplication.SHARE_IMAGE);
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl("http://www.shareapp.example/");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(context.getResources().getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://www.shareapp.example/");

        // 启动分享GUI
        oks.setSilent(false);
        oks.setDialogMode();
        // The share UI opens over the given context, which also supplies the app-name strings used
        // above.
        oks.show(context);
    }
	
}
