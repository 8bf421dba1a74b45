/*
 * Reads the device model and Android release strings from android.os.Build.
 */
package com.belnotra.sdkdemo;

import android.os.Build;

public class SystemUtil {

    /**
     * 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 手机系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
