/*
 * Drives ChatActivity against a StubServer, with user1 connected as its own HubConnection. setUp
 * starts the server, registers a private-message handler that records argument 2, waits for
 * Connected and calls Connect with "1" and "2". The tests check that a message sent before the
 * screen opens is shown, and that typed text is cleared, shown and delivered to user1. They also
 * check the toasts for an empty send and for the other side coming online and leaving.
 */
package com.welronix.app;

import static com.welronix.app.StubServer.idleUntil;
import static org.junit.Assert.*;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.*;

import com.bralabex.signala.ConnectionState;
import com.bralabex.signala.hubs.*;
import com.bralabex.signala.transport.StateBase;
import com.bralabex.signala.transport.longpolling.LongPollingTransport;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private final StubServer server = new StubServer();
    private final List<String> user1Received = new ArrayList<>();
    private HubConnection user1;
    private IHubProxy hub1;
    /**
     * Set from OnStateChanged on the main thread; setUp waits on it before invoking.
     */
    private boolean connected;

    @Before
    public void setUp() throws Exception {
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        user1 = new HubConnection(app.getString(R.string.chat_hubs_url), app, new LongPollingTransport()) {
            public void OnError(Exception exception) {
            }

            public void OnMessage(String message) {
            }

            public void OnStateChanged(StateBase oldState, StateBase newState) {
                connected = newState.getState() == ConnectionState.Connected;
            }
        };
        hub1 = user1.CreateHubProxy("chatHub");
        // The proxy and handler are created before Start, as CreateHubProxy requires.
        hub1.On("onReceivePrivateMessage", args -> user1Received.add(args.optString(2)));
        user1.Start();
        idleUntil(() -> connected);
        invoke("Connect", "1", "2");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private void invoke(String method, String... args) throws InterruptedException {
        // A one-element array, so the anonymous callback can set a flag that the waiting lambda
        // reads.
        boolean[] answered = {false};
        hub1.Invoke(method, Arrays.asList(args), new HubInvokeCallback() {
            public void OnResult(boolean succeeded, String response) {
                answered[0] = true;
            }

            public void OnError(Exception ex) {
                throw new AssertionError(ex);
            }
        });
        idleUntil(() -> answered[0]);
    }

    private static void assertRow(RecyclerView rows, int position, int viewType, String text) {
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(position);
        assertEquals(viewType, row.getItemViewType());
        assertEquals(text, ((TextView) row.itemView.findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void showsKeptMessageThenSendsAndReceives() throws Exception {
        invoke("SendPrivateMessage", "2", "sent while you were away");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).setup();
        ChatActivity chat = controller.get();
        RecyclerView rows = chat.findViewById(R.id.rvContainer);
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        // The message sent before the screen opened appears as its only row, with view type 1.
        assertRow(rows, 0, 1, "sent while you were away");

        EditText content = chat.findViewById(R.id.etContent);
        content.setText("hello");
        chat.findViewById(R.id.btnSend).performClick();
        // Sending clears the input at once, before any reply is awaited.
        assertEquals("", content.getText().toString());
        idleUntil(() -> rows.getAdapter().getItemCount() == 2 && user1Received.contains("hello"));
        // The new row has view type 0, unlike the earlier one, and user1 got the same text as
        // argument 2.
        assertRow(rows, 1, 0, "hello");

        // Registered after Start, which On allows because it only touches the proxy's handler map.
        // Destroying the screen must then reach user1.
        hub1.On("onUserDisconnected", args -> user1Received.add("left"));
        controller.destroy();
        idleUntil(() -> user1Received.contains("left"));
    }

    @Test
    public void emptySendAndTheOtherLeavingAreTold() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        idleUntil(() -> ShadowToast.showedToast("对方已上线！"));
        chat.findViewById(R.id.btnSend).performClick();
        // A send with empty input only shows the toast asking for content first.
        assertEquals("请先输入要发送的内容", ShadowToast.getTextOfLatestToast());
        invoke("SendPrivateMessage", "2", "ping");
        // The list holds exactly "ping", so nothing else has reached user1's handler by this
        // point.
        assertEquals(Arrays.asList("ping"), user1Received);

        // Stopping user1 must make the screen show the toast saying the other side is offline.
        user1.Stop();
        idleUntil(() -> ShadowToast.showedToast("对方已离线！"));
    }
}
