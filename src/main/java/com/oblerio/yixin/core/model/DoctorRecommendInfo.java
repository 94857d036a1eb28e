package com.oblerio.yixin.core.model;

/**
 * Public fields with no accessors or checks. Unset strings stay null and type stays 0, which is
 * none of the documented values 1 to 3.
 */
public class DoctorRecommendInfo {
    public String id;
    /** 推荐的医生id */
    public String objectId;
    /** 被推荐的人（也就是患者id） */
    public String acceptorId;
    /** 推荐的发起人ID(这里是医生id) */
    public String createId;
    /** 记录创建时间 */
    public String createTime;
    /** 被推荐的人（名字） */
    public String objName;
    /** 被推荐的人（头像） */
    public String objImage;
    /** 医生职称 */
    public String ext01;
    /** 科室名称 */
    public String ext02;
    /** 医院名称 */
    public String ext03;
    /** 推荐url */
    public String recommendUrl;
    /** 标签数量 */
    public int orders;
    /** 推荐类型（1：医生; 2: 医院; 3 疾病） */
    public int type;
    /** 预约状态 */
    public int status;
    /** 疾病名称 */
    public String ext04;
}
