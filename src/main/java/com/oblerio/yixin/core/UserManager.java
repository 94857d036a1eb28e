package com.oblerio.yixin.core;

import com.oblerio.yixin.core.http.UserHttpInvoker;

/**
 * Forwards each user request to UserHttpInvoker with the YHandler's getAhrHandler() handler, so
 * the reply reaches the caller through that YHandler.
 */
public class UserManager {

    private UserHttpInvoker userHttpInvoker;

    public UserManager() {
        userHttpInvoker = new UserHttpInvoker();
    }

    public void resetPasswordCode(YHandler handler, String phoneNum) {
        userHttpInvoker.resetPasswordCode(handler.getAhrHandler(), phoneNum);
    }

    public void resetPassword(YHandler handler, String phoneNum, String password, String randomKey) {
        userHttpInvoker.resetPassword(handler.getAhrHandler(), phoneNum, password, randomKey);
    }

    public void resetPasswordByEmail(YHandler handler, String email) {
        userHttpInvoker.resetPasswordByEmail(handler.getAhrHandler(), email);
    }

    public void getUserInfoByUuid(YHandler handler, String uuid) {
        userHttpInvoker.getUserInfoByUuid(handler.getAhrHandler(), uuid);
    }
}
