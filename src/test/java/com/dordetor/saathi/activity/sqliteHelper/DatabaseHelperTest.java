/*
 * Robolectric tests for DatabaseHelper's message and conversation tables and for Constants'
 * preference helpers, all on the test application context. message() builds an unread one-to-one
 * message sent by self, so only the sender, recipient and text vary. The tests cover fetching a
 * conversation, unread counts, the rule of one conversation per mobile number, and the "false"
 * value read for a missing preference.
 */
package com.dordetor.saathi.activity.sqliteHelper;

import com.dordetor.saathi.model.ChatMessage;
import com.dordetor.saathi.model.ContactPojo;
import com.dordetor.saathi.model.Status;
import com.dordetor.saathi.model.UserType;
import com.dordetor.saathi.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    /**
     * The time, status and type are fixed so results stay comparable; isGroup "0" marks a
     * one-to-one message, and the queries below filter on it.
     */
    static ChatMessage message(String from, String to, String text) {
        ChatMessage m = new ChatMessage();
        m.setFromUserId(from);
        m.setToUserId(to);
        m.setMessageText(text);
        m.setUserType(UserType.SELF);
        m.setMessageStatus(Status.SENT);
        m.setMessageTime(1000L);
        m.setIsReadMsg("false");
        m.setIsGroup("0");
        return m;
    }

    @Test
    public void aConversationComesBackInBothDirectionsOnlyWithTheSameIdTwice() {
        db.insertData(message("5550100002", "5550100001", "hello"));
        db.insertData(message("5550100001", "5550100002", "hi back"));
        db.insertData(message("5550100003", "5550100001", "someone else"));

        // Passing 5550100002 as both ids returns the messages in both directions with that number;
        // the one from 5550100003 is left out.
        ArrayList<ChatMessage> chat = db.getConverstionFromToID("5550100002", "5550100002", "0");
        assertEquals(2, chat.size());
        // The first row is the first one inserted, and the stored user type reads back unchanged.
        assertEquals("hello", chat.get(0).getMessageText());
        assertEquals(UserType.SELF, chat.get(0).getUserType());
        // The same pair with isGroup "1" finds nothing, since all three were stored as "0".
        assertEquals(0, db.getConverstionFromToID("5550100002", "5550100002", "1").size());
    }

    @Test
    public void unreadCountDropsToZeroOnceRead() {
        db.insertData(message("5550100002", "5550100001", "one"));
        db.insertData(message("5550100002", "5550100001", "two"));
        // Both unread messages from 5550100002 are counted, and updateIsReadMsg with that number
        // marks them read.
        assertEquals(2, db.getUnreadMsgCount("5550100002", "0"));
        db.updateIsReadMsg("5550100002");
        assertEquals(0, db.getUnreadMsgCount("5550100002", "0"));
    }

    @Test
    public void aSecondContactWithTheSameMobileIsNotStored() {
        ContactPojo first = new ContactPojo();
        first.setName("Asha");
        first.setMobileNo("5550100002");
        ContactPojo second = new ContactPojo();
        second.setName("Other name");
        second.setMobileNo("5550100002");
        db.insertConverstaionData(first);
        // The second insert with the same mobile is ignored, so the first row, name included, is
        // kept.
        db.insertConverstaionData(second);
        ArrayList<ContactPojo> conversations = db.getConversationById();
        assertEquals(1, conversations.size());
        assertEquals("Asha", conversations.get(0).getName());
    }

    @Test
    public void aMissingPreferenceReadsAsFalse() {
        // retrieveSharedPreference returns the string "false" for a missing key, both before a
        // store and after a remove.
        assertEquals("false", Constants.retrieveSharedPreference(RuntimeEnvironment.getApplication(), "mobile_number"));
        Constants.storeSharedPreference(RuntimeEnvironment.getApplication(), "mobile_number", "5550100001");
        Constants.removeSharedPreference(RuntimeEnvironment.getApplication(), "mobile_number");
        assertEquals("false", Constants.retrieveSharedPreference(RuntimeEnvironment.getApplication(), "mobile_number"));
    }
}
