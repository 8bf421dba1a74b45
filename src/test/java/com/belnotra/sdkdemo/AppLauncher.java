/*
 * Runs MainActivity under Robolectric and lets two seconds of main-looper time pass so that
 * deferred sign-in and page loading happen. It then fires the web view client's page-finished
 * callback by hand and prints the loaded URL and the last evaluated JavaScript.
 */
package com.belnotra.sdkdemo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** Starts the app the way its host does; README: mvn -B test -Dtest=AppLauncher */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() {
        // Sends android.util.Log output to stdout so the SDK and activity log lines appear in the
        // run.
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        WebView webView = activity.findViewById(R.id.root_web_view);
        ShadowWebView web = shadowOf(webView);
        // Robolectric renders no page, so this call stands in for the finished load that makes the
        // activity evaluate its follow-up script.
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        System.out.println("loaded: " + web.getLastLoadedUrl());
        System.out.println("evaluated: " + web.getLastEvaluatedJavascript());
    }
}
