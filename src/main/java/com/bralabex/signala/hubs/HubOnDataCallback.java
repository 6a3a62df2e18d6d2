/*
 * Handler for one hub method's pushed calls, given their argument array.
 */
package com.bralabex.signala.hubs;

import org.json.JSONArray;

public interface HubOnDataCallback {
    void OnReceived(JSONArray args);
}
