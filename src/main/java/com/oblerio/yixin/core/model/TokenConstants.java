/*
 * Gathers shared string keys, table-name suffixes, display labels and a few fixed values that
 * other code reads by name, plus one enum of width and height pairs. The interface has no methods.
 * Its fields are implicitly public, static and final, so each one is a compile-time constant. Some
 * keys repeat the same text under two names, so those names are interchangeable wherever the keys
 * are compared or looked up.
 */
package com.oblerio.yixin.core.model;

public interface TokenConstants {

    /**
     * Each constant carries a width and a height. For example, SCALE_80_80 yields w 80 and h 80.
     * There are no getters, so callers read the public fields directly.
     */
    enum SCALE {
        SCALE_180_180(180, 180),
        SCALE_80_80(80,80);

        public int w;
        public int h;

        SCALE(int w, int h) {
            this.w = w;
            this.h = h;
        }
    }

    long BASE_TIME = 32503680000000L;

    /**
     * The pattern letters follow java.text.SimpleDateFormat. HH is the 24-hour clock, so a value
     * formats as a four-digit year, two-digit month and day, then hours, minutes and seconds.
     */
    String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    String TIMESTAMP_TOKEN = "timestamp";

    String META_TK = "meta";

    /**
     * TITLE_TK, CREATE_TIME_TK and CONTENT_TK hold the same text as TITLE_TOKEN, CREATETIME_TOKEN
     * and CONTENT_TOKEN, so each pair matches the same key.
     */
    String TITLE_TK = "title";

    String OWNER_ID_TK = "ownerId";

    String CREATE_TIME_TK = "createTime";

    String CONTENT_TK = "content";

    String TITLE_TOKEN = "title";

    String CONTENT_TOKEN = "content";

    String COUNT_TOKEN = "count";

    String ACTIVEMONTH_TOKEN = "activeMonth";

    String CREATETIME_TOKEN = "createTime";

    String URL_TOKEN = "url";

    String UPDATE_TIME_TOKEN = "updateTime";

    String RESULT_TOKEN = "result";

    String TYPE_TOKEN = "type";

    String UNREAD_TOKEN = "unread";

    String SENDER_TOKEN = "sender";

    String RECEIVER_TOKEN = "receiver";

    String USER_TOKEN = "user";

    String COVER_IMAGE_TOKEN = "coverImage";

    String NAME_TOKEN = "name";

    String ID_TOKEN = "id";

    String UUID_TOKEN = "uuid";

    String IMAGE_TOKEN = "image";

    String PHOTO_TOKEN = "photo";

    String ALBUM_TOKEN = "album";

    String CLINIC_TOKEN = "clinic";

    String FEED_TOKEN = "feed";

    String PAGE_TOKEN = "page";

    String STREAM_TOKEN = "stream";

    String COMMENT_TOKEN = "comment";

    String GROUPFEED_TOKEN = "groupfeed";

    String SHARE_FEED_TOKEN = "share_feed";

    String LIKE_TOKEN = "like";

    String VISITOR_TOKEN = "visitor";

    String SHARE_TOKEN = "share";

    String CASE_ANSWER = "answer";

    String COMMENT_LIKE_TOKEN = "comment_like";

    String SHARE_INFO_TOKEN = "share_info";

    String COMMENT_FEED_TOKEN = "comment_feed";

    String BASIC_INFO_TOKEN = "basicInfo";

    String UNLIKE_TOKEN = "unlike";

    String ALL_FEED = "all_feed";

    String MY_FEED_TOKEN = "my_feed";

    String FOLLOW_TOKEN = "follow";

    String UNFOLLOW_TOKEN = "unfollow";

    String VISIT_TIME_TOKEN = "visit_time";

    String DELETE_FEED_TOKEN = "deleted_feed";

    String ALL_COMMENT_TOKEN = "all_comment";

    String DELETE_COMMENT_TOKEN = "deleted_comment";

    String MY_COMMENT_TOKEN = "my_comment";

    String USER_ID_TOKEN = "userId";

    /**
     * Shares the leading @@ marker with DEFAULT_ALBUM_PREFIX; only the text after the marker tells
     * the two apart.
     */
    String COMMENT_ANONYMOUS_FLAG = "@@anonymousUser";

    String FEED_ID_TOKEN = "feedId";

    String INFO_TOKEN = "info";

    /**
     * Ends in an underscore, as MY_LIKE_TOKEN does, so appending a value gives a joined key. For
     * example, received_like_ followed by 42 gives received_like_42.
     */
    String RECEIVERD_LIKE_TOKEN = "received_like_";

    String MY_LIKE_TOKEN = "my_like_";

