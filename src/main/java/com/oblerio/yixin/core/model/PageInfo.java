/*
 * A Serializable holder for a page configuration, an ActionInfo and two counts. Identity rests on
 * the page instance id alone: equals and hashCode ignore both counts and actionInfo. Two instances
 * with the same page id therefore collide in a set or map key, even if their counts differ.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class PageInfo implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -5740894395397805338L;

    /**
     * 签约的医生数
     */
	private int doctorCount;
	/**
     * 联系过的医生的图片数量
     */
	private int photoCount;
    /**
     * 主页配置信息
     */
    private PageInst page;
    /**
     * 动作
     */
    private ActionInfo actionInfo;

    /**
     * Mixes the page instance id with the multiplier 31, matching equals. Example: when page is
     * null the result is 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((page == null) ? 0 : String.valueOf(page.getPageInstId()).hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Because getClass is compared, an instance of a subclass never equals a plain PageInfo.
        if (getClass() != obj.getClass())
            return false;
        PageInfo other = (PageInfo) obj;
        // Two null pages count as equal, and a null page never equals a non-null one.
        if (page == null) {
            if (other.page != null)
                return false;
        } else if (other.page == null || page.getPageInstId() != other.getPage().getPageInstId())
            return false;
        return true;
    }

    public int getDoctorCount() {
        return doctorCount;
    }

    public void setDoctorCount(int doctorCount) {
        this.doctorCount = doctorCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public PageInst getPage() {
        return page;
    }

    public void setPage(PageInst page) {
        this.page = page;
    }

    public ActionInfo getActionInfo() {
        return actionInfo;
    }

    public void setActionInfo(ActionInfo actionInfo) {
        this.actionInfo = actionInfo;
    }

}
