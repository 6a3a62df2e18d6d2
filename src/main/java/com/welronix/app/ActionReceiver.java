/*
 * Callback type that delivers a result string, a success flag and a tag.
 */
package com.welronix.app;

public abstract class ActionReceiver {
    public abstract void onReceive(String message, boolean success, String tag);
}
