package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform (ShareSDK is served by no registry here). A sharing service
 * is not rebuilt: a platform only keeps what it was last asked to share.
 */
public class Platform {
    private final String name;
    private boolean ssoDisabled;
    private ShareParams lastShared;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void SSOSetting(boolean disable) {
        ssoDisabled = disable;
    }

    public boolean isSSODisable() {
        return ssoDisabled;
    }

    public void share(ShareParams params) {
        lastShared = params;
    }

    public ShareParams getLastShared() {
        return lastShared;
    }

    public static class ShareParams {
        private final HashMap<String, Object> params;

        public ShareParams(HashMap<String, Object> params) {
            this.params = params;
        }

        public Object get(String key) {
            return params.get(key);
        }
    }
}
