package cn.sharesdk.framework.authorize;

/** Stand-in for ShareSDK's authorize page adapter; the authorize page itself is not rebuilt. */
public class AuthorizeAdapter {
    private boolean logoHidden;

    /** Keeps the "powered by ShareSDK" logo off the authorize page. */
    public void hideShareSDKLogo() {
        logoHidden = true;
    }
}
