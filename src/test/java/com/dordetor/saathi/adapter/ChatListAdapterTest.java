package com.dordetor.saathi.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import com.dordetor.saathi.R;
import com.dordetor.saathi.TestSupport;
import com.dordetor.saathi.activity.fragments.MainActivity;
import com.dordetor.saathi.activity.sqliteHelper.DatabaseHelper;
import com.dordetor.saathi.model.ChatMessage;
import com.dordetor.saathi.model.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static com.dordetor.saathi.activity.fragments.MainActivityTest.open;
import static com.dordetor.saathi.activity.fragments.MainActivityTest.stored;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ChatListAdapterTest {

    Context app = RuntimeEnvironment.getApplication();

    static RecyclerView.ViewHolder row(MainActivity chat, int position) {
        return ((RecyclerView) chat.findViewById(R.id.chat_list)).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void longPressOnATextCopiesItOrDeletesIt() {
        stored(UserType.SELF, "first", "");
        stored(UserType.SELF, "second", "");
        MainActivity chat = open("UserProfileDetails", "5550100002", "Ravi");

        row(chat, 1).itemView.findViewById(R.id.framen_layout_receive_msg).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_contact).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(chat, 0).itemView.findViewById(R.id.framen_layout_receive_msg).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_contact).performClick();
        List<ChatMessage> left = new DatabaseHelper(app).getConverstionFromToID("5550100002", "5550100002", "0");
        assertEquals("1 second", left.size() + " " + left.get(0).getMessageText());
        assertEquals(1, ((RecyclerView) chat.findViewById(R.id.chat_list)).getAdapter().getItemCount());
    }

    @Test
    public void aReceivedVoiceMessageIsDownloadedByItsServerIdAndPlayed() throws Exception {
        MockWebServer server = TestSupport.server();
        server.enqueue(new MockResponse().setBody("voice"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File received = new File(Environment.getExternalStorageDirectory(), "BOLOBOLO_APP/Media/Received/17-ab.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(received.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        stored(UserType.RECEIVE_audio, "Audio", "17-ab.mp3");
        RecyclerView.ViewHolder audio = row(open("UserProfileDetails", "5550100002", "Ravi"), 0);

        audio.itemView.findViewById(R.id.ic_play_audio).performClick();
        SeekBar progress = audio.itemView.findViewById(R.id.seekBar_audio_player);
        TestSupport.waitFor(() -> progress.getMax() == 2000 / 10);
        assertEquals("/api/img/view?type=audio&f=17-ab.mp3", server.takeRequest().getPath());
        assertEquals("voice", new String(Files.readAllBytes(received.toPath())));
        server.shutdown();
    }
}
