/*
 * Tests the audio recorder dialog opened from a one-to-one chat, with a mock upload server and a
 * socket that records emitted events. recorder() taps the chat's record button and returns the
 * fragment tagged "audio_record". In the first test two mic taps start and stop a recording. Known
 * bytes are written to the recording path and then sent, and the test expects a multipart upload,
 * a sendMessage event carrying the name the server returned, and an audio row in the local
 * database. The second test checks that back stops a recording, and that a failed upload shows a
 * toast and emits nothing.
 */
package com.dordetor.saathi.activity.converstaionMenu;

import android.app.Dialog;
import android.content.Context;

import com.dordetor.saathi.R;
import com.dordetor.saathi.TestSupport;
import com.dordetor.saathi.activity.fragments.MainActivity;
import com.dordetor.saathi.activity.sqliteHelper.DatabaseHelper;
import com.dordetor.saathi.model.UserType;
import com.dordetor.saathi.utils.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static com.dordetor.saathi.activity.fragments.MainActivityTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordFragmentTest {

    static AudioRecordFragment recorder(MainActivity chat) {
        chat.findViewById(R.id.audio_record).performClick();
        // Idling the main looper commits the fragment transaction, otherwise findFragmentByTag
        // would find nothing.
        shadowOf(getMainLooper()).idle();
        return (AudioRecordFragment) chat.getSupportFragmentManager().findFragmentByTag("audio_record");
    }

    @Test
    public void aRecordingIsStoredUploadedAndPublishedWithTheUploadsName() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Constants.storeSharedPreference(app, "mobile_number", "5550100001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        TestSupport.RecordingSocket socket = TestSupport.recordingSocket();
        MockWebServer server = TestSupport.server();
        server.enqueue(new MockResponse().setBody("{\"name\":\"17-ab.mp3\",\"type\":\"audio\"}"));

        Dialog dialog = recorder(open("UserProfileDetails", "5550100002", "Ravi")).getDialog();
        dialog.findViewById(R.id.audio_mic_imageview).performClick();
        dialog.findViewById(R.id.audio_mic_imageview).performClick();
        // Overwrites the file at the fragment's save path with known bytes, so the upload body can
        // be matched against "voice".
        try (FileOutputStream out = new FileOutputStream(AudioRecordFragment.AudioSavePathInDevice)) {
            out.write("voice".getBytes());
        }
        dialog.findViewById(R.id.audio_send).performClick();

        TestSupport.waitFor(() -> socket.last("sendMessage") != null);
        RecordedRequest upload = server.takeRequest();
        assertEquals("/api/upload", upload.getPath());
        // (?s) lets .* span the multipart line breaks; the file part must be named "object" and
        // carry the written bytes.
        assertTrue(upload.getBody().readUtf8().matches("(?s).*name=\"object\".*voice.*"));
        JSONObject sent = (JSONObject) socket.last("sendMessage");
        // serverid must be the name from the upload answer, "17-ab.mp3", not a local file name.
        assertEquals("17-ab.mp3 audio 5550100002", sent.getString("serverid") + " " + sent.getString("sockettype") + " " + sent.getString("touser"));
        // The peer id is passed twice with group flag "0"; the first stored row of this chat must
        // have the audio user type.
        assertEquals(UserType.AUIDO, new DatabaseHelper(app).getConverstionFromToID("5550100002", "5550100002", "0").get(0).getUserType());
        server.shutdown();
    }

    @Test
    public void backStopsARecordingAndAFailedUploadIsToldAndNotPublished() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        TestSupport.RecordingSocket socket = TestSupport.recordingSocket();
        MockWebServer server = TestSupport.server();
        // Only one response is queued because only the second recording is sent.
        server.enqueue(new MockResponse().setResponseCode(500));
        MainActivity chat = open("UserProfileDetails", "5550100002", "Ravi");
        AudioRecordFragment fragment = recorder(chat);
        fragment.getDialog().findViewById(R.id.audio_mic_imageview).performClick();
        // Back is pressed while recording, which must release the recorder and leave mediaRecorder
        // null.
        fragment.getDialog().onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(fragment.mediaRecorder);

        Dialog dialog = recorder(chat).getDialog();
        dialog.findViewById(R.id.audio_mic_imageview).performClick();
        dialog.findViewById(R.id.audio_mic_imageview).performClick();
        // Creates or truncates the recording file to zero bytes before sending.
        new FileOutputStream(AudioRecordFragment.AudioSavePathInDevice).close();
        dialog.findViewById(R.id.audio_send).performClick();
        TestSupport.waitFor(() -> "Audio not sent".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(socket.last("sendMessage"));
        server.shutdown();
    }
}
