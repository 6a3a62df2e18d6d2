/*
 * Makes the long-polling protocol's HTTP requests against one base URL and keeps session values
 * between them. negotiate resets and fetches the connection token, and connect and poll record the
 * message cursor from "C". Every request carries the hub list, token and cursor known so far. A
 * null body means a GET and any other body a form POST. Each response is read whole and parsed as
 * one JSON object.
 */
package com.bralabex.signala.transport.longpolling;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** The requests of SignalR 2's long-polling transport: negotiate, connect, start, poll, send, abort. */
public class LongPollingTransport {
    private static final int TIMEOUT_MS = 120000;

    /**
     * Volatile because the poll thread and the sender thread both build requests from these while
     * the poll thread updates messageId.
     */
    private volatile String baseUrl;
    private volatile String connectionData;
    private volatile String connectionToken;
    private volatile String messageId;

    public void negotiate(String url, String connectionData) throws IOException, JSONException {
        // the hubs script is served at <base>/hubs; the protocol's endpoints sit on <base>
        baseUrl = url.replaceFirst("/$", "").replaceFirst("/hubs$", "");
        this.connectionData = connectionData;
        // Cleared first so the negotiate request, and a reconnect after an earlier session, carry
        // no stale token or cursor.
        connectionToken = null;
        messageId = null;
        connectionToken = request("negotiate", null).getString("ConnectionToken");
    }

    public JSONObject connect() throws IOException, JSONException {
        JSONObject response = track(request("connect", null));
        // The start request is sent right after connect; its body is ignored, and the connect
        // response is what the caller dispatches.
        request("start", null);
        return response;
    }

    public JSONObject poll() throws IOException, JSONException {
        return track(request("poll", ""));
    }

    public JSONObject send(String data) throws IOException, JSONException {
        // The payload is form-encoded into a single data field. The response is returned
        // untracked, so sends never move the cursor.
        return request("send", "data=" + encode(data));
    }

    public void abort() {
        try {
            request("abort", "");
        } catch (IOException | JSONException e) {
            // the connection is gone either way
        }
    }

    private JSONObject track(JSONObject response) {
        if (response.has("C")) messageId = response.optString("C");
        return response;
    }

    private JSONObject request(String verb, String body) throws IOException, JSONException {
        StringBuilder url = new StringBuilder(baseUrl).append('/').append(verb)
                .append("?transport=longPolling&clientProtocol=1.5&connectionData=").append(encode(connectionData));
        if (connectionToken != null) url.append("&connectionToken=").append(encode(connectionToken));
        if (messageId != null) url.append("&messageId=").append(encode(messageId));

        HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
        // Both timeouts are 120000 ms, two minutes; a poll held open longer fails with an
        // IOException.
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) text.write(buf, 0, n);
            in.close();
            String json = text.toString("UTF-8").trim();
            // An empty body becomes an empty object, so callers' opt lookups find nothing instead
            // of failing to parse.
            return json.isEmpty() ? new JSONObject() : new JSONObject(json);
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
