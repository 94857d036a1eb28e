/*
 * Forwards group join and quit requests to one GroupHttpInvoker made in the constructor, passing
 * the YHandler's getAhrHandler() so each response is handled there; no method returns a result.
 */
package com.oblerio.yixin.core;

import com.oblerio.yixin.core.http.GroupHttpInvoker;

public class GroupManager {
    private GroupHttpInvoker httpInvoker;

    public GroupManager() {
        this.httpInvoker = new GroupHttpInvoker();
    }

    public void joinPublicGroup(YHandler handler, String groupId, String groupUserId) {
        httpInvoker.joinPublicGroup(handler.getAhrHandler(), groupId, groupUserId);
    }

    public void joinApplyGroup(YHandler handler, String groupId, String reqContent) {
        httpInvoker.joinApplyGroup(handler.getAhrHandler(), groupId, reqContent);
    }

    public void quitGroup(YHandler handler, String groupId, String groupRoleType) {
        httpInvoker.quitGroup(handler.getAhrHandler(), groupId, groupRoleType);
    }
}
