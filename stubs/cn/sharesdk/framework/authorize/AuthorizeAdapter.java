package cn.sharesdk.framework.authorize;

/** Stand-in for ShareSDK's authorize page adapter; the authorize page itself is not rebuilt. */
public class AuthorizeAdapter {
    private boolean logoHidden;

    public void hideShareSDKLogo() {
        logoHidden = true;
    }
}
