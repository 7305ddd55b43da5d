/*
 * Feeds receiveMessage payloads into the running SocketConnectionService and checks where each
 * message lands: the database, the unread count, a notification, the conversation list or the open
 * chat's adapter. Before each test the stored preferences make this device user 5550100002, and
 * the service is created. receive builds a payload from 5550100001, calls the first receiveMessage
 * listener on App.mSocket and idles the main looper so posted work runs. The last test calls the
 * reconnect listeners and checks that the stored group rooms are joined again.
 */
package com.dordetor.saathi.backgroundServices;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.dordetor.saathi.R;
import com.dordetor.saathi.TestSupport;
import com.dordetor.saathi.activity.fragments.MainActivity;
import com.dordetor.saathi.activity.sqliteHelper.DatabaseHelper;
import com.dordetor.saathi.appHelper.App;
import com.dordetor.saathi.model.UserType;
import com.dordetor.saathi.utils.Constants;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static android.os.Looper.getMainLooper;
import static com.dordetor.saathi.activity.fragments.MainActivityTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocketConnectionServiceTest {

    Context app = RuntimeEnvironment.getApplication();
    DatabaseHelper db = new DatabaseHelper(app);
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    ShadowNotificationManager notifications = shadowOf(manager);

    /**
     * Runs before every test, so each one starts with the user's number and name stored and the
     * service created.
     */
    @Before
    public void runningService() {
        Constants.storeSharedPreference(app, "mobile_number", "5550100002");
        Constants.storeSharedPreference(app, "userNameValue", "Ravi");
        Robolectric.buildService(SocketConnectionService.class).create();
    }

    /**
     * A null argument makes org.json's put drop that key from the payload, which the missing-key
     * test relies on.
     */
    static void receive(String to, String text, String isGroup, String toName) throws Exception {
        JSONObject payload = new JSONObject().put("fromlabel", "Asha").put("fromuser", "5550100001").put("touser", to)
                .put("message", text).put("sockettype", "text").put("serverid", "").put("toUserProfile", "")
                .put("fromUserProfile", "a.png").put("toUserName", toName).put("CurrentTime", "10:00 AM").put("isGroup", isGroup);
        App.mSocket.listeners("receiveMessage").get(0).call(payload);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aMessageIsStoredNotifiedWhileNoChatIsOpenAndShownInTheOpenChat() throws Exception {
        // Addressed to this user and not to a group, so it belongs to the sender's conversation.
        receive("5550100002", "hi", "0", "Ravi");
        assertEquals(1, db.getUnreadMsgCount("5550100001", "0"));
        assertEquals(UserType.SELF, db.getConverstionFromToID("5550100001", "5550100001", "0").get(0).getUserType());
        assertEquals("Asha", shadowOf(notifications.getAllNotifications().get(0)).getContentTitle());
        assertEquals("5550100001", db.getConversationById().get(0).getMobileNo());

        // Clears the first notification so the check below sees only what the second message
        // posts.
        manager.cancelAll();
        MainActivity chat = open("UserProfileDetails", "5550100001", "Asha");
        receive("5550100002", "there?", "0", "Ravi");
        RecyclerView.Adapter shown = ((RecyclerView) chat.findViewById(R.id.chat_list)).getAdapter();
        // With the chat open, the service's static listAdapter is the very adapter on screen, so
        // the new message appears there and no notification is posted.
        assertSame(SocketConnectionService.listAdapter, shown);
        assertEquals(2, shown.getItemCount());
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void aGroupMessageIsStoredAsGroup() throws Exception {
        receive("g1", "hello all", "1", "Family");
        assertEquals("hello all", db.getConverstionFromToID("g1", "g1", "1").get(0).getMessageText());
        assertEquals("Family", shadowOf(notifications.getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void aMessageMissingAKeyIsNotStoredWithThePreviousOnesValues() throws Exception {
        receive("5550100002", "hi", "0", "Ravi");
        // The message key is absent here, so only the first message may be stored.
        receive("5550100002", null, "0", "Ravi");
        assertEquals(1, db.getConverstionFromToID("5550100001", "5550100001", "0").size());
    }

    @Test
    public void aReconnectJoinsTheGroupRoomsAgain() {
        Constants.storeSharedPreference(app, "jsonArrayForGroupID", "[{\"_id\":\"g1\"}]");
        Socket real = App.mSocket;
        TestSupport.RecordingSocket socket = TestSupport.recordingSocket();
        // Each reconnect listener is called with 1 as its argument.
        real.listeners("reconnect").forEach(listener -> listener.call(1));
        assertEquals("g1", socket.last("room"));
    }
}
