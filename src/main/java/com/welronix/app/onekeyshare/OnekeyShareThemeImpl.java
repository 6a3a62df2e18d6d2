/*
 * Base for share page themes. OnekeyShare.show fills the fields, and then show either shares
 * straight to the named platform or opens the theme's platform page.
 */
package com.welronix.app.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public abstract class OnekeyShareThemeImpl {
    protected HashMap<String, Object> shareParamsMap;
    protected String platform;
    protected boolean dialogMode;
    protected boolean disableSSO;

    public void show(Context context) {
        if (platform != null) {
            share(ShareSDK.getPlatform(platform));
        } else {
            showPlatformPage(context);
        }
    }

    protected abstract void showPlatformPage(Context context);

    public boolean isDialogMode() {
        return dialogMode;
    }

    public void share(Platform platform) {
        // The SSO setting is applied before sharing, so the flag from disableSSOWhenAuthorize
        // reaches the platform.
        platform.SSOSetting(disableSSO);
        platform.share(new Platform.ShareParams(shareParamsMap));
    }
}
