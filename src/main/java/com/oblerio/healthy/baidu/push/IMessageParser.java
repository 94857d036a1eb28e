package com.oblerio.healthy.baidu.push;

/**
 * 百度推送消息解析接口
 *
 */
public interface IMessageParser {

    /**
     * 解析消息
     */
    public Message parseMessage(String description);

    /**
     * 获取消息跳转的目标Activity
     */
    PushMessageParser.ActivityId getTarget(String api);
}
