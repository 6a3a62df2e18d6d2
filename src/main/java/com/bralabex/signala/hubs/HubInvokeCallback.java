package com.bralabex.signala.hubs;

public interface HubInvokeCallback {
    /** The hub method's result, as JSON text. */
    void OnResult(boolean succeeded, String response);

    /** The hub answered with an error, or the request failed. */
    void OnError(Exception ex);
}
