/*
 * Robolectric tests that run MainActivity against the local stub server, call the WebView's
 * JavaScript interface or fabricate WeChat replies for WXEntryActivity, then check the URL the
 * WebView last loaded, the latest toast, or the intents sent to WeChat. setUp gives each test a
 * fresh server and activity, and tearDown stops the server.
 */
package com.welronix.app;

import static com.welronix.app.StubServer.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.*;
import android.os.*;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.*;
import com.welronix.app.wxapi.WXEntryActivity;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    private static final String HOST = "http://127.0.0.1:5000/";
    private final StubServer server = new StubServer();
    private MainActivity activity;
    private ZKScriptContext page;

    @Before
    public void setUp() throws Exception {
        server.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The object MainActivity registered on its WebView as ZKScriptContext, so tests call what
        // the page's JavaScript would call.
        page = (ZKScriptContext) shadowOf(activity.getWebView()).getJavascriptInterface("ZKScriptContext");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private String loadedUrl() {
        return shadowOf(activity.getWebView()).getLastLoadedUrl();
    }

    /** The page loads the server's sign-in page for the openId that the server derives from code. */
    private void assertSignedInWith(String code) throws Exception {
        // Repeats the server's derivation: the SHA-256 of the UTF-8 code, written as 64
        // zero-padded hex digits, of which the first 16 follow an "o".
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(code.getBytes("UTF-8"));
        String openId = "o" + String.format("%064x", new BigInteger(1, digest)).substring(0, 16);
        // Polls because the sign-in URL is loaded only after a request to the stub server has come
        // back.
        idleUntil(() -> (HOST + "User/Weixin/AppAuthorizeLogin?openId=" + openId).equals(loadedUrl()));
    }

    private WXEntryActivity answer(int errCode, String code) {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = code;
        // A null code builds a share reply (SendMessageToWX.Resp) instead of an auth reply.
        BaseResp resp = code == null ? new SendMessageToWX.Resp() : auth;
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.bundle = new Bundle();
        // The token marks the bundle as a WeChat message reply; the activity start that send
        // records is then replayed into a WXEntryActivity.
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        resp.toBundle(args.bundle);
        MMessageActV2.send(activity, args);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void pageSignInLoadsTheServersAnswer() throws Exception {
        // The expected code comes from the stub server, not from WeChat.
        page.appWxAuthorize2();
        assertSignedInWith("123456");
    }

    @Test
    public void weChatAnswerSignsIn() throws Exception {
        assertTrue(answer(0, "wx-code-42").isFinishing());
        assertSignedInWith("wx-code-42");
    }

    @Test
    public void shareAndCancelledAnswersSendNothing() throws Exception {
        assertTrue(answer(0, null).isFinishing());
        // errCode -2 is a cancelled reply, which should show only the cancel toast.
        assertTrue(answer(-2, "wx-code-43").isFinishing());
        assertEquals("发送取消", ShadowToast.getTextOfLatestToast());
        // Gives any stray request time to finish, then checks that the WebView still shows the
        // start page.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HOST, loadedUrl());
    }

    @Test
    public void payAndLoginReachWeChat() {
        // Installs a com.tencent.mm package with pay entry metadata, so pay and login requests
        // have a WeChat to go to.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "PayEntry");
        shadowOf(activity.getPackageManager()).installPackage(weChat);

        // The order JSON arrives with &quot; escapes, so the prepay id only reaches the intent if
        // appWxPay unescapes it first.
        page.appWxPay("{&quot;appid&quot;:&quot;wx0000000000000000&quot;,&quot;partnerid&quot;:&quot;p1&quot;,"
                + "&quot;prepayid&quot;:&quot;wx16203000000001&quot;,&quot;package&quot;:&quot;Sign=WXPay&quot;,"
                + "&quot;noncestr&quot;:&quot;n1&quot;,&quot;timestamp&quot;:&quot;1&quot;,"
                + "&quot;sign&quot;:&quot;s1&quot;}");
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", pay.getComponent().getPackageName());
        assertEquals("wx16203000000001", pay.getStringExtra("_wxapi_payreq_prepayid"));

        page.appWxAuthorize();
        // Login asks WeChat for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", shadowOf(activity).getNextStartedActivity().getStringExtra("_wxapi_sendauth_req_scope"));
    }
}
