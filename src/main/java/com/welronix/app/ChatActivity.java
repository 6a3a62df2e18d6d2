/*
 * Runs a one-to-one chat screen over a long-polling hub connection. onCreate builds the message
 * list. initConnection creates the connection with error, raw-message and state hooks.
 * beginConnect creates the "chatHub" proxy, registers its event handlers and starts the
 * connection. Each time the state becomes Connected, invokeConnect sends the fixed user pair to
 * the hub; hub events then append messages and set avatars on the adapter, while the send button
 * pushes text through SendPrivateMessage.
 */
package com.welronix.app;

import android.content.OperationApplicationException;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welronix.app.adapters.ChatMessageAdapter;
import com.welronix.app.beans.ChatMessage;
import com.welronix.app.chat.User;
import com.bralabex.signala.hubs.HubConnection;
import com.bralabex.signala.hubs.HubInvokeCallback;
import com.bralabex.signala.hubs.HubOnDataCallback;
import com.bralabex.signala.hubs.IHubProxy;
import com.bralabex.signala.transport.StateBase;
import com.bralabex.signala.transport.longpolling.LongPollingTransport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String HUB_URL = "http://192.168.1.115:5000/signalr/hubs";
    private HubConnection conn;
    private Button btnSend;
    private IHubProxy hubProxy;
    private ChatMessageAdapter mAdapter;
    private RecyclerView rvContainer;
    private EditText etContent;

    private long userId = 2;
    private long otherId = 1;

    /**
     * Parsed from server payloads and overwritten by both OnMessage and the onConnected handler,
     * whichever runs last.
     */
    private User from;
    private User to;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        btnSend = findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
        etContent = findViewById(R.id.etContent);

        rvContainer = findViewById(R.id.rvContainer);
        rvContainer.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ChatMessageAdapter(this, this.userId, this.otherId);
        rvContainer.setAdapter(mAdapter);

        // initConnection must run first, because beginConnect uses conn both to create the hub
        // proxy and to start the connection.
        initConnection();
        beginConnect();
    }


    private void initConnection() {
        conn = new HubConnection(getResources().getString(R.string.chat_hubs_url), this, new LongPollingTransport()) {
             @Override
             public void OnError(Exception exception) {
                 Toast.makeText(ChatActivity.this, "On error: "+ exception.getMessage(), Toast.LENGTH_LONG).show();
             }

            @Override
             public void OnMessage(String message) {
                 try {
                     final JSONObject jsonObject = new JSONObject(message);

                     // Expects an "A" array with the from user at index 1, the to user at index 2
                     // and an online flag at index 3. Any other shape throws JSONException, which
                     // is swallowed, leaving users and avatars unchanged.
                     final JSONArray jsonArray = jsonObject.getJSONArray("A");

                     final JSONObject fromObj = jsonArray.getJSONObject(1);
                     final JSONObject toObj = jsonArray.getJSONObject(2);
                     final boolean needReceiveMessage = jsonArray.getBoolean(3);

                     from = User.from(fromObj);
                     to = User.from(toObj);
                     // The flag only picks the toast: true says the other party is online, false
                     // says they are not online yet.
                     if(needReceiveMessage){
                         Toast.makeText(ChatActivity.this, "对方已上线！", Toast.LENGTH_LONG).show();

                     } else {
                         Toast.makeText(ChatActivity.this, "对方暂未上线！", Toast.LENGTH_LONG).show();
                     }

                     mAdapter.userAvatar = from.getAvatar();
                     mAdapter.otherAvatar = to.getAvatar();

                 } catch (JSONException ex) {

                 }
             }

             @Override
             public void OnStateChanged(StateBase oldState, StateBase newState) {
                 // Connecting and Disconnecting stay silent, and every other state except
                 // Connected toasts a disconnected notice. Each new Connected state, including one
                 // after a reconnect, calls invokeConnect again.
                 switch (newState.getState()) {
                     case Connected:
                         invokeConnect();
                         break;
                     case Connecting:
                     case Disconnecting:
                         break;
                     default:
                         Toast.makeText(ChatActivity.this, "您当前已断开连接！", Toast.LENGTH_SHORT).show();
                         break;
                 }
             }

         };
    }

    private void beginConnect() {

        try {
            // hubProxy is needed by every On call below and by both Invoke methods; a creation
            // failure only prints a stack trace.
            this.hubProxy = conn.CreateHubProxy("chatHub");
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        // Handlers are registered before conn.Start() at the end of this method, so they are in
        // place before the connection delivers any event.
        this.hubProxy.On("onConnected", new HubOnDataCallback() {
            @Override
            public void OnReceived(JSONArray args) {
                try {
                    // Same user layout as OnMessage; index 3 is read into loginAgain and index 4
                    // holds the queued messages.
                    from = User.from(args.getJSONObject(1));
                    to = User.from(args.getJSONObject(2));
                    boolean loginAgain = args.getBoolean(3);

                    // messages that arrived while offline
                    JSONArray jsonArray = args.getJSONArray(4);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Every queued message gets otherId as the third argument, the same shape
                        // the private-message handler builds for flag 1.
                        mAdapter.add(ChatMessage
                                .from(userId, otherId, otherId, jsonObject.getString("Message")));
                    }
                    // Scrolls once after the whole batch. Only userAvatar is set here; otherAvatar
                    // comes from OnMessage or onNewUserConnected.
                    rvContainer.scrollToPosition(mAdapter.getItemCount() - 1);
                    mAdapter.userAvatar = from.getAvatar();

                } catch (JSONException ex) {

                }
            }
        });

        this.hubProxy.On("onNewUserConnected", new HubOnDataCallback() {
            @Override
            public void OnReceived(JSONArray args) {
                try {
                    // Index 1 is turned into text and reparsed, so this works whether it arrives
                    // as a JSON object or as a JSON string.
                    JSONObject jsonObject = new JSONObject(args.opt(1).toString());
                    User user = User.from(jsonObject);

                    mAdapter.otherAvatar = user.getAvatar();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(ChatActivity.this, "对方已上线", Toast.LENGTH_SHORT).show();

            }
        });

        this.hubProxy.On("onUserDisconnected", new HubOnDataCallback() {
            @Override
            public void OnReceived(JSONArray args) {
                Toast.makeText(ChatActivity.this, "对方已离线！", Toast.LENGTH_LONG).show();
            }
        });

        this.hubProxy.On("onReceivePrivateMessage", new HubOnDataCallback() {
            @Override
            public void OnReceived(JSONArray args) {
                try {
                    // Layout: index 0 is a 0/1 flag, index 1 is a user id widened to long, and
                    // index 2 is the text.
                    int fromUserId = args.getInt(0);
                    long toUserId = args.getInt(1);

                    // Flag 0 passes toUserId as the third argument and flag 1 passes otherId; any
                    // other flag adds nothing but still scrolls. With otherId 1, args [1, 2, "hi"]
                    // yields ChatMessage.from(2, 1, 1, "hi").
                    if(fromUserId == 0){
                        mAdapter.add(ChatMessage
                                .from(toUserId, otherId, toUserId, args.getString(2)));
                    } else  if(fromUserId ==1) {
                        mAdapter.add(ChatMessage
                                .from(toUserId, otherId, otherId, args.getString(2)));
                    }

                    rvContainer.scrollToPosition(mAdapter.getItemCount() - 1);
                } catch (JSONException ex) {
                    Toast.makeText(ChatActivity.this, "服务器执行出错", Toast.LENGTH_LONG).show();
                }
            }
        });

        this.conn.Start();
    }

    private void invokeSendPrivateMessage()
    {
        String msg = this.etContent.getText().toString();
        // Whitespace-only text counts as non-empty and is sent; only a zero-length field is
        // refused.
        if (msg.isEmpty())
        {
            Toast.makeText(this, "请先输入要发送的内容", Toast.LENGTH_SHORT).show();
        }
        else
        {
            HubInvokeCallback callback = new HubInvokeCallback() {

                @Override
                public void OnResult(boolean succeeded, String response) {

                }

                @Override
                public void OnError(Exception ex) {
                    Toast.makeText(ChatActivity.this, "Error: " + ex.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                }
            };

            List<String> args = new ArrayList<>(2);

            args.add(String.valueOf(this.otherId));
            args.add(msg);

            this.hubProxy.Invoke("SendPrivateMessage", args, callback);
            // Cleared as soon as the call is issued, not on success. Nothing is added to the list
            // here; chat entries come only from the hub handlers.
            etContent.setText("");
        }
    }

    /**
     * Tells the hub this user's id and the partner's, as strings in that order; the result is
     * ignored and only errors are toasted.
     */
    private void invokeConnect() {
        HubInvokeCallback callback = new HubInvokeCallback() {

            @Override
            public void OnResult(boolean succeeded, String response) {

            }

            @Override
            public void OnError(Exception ex) {
                Toast.makeText(ChatActivity.this, "异常: " + ex.getMessage(), Toast.LENGTH_SHORT)
                        .show();
            }
        };

        List<String> args = new ArrayList<>(2);

        args.add(String.valueOf(this.userId));
        args.add(String.valueOf(this.otherId));

        this.hubProxy.Invoke("Connect", args, callback);
    }

    @Override
    protected void onDestroy() {
        conn.Stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                invokeSendPrivateMessage();
                break;
        }
    }
}
