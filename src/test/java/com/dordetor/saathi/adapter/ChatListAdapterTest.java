/*
 * Robolectric tests of the rows in MainActivity's chat_list: a long press offers copy and delete,
 * a received voice note is fetched from the server by its server id and played, sent voice notes
 * share one playing player, a location opens a geo view, and a document the server answers 404 for
 * is neither saved nor opened. Each test first puts messages in place, through the imported stored
 * helper or DatabaseHelper.insertData. It then opens the chat with the imported open helper and
 * reaches rows by adapter position through row.
 */
package com.dordetor.saathi.adapter;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import com.dordetor.saathi.R;
import com.dordetor.saathi.TestSupport;
import com.dordetor.saathi.activity.fragments.MainActivity;
import com.dordetor.saathi.activity.sqliteHelper.DatabaseHelper;
import com.dordetor.saathi.model.ChatMessage;
import com.dordetor.saathi.model.Status;
import com.dordetor.saathi.model.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static android.os.Looper.getMainLooper;
import static com.dordetor.saathi.activity.fragments.MainActivityTest.open;
import static com.dordetor.saathi.activity.fragments.MainActivityTest.stored;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatListAdapterTest {

    /**
     * The application context, used for the clipboard, the database helper and the cache
     * directory; Robolectric sets up a new application for each test.
     */
    Context app = RuntimeEnvironment.getApplication();

    /**
     * findViewHolderForAdapterPosition gives null for a position with no bound row, so the tests
     * only ask for rows 0 and 1 of a short list, which the opened chat has laid out.
     */
    static RecyclerView.ViewHolder row(MainActivity chat, int position) {
        return ((RecyclerView) chat.findViewById(R.id.chat_list)).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void longPressOnATextCopiesItOrDeletesIt() {
        // Both messages are stored as sent by this user; in the opened chat row 0 is "first" and
        // row 1 is "second", as the clipboard and deletion checks below show.
        stored(UserType.SELF, "first", "");
        stored(UserType.SELF, "second", "");
        MainActivity chat = open("UserProfileDetails", "5550100002", "Ravi");

        // The long press opens a dialog whose message_contact item copies that row's text to the
        // clipboard.
        row(chat, 1).itemView.findViewById(R.id.framen_layout_receive_msg).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_contact).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Deleting row 0 ("first") must remove it from both the database and the adapter, leaving
        // "second" as the only message.
        row(chat, 0).itemView.findViewById(R.id.framen_layout_receive_msg).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_contact).performClick();
        // The conversation is read with the contact number as both ids and the group flag "0".
        List<ChatMessage> left = new DatabaseHelper(app).getConverstionFromToID("5550100002", "5550100002", "0");
        assertEquals("1 second", left.size() + " " + left.get(0).getMessageText());
        assertEquals(1, ((RecyclerView) chat.findViewById(R.id.chat_list)).getAdapter().getItemCount());
    }

    @Test
    public void aReceivedVoiceMessageIsDownloadedByItsServerIdAndPlayed() throws Exception {
        // The server holds one queued reply, whose body must become the downloaded file's content.
        MockWebServer server = TestSupport.server();
        server.enqueue(new MockResponse().setBody("voice"));
        // Mounted external storage lets the download be written under BOLOBOLO_APP/Media/Received,
        // named after the server id given to stored.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File received = new File(Environment.getExternalStorageDirectory(), "BOLOBOLO_APP/Media/Received/17-ab.mp3");
        // Registers that path with a 2000 ms duration and no preparation delay, so
        // ShadowMediaPlayer can prepare the file once it has been downloaded.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(received.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        stored(UserType.RECEIVE_audio, "Audio", "17-ab.mp3");
        RecyclerView.ViewHolder audio = row(open("UserProfileDetails", "5550100002", "Ravi"), 0);

        audio.itemView.findViewById(R.id.ic_play_audio).performClick();
        SeekBar progress = audio.itemView.findViewById(R.id.seekBar_audio_player);
        // The seek bar maximum is expected to be the duration divided by 10: 2000 ms gives 200, so
        // reaching it shows the player prepared the downloaded file.
        TestSupport.waitFor(() -> progress.getMax() == 2000 / 10);
        // The download is requested by type and server file name, not by the message text "Audio".
        assertEquals("/api/img/view?type=audio&f=17-ab.mp3", server.takeRequest().getPath());
        assertEquals("voice", new String(Files.readAllBytes(received.toPath())));
        server.shutdown();
    }

    @Test
    public void aSentVoiceMessagePlaysOnOnePlayerAtATimeAndAMissingOneDoesNothing() throws Exception {
        // Collects the shadow of each MediaPlayer created from here on, in creation order.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // An empty file in the cache directory; ShadowMediaPlayer goes by the media info
        // registered for its path.
        File clip = new File(app.getCacheDir(), "a.3gp");
        clip.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Two sent audio messages in insertion order, which the presses below take as row 0 (a
        // path with no file) and row 1 (the real clip).
        for (String path : new String[]{"missing.3gp", clip.getPath()}) {
            ChatMessage m = new ChatMessage();
            m.setToUserId("5550100002");
            m.setUserType(UserType.AUIDO);
            m.setMessageStatus(Status.SENT);
            m.setIsGroup("0");
            m.setActual_physical_path(path);
            new DatabaseHelper(app).insertData(m);
        }
        MainActivity chat = open("UserProfileDetails", "5550100002", "Ravi");

        row(chat, 0).itemView.findViewById(R.id.ic_play_audio).performClick();
        // Three presses on the real clip, after the one on the missing file.
        for (int press = 0; press < 3; press++) {
            row(chat, 1).itemView.findViewById(R.id.ic_play_audio).performClick();
        }
        // Four presses in all must create just two players; the earlier one has been released to
        // END, so only the latest is playing.
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    @Test
    public void aReceivedLocationOpensTheMapAtItsPoint() throws Exception {
        // Registers an activity that accepts ACTION_VIEW with the geo scheme, so the location
        // click has an activity to resolve to.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Maps");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        packages.addIntentFilterForActivity(maps, geo);
        // The location message text is JSON holding latitude and longitude as strings.
        stored(UserType.RECEIVE_location, "{\"lat\":\"12.5\",\"long\":\"77.25\"}", "");
        MainActivity chat = open("UserProfileDetails", "5550100002", "Ravi");

        row(chat, 0).itemView.findViewById(R.id.current_location).performClick();
        // The geo URI repeats the point as the query and ends with an empty label in the
        // parentheses.
        assertEquals("geo:12.5,77.25?q=12.5,77.25()", shadowOf(chat).getNextStartedActivity().getDataString());
    }

    @Test
    public void aDocumentTheServerNoLongerHasIsNeitherKeptNorOpened() throws Exception {
        // Runs AsyncTask background work inline on the calling thread, so the download is done
        // within the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MockWebServer server = TestSupport.server();
        // A 404 with an error body, as the server answers for a file it no longer has.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("{\"error\":\"file not found\"}"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        stored(UserType.RECEIVE_doc, "a.pdf", "17-ab.pdf");
        MainActivity chat = open("UserProfileDetails", "5550100002", "Ravi");

        row(chat, 0).itemView.findViewById(R.id.layout_document).performClick();
        // Runs what the task posted back to the main thread before the checks.
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(chat).getNextStartedActivity());
        // Neither an opening intent nor a file named after the server id may remain.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "BOLOBOLO_APP/Media/Received/17-ab.pdf").exists());
        server.shutdown();
    }
}
