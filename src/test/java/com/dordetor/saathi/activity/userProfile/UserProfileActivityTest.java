/*
 * Robolectric tests for editing the profile. openEditor stores a name, number and optional status,
 * opens UserProfileActivity, taps edit and starts UpdateProfileActivity with the intent that tap
 * produced. The first test saves new values and checks the POST body, the stored preferences and
 * the static profile text views. The second checks the empty status field when none is stored, and
 * that a 500 reply toasts an error and leaves the stored name unchanged.
 */
package com.dordetor.saathi.activity.userProfile;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dordetor.saathi.R;
import com.dordetor.saathi.TestSupport;
import com.dordetor.saathi.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private UpdateProfileActivity openEditor(String status) {
        Constants.storeSharedPreference(app, "userNameValue", "Asha");
        Constants.storeSharedPreference(app, "mobile_number", "5550100001");
        // A null status removes the preference so the editor opens with none stored.
        if (status == null) {
            Constants.removeSharedPreference(app, "status");
        } else {
            Constants.storeSharedPreference(app, "status", status);
        }
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        profile.findViewById(R.id.edit_profile).performClick();
        // The edit tap must start UpdateProfileActivity, and its intent is reused to open the
        // editor.
        Intent edit = shadowOf(profile).getNextStartedActivity();
        assertEquals(UpdateProfileActivity.class.getName(), edit.getComponent().getClassName());
        return Robolectric.buildActivity(UpdateProfileActivity.class, edit).setup().get();
    }

    @Test
    public void savingSendsNameAndStatusStoresTheAnswerAndUpdatesTheProfile() throws Exception {
        MockWebServer server = TestSupport.server();
        // The reply echoes the new name and status, which the editor then stores.
        server.enqueue(new MockResponse().setBody("{\"profile\":{\"_id\":\"u1\",\"fullname\":\"Asha R\","
                + "\"mobile\":\"5550100001\",\"status\":\"Busy\",\"__v\":0},\"groups\":[]}"));
        UpdateProfileActivity editor = openEditor("Free");
        EditText name = editor.findViewById(R.id.edt_enter_name);
        EditText status = editor.findViewById(R.id.edt_enter_status);
        // The fields are prefilled from the stored name, status and number.
        assertEquals("Asha|Free|5550100001", name.getText() + "|" + status.getText() + "|"
                + ((TextView) editor.findViewById(R.id.mobile_number)).getText());
        name.setText("Asha R");
        status.setText("Busy");
        editor.findViewById(R.id.btn_save).performClick();

        RecordedRequest request = server.takeRequest();
        assertEquals("POST /api/user HTTP/1.1", request.getRequestLine());
        // The body holds exactly the edited name, the stored number and the edited status, in that
        // key order.
        assertEquals("{\"fullname\":\"Asha R\",\"mobile\":\"5550100001\",\"status\":\"Busy\"}", request.getBody().readUtf8());
        // The preference is updated from the asynchronous reply, so the test polls for it.
        TestSupport.waitFor(() -> "Busy".equals(Constants.retrieveSharedPreference(app, "status")));
        assertEquals("Asha R", Constants.retrieveSharedPreference(app, "userNameValue"));
        // UserProfileActivity's static text views are updated as well, so the profile screen shows
        // the change without reopening.
        assertEquals("Asha R|Busy", UserProfileActivity.txt_profile_name.getText() + "|" + UserProfileActivity.txt_profile_status.getText());
        server.shutdown();
    }

    @Test
    public void noStoredStatusShowsEmptyAndAServerErrorStoresNothing() throws Exception {
        MockWebServer server = TestSupport.server();
        server.enqueue(new MockResponse().setResponseCode(500));
        UpdateProfileActivity editor = openEditor(null);
        // With no status stored the field is empty, not the "false" that retrieveSharedPreference
        // returns for a missing key.
        assertEquals("", ((EditText) editor.findViewById(R.id.edt_enter_status)).getText().toString());
        ((EditText) editor.findViewById(R.id.edt_enter_name)).setText("Other");
        editor.findViewById(R.id.btn_save).performClick();
        // On a 500 reply the editor toasts "service error", and the stored name stays Asha instead
        // of the typed Other.
        TestSupport.waitFor(() -> "service error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Asha", Constants.retrieveSharedPreference(app, "userNameValue"));
        server.shutdown();
    }
}
