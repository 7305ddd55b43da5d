/*
 * Tests the one-to-one and group chat screen. @Before stores a signed-in user with mobile
 * 5550100001, name Asha and photo asha.png, and installs TestSupport's recording socket. The
 * helpers store a message from 5550100002 in the local database, open MainActivity with the extras
 * a chat list passes, and type and send text. The tests cover shown and read history, text
 * emission, group sending, a background chosen in the tab screen, and live socket messages
 * filtered to the open chat.
 */
package com.dordetor.saathi.activity.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dordetor.saathi.R;
import com.dordetor.saathi.TestSupport;
import com.dordetor.saathi.activity.sqliteHelper.DatabaseHelper;
import com.dordetor.saathi.appHelper.App;
import com.dordetor.saathi.backgroundServices.SocketConnectionService;
import com.dordetor.saathi.model.ChatMessage;
import com.dordetor.saathi.model.Status;
import com.dordetor.saathi.model.UserType;
import com.dordetor.saathi.utils.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new instance for each test, so these fields are set up again every time.
     */
    App app = (App) RuntimeEnvironment.getApplication();
    DatabaseHelper db = new DatabaseHelper(app);
    TestSupport.RecordingSocket socket;

    @Before
    public void signedIn() {
        Constants.storeSharedPreference(app, "mobile_number", "5550100001");
        Constants.storeSharedPreference(app, "userNameValue", "Asha");
        Constants.storeSharedPreference(app, "current_user_profile_photo", "asha.png");
        socket = TestSupport.recordingSocket();
    }

    /**
     * Each stored message goes from 5550100002 to 5550100001, is marked SENT and unread, and is
     * not a group message.
     */
    public static void stored(UserType type, String text, String serverId) {
        ChatMessage m = new ChatMessage();
        m.setFromUserId("5550100002");
        m.setToUserId("5550100001");
        m.setMessageText(text);
        m.setServerid(serverId);
        m.setUserType(type);
        m.setMessageStatus(Status.SENT);
        m.setIsReadMsg("false");
        m.setIsGroup("0");
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertData(m);
    }

    /** Opened with the extras of OnLineUserAdapter ("UserProfileDetails") or GroupListAdapter ("groupDetails"). */
    public static MainActivity open(String status, String id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("userName", name).putExtra("profilePageStatus", status)
                .putExtra("profile_photo_name", "p.png").putExtra("selected_user_id", id);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static void send(MainActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_edit_text)).setText(text);
        chat.findViewById(R.id.send_message).performClick();
    }

    @Test
    public void historyIsShownAndReadThenATextIsStoredAndEmittedButAnEmptyOneIsNot() throws Exception {
        stored(UserType.SELF, "hi", "");
        MainActivity chat = open("UserProfileDetails", "5550100002", "Ravi");
        RecyclerView.Adapter list = ((RecyclerView) chat.findViewById(R.id.chat_list)).getAdapter();
        assertEquals(1, list.getItemCount());
        // Opening the chat must leave no unread messages from 5550100002.
        assertEquals(0, db.getUnreadMsgCount("5550100002", "0"));
        assertEquals("true", app.chatWindowOpenIsChat);

        // Text that is only spaces must emit nothing.
        send(chat, "  ");
        assertTrue(socket.emitted.isEmpty());

        send(chat, "hello");
        JSONObject sent = (JSONObject) socket.last("sendMessage");
        // CurrentTime depends on the clock, so it is removed before comparing; remove returns null
        // when the key is absent, so this also checks that it was sent.
        assertNotNull(sent.remove("CurrentTime"));
        assertEquals(new JSONObject().put("fromlabel", "Asha").put("fromuser", "5550100001").put("touser", "5550100002")
                .put("message", "hello").put("sockettype", "text").put("serverid", "").put("toUserProfile", "p.png")
                .put("fromUserProfile", "asha.png").put("toUserName", "Ravi").put("isGroup", "0").toString(), sent.toString());
        // Index 0 is the stored "hi" and index 1 the new message, stored with type OTHER.
        ChatMessage mine = db.getConverstionFromToID("5550100002", "5550100002", "0").get(1);
        assertEquals(UserType.OTHER + " hello", mine.getUserType() + " " + mine.getMessageText());
        assertEquals(2, list.getItemCount());
    }

    @Test
    public void aGroupChatSendsAsSendGroupMessage() throws Exception {
        send(open("groupDetails", "g1", "Family"), "hello all");
        JSONObject sent = (JSONObject) socket.last("sendGroupMessage");
        assertEquals("g1 1", sent.getString("touser") + " " + sent.getString("isGroup"));
        // Group messages are stored under the group id with isGroup "1".
        assertEquals("1", db.getConverstionFromToID("g1", "g1", "1").get(0).getIsGroup());
    }

    @Test
    public void thePickedBackgroundIsKeptAndShownBehindTheChat() throws Exception {
        // Writes a 4x4 PNG into the cache directory to serve as the picked image.
        File picked = new File(app.getCacheDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TabWhatsupActivity tabs = Robolectric.buildActivity(TabWhatsupActivity.class).setup().get();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // The menu item is clicked with the third page current.
        tabs.viewPager.setCurrentItem(2);
        shadowOf(tabs).clickMenuItem(R.id.changeBackground);
        Intent picker = shadowOf(tabs).getNextStartedActivityForResult().intent;
        // Answers the picker with the file's Uri, as a gallery would.
        shadowOf(tabs).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        MainActivity chat = open("UserProfileDetails", "5550100002", "Ravi");
        assertTrue(chat.findViewById(R.id.chat_root).getBackground() instanceof BitmapDrawable);
    }

    static void live(String from, String to, String text, String isGroup) throws Exception {
        JSONObject payload = new JSONObject().put("fromlabel", from).put("fromuser", from).put("touser", to).put("message", text)
                .put("sockettype", "text").put("serverid", "").put("CurrentTime", "10:00 AM").put("fromUserProfile", "").put("isGroup", isGroup);
        // Calls the first receiveMessage listener registered on the socket directly, then idles
        // the looper so its posted work runs.
        App.mSocket.listeners("receiveMessage").get(0).call(payload);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void liveMessagesLeaveTheOpenChatWithItsOwnRowsAndItsLongPressWorks() throws Exception {
        // Creating the service registers its listeners on App.mSocket, which live() then calls.
        Robolectric.buildService(SocketConnectionService.class).create();
        stored(UserType.SELF, "hi", "");
        MainActivity chat = open("UserProfileDetails", "5550100002", "Ravi");
        live("5550100002", "5550100001", "How are you?", "0");
        live("5550100003", "5550100001", "Are you free today?", "0");
        live("5550100002", "g1", "Practice at 7", "1");

        RecyclerView list = chat.findViewById(R.id.chat_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            shown.append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textview_message)).getText()).append('|');
        }
        // Only the stored "hi" and the message from 5550100002 to me appear; the one from
        // 5550100003 and the group message stay out.
        assertEquals("hi|How are you?|", shown.toString());
        // The long-press dialog reuses the option views with ids message_contact and
        // remove_contact, relabelled Copy and Delete.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.framen_layout_receive_msg).performLongClick();
        TextView copy = ShadowDialog.getLatestDialog().findViewById(R.id.message_contact);
        TextView delete = ShadowDialog.getLatestDialog().findViewById(R.id.remove_contact);
        assertEquals("Copy Delete", copy.getText() + " " + delete.getText());
    }
}
