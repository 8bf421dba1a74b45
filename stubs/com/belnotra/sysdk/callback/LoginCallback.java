// Stand-in for the platform game SDK (com.belnotra.sysdk), which cannot be had here: not the real SDK.
package com.belnotra.sysdk.callback;

import com.belnotra.sysdk.entity.UserInfo;

public interface LoginCallback {
    void onLoginSuccess(UserInfo userInfo);

    void onLoginCancel();
}
