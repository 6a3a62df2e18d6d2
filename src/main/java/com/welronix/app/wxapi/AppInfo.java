/*
 * Keeps one static instance, replaced on each init, holding the activity, its script context and a
 * registered WeChat API. The static helpers read that instance, so each needs init to have run
 * first. login asks WeChat for user info authorization, and sysLogin passes WeChat's answer to the
 * script context on a new thread.
 */
package com.welronix.app.wxapi;

import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welronix.app.MainActivity;
import com.welronix.app.ZKScriptContext;

/** Holds the WeChat api and the screen that WeChat's answers and the login reach. */
public class AppInfo {
    private static AppInfo instance;

    private final MainActivity activity;
    private final ZKScriptContext scriptContext;
    private final IWXAPI api;

    private AppInfo(MainActivity activity, ZKScriptContext scriptContext, String appId) {
        this.activity = activity;
        this.scriptContext = scriptContext;
        // Registration happens once per init, with the same app id the API was created for.
        api = WXAPIFactory.createWXAPI(activity, appId, false);
        api.registerApp(appId);
    }

    public static void init(MainActivity activity, ZKScriptContext scriptContext, String appId) {
        instance = new AppInfo(activity, scriptContext, appId);
    }

    public static AppInfo getInstance() {
        return instance;
    }

    public static IWXAPI getApi() {
        return instance.api;
    }

    public static void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        getApi().sendReq(req);
    }

    /** Signs in with WeChat's answer against the app server, off the UI thread. */
    public void sysLogin(String code, String state, String lang, String country) {
        new Thread(() -> scriptContext.authorizeLogin(code, state, lang, country)).start();
    }

    /**
     * Toast.makeText needs a looper thread; the Sub variants post to the UI thread for callers on
     * other threads.
     */
    public static void showToast(String text) {
        Toast.makeText(instance.activity, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastSub(String text) {
        instance.activity.runOnUiThread(() -> showToast(text));
    }

    public static void loadUrlSub(String url) {
        instance.activity.runOnUiThread(() -> instance.activity.getWebView().loadUrl(url));
    }
}
