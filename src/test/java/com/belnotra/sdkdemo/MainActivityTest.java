/*
 * Drives MainActivity under Robolectric and checks how it works with the BelnoTraGame SDK classes
 * and the "android" JavaScript bridge: the start screen, deferred sign-in, the signed login URL,
 * the bridge calls and the lifecycle hooks. The tests watch three things: ShadowLog entries by
 * tag, the ShadowWebView's last loaded URL and last evaluated JavaScript, and the latest
 * ShadowAlertDialog. Sign-in is deferred, so most tests call signedIn(), which idles the main
 * looper for two seconds, before they invoke bridge methods.
 */
package com.belnotra.sdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.belnotra.sysdk.database.UserHelper;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PLAY_URL = "http://localhost:8080/h5/play";
    /**
     * Role report template whose %s is the action; "rolelevel" is the key upload needs, and
     * renaming it makes the report be dropped.
     */
    private static final String ROLE = "{\"data\":{\"action\":\"%s\",\"pfid\":\"p1\",\"srvid\":\"s9\","
            + "\"srvidname\":\"S9\",\"rolename\":\"Hero\",\"cproleid\":\"r7\",\"rolelevel\":\"12\"}}";

    /**
     * Set by start(); the controller is kept so that a test can drive later lifecycle steps such
     * as destroy().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * setup() runs the create, start, resume and visible steps, so onCreate's SDK init has already
     * logged by the time this returns.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return activity = controller.get();
    }

    /**
     * Two seconds of virtual looper time let the delayed sign-in run; before this, no URL has been
     * loaded.
     */
    private MainActivity signedIn() {
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private ShadowWebView web() {
        return shadowOf((WebView) activity.findViewById(R.id.root_web_view));
    }

    /**
     * Calls the page-finished callback directly with PLAY_URL, because no real page ever loads
     * under Robolectric.
     */
    private void pageFinished() {
        web().getWebViewClient().onPageFinished(activity.findViewById(R.id.root_web_view), PLAY_URL);
    }

    /**
     * Finds the public bridge method that takes one String per argument and calls it on the test
     * thread; logout() passes no arguments, so it matches a no-argument method.
     */
    private void bridge(String method, String... args) throws Exception {
        Object bridge = web().getJavascriptInterface("android");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    /** The string handed to the page's function in the last evaluated JavaScript. */
    private String jsArg(String function) throws Exception {
        String js = web().getLastEvaluatedJavascript();
        // Removes "javascript:name(" and the trailing ");" and parses what is left as a JSON
        // string literal, which undoes its escapes. An argument that is not a quoted string fails
        // the cast.
        String head = "javascript:" + function + "(";
        assertTrue(js, js.startsWith(head) && js.endsWith(");"));
        return (String) new JSONTokener(js.substring(head.length(), js.length() - 2)).nextValue();
    }

    /**
     * Joins every message logged under the tag in logged order, one per line; entries build up
     * within a test until ShadowLog.clear().
     */
    private static String log(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    /**
     * Repeats Md5.getMD5's computation on its own, so the expected signatures do not depend on the
     * class under test.
     */
    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void startShowsPortraitBackgroundBridgesAndInitsSdk() {
        start();
        ImageView bg = activity.findViewById(R.id.gameBg);
        assertEquals(View.VISIBLE, bg.getVisibility());
        assertEquals(R.mipmap.v_bg, shadowOf(bg.getDrawable()).getCreatedFromResId());
        assertTrue(web().getJavascriptInterface("android") != null);
        // The values come from the config that MainActivity passes to init; BelnoTraGame logs only
        // when logEnable is set, so this also shows that logging is enabled.
        assertTrue(log("BelnoTraGame").contains("init: appId=10001, screenType=2"));
    }

    @Test
    public void signInHidesBackgroundAndLoadsPlayPage() {
        start();
        assertNull(web().getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.findViewById(R.id.gameBg).getVisibility());
        assertEquals(PLAY_URL, web().getLastLoadedUrl());
        // MainActivity's login callback logs the uid under the ContentValues tag.
        assertTrue(log("ContentValues").contains(
                "onLoginSuccess->uid:" + UserHelper.INSTANCE.getSmallUserInfo().getUid()));
    }

    @Test
    public void pageFinishedCallsCheckanLoginWithLoginUrl() throws Exception {
        signedIn();
        pageFinished();
        assertTrue(jsArg("checkanLogin").startsWith("http://localhost:8080/h5/login?userID="
                + UserHelper.INSTANCE.getSmallUserInfo().getUid() + "&token="));
    }

    @Test
    public void loginUrlIsSignedAnewOverSortedParameters() throws Exception {
        // Stores a known device id, dev42, which the first signature below must contain.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "dev42");
        signedIn();
        pageFinished();
        String playUrl = null;
        // Keeps the last "url--->" log line, which is the URL carrying the first sdk_sign.
        for (String line : log("ContentValues").split("\n")) {
            if (line.startsWith("url--->")) playUrl = line.substring(7);
        }
        String[] playParams = playUrl.substring(playUrl.indexOf('?') + 1).split("&");
        Map<String, String> play = new TreeMap<>();
        List<String> kept = new ArrayList<>();
        for (String pair : playParams) {
            // A split limit of 2 keeps any '=' inside a value; the TreeMap sorts keys, while kept
            // holds the pairs in their logged order without sdk_sign.
            String[] kv = pair.split("=", 2);
            play.put(kv[0], kv[1]);
            if (!kv[0].equals("sdk_sign")) kept.add(pair);
        }
        // The first signature is md5 of the sign key, then the device id, then the time value.
        assertEquals(md5("demo-sign-key" + "dev42" + play.get("time")), play.get("sdk_sign"));
        // Pairs are joined in key order with no separator; for example, time=5 and userID=u give
        // "time=5userID=u", and the key is appended before hashing.
        StringBuilder sorted = new StringBuilder();
        for (Map.Entry<String, String> e : play.entrySet()) {
            if (!e.getKey().equals("sdk_sign")) sorted.append(e.getKey()).append('=').append(e.getValue());
        }
        // The page receives the logged parameters in their original order, with a new sdk_sign
        // computed over the sorted pairs added at the end.
        String expected = "http://localhost:8080/h5/login?" + String.join("&", kept)
                + "&sdk_sign=" + md5(sorted + "demo-sign-key");
        assertEquals(expected, jsArg("checkanLogin"));

        // Sets the private token and calls loadGame again to check that the token is URL-encoded:
        // "t0k==" becomes "t0k%3D%3D".
        Field token = MainActivity.class.getDeclaredField("token");
        token.setAccessible(true);
        token.set(activity, "t0k==");
        Method loadGame = MainActivity.class.getDeclaredMethod("loadGame");
        loadGame.setAccessible(true);
        loadGame.invoke(activity);
        pageFinished();
        assertTrue(jsArg("checkanLogin").contains("&token=t0k%3D%3D&"));
    }

    @Test
    public void checkanLoginCallbackSendsGameUrlToPage() throws Exception {
        signedIn();
        // c=0 means success; d.openId feeds the game URL, the data field and the fixed platform
        // "wd" sent to g2bLogin.
        bridge("checkanLoginCallback", "{\"c\":0,\"d\":{\"openId\":\"o42\"}}");
        JSONObject sent = new JSONObject(jsArg("g2bLogin"));
        assertEquals("http://localhost:8080/h5/game?openId=o42", sent.getString("url"));
        assertEquals("o42", sent.getString("data"));
        assertEquals("wd", sent.getString("platform"));
    }

    @Test
    public void checkanLoginCallbackErrorShowsAlertAndCallsNoJs() throws Exception {
        signedIn();
        // A nonzero c shows m in an alert titled 温馨提示, and no script runs.
        bridge("checkanLoginCallback", "{\"c\":1,\"m\":\"登录失败\"}");
        ShadowAlertDialog alert = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertEquals("温馨提示", alert.getTitle().toString());
        assertEquals("登录失败", alert.getMessage().toString());
        assertNull(web().getLastEvaluatedJavascript());
    }

    @Test
    public void uploadCreateRoleSubmitsRoleWithCreateTimeAndUser() throws Exception {
        signedIn();
        // create_role maps to dataType 2 with a numeric roleCreateTime, zero money and VIP level,
        // and the signed-in username.
        bridge("upload", String.format(ROLE, "create_role"));
        String sdk = log("BelnoTraGame");
        assertTrue(sdk, sdk.matches("(?s).*submitRoleInfo: RoleInfo\\{dataType=2, moneyNum=0, roleID=r7, roleNAME=Hero, "
                + "roleLevel=12, serverID=s9, serverNAME=S9, vipLevel=0, roleCreateTime=\\d+, roleLevelUpTime=null, "
                + "userNAME=" + UserHelper.INSTANCE.getSmallUserInfo().getUsername() + "}.*"));
    }

    @Test
    public void uploadTypesAndMissingField() throws Exception {
        signedIn();
        // level_up maps to dataType 4 and sets only roleLevelUpTime; enterGame maps to 3. The log
        // is cleared between cases so that each check sees only its own report.
        bridge("upload", String.format(ROLE, "level_up"));
        assertTrue(log("BelnoTraGame").matches("(?s).*dataType=4,.*roleCreateTime=null, roleLevelUpTime=\\d+,.*"));
        ShadowLog.clear();
        bridge("upload", String.format(ROLE, "enterGame"));
        assertTrue(log("BelnoTraGame").contains("dataType=3,"));
        ShadowLog.clear();
        // With "rolelevel" missing, no submitRoleInfo happens at all.
        bridge("upload", String.format(ROLE, "level_up").replace("\"rolelevel\"", "\"level\""));
        assertFalse(log("BelnoTraGame").contains("submitRoleInfo"));
    }

    @Test
    public void payUsesLastReportAndIsAnsweredUnpaid() throws Exception {
        signedIn();
        // pay takes the role and server fields from this last upload; without it they would be
        // null.
        bridge("upload", String.format(ROLE, "enterGame"));
        // amount 1299 becomes origPrice 12.99, orderId becomes extension, productID is fixed at 1,
        // and BelnoTraGame.pay then answers onPayFail.
        bridge("pay", "{\"c\":0,\"d\":{\"amount\":1299,\"orderId\":\"ord1\",\"data\":{\"subject\":\"60 gems\"}}}");
        assertTrue(log("BelnoTraGame").contains("pay: PayParams{origPrice=12.99, extension=ord1, productID=1, "
                + "productNAME=60 gems, roleID=r7, roleNAME=Hero, serverID=s9, serverNAME=S9}"));
        assertTrue(log("ContentValues").contains("onPayFail:"));
    }

    @Test
    public void payWithErrorCodePaysNothing() throws Exception {
        signedIn();
        // A nonzero c stops the order before BelnoTraGame.pay is called.
        bridge("pay", "{\"c\":1,\"d\":{\"amount\":1299,\"orderId\":\"ord1\",\"data\":{\"subject\":\"x\"}}}");
        assertFalse(log("BelnoTraGame").contains("pay:"));
    }

    @Test
    public void logoutShowsAlertThatCannotBeCancelled() throws Exception {
        signedIn();
        bridge("logout");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("您的账号在其他设备上登录,点击确定退出游戏", shadowOf(dialog).getMessage().toString());
        // The dialog cannot be dismissed by back or an outside touch; only 确定 closes it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void switchAccountReloadsGameAndSignsInAgain() throws Exception {
        signedIn();
        String firstUid = UserHelper.INSTANCE.getSmallUserInfo().getUid();
        // UserHelper.logout clears the user and calls the registered switch-account callback. The
        // activity signs in again inside that callback, with no looper idling, and each login
        // draws a fresh random uid.
        UserHelper.INSTANCE.logout();
        String newUid = UserHelper.INSTANCE.getSmallUserInfo().getUid();
        assertNotEquals(firstUid, newUid);
        assertTrue(log("ContentValues").contains("onSwitchAccount:切换账号了"));
        pageFinished();
        assertTrue(jsArg("checkanLogin").contains("userID=" + newUid + "&"));
    }

    @Test
    public void backKeyAsksSdkToExit() {
        signedIn();
        // Back is handed to BelnoTraGame.exitGame, whose dialog decides; the activity does not
        // finish on its own.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(log("BelnoTraGame").contains("exitGame"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void permissionResultsAreHandedToSdk() {
        start();
        // Request code, permissions and results reach the SDK unchanged.
        activity.onRequestPermissionsResult(7, new String[]{"android.permission.CAMERA"}, new int[]{0});
        assertTrue(log("BelnoTraGame").contains("onRequestPermissionsResult: 7 [android.permission.CAMERA] [0]"));
    }

    @Test
    public void destroyTellsSdk() {
        start();
        // Destroying runs onDestroy, which must call BelnoTraGame.onDestroyed; its log line comes
        // before it clears config.
        controller.destroy();
        assertTrue(log("BelnoTraGame").contains("onDestroyed"));
    }

    @Test
    public void getResIdFindsResourceByNameAndType() {
        start();
        // The layout id is resolved from its name and type strings at run time.
        assertEquals(R.layout.my_activity_main, activity.getResId("my_activity_main", "layout"));
    }
}
