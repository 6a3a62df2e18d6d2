/*
 * Receives results sent back by the WeChat SDK. When the activity is created, its incoming intent
 * is handed to the shared API, which calls onReq or onResp on this activity. A successful login
 * response passes its code, state, language and country to the app's login routine. Any other
 * successful response just closes the activity, and failures show a toast before closing.
 */
package com.welronix.app.wxapi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.WXEntry";

    private IWXAPI api;

    private SendAuth.Req req = new SendAuth.Req();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call neither callback runs, and the activity never reaches finish.
        AppInfo.getApi().handleIntent(this.getIntent(), this);
    }

    //请求回调
    @Override
    public void onReq(BaseReq baseReq) {
        Toast.makeText(this, "openid=" + baseReq.openId + ",type=" + baseReq.getType(), Toast.LENGTH_LONG).show();
    }

    //响应回调
    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        String result;
        // For example, ERR_USER_CANCEL sets the cancel message, and then the toast and finish
        // after the switch run. ERR_OK returns early, so it never shows a toast.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // A successful share has no login data to send.
                if (!(resp instanceof SendAuth.Resp)) {
                    finish();
                    return;
                }
                SendAuth.Resp response = (SendAuth.Resp) resp;
                // Only an authorization response carries these login fields, which is why the type
                // check comes first.
                AppInfo.getInstance().sysLogin(response.code, response.state, response.lang, response.country);
                finish();
                return;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "发送取消";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "发送被拒绝";
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = "不支持错误";
                break;
            default:
                result = "发送返回";
                break;
        }
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        finish();
    }
}
