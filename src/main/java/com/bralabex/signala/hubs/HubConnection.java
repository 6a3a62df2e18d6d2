/*
 * Runs a SignalR 2 hub client over long polling. Each Start launches a thread that negotiates with
 * the lowercased proxy names, connects, and polls until Stop, a disconnect flag or an error. Each
 * received message goes either to the pending invoke callback with its id or to the handler for
 * its hub and method. Invokes and the abort from Stop queue on one sender thread in call order.
 * Every state change, message and callback is posted to the main looper.
 */
package com.bralabex.signala.hubs;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Handler;
import android.os.Looper;

import com.bralabex.signala.ConnectionState;
import com.bralabex.signala.transport.StateBase;
import com.bralabex.signala.transport.longpolling.LongPollingTransport;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** A connection to SignalR 2 hubs over long polling. Every callback runs on the main thread. */
public abstract class HubConnection {
    private final String url;
    private final LongPollingTransport transport;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Proxy> proxies = new HashMap<>();
    /**
     * Invoke callbacks keyed by the id sent as "I". Removing an entry before calling it makes each
     * callback fire at most once, whether the answer comes in the send response, in a poll, or as
     * a send failure.
     */
    private final Map<String, HubInvokeCallback> pending = new ConcurrentHashMap<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Ids count up from 0 and are sent as the strings "0", "1", and so on, so they match
     * optString("I") in replies.
     */
    private final AtomicInteger nextId = new AtomicInteger();
    private volatile StateBase state = new StateBase(ConnectionState.Disconnected);
    private volatile boolean stopped;

    public HubConnection(String url, Context context, LongPollingTransport transport) {
        this.url = url;
        this.transport = transport;
    }

    public abstract void OnError(Exception exception);

    public abstract void OnMessage(String message);

    public abstract void OnStateChanged(StateBase oldState, StateBase newState);

    /**
     * Throws once Start has moved the state off Disconnected, because run builds the hub list once
     * when it begins. A second name that differs only by case replaces the first proxy in the map.
     */
    public IHubProxy CreateHubProxy(String hubName) throws OperationApplicationException {
        if (state.getState() != ConnectionState.Disconnected) {
            throw new OperationApplicationException("Hub proxies must be created before the connection starts");
        }
        Proxy proxy = new Proxy(hubName);
        proxies.put(hubName.toLowerCase(Locale.ROOT), proxy);
        return proxy;
    }

    public void Start() {
        stopped = false;
        setState(ConnectionState.Connecting);
        new Thread(this::run, "signalr-poll").start();
    }

    /**
     * The flag is set first so the poll loop ends and an error from the aborted request is not
     * reported. The abort is queued behind any sends already submitted.
     */
    public void Stop() {
        stopped = true;
        setState(ConnectionState.Disconnecting);
        sender.execute(transport::abort);
    }

    private void run() {
        try {
            JSONArray hubs = new JSONArray();
            // Example: a proxy created as "chatHub" is sent as [{"name":"chathub"}], because the
            // map keys are lowercased.
            for (String name : proxies.keySet()) hubs.put(new JSONObject().put("name", name));
            transport.negotiate(url, hubs.toString());
            receive(transport.connect());
            setState(ConnectionState.Connected);
            while (!stopped) {
                JSONObject response = transport.poll();
                // A response with "D" equal to 1 ends polling; optInt gives 0 when "D" is missing.
                if (response.optInt("D") == 1) break;
                receive(response);
            }
        } catch (Exception e) {
            // Any failure ends the connection, and it is reported only if Stop was not called.
            if (!stopped) mainHandler.post(() -> OnError(e));
        }
        setState(ConnectionState.Disconnected);
    }

    private void receive(JSONObject response) {
        JSONArray messages = response.optJSONArray("M");
        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message != null) dispatch(message);
        }
    }

    private void dispatch(JSONObject message) {
        if (message.has("I")) {
            HubInvokeCallback callback = pending.remove(message.optString("I"));
            if (callback == null) return;
            if (message.has("E")) {
                mainHandler.post(() -> callback.OnError(new Exception(message.optString("E"))));
            } else {
                mainHandler.post(() -> callback.OnResult(true, message.optString("R")));
            }
            return;
        }
        // Example: {"H":"ChatHub","M":"onReceivePrivateMessage","A":[...]} finds proxy "chathub"
        // and handler "onreceiveprivatemessage". When no proxy or handler matches, only OnMessage
        // runs.
        Proxy proxy = proxies.get(message.optString("H").toLowerCase(Locale.ROOT));
        HubOnDataCallback handler = proxy == null ? null
                : proxy.handlers.get(message.optString("M").toLowerCase(Locale.ROOT));
        JSONArray args = message.has("A") ? message.optJSONArray("A") : new JSONArray();
        mainHandler.post(() -> {
            OnMessage(message.toString());
            if (handler != null) handler.OnReceived(args);
        });
    }

    private void setState(ConnectionState newState) {
        StateBase oldState = state;
        StateBase next = new StateBase(newState);
        state = next;
        mainHandler.post(() -> OnStateChanged(oldState, next));
    }

    private void invoke(String hub, String method, Collection<?> args, HubInvokeCallback callback) {
        String id = String.valueOf(nextId.getAndIncrement());
        // With no callback, no id is stored, so the reply and any failure are both dropped.
        if (callback != null) pending.put(id, callback);
        sender.execute(() -> {
            try {
                JSONObject data = new JSONObject().put("H", hub).put("M", method)
                        .put("A", new JSONArray(args)).put("I", id);
                JSONObject result = transport.send(data.toString());
                if (result.has("I")) dispatch(result);
            } catch (Exception e) {
                // Reports only if the id was still pending, so an answer that already arrived wins
                // and a null callback is never called.
                if (pending.remove(id) != null) mainHandler.post(() -> callback.OnError(e));
            }
        });
    }

    private class Proxy implements IHubProxy {
        private final String name;
        private final Map<String, HubOnDataCallback> handlers = new ConcurrentHashMap<>();

        Proxy(String name) {
            this.name = name;
        }

        @Override
        public void On(String method, HubOnDataCallback callback) {
            // Names are lowercased to match dispatch, and registering the same name again replaces
            // the handler. Registering works after Start because the map is concurrent.
            handlers.put(method.toLowerCase(Locale.ROOT), callback);
        }

        @Override
        public void Invoke(String method, Collection<?> args, HubInvokeCallback callback) {
            invoke(name, method, args, callback);
        }
    }
}
