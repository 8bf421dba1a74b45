// Stand-in for the platform game SDK (com.belnotra.sysdk), which cannot be had here: not the real SDK.
package com.belnotra.sysdk.http.callback;

public interface InitCallback {
    void onFailed(String msg);

    void onSuccess();
}
