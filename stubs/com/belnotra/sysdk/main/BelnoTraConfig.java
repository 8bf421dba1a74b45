// Stand-in for the platform game SDK (com.belnotra.sysdk), which cannot be had here: not the real SDK.
package com.belnotra.sysdk.main;

public class BelnoTraConfig {
    String appId, clientKey;
    boolean logEnable;
    int screenType;

    public static BelnoTraConfig create() {
        return new BelnoTraConfig();
    }

    public BelnoTraConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public BelnoTraConfig setClientKey(String clientKey) {
        this.clientKey = clientKey;
        return this;
    }

    public BelnoTraConfig setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
        return this;
    }

    public BelnoTraConfig setScreenType(int screenType) {
        this.screenType = screenType;
        return this;
    }

    public BelnoTraConfig build() {
        return this;
    }
}
