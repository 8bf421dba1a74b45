/*
 * Hosts an H5 game in a full-screen WebView and bridges it to the BelnoTra SDK for init, login,
 * payment, role reporting, account switching and exit. Startup runs onCreate, then SDK init, then
 * a delayed SDK login. A successful login stores userID and token, builds a signed query and loads
 * the play page. When the page finishes, the page's checkanLogin is called with a signed login
 * URL, and the page answers through the "android" bridge, which leads to g2bLoginGame and a
 * g2bLogin call back into the page. Pay and role-report requests from the page go to the SDK, and
 * payments reuse the role fields cached by the last report.
 */
package com.belnotra.sdkdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.belnotra.sysdk.callback.ExitGameCallback;
import com.belnotra.sysdk.callback.LoginCallback;
import com.belnotra.sysdk.callback.PayCallback;
import com.belnotra.sysdk.callback.SwitchAccountCallback;
import com.belnotra.sysdk.database.UserHelper;
import com.belnotra.sysdk.entity.PayParams;
import com.belnotra.sysdk.entity.RoleInfo;
import com.belnotra.sysdk.entity.UserInfo;
import com.belnotra.sysdk.http.callback.InitCallback;
import com.belnotra.sysdk.main.BelnoTraConfig;
import com.belnotra.sysdk.main.BelnoTraGame;

import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Single activity that owns the WebView, the SDK callbacks and the session state (userID, token,
 * login_url and cached role fields) shared by the bridge handlers.
 */
public class MainActivity extends Activity {
    private static final String TAG = "ContentValues";

    private String gameURL;
    private String APPID = "YOUR_APP_ID";
    private String ClientKey = "YOUR_CLIENT_KEY";

    private boolean isLogin = false; // 是否登录
    private MainActivity mainActivity = this;
    private WebView webView;
    private ImageView gameBgImageView;
    /**
     * Screen type handed to the SDK config: 2 when the configured orientation is 0, otherwise 1;
     * initView sets it from resources before initSdk reads it.
     */
    private int screenOrien = 2;
    private Context mContext;
    /**
     * The call order matters: initData must fill APPID and ClientKey, and initView must set
     * screenOrien, before configJurisdiction starts the SDK that reads both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getApplicationContext();
        setContentView(R.layout.my_activity_main);
        initData();
        initView();
        configJurisdiction();
    }

    /**
     * Replaces the placeholder credentials with values from string resources, so the literal field
     * initialisers are never used by initSdk.
     */
    private void initData() {
        APPID = getString(R.string.APPID);
        ClientKey = getString(R.string.ClientKey);
    }

    private void configJurisdiction() {
        initSdk();
    }

    private void initView() {
        /*全屏显示背景图片*/
        gameBgImageView = findViewById(R.id.gameBg);
        // Integer.parseInt throws NumberFormatException if the resource is not a number, which
        // would abort onCreate.
        int orientation = Integer.parseInt(getString(R.string.zy_app_orientation));
        if (orientation == 0) {   //竖屏
            gameBgImageView.setImageResource(R.mipmap.v_bg);
            screenOrien = 2;
        }else{
            gameBgImageView.setImageResource(R.mipmap.h_bg);
            screenOrien = 1;
        }

        // The background image stays visible until loadGame hides it, covering the WebView while
        // SDK login is pending.
        webView = findViewById(R.id.root_web_view);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//打开JS支持

        // Installs the client whose onPageFinished pushes login_url into the page.
        configWebViewClient(webView);

        /*允许JS弹窗*/
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(true);
        }
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setEnableSmoothTransition(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        /* 关注获取焦点事件处理。开启后会打开支持HTML的输入设备，如键盘或滚轮 */
        webSettings.setNeedInitialFocus(true);
        /* 是否允许多窗口使用。如果设置为false，WebKit会忽略javascript的window.open. */
        webSettings.setSupportMultipleWindows(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(true);
        }
        /* 启用硬件加速 */
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Exposed to page scripts as window.android; WebView invokes these methods on its own
        // background thread, not the UI thread.
        webView.addJavascriptInterface(new Object() {
            /*支付*/
            @JavascriptInterface
            public void pay(String data) {
                sdk_pay(data);
            }

            /*上报角色*/
            @JavascriptInterface
            public void upload(String data) {
                sdk_upload(data);
            }

            /*退出游戏*/
            @JavascriptInterface
            public void logout() {
                /*退出游戏*/
                Log.w(TAG, "logout--------------->");
                // Non-cancelable dialog, so the only way out is the button, which ends the
                // activity and the process.
                new AlertDialog.Builder(MainActivity.this).setCancelable(false).
                        setTitle("温馨提示").setMessage("您的账号在其他设备上登录,点击确定退出游戏").
                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity.this.finish();
                                System.exit(0);
                            }
                        }).show();
            }