    String USER_LASTEST_COMMENT_TIME_TOKEN = "user_lastest_comment_time";

    String DOCTOR_LASTEST_COMMENT_TIME_TOKEN = "doctor_lastest_comment_time";

    String ALL_ALBUM_TOKEN = "all_album";

    /**
     * The ENTITY_..._SUFFIX values begin with an underscore so they can follow an entity name
     * directly. For example, clinic plus _album_rel gives clinic_album_rel.
     */
    String ENTITY_ALBUM_TABLE_SUFFIX = "_album";

    String ENTITY_ALBUM_REL_TABLE_SUFFIX = "_album_rel";

    String ENTITY_USER_REL_SUFFIX = "_user_rel";

    String ENTITY_ID_TOKEN = "entityId";

    String CLINIC_IMAGE_TOKEN = "clinicimage";

    String GROUP_IMAGE_TOKEN = "groupimage";

    String CLINIC_ALBUM_TOKEN = "clinicalbum";

    String GROUP_ALBUM_TOKEN = "groupalbum";

    String DELETE_PHOTO_TOKEN = "deleted_photo";

    String ALL_PHOTO_TOKEN = "all_photo";

    String ENTITY_FEED_TABLE_SUFFIX = "_feed";

    String ENTITY_FEED_COMMENT_TABLE_SUFFIX = "_feed_comment";

    String ENTITY_FEED_REL_TABLE_SUFFIX = "_feed_rel";

    String ENTITY_PHOTO_TABLE_SUFFIX = "_photo";

    String ENTITY_PHOTO_COMMENT_TABLE_SUFFIX = "_photo_comment";

    String PAGE_USER_REL = "page_user_rel";

    String PAGE_INST_ID_TOKEN = "pageInstId";

    String COMMENT_ID_TOKEN = "commentId";

    String DEFAULT_ALBUM_NAME = "default";

    /**
     * This is the user-facing label paired with DEFAULT_ALBUM_NAME. The HEAD_ and TOPIC_ pairs
     * below follow the same name-and-label pattern.
     */
    String DEFAULT_ALBUM_DISPLAYNAME = "默认相册";

    String HEAD_ALBUM_NAME = "head";

    String HEAD_ALBUM_DISPLAYNAME = "头像相册";

    String DEFAULT_ALBUM_COVER_IMG = "/Content/images/d_zero.png";

    String DELETE_ALBUM_TOKEN = "deleted_album";

    String ENTITY_NAME_TOKEN = "entityName";

    String ENTITY_INFO_TOKEN = "entityInfo";

    String TOPIC_ALBUM_NAME = "topic";

    String TOPIC_ALBUM_DISPLAYNAME = "话题相册";

    String ALBUM_ID_TOKEN = "albumId";

    String PHOTO_ID_TOKEN = "photoId";

    String DESCRIPTION_TOKEN = "description";

    String DISPLAY_NAME_TOKEN = "displayName";

    String FRIEND_TOKEN = "friend";

    String ACTOR = "actor";

    String DIAGNOSE_TOKEN = "diagnose";

    String LASTEST_IMAGE_LIST = "lastestImageList";

    String REJECT_TEXT = "reject";

    String ANONYMOUS_TOKEN = "anonymous";

    String ANONYMOUS_NAME_TOKEN = "匿名用户";

    String ANONYMOUS_PIC_TOKEN = "/Scripts/uploadify/unknown.png";

    String MY_SHARE_TOKEN = "my_share";

    String MY_SEND_INFO = "my_send_info";

    String MY_RECEIVE_INFO_TOKEN = "my_receive_info";

    String MY_RECEIVE_MESSAGE = "my_receive_message";

    String MY_SEND_MESSAGE = "my_send_message";

    /**
     * Each extension keeps its leading dot, so a lowercase extension such as .png is found as a
     * substring of this one string. Upper-case .PNG is not contained in it.
     */
    String ACCEPT_IMAGE_FMT = ".jpg.jpeg.gif.png.bmp";

    String FEED_IMAGE_UPLOAD = "feedImageUpload";

    String CHECK_SAME_USER = "checkSameUser";

    String IGNORE_QUERY_COMMENT = "ignoreQueryComment";

    /**
     * Ends with a slash so a module name can be appended directly, with PAGE_PLUGIN_MODULE_SUFFIX
     * added after that name.
     */
    String DEFAULT_PLUGIN_MODULE_LOC = "app/page/modules/";

    String PAGE_PLUGIN_MODULE_SUFFIX = "Module";

    String DEFAULT_ALBUM_PREFIX = "@@";

    String DEFAULT_ALBUM_SUFFIX = "@@";

    String TARGET_USER_ID = "targetUserId";
}
