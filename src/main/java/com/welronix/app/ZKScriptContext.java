/*
 * Bridges a WebView page to native features, with each @JavascriptInterface method callable from
 * page script. The page first registers a global function name through a set...CallbackName method
 * and then starts an action. The native result is formatted into a call of that function, with
 * strings escaped by jsString, and run through mainActivity.executeJs. Starting an action before
 * its name is set does nothing, and location updates also need a positive refresh time. The other
 * methods toast, go back or exit, share, start WeChat pay or authorization, or, in authorizeLogin,
 * run a blocking HTTP exchange whose result URL goes to AppInfo.loadUrlSub.
 */
package com.welronix.app;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.welronix.app.onekeyshare.OnekeyShare;
import com.welronix.app.onekeyshare.OnekeyShareTheme;
import com.welronix.app.wxapi.AppInfo;
import com.welronix.app.wxapi.WxPay;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ZKScriptContext {
    private MainActivity mainActivity;
    private String scanBarcodeCallbackName;
    private String locationCallbackName;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Milliseconds passed as the minimum update interval. It stays 0 until the page sets it, and 0
     * stops startLocationService from starting.
     */
    private int locationRefreshTime;
    private String openImageCaptureCallbackName;
    private String pickImageCallbackName;
    private String imageUploadCallbackName;

    public ZKScriptContext(MainActivity activity, String appId) {
        mainActivity = activity;
        this.appId = appId;
    }

    private String appId;

    @JavascriptInterface
    public boolean goBack() {
        return mainActivity.goBack();
    }

    @JavascriptInterface
    public void exit() {
        mainActivity.exit();
    }

    @JavascriptInterface
    public void makeToastText(String message, int periodTime) {
        if (message == null) return;

        mainActivity.makeToastText(message, periodTime);
    }

    @JavascriptInterface
    public void setScanBarcodeCallbackName(String name) {
        scanBarcodeCallbackName = name;
    }

    @JavascriptInterface
    public void startScanBarcode() {
        // Without a registered name there is no function to call back, so no scan starts.
        if (scanBarcodeCallbackName==null) return;

        mainActivity.scanBarcode(new ActionReceiver() {
            @Override
            public void onReceive(String barcode, boolean success, String message) {
                // Example: name onScan, barcode 123, success true and message ok produce
                // onScan("123", true, "ok");.
                String script = String.format("%s(%s, %s, %s);",
                        scanBarcodeCallbackName, jsString(barcode), String.valueOf(success).toLowerCase(), jsString(message));
                mainActivity.executeJs(script);
            }
        });
    }

    @JavascriptInterface
    public void setLocationCallbackName(String name) {
        locationCallbackName = name;
    }

    @JavascriptInterface
    public void setLocationRefreshTime(int refreshTime) {
        locationRefreshTime = refreshTime;
    }

    @JavascriptInterface
    public boolean startLocationService() {
        boolean success = false;

        // A positive refresh time and a callback name are both required; otherwise false comes
        // back and any running listener is kept.
        if (locationRefreshTime>0 && locationCallbackName!=null) {
            // Drops any earlier listener so that repeated starts keep a single registration.
            stopLocationService();
            locationManager = getLocationManager();
            if (locationManager != null) {
                // true limits the choice to enabled providers; with none enabled the result is
                // null and false is returned.
                String provider = locationManager.getBestProvider(getLocationCriteria(), true);
                if (provider == null) return false;

                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // Locale.US keeps a dot as the decimal separator, since a comma would
                        // split each number into two JavaScript arguments. Longitude comes first,
                        // so for a callback named cb, longitude 116.4 and latitude 39.9 yield
                        // cb(116.400000, 39.900000);.
                        String script = String.format(Locale.US, "%s(%f, %f);",
                                locationCallbackName, location.getLongitude(), location.getLatitude());

                        mainActivity.executeJs(script);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {

                    }

                    @Override
                    public void onProviderDisabled(String provider) {

                    }
                };

                // Updates come no more often than every locationRefreshTime milliseconds, and only
                // after a move of at least 5 metres.
                locationManager.requestLocationUpdates(provider, locationRefreshTime, 5, locationListener);

                success = true;
            }
        }

        return success;
    }

    @JavascriptInterface
    public void stopLocationService() {
        // Fields are cleared after removal, so a repeated call, or one made before any start, does
        // nothing.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);

            locationManager = null;
            locationListener = null;
        }
    }

    /**
     * String.valueOf turns null into the text null, so the page receives the string "null" rather
     * than a JavaScript null. U+2028 and U+2029 are escaped because older JavaScript engines treat
     * them as line ends inside a string literal.
     */
    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value))
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    private LocationManager getLocationManager() {
        return (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);
    }

    private Criteria getLocationCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingAccuracy(Criteria.ACCURACY_LOW);
        criteria.setCostAllowed(false);
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_LOW);
        criteria.setSpeedAccuracy(Criteria.ACCURACY_LOW);
        criteria.setSpeedRequired(false);
        criteria.setVerticalAccuracy(Criteria.ACCURACY_LOW);
        return criteria;
    }

    @JavascriptInterface
    public void setOpenImageCaptureCallbackName(String name) {
        openImageCaptureCallbackName = name;
    }

    @JavascriptInterface
    public boolean openImageCapture() {
        // Returns false only when no name is set. true means capture was requested; its outcome
        // arrives later through the callback.
        if (openImageCaptureCallbackName == null) return false;

        mainActivity.openImageCapture(new ActionReceiver() {
            @Override
            public void onReceive(String uri, boolean success, String message) {
                String script = String.format("%s(%s, %s, %s);",
                        openImageCaptureCallbackName, jsString(uri), String.valueOf(success).toLowerCase(), jsString(message));
                mainActivity.executeJs(script);
            }
        });

        return true;
    }

    @JavascriptInterface
    public void setPickImageCallbackName(String name) {
        pickImageCallbackName = name;
    }

    @JavascriptInterface
    public void startPickImage() {
        if (pickImageCallbackName == null) return;

        mainActivity.startPickImage(new ActionReceiver() {
            @Override
            public void onReceive(String uri, boolean success, String message) {
                String script = String.format("%s(%s, %s, %s);",
                        pickImageCallbackName, jsString(uri), String.valueOf(success).toLowerCase(), jsString(message));
                mainActivity.executeJs(script);
            }
        });
    }

    @JavascriptInterface
    public void share(String title, String content, String url, String img) {

        // No preset platform and silent mode, because showContentEdit is passed as false.
        showShare(mainActivity, null, false, title, content, url, img);
    }

    public static void showShare(Context context, String platformToShare, boolean showContentEdit, String title, String content, String url, String img) {
        final OnekeyShare oks = new OnekeyShare();
        oks.setSilent(!showContentEdit);
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(content);
        oks.setImageUrl(img);
        oks.setUrl(url);
        oks.setComment("分享");
        oks.setSite("ShareSDK");
        oks.setSiteUrl("http://mob.com");

        oks.show(context);
    }

    //微信
    @JavascriptInterface
    public void appWxPay(String param) {
        // The raw parameter is toasted before decoding, and "end" is toasted after Pay returns.
        AppInfo.showToast(param);

        // decode XML entities from the page
        param = param.replace("&#xD;", "\r")
                .replace("&#xA;", "\n")
                .replace("&quot;", "\"");
        // Only those three entities are replaced; any other entity reaches Pay as written.
        WxPay wxPay = new WxPay();
        wxPay.Pay(param);
        AppInfo.showToast("end");
    }



    //微信登录授权
    @JavascriptInterface
    public void appWxAuthorize() {
        AppInfo.login();
    }

    //微信登录授权2
    @JavascriptInterface
    public void appWxAuthorize2() {
        makeToastText("appWxAuthorize2",100);
        // authorizeLogin does blocking network I/O, which Android refuses on the main thread, so
        // it runs on a new thread with fixed argument values.
        new Thread(new Runnable() {
            @Override
            public void run() {
                authorizeLogin("123456","state=abc","zh-CN","中国");
            }
        }).start();
    }

    @JavascriptInterface
    public void appPay(String param) {
        WxPay wxPay = new WxPay();
        // Unlike appWxPay, the parameter goes to AppPay with no entity decoding and no toasts.
        wxPay.AppPay(param);
    }

    //认证登录
    public void authorizeLogin(String code, String state, String lang, String country){
        // Posts the fields as a form body and reads the whole reply as UTF-8 JSON. On success it
        // hands the login URL for the returned openId to AppInfo.loadUrlSub. The three caught
        // exception types end as a toast and a stack trace instead of propagating.
        String ret = null;
        String strUrl = "User/Weixin/AppAuthorize";
        String strUrlRes = "User/Weixin/AppAuthorizeLogin?openId=";
        String hostApp = mainActivity.getString(R.string.app_host);


        try {

            // Joins host and path with exactly one slash: host h gives h/User/Weixin/AppAuthorize,
            // and host h/ gives the same.
            if(!hostApp.endsWith("/")){
                strUrl =String.format("%s/%s",hostApp,strUrl);
            }else {
                strUrl = String.format("%s%s",hostApp,strUrl);
            }
            URL url = new URL(strUrl);
            HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            PrintWriter out = new PrintWriter(conn.getOutputStream());
            out.write("code="+code+"&state="+state+"&lang="+lang+"&country="+country);
            out.flush();
            out.close();

            BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int length;
            // Copies the reply in chunks of up to 1024 bytes until read returns -1 at end of
            // stream.
            while ((length = is.read(buf)) != -1) {
                byteArrayOutputStream.write(buf,0,length);
                byteArrayOutputStream.flush();
            }
            byteArrayOutputStream.close();
            is.close();
            conn.disconnect();
            // Decoding happens only after the whole body is buffered, so a multibyte UTF-8
            // character split across chunks stays intact.
            ret = byteArrayOutputStream.toString("utf-8");

            AppInfo.showToastSub(ret);

            // 解析json
            JSONObject object = new JSONObject(ret);
            // A missing success key throws JSONException, which the catch below turns into a
            // toast; false simply ends the method without loading anything.
            boolean success =object.getBoolean("success");
            if(success) {
                String openId = object.getString("openId");
                if(!hostApp.endsWith("/")){
                    // The openId is appended after the ?openId= prefix, using the same
                    // single-slash rule as the request URL.
                    strUrlRes =String.format("%s/%s%s",hostApp, strUrlRes,openId);
                }else {
                    strUrlRes =String.format("%s%s%s",hostApp, strUrlRes,openId);
                }
                AppInfo.showToastSub(strUrlRes);
                AppInfo.loadUrlSub(strUrlRes);
            }
        } catch (MalformedURLException e) {
            AppInfo.showToastSub("MalformedURLException:"+e.getMessage());
            e.printStackTrace();
        }catch (IOException e) {
            AppInfo.showToastSub("IOException:"+e.getMessage());
            e.printStackTrace();
        } catch (JSONException e) {
            AppInfo.showToastSub("JSONException:"+e);
            e.printStackTrace();
        }


    }
}
