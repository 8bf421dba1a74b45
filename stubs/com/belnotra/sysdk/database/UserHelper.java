// Stand-in for the platform game SDK (com.belnotra.sysdk), which cannot be had here: not the real SDK.
package com.belnotra.sysdk.database;

import com.belnotra.sysdk.callback.SwitchAccountCallback;
import com.belnotra.sysdk.entity.UserInfo;

/**
 * Keeps the signed-in user; logout() forgets it and switches account through the registered callback.
 */
public enum UserHelper {
    INSTANCE;

    private UserInfo user = new UserInfo(null, null, null);
    private SwitchAccountCallback switchAccountCallback;

    public UserInfo getSmallUserInfo() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public void setSwitchAccountCallback(SwitchAccountCallback switchAccountCallback) {
        this.switchAccountCallback = switchAccountCallback;
    }

    public void logout() {
        user = new UserInfo(null, null, null);
        if (switchAccountCallback != null) {
            switchAccountCallback.onSwitchAccount();
        }
    }
}
