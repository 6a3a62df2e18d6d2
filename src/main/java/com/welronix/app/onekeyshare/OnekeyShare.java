package com.welronix.app.onekeyshare;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

public class OnekeyShare {
    private final HashMap<String, Object> params = new HashMap<String, Object>();
    private OnekeyShareTheme theme = OnekeyShareTheme.CLASSIC;
    private String platform;
    private boolean dialogMode;
    private boolean disableSSO;

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setComment(String comment) {
        params.put("comment", comment);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    /** Shares to this platform without showing the platform page. */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /** Silent shares skip the edit page; this kit has none, so every share is silent. */
    public void setSilent(boolean silent) {
    }

    public void setTheme(OnekeyShareTheme theme) {
        this.theme = theme;
    }

    public void setDialogMode() {
        dialogMode = true;
    }

    public void disableSSOWhenAuthorize() {
        disableSSO = true;
    }

    public void show(Context context) {
        OnekeyShareThemeImpl impl = theme.getImpl();
        impl.shareParamsMap = new HashMap<String, Object>(params);
        impl.platform = platform;
        impl.dialogMode = dialogMode;
        impl.disableSSO = disableSSO;
        // the page is a dialog: it is built on the UI thread, whichever thread asks
        new Handler(context.getMainLooper()).post(() -> impl.show(context));
    }
}
