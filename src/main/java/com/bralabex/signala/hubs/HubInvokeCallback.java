/*
 * Answer to one hub invoke, delivered on the main thread.
 */
package com.bralabex.signala.hubs;

public interface HubInvokeCallback {
    void OnResult(boolean succeeded, String response);

    void OnError(Exception ex);
}
