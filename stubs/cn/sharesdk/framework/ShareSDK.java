package cn.sharesdk.framework;

/** Stand-in for ShareSDK's entry point: the platforms it offers, each kept for the app's life. */
public class ShareSDK {
    private static final Platform[] PLATFORMS = {
            new Platform("Wechat"), new Platform("WechatMoments"), new Platform("QQ"), new Platform("SinaWeibo")};

    public static Platform[] getPlatformList() {
        return PLATFORMS.clone();
    }

    public static Platform getPlatform(String name) {
        for (Platform platform : PLATFORMS) {
            if (platform.getName().equals(name)) return platform;
        }
        return null;
    }
}
