/*
 * Opens share dialogs and sends direct shares through ShareSDK. The two show methods build a
 * OnekeyShare dialog from a title, link and optional image that the caller passes in. The three
 * platform methods instead post fixed webpage content, read from string resources, to Sina Weibo,
 * WeChat friends or WeChat Moments. Every public method calls ShareSDK.initSDK with the given
 * context before building anything, so callers need no setup of their own.
 */
package com.oblerio.yixin.common.manager;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.yuge_common_lib.R;
import com.oblerio.yixin.common.utils.LogUtil;

import java.util.HashMap;

public class SharedSdkManager {
    private static final String TAG = "SharedSdkManager";

    /**
     * 显示所有分享途径
     */
    public static void showShare(Context context, String title, String linkedUrl, String imageUrl) {
        // Because initialisation happens on every call, any of these methods can be the first one
        // used.
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        // 关闭SSO授权
        oks.disableSSOWhenAuthorize();
        // The title must be non-null. Titles of up to 21 characters pass unchanged, and longer
        // ones keep only their first 20, so a 22-character title loses two.
        oks.setTitle(title.length() > 21 ? title.substring(0, 20) : title);
        oks.setTitleUrl(linkedUrl);
        // The text is the (possibly cut) title, a newline and the link: a 25-character title
        // yields its 20-character prefix, while a 10-character title is kept whole.
        oks.setText((title.length() > 21 ? title.substring(0, 20) : title) + "\n" + linkedUrl);
        // A null or empty image URL leaves the image unset instead of passing an empty value.
        if (!TextUtils.isEmpty(imageUrl)) {
            oks.setImageUrl(imageUrl);
        }
        // The same link serves as the title link, the content link and the site link, so all of
        // them point to one page.
        oks.setUrl(linkedUrl);
        oks.setSite("SampleHealth");
        oks.setSiteUrl(linkedUrl);
        oks.show(context);
    }
    
    /**
     * 邀请同行专用
     */
    public static void showShareForInvitePeer(Context context, String title,  String content,String linkedUrl, String imageUrl) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        // The title is cut the same way as in showShare, but the body comes from the separate
        // content argument, followed by a newline and the link.
        oks.setTitle(title.length() > 21 ? title.substring(0, 20) : title);
        oks.setTitleUrl(linkedUrl);
        oks.setText(content + "\n" + linkedUrl);
        if (!TextUtils.isEmpty(imageUrl)) {
            oks.setImageUrl(imageUrl);
        }
        oks.setUrl(linkedUrl);
        oks.setSite("SampleHealth");
        oks.setSiteUrl(linkedUrl);
        oks.show(context);
    }


    /**
     *  分享到新浪微博
     */
    public static void shareToSinaWeiBo(Context context) {
        ShareSDK.initSDK(context);
        // Resources are taken from the passed context, so the strings resolve against that
        // context's configuration and locale.
        Resources res = context.getResources();
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        // Title, text, image and link come from the same four string resources in all three
        // platform methods, so those methods differ only in the platform they send to.
        sp.setTitle(res.getString(R.string.shared_sdk_manager_share_title));
        sp.setText(res.getString(R.string.shared_sdk_manager_share_content));
        sp.setImageUrl(res.getString(R.string.shared_sdk_manager_share_image_uri));
        sp.setUrl(res.getString(R.string.shared_sdk_manager_share_linked_url));
        sp.setShareType(Platform.SHARE_WEBPAGE);  //设置分享里类型为网页
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        // Only errors are handled: the platform and action code are logged and the stack trace is
        // printed, while cancel and completion are ignored.
        weibo.setPlatformActionListener(new PlatformActionListener() {
            public void onCancel(Platform arg0, int arg1) {
            }
            public void onComplete(Platform arg0, int arg1,
                    HashMap<String, Object> arg2) {
            }
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                LogUtil.d(TAG, "onError, platform = " + arg0 + ", arg1 = " + arg1);
                arg2.printStackTrace();
                return;
            }
        });
        // share returns nothing, so the listener set above is the only place in this class where
        // the outcome is seen.
        weibo.share(sp);
    }

    /**
     *  分享给微信好友
     */
    public static void shareToWeixin(Context context) {
        ShareSDK.initSDK(context);
        Resources res = context.getResources();
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setTitle(res.getString(R.string.shared_sdk_manager_share_title));
        sp.setText(res.getString(R.string.shared_sdk_manager_share_content));
        sp.setImageUrl(res.getString(R.string.shared_sdk_manager_share_image_uri));
        sp.setUrl(res.getString(R.string.shared_sdk_manager_share_linked_url));
        sp.setShareType(Platform.SHARE_WEBPAGE);  //设置分享里类型为网页
        // Wechat.NAME targets friend chats, while shareToWeixinMoments picks WechatMoments.NAME
        // with the same parameter type.
        Platform weichat = ShareSDK.getPlatform(Wechat.NAME);
        weichat.setPlatformActionListener(new PlatformActionListener() {
            public void onCancel(Platform arg0, int arg1) {
            }
            public void onComplete(Platform arg0, int arg1,
                    HashMap<String, Object> arg2) {
            }
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                LogUtil.d(TAG, "onError, platform = " + arg0 + ", arg1 = " + arg1);
                arg2.printStackTrace();
                return;
            }
        });
        weichat.share(sp);
    }

    /**
     *  分享到微信朋友圈
     */
    public static void shareToWeixinMoments(Context context) {
        ShareSDK.initSDK(context);
        Resources res = context.getResources();
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setTitle(res.getString(R.string.shared_sdk_manager_share_title));
        sp.setText(res.getString(R.string.shared_sdk_manager_share_content));
        sp.setImageUrl(res.getString(R.string.shared_sdk_manager_share_image_uri));
        sp.setUrl(res.getString(R.string.shared_sdk_manager_share_linked_url));
        sp.setShareType(Platform.SHARE_WEBPAGE);  //设置分享里类型为网页
        Platform weichat = ShareSDK.getPlatform(WechatMoments.NAME);
        weichat.setPlatformActionListener(new PlatformActionListener() {
            public void onCancel(Platform arg0, int arg1) {
            }
            public void onComplete(Platform arg0, int arg1,
                    HashMap<String, Object> arg2) {
            }
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                LogUtil.d(TAG, "onError, platform = " + arg0 + ", arg1 = " + arg1);
                arg2.printStackTrace();
                return;
            }
        });
        weichat.share(sp);
    }

}
