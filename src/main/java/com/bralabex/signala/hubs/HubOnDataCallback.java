package com.bralabex.signala.hubs;

import org.json.JSONArray;

public interface HubOnDataCallback {
    /** Gets the arguments of a hub message sent to the client. */
    void OnReceived(JSONArray args);
}
