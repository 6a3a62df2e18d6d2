/*
 * Turns a JSON order into a WeChat PayReq, copying seven string fields by their lower-case keys,
 * and sends it through AppInfo's API.
 */
package com.welronix.app.wxapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPay {
    public void Pay(String param) {
        try {
            JSONObject order = new JSONObject(param);
            PayReq req = new PayReq();
            req.appId = order.getString("appid");
            req.partnerId = order.getString("partnerid");
            req.prepayId = order.getString("prepayid");
            req.packageValue = order.getString("package");
            req.nonceStr = order.getString("noncestr");
            req.timeStamp = order.getString("timestamp");
            req.sign = order.getString("sign");
            AppInfo.getApi().sendReq(req);
        } catch (JSONException e) {
            // A missing field, or text that is not JSON, throws before anything is sent and shows
            // the exception in a toast.
            AppInfo.showToast("JSONException:" + e);
        }
    }

    /** For a page that passes the order already decoded. */
    public void AppPay(String param) {
        Pay(param);
    }
}
