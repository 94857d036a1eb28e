/*
 * Describes one entry of a function list: an ID, an order and a parent, image resource IDs for the
 * normal and pressed states, text, a summary, a scene ID, an optional extra parameter, normal and
 * selected Bitmaps, and a click listener. The full constructor sets the descriptive fields once.
 * After construction only text, extParam, the two Bitmaps and the listener can be changed.
 * Everything else is read-only.
 */
package com.oblerio.yixin.core.model;

import android.graphics.Bitmap;

/**
 * 功能列表中的一项数据
 */
public class BaseItemData {
    /**
     * Value -1, used as the default parentId, which survives only when the two-argument
     * constructor is used.
     */
    public static final int INVALID_ID = -1;
    /** 功能项目ID，唯一标示*/
    private int id;
    /**
     * Absolute position index from the full constructor; 0 when the two-argument constructor is
     * used.
     */
    private int order;
    /** 父ID，可以用来标识同一级别的项目*/
    private int parentId = INVALID_ID;
    /** 资源ID，指正常状态下的资源图片*/
    private int resId;
    /** 资源ID，指选中状态下的资源图片*/
    private int resPressedId;
    /** 显示的文本*/
    private String text;
    /** 描述*/
    private String summary;
    /** 功能项目适用的场景*/
    private int sceneId;
    /** 可选的扩展参数，默认为空，用于一写ID不能满足，但是又不增加新的ID的需求*/
    private Object extParam;
    /** ID对应的正常状态的图标*/
    private Bitmap bmNormal;
    /** ID对应的选中状态的图标*/
    private Bitmap bmSelect;
    /** 对应的点击事件监听器*/
    private IClickItemListener clickListener;



    /**
     * 带参数默认构造函数，参数一一对应
     * @param id 功能项目ID
     * @param order 功能的绝对的位置索引
     * @param parentId 父ID
     * @param resId 默认状态图片ID
     * @param resPressedId 选中状态图片ID
     * @param text 功能项目显示的文本
     * @param summary 功能项目描述
     * @param sceneId 功能项目所适用的场景ID
     */
    public BaseItemData(int id, int order, int parentId, int resId, int resPressedId, String text, String summary, int sceneId){
        this.id = id;
        this.order = order;
        this.parentId = parentId;
        this.resId = resId;
        this.resPressedId = resPressedId;
        this.text = text;
        this.summary = summary;
        this.sceneId = sceneId;
    }

    /**
     * Lightweight constructor: parentId stays INVALID_ID, and order, resource IDs and sceneId stay
     * 0. Summary, extParam, the Bitmaps and the listener stay null, so readers must allow for
     * these defaults.
     */
    public BaseItemData(int id, String text){
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public int getResId() {
        return resId;
    }

    public int getResPressedId() {
        return resPressedId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSummary() {
        return summary;
    }

    public int getSceneId() {
        return sceneId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setExtParam(Object extParam) {
        this.extParam = extParam;
    }

    public Object getExtParam() {
        return extParam;
    }

    /**
     * Neither constructor sets the Bitmaps, so both getters return null until setBmNormal or
     * setBmSelect is called.
     */
    public Bitmap getBmNormal() {
        return bmNormal;
    }

    public void setBmNormal(Bitmap bmNormal) {
        this.bmNormal = bmNormal;
    }

    public Bitmap getBmSelect() {
        return bmSelect;
    }

    public void setBmSelect(Bitmap bmSelect) {
        this.bmSelect = bmSelect;
    }

    public IClickItemListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(IClickItemListener clickListener) {
        this.clickListener = clickListener;
    }
}
