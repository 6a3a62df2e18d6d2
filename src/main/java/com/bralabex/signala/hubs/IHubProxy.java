/*
 * Client side of one hub: register method handlers, invoke server methods.
 */
package com.bralabex.signala.hubs;

import java.util.Collection;

public interface IHubProxy {
    void On(String method, HubOnDataCallback callback);

    void Invoke(String method, Collection<?> args, HubInvokeCallback callback);
}
