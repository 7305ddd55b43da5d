/*
 * Drives the service's getGroupRefresh listener with three flags and checks what it emits and
 * shows. The service is created against a closed port so its real socket never connects, and a
 * recording socket from TestSupport then captures the emitted events. createGroup joins the new
 * room, addParticipants joins and posts notification 11, and removeFromGroup leaves.
 */
package com.dordetor.saathi.backgroundServices;

import android.app.NotificationManager;
import android.content.Context;

import com.dordetor.saathi.TestSupport;
import com.dordetor.saathi.appHelper.App;
import com.dordetor.saathi.utils.Constants;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocketConnectionServiceGroupEventsTest {

    @Test
    public void joinsAndNotifiesWhenInvitedOrAddedAndLeavesWhenRemoved() throws Exception {
        // A URL taken from a server that is then shut down names a port nothing listens on.
        MockWebServer closed = new MockWebServer();
        Constants.CHAT_SERVER_URL = closed.url("/") + "?username=";
        closed.shutdown();
        Robolectric.buildService(SocketConnectionService.class).create();
        Socket real = App.mSocket;
        real.close();
        TestSupport.RecordingSocket socket = TestSupport.recordingSocket();
        NotificationManager shown = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // org.json's parser accepts the single quotes; the two %s fill in the group id and the
        // flag.
        String told = "{'groupId':'%s','groupName':'Trip','groupCreationDate':'','invitedUsers':'5550100001','flag':'%s'}";
        Emitter.Listener refresh = real.listeners("getGroupRefresh").get(0);

        refresh.call(new JSONObject(String.format(told, "g9", "createGroup")));
        assertEquals("g9", socket.last("room"));
        refresh.call(new JSONObject(String.format(told, "g1", "addParticipants")));
        assertEquals("g1", socket.last("room"));
        assertEquals("you are added to group Trip", shadowOf(shown).getNotification(11).extras.getString("android.text"));
        refresh.call(new JSONObject(String.format(told, "g1", "removeFromGroup")));
        assertEquals("g1", socket.last("leaveroom"));
        // Three events in all: two room joins and one leave.
        assertEquals(3, socket.emitted.size());
    }
}
