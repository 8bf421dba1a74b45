// Stand-in for the platform game SDK (com.belnotra.sysdk), which cannot be had here: not the real SDK.
// Sign-in makes a local guest account and billing always answers unpaid: no service is reached.
package com.belnotra.sysdk.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.belnotra.sysdk.callback.ExitGameCallback;
import com.belnotra.sysdk.callback.LoginCallback;
import com.belnotra.sysdk.callback.PayCallback;
import com.belnotra.sysdk.callback.SwitchAccountCallback;
import com.belnotra.sysdk.database.UserHelper;
import com.belnotra.sysdk.entity.PayParams;
import com.belnotra.sysdk.entity.RoleInfo;
import com.belnotra.sysdk.entity.UserInfo;
import com.belnotra.sysdk.http.callback.InitCallback;

import java.util.Arrays;
import java.util.UUID;

/**
 * Static entry point: init stores the config and fails unless appId and clientKey are both
 * non-empty. log writes only while a config with logging on is held, so messages before init or
 * after onDestroyed are dropped. exitGame asks in a dialog and calls the registered exit callback
 * only on confirm, and onDestroyed forgets the config and both callbacks.
 */
public class BelnoTraGame {
    private static final String TAG = "BelnoTraGame";

    private static BelnoTraConfig config;
    private static ExitGameCallback exitGameCallback;

    public static void init(Activity activity, BelnoTraConfig belnoTraConfig, InitCallback callback) {
        config = belnoTraConfig;
        log("init: appId=" + config.appId + ", screenType=" + config.screenType);
        if (TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.clientKey)) {
            callback.onFailed("appId and clientKey are required");
        } else {
            callback.onSuccess();
        }
    }

    public static void registerSwitchAccountCallback(SwitchAccountCallback callback) {
        UserHelper.INSTANCE.setSwitchAccountCallback(callback);
    }

    public static void registerExitGameCallback(ExitGameCallback callback) {
        exitGameCallback = callback;
    }

    public static void login(Activity activity, LoginCallback callback) {
        String uid = UUID.randomUUID().toString().replace("-", "");
        UserInfo user = new UserInfo(uid, UUID.randomUUID().toString(), "guest_" + uid.substring(0, 8));
        UserHelper.INSTANCE.setUser(user);
        log("login: uid=" + uid + ", username=" + user.getUsername());
        callback.onLoginSuccess(user);
    }

    public static void pay(Activity activity, PayParams params, PayCallback callback) {
        log("pay: " + params);
        callback.onPayFail("unpaid: no billing service");
    }

    public static void submitRoleInfo(Activity activity, RoleInfo roleInfo) {
        log("submitRoleInfo: " + roleInfo);
    }

    public static void exitGame(Activity activity) {
        log("exitGame");
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> {
                    if (exitGameCallback != null) {
                        exitGameCallback.onExitGame();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult: " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }

    public static void onDestroyed(Activity activity) {
        log("onDestroyed");
        config = null;
        exitGameCallback = null;
        UserHelper.INSTANCE.setSwitchAccountCallback(null);
    }

    private static void log(String msg) {
        if (config != null && config.logEnable) {
            Log.d(TAG, msg);
        }
    }
}
