/*
 * Extends UserGeneral with a user's album and feed lists, a friendship flag and three counts, all
 * filled in by callers through setters. The lists stay null and the counts stay 0 until set.
 */
package com.oblerio.yixin.core.model;

import java.util.List;

public class UserInfoVo extends UserGeneral {

    private static final long serialVersionUID = 6349907538225044808L;

    private List<UserInfoAlbum> photos;

    private List<UserInfoFeed> feeds;

    /**
     * The accessors are isFriend and setFriend, so bean tools see a property named friend, not
     * isFriend.
     */
    private boolean isFriend;

    private int imageCount;

    private int feedCount;

    private int friendCount;

    public List<UserInfoAlbum> getPhotos() {
        return photos;
    }

    /**
     * Stores the list as passed, so later changes to the caller's list show through getPhotos.
     */
    public void setPhotos(List<UserInfoAlbum> photos) {
        this.photos = photos;
    }

    public List<UserInfoFeed> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<UserInfoFeed> feeds) {
        this.feeds = feeds;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public int getFeedCount() {
        return feedCount;
    }

    public void setFeedCount(int feedCount) {
        this.feedCount = feedCount;
    }

    public int getFriendCount() {
        return friendCount;
    }


    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }
}
