/*
 * Hides the ShareSDK logo at the foot of the authorization page when created.
 */
package com.welronix.app.onekeyshare;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

/**
 * 这个类中的接口用于将授权页面的底部的“技术支持ShareSDK”隐藏
 */
public class MyAdapter extends AuthorizeAdapter {
    public void onCreate() {
        //隐藏logo，该logo展示在授权页面的底部
        hideShareSDKLogo();
    }
}
