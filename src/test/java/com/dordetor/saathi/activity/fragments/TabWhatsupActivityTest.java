/*
 * Robolectric tests for TabWhatsupActivity's tab titles, its menu actions and its chats tab, with
 * the real DatabaseHelper on the application context as the data source. Helpers seed the database
 * with a conversation and with unread messages. open() then starts the activity against a
 * MockWebServer primed with two empty JSON array replies. The chats test checks the row text and
 * the chat intent a tap starts. It also checks the reload when SocketConnectionService's broadcast
 * arrives, and that after a long press only the other conversation is left and the unread count is
 * zero.
 */
package com.dordetor.saathi.activity.fragments;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dordetor.saathi.R;
import com.dordetor.saathi.TestSupport;
import com.dordetor.saathi.activity.groupChat.SelectGroupMemberActivitiy;
import com.dordetor.saathi.activity.sqliteHelper.DatabaseHelper;
import com.dordetor.saathi.activity.toobarMenuOptions.AppVersion;
import com.dordetor.saathi.backgroundServices.SocketConnectionService;
import com.dordetor.saathi.model.ChatMessage;
import com.dordetor.saathi.model.ContactPojo;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabWhatsupActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    DatabaseHelper db = new DatabaseHelper(app);

    /**
     * Queues one empty-array reply for each of two requests; the server reference is not kept, so
     * no test here inspects what was asked.
     */
    TabWhatsupActivity open() throws Exception {
        MockWebServer server = TestSupport.server();
        server.enqueue(new MockResponse().setBody("[]"));
        server.enqueue(new MockResponse().setBody("[]"));
        return Robolectric.buildActivity(TabWhatsupActivity.class).setup().get();
    }

    /**
     * Stores a conversation keyed by mobile number; DatabaseHelperTest shows that a second one
     * with the same number is ignored.
     */
    void storeConversation(String name, String mobile) {
        ContactPojo contact = new ContactPojo();
        contact.setName(name);
        contact.setMobileNo(mobile);
        db.insertConverstaionData(contact);
    }

    /**
     * Stores an unread one-to-one message (isGroup "0") from the given number; the chats row later
     * shows the time set here.
     */
    void storeUnreadFrom(String mobile) {
        ChatMessage m = new ChatMessage();
        m.setFromUserId(mobile);
        m.setCurrentTime("10:15 AM");
        m.setIsReadMsg("false");
        m.setIsGroup("0");
        db.insertData(m);
    }

    /**
     * Text of the TextView with this id inside a list row.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theTabsAreChatsGroupsUsersTheServiceStartsAndTheMenuOpensNewGroupAndAppVersion() throws Exception {
        // The static flag is reset to "false" before launch; the test then expects the activity to
        // start SocketConnectionService.
        SocketConnectionService.service_start = "false";
        TabWhatsupActivity tabs = open();
        TabLayout tabLayout = tabs.findViewById(R.id.tabs);
        // The three tab titles are joined so they are checked in one assertion, in order.
        assertEquals("CHATS GROUPS USERS", tabLayout.getTabAt(0).getText() + " " + tabLayout.getTabAt(1).getText() + " " + tabLayout.getTabAt(2).getText());
        assertEquals(SocketConnectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Each menu click must start the next recorded activity in turn: new group first, then app
        // version.
        shadowOf(tabs).clickMenuItem(R.id.action_new_group);
        assertEquals(SelectGroupMemberActivitiy.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        shadowOf(tabs).clickMenuItem(R.id.action_app_version);
        assertEquals(AppVersion.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theChatsTabShowsStoredConversationsReloadsOnTheBroadcastAndALongPressDeletesOne() throws Exception {
        storeConversation("Ravi", "5550100002");
        storeUnreadFrom("5550100002");
        storeUnreadFrom("5550100002");
        TabWhatsupActivity tabs = open();
        RecyclerView list = tabs.findViewById(R.id.conversation_list);
        View row = list.getChildAt(0);
        // Two unread messages from Ravi make the badge read 2, shown next to the name and the
        // stored time.
        assertEquals("Ravi 10:15 AM 2", text(row, R.id.text1) + " " + text(row, R.id.text2) + " " + text(row, R.id.unread_count));
        row.performClick();
        Intent chat = shadowOf(tabs).getNextStartedActivity();
        // A tap opens MainActivity for the contact's number, carried in the selected_user_id
        // extra.
        assertEquals(MainActivity.class.getName() + " 5550100002", chat.getComponent().getClassName() + " " + chat.getStringExtra("selected_user_id"));

        // Meena is written straight to the database, so the list only shows her once the broadcast
        // makes the tab reload.
        storeConversation("Meena", "5550100003");
        app.sendBroadcast(new Intent(SocketConnectionService.BROADCAST_ACTION));
        // The receiver runs on the main looper, which must be idled before the count is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // After the long press on the first row only Meena is stored and Ravi's unread count reads
        // zero, so the first row was Ravi.
        list.getChildAt(0).performLongClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Meena", db.getConversationById().get(0).getName());
        assertEquals(0, db.getUnreadMsgCount("5550100002", "0"));
    }
}
