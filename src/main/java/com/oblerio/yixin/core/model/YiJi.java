/*
 * Holds one entry as seven independent String fields with plain getters and setters, each null
 * until set. Nothing ties the solar term, physique or aspect values to a fixed set. Unlike
 * YugeAnswer and WrapGroupInfo, this class does not implement Serializable, so Java serialization
 * of an instance throws NotSerializableException.
 */
package com.oblerio.yixin.core.model;

public class YiJi {

    private String id;
    private String title;
    private String solarTerm;
    private String physique;
    private String aspect;
    /**
     * Any string is accepted; no allowed values are checked here.
     */
    private String rightOrAvoid;
    private String body;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSolarTerm() {
        return solarTerm;
    }

    public void setSolarTerm(String solarTerm) {
        this.solarTerm = solarTerm;
    }

    public String getPhysique() {
        return physique;
    }

    public void setPhysique(String physique) {
        this.physique = physique;
    }

    public String getAspect() {
        return aspect;
    }

    public void setAspect(String aspect) {
        this.aspect = aspect;
    }

    public String getRightOrAvoid() {
        return rightOrAvoid;
    }

    public void setRightOrAvoid(String rightOrAvoid) {
        this.rightOrAvoid = rightOrAvoid;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

}
