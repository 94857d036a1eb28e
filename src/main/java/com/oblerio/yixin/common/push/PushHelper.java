/*
 * Drives Baidu push for the app. startPush connects using the value that AppUtils.getMetaValue
 * returns for "api_key". The tag setters filter the requested tags through the application's
 * switch map before sending them. destroyPush stops the service and deletes the tags the
 * application holds.
 */
package com.oblerio.yixin.common.push;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.oblerio.yixin.common.interfaces.YixinApplication;
import com.oblerio.yixin.common.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushHelper {
    /**
     * 开启推送服务
     */
    public static void startPush(YixinApplication context) {
        PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY,
                AppUtils.getMetaValue(context, "api_key"));
        // Debug mode is switched off on every start.
        PushSettings.enableDebugMode(context, false);
    }

    /**
     * 推送服务是否已连接
     */
    public static boolean isPushWorking(YixinApplication context) {
        return PushManager.isConnected(context);
    }

    public static void setTags(YixinApplication context, List<String> tags) {
        // startPush is called before every tag update here, while setTagsImmediately skips that
        // step.
        startPush(context);
        setTagsImmediately(context, tags);
    }

    /**
     * 设置标签
     * @param context
     * @param tags
     */
    public static void setTagsImmediately(YixinApplication context, List<String> tags) {
        // Filtering works on a copy, so the caller's list is left untouched. Only tags whose
        // switch is explicitly false are removed, and absent or true ones stay: tags [a, b, c]
        // with switches {b=false, c=true} send [a, c]. A null or empty map sends every tag.
        List<String> temp = new ArrayList<String>(tags);
        // 查询用户的推送开关配置，删除关闭的标签
        final Map<String, Boolean> prefTags = context.getTagsSwitchFromPref();
        if (prefTags != null && !prefTags.isEmpty()) {
            for (String channel : tags) {
                if (prefTags == null) {
                    break;
                }
                Boolean isPush = prefTags.get(channel);
                if (isPush != null && !isPush) {
                    temp.remove(channel);
                }
            }
        }
        PushManager.setTags(context, temp);
    }

    /**
     * 关闭推送
     */
    public static void destroyPush(YixinApplication context) {
        // The tags are read before the service is stopped and deleted afterwards; then the
        // returned list object itself is cleared.
        List<String> tags = context.getTagsListFromMemory();
        stopPush(context);
        if (tags != null) {
            deleteTags(context, tags);
            tags.clear();
        }
    }

    /**
     * 删除标签
     * @param context
     * @param tags
     */
    public static void deleteTags(YixinApplication context, List<String> tags) {
        PushManager.delTags(context, tags);
    }

    /**
     * 删除标签
     * @param context
     * @param tag
     */
    public static void deleteTag(YixinApplication context,  String tag) {
        // The single tag is wrapped in a new list; setTag does the same and so also starts push.
        List<String> tags = new ArrayList<String>();
        tags.add(tag);
        deleteTags(context, tags);
    }

    /**
     * 设置推送tag
     * @param context
     * @param tag
     */
    public static void setTag(YixinApplication context, String tag) {
        List<String> tags = new ArrayList<String>();
        tags.add(tag);
        setTags(context, tags);
    }

    /**
     * 停止推送服务
     */
    public static void stopPush(YixinApplication context) {
        PushManager.stopWork(context);
    }
}
