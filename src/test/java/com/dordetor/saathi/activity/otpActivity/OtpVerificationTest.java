/*
 * Robolectric tests for OtpVerification, the screen where the user enters the one-time code passed
 * in along with the mobile number and full name. open() grants READ_SMS and starts the screen,
 * which expects code 4821 for 5550100001. next() types a code, presses next and drains the main
 * looper. The tests cover a correct code, which registers with the server and stores the returned
 * profile, then wrong, empty and offline attempts. They also cover an SMS built by sms(), which
 * fills the code only when it comes from the registering number.
 */
package com.dordetor.saathi.activity.otpActivity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.dordetor.saathi.R;
import com.dordetor.saathi.TestSupport;
import com.dordetor.saathi.activity.advertisement.AdvertisementActivity;
import com.dordetor.saathi.activity.fragments.TabWhatsupActivity;
import com.dordetor.saathi.backgroundServices.SocketConnectionService;
import com.dordetor.saathi.utils.Constants;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtpVerificationTest {

    Application app = RuntimeEnvironment.getApplication();

    OtpVerification open() {
        // The permission is granted before launch so that it is already held during setup.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        Intent intent = new Intent(app, OtpVerification.class)
                .putExtra("mobile_no", "5550100001").putExtra("otp_number", "4821").putExtra("full_name", "Asha");
        return Robolectric.buildActivity(OtpVerification.class, intent).setup().get();
    }

    void next(OtpVerification screen, String code) {
        ((EditText) screen.findViewById(R.id.otp_receive)).setText(code);
        screen.findViewById(R.id.next).performClick();
        // Idling runs the click's main-thread work so errors and toasts can be read right after.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void theRightCodeRegistersStoresTheUserStartsTheServiceAndOpensTheTabsThenTheAd() throws Exception {
        MockWebServer server = TestSupport.server();
        // The registration reply: the profile fields go to preferences and the groups array is
        // stored as JSON.
        server.enqueue(new MockResponse().setBody("{\"profile\":{\"_id\":\"u1\",\"fullname\":\"Asha\",\"mobile\":\"5550100001\",\"status\":\"Hi\","
                + "\"profilePic\":\"p1.jpg\",\"__v\":0},\"groups\":[{\"_id\":\"g1\",\"groupname\":\"Team\",\"__v\":0,\"users\":[]}]}"));
        OtpVerification screen = open();
        next(screen, "4821");
        // The screen finishes once registration completes, so the test waits for that instead of a
        // fixed delay.
        TestSupport.waitFor(screen::isFinishing);

        RecordedRequest request = server.takeRequest();
        // The body is JSON holding the full name and number that were passed in.
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("/api/user Asha 5550100001", request.getPath() + " " + body.get("fullname") + " " + body.get("mobile"));
        String stored = "";
        // Four preferences joined by spaces, with the first stored group id appended at the end.
        for (String key : new String[]{"userNameValue", "mobile_number", "login_user_id", "profile_image"}) {
            stored += Constants.retrieveSharedPreference(app, key) + " ";
        }
        assertEquals("Asha 5550100001 u1 p1.jpg g1", stored + new JSONArray(Constants.retrieveSharedPreference(app, "jsonArrayForGroupID")).getJSONObject(0).get("_id"));
        assertEquals(SocketConnectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Two activities start: AdvertisementActivity is recorded first, then TabWhatsupActivity.
        assertEquals(AdvertisementActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(TabWhatsupActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongCodeDoesNothingAnEmptyOneAsksForAValidOneAndNoNetworkToasts() throws Exception {
        MockWebServer server = TestSupport.server();
        OtpVerification screen = open();
        EditText code = screen.findViewById(R.id.otp_receive);
        // 1111 is not the expected code; the final assertions show that no request and no activity
        // followed it.
        next(screen, "1111");
        next(screen, "");
        // The empty attempt leaves this error on the field.
        assertEquals("Enter valid otp", String.valueOf(code.getError()));
        // With no active network, even the right code only shows a toast: no request arrives
        // within 300 ms and no activity starts.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        next(screen, "4821");
        assertEquals(app.getString(R.string.internet_connection_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void anSmsFromTheRegisteringNumberFillsTheCode() {
        EditText code = open().findViewById(R.id.otp_receive);
        // A message carrying a code from another number must leave the field empty.
        app.sendBroadcast(sms("5550100009", "Your verification code is 9999"));
        shadowOf(getMainLooper()).idle();
        assertEquals("", code.getText().toString());
        app.sendBroadcast(sms("5550100001", "Your verification code is 4821"));
        shadowOf(getMainLooper()).idle();
        assertEquals("4821", code.getText().toString());
    }

    /** A 3GPP SMS-DELIVER PDU: ten-digit sender, UCS-2 text. */
    static Intent sms(String sender, String text) {
        // Writes the PDU in order: a fixed prefix, the sender digits, a fixed header ending in the
        // text length, then the text.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0x00, 0x04, 0x0A, (byte) 0x81}, 0, 4);
        // Each pair of digits is written with its two characters swapped and read as hex; for
        // 5550100001, "55" gives 0x55 and "50" gives 0x05. Only the first ten characters are read.
        for (int i = 0; i < 10; i += 2) {
            pdu.write(Integer.parseInt("" + sender.charAt(i + 1) + sender.charAt(i), 16));
        }
        // UTF-16BE uses two bytes per character, so "Your verification code is 4821", 30
        // characters, gives a length byte of 60.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(new byte[]{0x00, 0x08, 0x62, 0x10, 0x10, 0x21, 0x43, 0x05, 0x00, (byte) body.length}, 0, 10);
        pdu.write(body, 0, body.length);
        // The single PDU goes in the "pdus" extra as an array of one byte array, under the
        // SMS-received action.
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new byte[][]{pdu.toByteArray()});
    }
}
