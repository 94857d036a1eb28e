/*
 * Pairs an aId with a tag as two Integer values that stay null until set, with plain getters and
 * setters and no validation.
 */
package com.oblerio.yixin.core.model;

public class ArticleTagsKey {
    private Integer aId;

    private Integer tag;

    public Integer getaId() {
        return aId;
    }

    public void setaId(Integer aId) {
        this.aId = aId;
    }

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }
}
