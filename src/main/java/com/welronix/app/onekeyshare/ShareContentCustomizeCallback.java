/*
 * Lets callers edit the share parameters for a platform just before sharing.
 */
package com.welronix.app.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 这个接口用于让开发者对即将分享的内容进行即时处理
 * 回调接口中的两个参数，platform表示当前被分享的平台，paramsToShare表示即将分享的内容
 */
public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
