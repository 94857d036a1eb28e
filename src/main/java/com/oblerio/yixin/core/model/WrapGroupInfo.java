/*
 * Carries one group's profile: identity and text fields, policy codes kept as strings, long
 * counters, the creator, a manager list, and flags for the viewing user. Each member is a field
 * with a plain accessor, with no checks or derived values, so keeping the fields consistent is up
 * to whoever fills them. The class is Serializable, so serializing an instance needs groupCreator
 * to be null or of a Serializable runtime class.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;

public class WrapGroupInfo implements Serializable {	

	private static final long serialVersionUID = -1852423212036664492L;

	private String                 groupId; 

	private String                 groupIcon;

	private String                 groupName;

	/**
	 * Kept as a String, not a date type, so whatever format the filler uses passes through
	 * unchanged.
	 */
	private String                 groupCreateTime;

	private String                 groupDesc;

	/**
	 * 单位公告 
	 */
	private String                 groupAnnouncement;

	private String                 groupCategory;

	/**
	 * 单位标签，类似热点
	 */
	private String                 groupTags;

	/**
	 * 是否私密（0不私密，1私密）
	 */
	private String                 groupPrivacy;

	/**
	 * 邀请加入：0邀请加入不需要验证，1组员邀请加入需要验证，2管理员邀请加入才需要验证
	 */
	private String                 groupInviteType;

	/**
	 * 可否加入单位，1：单位成员可以直接加入，2：管理员批准加入，3：企业邀请才能加入
	 */
	private String                 groupJoinType;

	/**
	 *单位问题
	 */
	private String                 groupAsk;

	//加入时回答的问题
	private String                 groupAnswer;

	/**
	 * 单位评论数量
	 */
	private long groupCommentCount;
	/**
	 * 单位成员个数:组员+管理员
	 */
	private long groupMemberCount;	

	/**
	 * 除开群成员，外界的工作单位，工作单位：确定的单位，将科室算进来，不确定的，不算进来
	 */
	private long groupDoctorCount;
	
	/**
	 * The counters are primitive long, so a field that is never set reads as 0 rather than null.
	 */
	private long groupEventCount;
	
	private long groupPhotoCount;
	/**
	 * 单位话题数量
	 */
	private long groupTopicCount;	

	/**
	 * 单位最新动态数量
	 */
	private long groupLatestFeedCount;



	/**
	 *创建者
	 */
	private UserGeneral groupCreator;

	/**
	 * 单位管理员
	 */
	private List<String> groupManager;

	private String groupCity;

	/**
	 * Separate from groupName; setting one never fills the other.
	 */
	private String shortGroupName;

    /**
     * There are two separate ban fields: this boolean and the String banned below. Neither
     * accessor writes the other, so the two can disagree.
     */
    private boolean isBanned;
    
    private boolean isInBlackSheet;

    private String banned;

    /**
     * Held as one String, independent of isInBlackSheet; nothing here splits it or keeps it in
     * step with that flag.
     */
    private String blackIds;

    private boolean hasRecommended;

    private String userRole;





	public long getGroupDoctorCount() {
		return groupDoctorCount;
	}

	public void setGroupDoctorCount(long groupDoctorCount) {
		this.groupDoctorCount = groupDoctorCount;
	}

	public long getGroupEventCount() {
		return groupEventCount;
	}

	public void setGroupEventCount(long groupEventCount) {
		this.groupEventCount = groupEventCount;
	}

	public long getGroupPhotoCount() {
		return groupPhotoCount;
	}

	public void setGroupPhotoCount(long groupPhotoCount) {
		this.groupPhotoCount = groupPhotoCount;
	}

    public boolean isBanned() {
        return isBanned;
    }

    /**
     * setBanned is overloaded: a boolean argument sets the flag read by isBanned, and a String
     * sets the text read by getBanned. A null literal resolves to the String version, since a
     * boolean cannot be null.
     */
    public void setBanned(boolean isBanned) {
        this.isBanned = isBanned;
    }

    public String getBanned() {
        return banned;
    }

    public void setBanned(String banned) {
        this.banned = banned;
    }

    /**
     * Because the getter is named isHasRecommended, bean introspection reports the property as
     * hasRecommended.
     */
    public boolean isHasRecommended() {
        return hasRecommended;
    }

    public void setHasRecommended(boolean hasRecommended) {
        this.hasRecommended = hasRecommended;
    }

    /**
     * This is a free-form String; no set of allowed roles is enforced here.
     */
    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupIcon() {
		return groupIcon;
	}

	public void setGroupIcon(String groupIcon) {
		this.groupIcon = groupIcon;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupCreateTime() {
		return groupCreateTime;
	}

	public void setGroupCreateTime(String groupCreateTime) {
		this.groupCreateTime = groupCreateTime;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	public String getGroupAnnouncement() {
		return groupAnnouncement;
	}

	public void setGroupAnnouncement(String groupAnnouncement) {
		this.groupAnnouncement = groupAnnouncement;
	}

	public String getGroupCategory() {
		return groupCategory;
	}

	public void setGroupCategory(String groupCategory) {
		this.groupCategory = groupCategory;
	}

	public String getGroupTags() {
		return groupTags;
	}

	public void setGroupTags(String groupTags) {
		this.groupTags = groupTags;
	}

	public String getGroupPrivacy() {
		return groupPrivacy;
	}

	public void setGroupPrivacy(String groupPrivacy) {
		this.groupPrivacy = groupPrivacy;
	}

	public String getGroupInviteType() {
		return groupInviteType;
	}

	public void setGroupInviteType(String groupInviteType) {
		this.groupInviteType = groupInviteType;
	}

	public String getGroupJoinType() {
		return groupJoinType;
	}

	public void setGroupJoinType(String groupJoinType) {
		this.groupJoinType = groupJoinType;
	}

	public String getGroupAsk() {
		return groupAsk;
	}

	public void setGroupAsk(String groupAsk) {
		this.groupAsk = groupAsk;
	}

	public String getGroupAnswer() {
		return groupAnswer;
	}

	public void setGroupAnswer(String groupAnswer) {
		this.groupAnswer = groupAnswer;
	}

	public long getGroupCommentCount() {
		return groupCommentCount;
	}

	public void setGroupCommentCount(long groupCommentCount) {
		this.groupCommentCount = groupCommentCount;
	}

	public long getGroupMemberCount() {
		return groupMemberCount;
	}

	public void setGroupMemberCount(long groupMemberCount) {
		this.groupMemberCount = groupMemberCount;
	}

	public long getGroupTopicCount() {
		return groupTopicCount;
	}

	public void setGroupTopicCount(long groupTopicCount) {
		this.groupTopicCount = groupTopicCount;
	}

	public long getGroupLatestFeedCount() {
		return groupLatestFeedCount;
	}

	public void setGroupLatestFeedCount(long groupLatestFeedCount) {
		this.groupLatestFeedCount = groupLatestFeedCount;
	}

	/**
	 * Returns the stored UserGeneral itself, so edits made through it change this object's
	 * creator.
	 */
	public UserGeneral getGroupCreator() {
		return groupCreator;
	}

	public void setGroupCreator(UserGeneral groupCreator) {
		this.groupCreator = groupCreator;
	}

	public List<String> getGroupManager() {
		return groupManager;
	}

	/**
	 * Stores the list reference as given, so the caller's later edits to it are visible through
	 * getGroupManager.
	 */
	public void setGroupManager(List<String> groupManager) {
		this.groupManager = groupManager;
	}

	public String getGroupCity() {
		return groupCity;
	}

	public void setGroupCity(String groupCity) {
		this.groupCity = groupCity;
	}

	public String getShortGroupName() {
		return shortGroupName;
	}

	public void setShortGroupName(String shortGroupName) {
		this.shortGroupName = shortGroupName;
	}

	public boolean isInBlackSheet() {
		return isInBlackSheet;
	}

	/**
	 * Pairs with isInBlackSheet, so bean tools name this property inBlackSheet.
	 */
	public void setInBlackSheet(boolean isInBlackSheet) {
		this.isInBlackSheet = isInBlackSheet;
	}

	public String getBlackIds() {
		return blackIds;
	}

	public void setBlackIds(String blackIds) {
		this.blackIds = blackIds;
	}


}
