/*
 * Abstract application base on FrontiaApplication; subclasses supply the stored push tag list and
 * the per-tag switch map that PushHelper reads when it sets or removes tags.
 */
package com.oblerio.yixin.common.interfaces;

import com.baidu.frontia.FrontiaApplication;

import java.util.List;
import java.util.Map;

/**
 * Base class of Application
 */
public abstract class YixinApplication extends FrontiaApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * 获取本地保存的tags列表
     * @return
     */
    abstract public List<String> getTagsListFromMemory();

    /**
     * 获取开关状态
     * @return
     */
    abstract public Map<String, Boolean> getTagsSwitchFromPref();
}