            /*登录验证*/
            @JavascriptInterface
            public void checkanLoginCallback(String result) {
                Log.w(TAG, "------checkanLoginCallback--------->" + result);
                // The page calls this with the JSON reply to checkanLogin; the payload is parsed
                // in g2bLoginGame.
                g2bLoginGame(result);
            }

        }, "android");
    }


    //
    // ===============================SDK调用===============================
    //

    /**
     * 初始化SDK
     */
    private void initSdk() {
        // Init runs asynchronously; on success, login is scheduled 2000 ms later and forced onto
        // the UI thread before calling sdkLogin.
        BelnoTraGame.init(this,
                BelnoTraConfig.create()
                        .setAppId(APPID)
                        .setClientKey(ClientKey)
                        .setLogEnable(true)
                        .setScreenType(screenOrien)
                        .build(),
                new InitCallback() {
                    @Override
                    public void onFailed(String msg) {
                        Log.i(TAG,"初始化失败："+msg);
                    }

                    @Override
                    public void onSuccess() {
                        Log.i(TAG,"初始化成功");
                        // new Handler() binds to the looper of the thread running onSuccess, so
                        // this assumes the callback arrives on a thread with a looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sdkLogin();
                                    }
                                });
                            }
                        }, 2000);
                    }
                });

        /* 注册切换账号回调 */
        BelnoTraGame.registerSwitchAccountCallback(new SwitchAccountCallback() {
            @Override
            public void onSwitchAccount() {
                Log.i(TAG, "onSwitchAccount:切换账号了");
                // Clearing both values first makes loadGame only hide the background instead of
                // reloading the game with the old account; the new login then loads it again.
                userID = token = null;
                loadGame();
                sdkLogin();
            }
        });
        /* 注册退出游戏回调 */
        BelnoTraGame.registerExitGameCallback(new ExitGameCallback() {
            @Override
            public void onExitGame() {
                MainActivity.this.finish();
                System.exit(0);
            }
        });
    }

    /**
     * SDK登录
     */
    private void sdkLogin() {
        // On success, the SDK uid and token become the session values that loadGame signs into the
        // URL; a cancel leaves them unchanged and loads nothing.
        BelnoTraGame.login(mainActivity, new LoginCallback() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                userID = userInfo.getUid();
                token = userInfo.getToken();
                Log.i(TAG, "onLoginSuccess->uid:"+userID);
                loadGame();
            }

            @Override
            public void onLoginCancel() {
                Log.i(TAG, "loginCancel");
            }
        });
    }

    /**
     * 登出
     */
    private void sdkLogout(){
        UserHelper.INSTANCE.logout();
    }

    //加载游戏
    private void loadGame() {
        gameBgImageView.setVisibility(View.GONE);
        // Both values must be non-empty; otherwise nothing is loaded, which is the state just
        // after a switch-account reset.
        if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(token)) {
            String zy_app_url = getString(R.string.zy_app_url);
            String url = zy_app_url + "?userID=" + userID + "&token=" + token + sign();
            Log.w(TAG, "url--->" + url);

            initGameEngine(webView, url);
        }
    }

    //
    // ===============================SDK调用===============================
    //

    //
    // ===============================游戏引擎===============================
    //


    /**
     * 退出游戏
     */
    private void exit() {
        BelnoTraGame.exitGame(mainActivity);
    }

    /**
     * 销毁SDK
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BelnoTraGame.onDestroyed(this);
    }

    /**
     * 点击返回键时调用SDK的退出游戏
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {// 点击返回键
            exit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 将权限申请结果转交给SDK
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BelnoTraGame.onRequestPermissionsResult(this,requestCode, permissions, grantResults);
    }

    //
    // ===============================游戏引擎===============================
    //

    /**
     * 获取资源文件 ID
     *
     * @param name   资源文件名
     * @param type  资源文件类型 ：Icon layout anim drawable
     * @return  返回 资源 ID
     */
    public int getResId(String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists in this package.
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    //sdk登陆回来的userID 和 token
    private String token = null, userID = null;

    //获取sign加密
    private String sign() {
        // The online date is a yyyyMMdd string resource; before that date, or if it fails to
        // parse, device_id stays empty and the signature is built without it.
        String onlineTime = getString(R.string.oneline_time);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date nowDate = new Date();
        String device_id = "";
        try {
            Date date = format.parse(onlineTime);
            long onlineTimeMill = date.getTime();

            //判断当前时间是否已到上线时间
            if (nowDate.getTime() < onlineTimeMill) {
                // Current time is earlier than midnight of the online date in the default time
                // zone.
                Log.e("WZWSSnb", "");
            } else {
                device_id = Settings.System.getString(MainActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                Log.e("WZWSS", device_id);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Unix time in seconds, for example 1700000000500 ms becomes "1700000000".
        String time = "" + System.currentTimeMillis() / 1000;
        String signKey = getString(R.string.sign_key);
        String sdkSign;
        try {
            // Signature input is sign_key + device_id + time concatenated without separators; if
            // the algorithm is unavailable, the signature is the empty string.
            sdkSign = Md5.getMD5(signKey + device_id + time);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            sdkSign = "";
        }

        String model = "";
        String model_temp = SystemUtil.getSystemModel();
        if (model_temp != null) {
            model = model_temp;
        }
        System.out.println("model---" + model);

        //获取手机系统版本
        String system_version = SystemUtil.getSystemVersion();
        // Starts with "&" because it is appended directly after the token parameter; values are
        // not URL-encoded here, but decodeParam later encodes them.
        String connect_url = "&time=" + time + "&device_id=" + device_id + "&sdk_sign=" + sdkSign + "&system_version=" + system_version + "&phone_model=" + model;
        return connect_url;
    }

    /**
     * Set by initGameEngine and read by onPageFinished; holds the login endpoint plus the
     * re-signed query string.
     */
    private String login_url;

    /**
     * Every finished page load, including redirects or reloads, calls checkanLogin again with the
     * current login_url.
     */
    private void configWebViewClient(WebView webView1) {
        webView1.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                System.out.println("----加载完毕");
                // loadUrl returns before the page loads, so by the time this runs on the UI
                // thread, initGameEngine has already set login_url.
                evaluateJS("checkanLogin",login_url);
            }

        });
    }

    /**
     * 解码param
     * @param url
     * @return
     */
    private String decodeParam(String url) {
        // Rebuilds the query signature: drop any sdk_sign, sort the remaining parameters by key,
        // concatenate them as key=value with no separator, append sign_key and hash the result.
        String extra_key = getString(R.string.sign_key);
        // With no "?", indexOf gives -1 and substring(0) treats the whole string as the query.
        int loc = url.indexOf("?");
        String[] spStr = url.substring(loc + 1).split("&");
        Map<String, String> map_new = new TreeMap<String, String>();
        List<String> sign_array = new ArrayList<>();
        for (int i = 0; i < spStr.length; i++) {
            String[] temp = spStr[i].split("=", 2);
            System.out.println(temp);
            // The incoming signature from sign() is discarded, so only the newly computed one
            // appears in the result.
            if (temp[0].equals("sdk_sign")) {
                continue;
            }
            // TreeMap sorts keys and keeps only the last value for a duplicate key, while
            // sign_array keeps every occurrence in the original order.
            map_new.put(temp[0], temp.length > 1 ? temp[1] : "");
            // Output values are URL-encoded, but the hashed string uses the raw values from
            // map_new. Example: a=1&b=x y hashes "a=1b=x y"+key but outputs "a=1&b=x+y".
            sign_array.add(temp[0] + "=" + URLEncoder.encode(temp.length > 1 ? temp[1] : ""));

            Log.e("GTA", temp[0]);
        }

        Iterator<String> it = map_new.keySet().iterator();
        final List<String> allField = new ArrayList<String>();
        while (it.hasNext()) {
            String fieldName = it.next();
            String fieldValue = map_new.get(fieldName);
            allField.add(fieldName + "=" + fieldValue);
        }
        // Example: userID=7&token=t gives sorted "token=tuserID=7" followed by the sign_key
        // resource value.
        String result = TextUtils.join("", allField) + extra_key;
        System.out.println("device_sort_info--->" + TextUtils.join("", allField));

        String sign = "";
        try {
            sign = Md5.getMD5(result);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The new signature is always appended last, and is empty if hashing failed.
        sign_array.add("sdk_sign=" +sign);
        result = TextUtils.join("&", sign_array);
        return result;
    }

    /**
     * 引擎方式进入游戏
     *
     * @param web_engine  游戏容器
     * @param url         游戏链接
     */
    private void initGameEngine(WebView web_engine, String url) {
        // The page actually loaded is the configured play URL without any query; the signed
        // parameters travel only inside login_url.
        String play_url = getString(R.string.zy_app_url);

        // Only the first use of "/play" matters only if it appears once; replace changes every
        // occurrence in the URL.
        login_url = play_url.replace("/play", "/login");

        Log.w("play_url", play_url);
        //隐藏背景图
        gameBgImageView.setVisibility(View.GONE);
        // Loading is asynchronous; the login hand-off happens later in onPageFinished.
        web_engine.loadUrl(play_url);

        login_url = login_url + "?" + decodeParam(url);

        System.out.println("login_url--->" + login_url);

    }

    /**
     * Role and server fields cached by sdk_upload and reused by sdk_pay, so pay parameters reflect
     * the most recent report, or null if none arrived.
     */
    private float amount;
    private String srvidname, srvid, rolename, cproleid, subject, productKey, productCode, rolelevel;

    /**
     * 游戏内充值
     *
     * @param data
     */
    private void sdk_pay(String data) {
        Log.d(TAG, "sdk_pay: " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            int error = jsonObject.getInt("c");
            if (error != 0) {
                return;
            }
            JSONObject payData = jsonObject.getJSONObject("d");
            // Any non-zero c value aborts silently above; the amount arrives as an integer in
            // hundredths.
            amount = payData.getInt("amount");
            // amount is a float, so fractions are kept: 1999 becomes 19.99.
            amount /= 100;
            String orderId = payData.getString("orderId");
            payData = payData.getJSONObject("data");
            Log.d(TAG, "cprpleid: " + cproleid);
            subject = payData.getString("subject");

            PayParams params = new PayParams();
            params.setOrigPrice(amount);
            params.setExtension(orderId);
            // Every order uses the same product id; the page's order id goes in the extension
            // field.
            params.setProductID("1");
            params.setProductNAME(subject);
            // Taken from the last sdk_upload call, not from the pay payload.
            params.setRoleID(cproleid);
            params.setRoleNAME(rolename);

            params.setServerID(srvid);
            params.setServerNAME(srvidname);
            BelnoTraGame.pay(mainActivity, params, new PayCallback() {
                @Override
                public void onPaySuccess() {
                    /*充值成功*/
                    Log.i(TAG, "onPaySuccess");
                }

                @Override
                public void onPayFail(String msg) {
                    Log.i(TAG, "onPayFail:" + msg);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     * 角色数据上报
     * create_role 创角数据上报
     * enterGame 联网登陆数据上报
     * level_up 角色升级上报
     */
    private void sdk_upload(String data) {
        Log.w(TAG, "upload-->" + data);
        try {
            // Any missing key or malformed JSON throws, is caught below, and nothing is submitted;
            // role fields parsed before the failure stay overwritten.
            JSONObject jsonObject = new JSONObject(data);
            JSONObject roleData = jsonObject.getJSONObject("data");
            roleData.getString("action");
            roleData.getString("pfid");
            String action = roleData.getString("action");
            srvid = roleData.getString("srvid");
            srvidname = roleData.getString("srvidname");
            rolename = roleData.getString("rolename");
            cproleid = roleData.getString("cproleid");
            rolelevel = roleData.getString("rolelevel");

            // Report type: enterGame 3, create_role 2, level_up 4; an unknown action falls back to
            // 3.
            int type = 3;
            switch (action) {
                case "enterGame":
                    type = 3;
                    break;

                case "create_role":
                    type = 2;
                    break;

                case "level_up":
                    type = 4;
                    break;
            }

            Log.w(TAG, "upload-->" + rolename + "-->" + rolelevel);
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setDataType("" + type);

            roleInfo.setMoneyNum("0");
            roleInfo.setRoleID(cproleid);
            roleInfo.setRoleNAME(rolename);
            roleInfo.setRoleLevel(rolelevel);
            roleInfo.setServerID(srvid);
            roleInfo.setServerNAME(srvidname);
            roleInfo.setVipLevel("0");
            long time = System.currentTimeMillis();
            // Only create and level-up reports carry a timestamp, in milliseconds since the epoch.
            if (type == 2) {
                roleInfo.setRoleCreateTime("" + time);//角色创建时间
            } else if (type == 4) {
                roleInfo.setRoleLevelUpTime("" + time);//升级时间
            }

            // A null username becomes "", but a null result from getSmallUserInfo throws and skips
            // the report.
            String user_name = UserHelper.INSTANCE.getSmallUserInfo().getUsername();
            roleInfo.setUserNAME(user_name != null ? user_name : "");

            BelnoTraGame.submitRoleInfo(mainActivity,roleInfo);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     *     h5程序登陆
     * */
    private void g2bLoginGame(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int error = jsonObject.getInt("c");
            // c equal to 0 means success; any other value shows the page's message m in a dialog
            // instead.
            if (error == 0) {
                jsonObject = jsonObject.getJSONObject("d");
                String openId = jsonObject.getString("openId");

                String zy_app_url = getString(R.string.zy_app_url);
                String url = zy_app_url.replace("/play", "/game");
                url = url + "?openId=" + openId;

                JSONObject object = new JSONObject();
                object.put("url", url);
                object.put("data", openId);
                object.put("platform", "wd");

                // The page receives one JSON string holding url, data (the openId) and the fixed
                // platform "wd".
                evaluateJS("g2bLogin", object.toString());

            } else {
                // getString throws if m is missing, which lands in the catch below and shows no
                // dialog.
                String message = jsonObject.getString("m");
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("温馨提示")
                        .setMessage(message)
                        .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Calls a global page function with one string argument; safe to call from any thread because
     * the work is posted to the UI thread.
     */
    public void evaluateJS(final String funcName, final String args) {
        // WebView methods must run on the UI thread, while bridge calls arrive on a background
        // thread.
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 参数作为转义后的字符串字面量传入，避免脚本注入
                String js_str = "javascript:" + funcName + "(" + JSONObject.quote(args) + ");";

                // On versions before KitKat this branch is skipped, so the page function is not
                // called there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    System.out.println("js_str--->" + js_str);
                    webView.evaluateJavascript(js_str, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            System.out.println("value---" + value);
                        }
                    });

                }
            }
        });
    }
}
