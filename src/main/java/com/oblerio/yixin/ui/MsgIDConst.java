/*
 * Holds the shared identifiers for messages passed between screens and services: string event
 * names, integer timer ids and request codes. Listeners compare a message id with these constants
 * by string equality, so the string value, not the constant name, decides what matches.
 */
package com.oblerio.yixin.ui;

/**
 * 全局消息ID常量定义
 *
 * 保存各种消息的名称命名方式：
 * 1、EVENT_...表示某个事件
 * 2、REQ_...表示请求消息
 * 3、MSG_...表示简单消息
 *
 */
public class MsgIDConst {

    /**
     * The value differs from the constant's name, and senders and listeners match on the value.
     */
    public static final String EVENT_PAGE_CHANGE_VIEW = "EVENT_CHANGE_PAGE_VIEW";

    public static final String EVENT_CHECK_VERSION = "EVENT_CHECK_VERSION";

    /**
     * The value is EVENT_TIMER_RESET, so this constant matches that string rather than its own
     * name.
     */
    public static final String EVENT_CHECK_RESTART = "EVENT_TIMER_RESET";

    public static final String EVENT_AUTO_LOGIN_SUCCESS = "EVENT_AUTO_LOGIN_SUCCESS";

    public static final String EVENT_AUTO_LOGIN_FAILED = "EVENT_AUTO_LOGIN_FAILED";

    public static final String EVENT_LOGIN_RESULT = "EVENT_LOGIN_RESULT";

    public static final String EVENT_SYNC_BP_DATA = "EVENT_SYNC_BP_DATA";

    public static final String EVENT_SYNC_GL_DATA = "EVENT_SYNC_GL_DATA";

    public static final String EVENT_SYNC_TP_DATA = "EVENT_SYNC_TP_DATA";

    public static final String EVENT_SYNC_WT_DATA = "EVENT_SYNC_WT_DATA";

    public static final String EVENT_TIMER_ALARM = "EVENT_TIMER_ALARM";

    /**
     * The timer ids are the distinct ints 0 to 3, named with the same four suffixes as the sync
     * events above.
     */
    public static final int MSG_ID_TIMER_WT = 0;

    public static final int MSG_ID_TIMER_BP = 1;

    public static final int MSG_ID_TIMER_GL = 2;

    public static final int MSG_ID_TIMER_TP = 3;

    public static final String EVENT_DAEMON_SERVICE_START = "EVENT_DAEMON_SERVICE_START";

    public static final String EVENT_LOGIN_EXPIRED = "EVENT_LOGIN_EXPIRED";

    public static final String EVENT_SLIDER_TOUCH_EVENT = "EVENT_SLIDER_TOUCH_EVENT";

    public static final String EVENT_SLIDER_UPDATE_STATUS = "EVENT_SLIDER_UPDATE_STATUS";

    public static final String EVENT_PAGE_UPDATE_FOOTER = "EVENT_PAGE_UPDATE_FOOTER";

    /**
     * ActivityAppRecordBP listens for this and expects a boxed Integer index into its status
     * labels as the parameter.
     */
    public static final String EVENT_APP_BP_STATUS_CHANGE_TYPE = "EVENT_APP_BP_STATUS_CHANGE_TYPE";

    public static final String EVENT_APP_GL_POINT_CHANGE_TYPE = "EVENT_APP_GL_POINT_CHANGE_TYPE";

    /**
     * ActivityAppRecordBP listens for this and expects a boxed Integer index into its mood labels.
     */
    public static final String EVENT_APP_BP_MOOD_CHANGE_TYPE = "EVENT_APP_BP_MOOD_CHANGE_TYPE";

    public static final String EVENT_NAV_SELECT_ITEM = "EVENT_NAV_SELECT_ITEM";

    /**
     * These request codes are strings, while the Samsung code below is an int, so callers must use
     * the matching type.
     */
    public static final String REQ_CODE_PICK_PHOTO = "101";

    public static final String REQ_CODE_TAKE_PHOTO = "102";

    public static final int REQ_CODE_TAKE_PHOT_SAMSUNG = 5000;

    public static final String REQ_CODE_REFRESH_ROOM_INFO = "103";

    public static final String EVENT_CLEAR_HISTORY = "EVENT_CLEAR_HISTORY";

    public static final String EVENT_MYFILE_IMAGE_CHANGE_TYPE = "EVENT_MYFILE_IMAGE_CHANGE_TYPE";

    public static final String EVENT_MYFILE_TEXT_CHANGE_TYPE = "EVENT_MYFILE_TEXT_CHANGE_TYPE";

    public static final String EVENT_SYNC_MYFILE_DOCLIST = "EVENT_SYNC_MYFILE_DOCLIST";

    public static final String EVENT_MYFILE_DOWNLOAD_DOC = "EVENT_MYFILE_DOWNLOAD_DOC";

}
