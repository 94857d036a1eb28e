package com.oblerio.yixin.core.message;

/**
 * 消息ID定义
 */
public class MsgIdConst {

    /** 登录结果事件*/
    public static final String EVENT_LOGIN_RESULT = "EVENT_LOGIN_RESULT";
    /** 自动登录成功事件*/
    public static final String EVENT_AUTO_LOGIN_SUCCESS = "EVENT_AUTO_LOGIN_SUCCESS";
    /** 自动登录失败事件*/
    public static final String EVENT_AUTO_LOGIN_FAILED = "EVENT_AUTO_LOGIN_FAILED";

    /** 登陆过期*/
    public static final String EVENT_LOGIN_EXPIRED = "EVENT_LOGIN_EXPIRED";

    /** 注销消息，退出APP*/
    public static final String EVENT_LOGOUT = "EVENT_LOGOUT";

    /**评论并发表成功*/
    public static final String EVENT_COMMENT_FINISH = "EVENT_COMMENT_FINISH";

    /**转发并发表成功*/
    public static final String EVENT_FORWARD_FINISH = "EVENT_FORWARD_FINISH";

}
