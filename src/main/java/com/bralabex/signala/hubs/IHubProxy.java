package com.bralabex.signala.hubs;

import java.util.Collection;

public interface IHubProxy {
    /** Registers the handler for the hub's calls of a client method. */
    void On(String method, HubOnDataCallback callback);

    /** Calls a hub method; the callback gets its answer. */
    void Invoke(String method, Collection<?> args, HubInvokeCallback callback);
}
