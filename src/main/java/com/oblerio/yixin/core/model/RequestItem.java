/*
 * Describes one pending request offered to the user with an accept choice and a decline choice. It
 * holds an item id, content text, a time both as a Long and as a preformatted description, and the
 * two button labels. For each choice it also holds a module, method and parameter string. The
 * class only stores these values for whatever code dispatches the choice; nothing here invokes
 * them.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class RequestItem implements Serializable {

    /**
     * Changing this value makes streams written with the old value fail to deserialize.
     */
    private static final long serialVersionUID = -4737155682957863369L;

    private String itemId;

    private String content;

    /**
     * This is a boxed Long, so it can be null; unboxing it to a long while unset throws
     * NullPointerException. It is also kept apart from timeDesc, and setting one does not update
     * the other.
     */
    private Long time;

    private String timeDesc;

    private String acceptBtn;

    private String declineBtn;

    /**
     * acceptModule, acceptMethod and acceptParam together describe the accept choice, and the
     * three decline fields mirror them for the decline choice.
     */
    private String acceptModule;

    private String acceptMethod;

    private String declineModule;

    private String declineMethod;

    private String acceptParam;

    private String declineParam;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getTimeDesc() {
        return timeDesc;
    }

    public void setTimeDesc(String timeDesc) {
        this.timeDesc = timeDesc;
    }

    public String getAcceptBtn() {
        return acceptBtn;
    }

    public void setAcceptBtn(String acceptBtn) {
        this.acceptBtn = acceptBtn;
    }

    public String getDeclineBtn() {
        return declineBtn;
    }

    public void setDeclineBtn(String declineBtn) {
        this.declineBtn = declineBtn;
    }

    public String getAcceptModule() {
        return acceptModule;
    }

    public void setAcceptModule(String acceptModule) {
        this.acceptModule = acceptModule;
    }

    public String getAcceptMethod() {
        return acceptMethod;
    }

    public void setAcceptMethod(String acceptMethod) {
        this.acceptMethod = acceptMethod;
    }

    public String getDeclineModule() {
        return declineModule;
    }

    public void setDeclineModule(String declineModule) {
        this.declineModule = declineModule;
    }

    public String getDeclineMethod() {
        return declineMethod;
    }

    public void setDeclineMethod(String declineMethod) {
        this.declineMethod = declineMethod;
    }

    public String getAcceptParam() {
        return acceptParam;
    }

    public void setAcceptParam(String acceptParam) {
        this.acceptParam = acceptParam;
    }

    public String getDeclineParam() {
        return declineParam;
    }

    public void setDeclineParam(String declineParam) {
        this.declineParam = declineParam;
    }

}
