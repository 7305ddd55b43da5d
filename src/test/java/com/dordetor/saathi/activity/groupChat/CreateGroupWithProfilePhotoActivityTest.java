/*
 * Robolectric tests for choosing group members in SelectGroupMemberActivitiy and creating the
 * group in CreateGroupWithProfilePhotoActivity, using helpers from GroupDetailsActivityTest and a
 * recording socket from TestSupport. The first test picks one user from the full list and one from
 * a server search. It then opens the create screen with the intent that was started, and checks
 * the name check, the posted form and the socket messages sent after the reply. The second test
 * binds recycled rows of the three member adapters directly.
 */
package com.dordetor.saathi.activity.groupChat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dordetor.saathi.*;
import com.dordetor.saathi.adapter.*;
import com.dordetor.saathi.model.ContactPojo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.ArrayList;

import okhttp3.mockwebserver.MockWebServer;

import static com.dordetor.saathi.activity.fragments.GroupDetailsActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateGroupWithProfilePhotoActivityTest {

    @Test
    public void picksAcrossASearchCreatesWithMeAsAdminTellsTheInvitedAndNeedsAName() throws Exception {
        TestSupport.RecordingSocket socket = TestSupport.recordingSocket();
        MockWebServer server = serverWith("", group("g9", "Trip", member("1", "Me", "admin")));
        SelectGroupMemberActivitiy select = Robolectric.buildActivity(SelectGroupMemberActivitiy.class).setup().get();
        RecyclerView users = select.findViewById(R.id.contact_list_recyclerview);
        // Three users are listed before any pick.
        TestSupport.waitFor(() -> users.getAdapter().getItemCount() == 3);
        // Row 0 is picked from the full list, and the form below shows that the pick survives the
        // search.
        row(users, 0).performClick();
        select.findViewById(R.id.search_done).performClick();
        ((EditText) select.findViewById(R.id.edt_search_content)).setText("Ra");
        // Keeps the current adapter so the wait below can tell when the search result replaces it.
        RecyclerView.Adapter<?> all = users.getAdapter();
        select.findViewById(R.id.find).performClick();
        TestSupport.waitFor(() -> users.getAdapter() != all);
        // The search sends the typed text as a parameter along with a page size of 100.
        assertNotNull(next(server, "GET /api/user?f=0&t=100&search=Ra"));
        row(users, 1).performClick();
        select.findViewById(R.id.tv_create_group).performClick();

        CreateGroupWithProfilePhotoActivity create = Robolectric.buildActivity(CreateGroupWithProfilePhotoActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        EditText name = create.findViewById(R.id.group_name);
        create.findViewById(R.id.create_group_button).performClick();
        // Pressing create with no name sets this error and posts nothing yet.
        assertEquals("Enter group name", name.getError().toString());
        name.setText("Trip");
        create.findViewById(R.id.create_group_button).performClick();
        // The creator u1 is listed as admin first, then both picks as user; groupId and groupIcon
        // are empty for a new group.
        assertEquals("groupId=&groupName=Trip&groupIcon=&users=u1|admin,u2|user,u3|user&action=create", posted(server));
        TestSupport.waitFor(() -> socket.last("setGroupRefresh") != null);
        // The socket joins room g9, the id in the server's reply.
        assertEquals("g9", socket.last("room"));
        JSONObject told = (JSONObject) socket.last("setGroupRefresh");
        // invitedUsers lists the two picked numbers, separated by commas.
        assertEquals("createGroup 5550100002,5550100003", told.getString("flag") + " " + told.getString("invitedUsers"));
    }

    @Test
    public void reusedRowsShowTheDefaultPictureForAMemberWithoutOneAndTheTickOfAPickedOne() throws Exception {
        photoServer();
        Robolectric.buildActivity(SelectGroupMemberActivitiy.class).setup();
        ArrayList<ContactPojo> contacts = contacts();
        AllMemberAdapter all = new AllMemberAdapter(RuntimeEnvironment.getApplication(), contacts);
        // Every contact is marked as picked, so the recycled row must show the selected tick.
        AllMemberAdapter.updateMember.addAll(contacts);
        assertEquals(View.VISIBLE, reused(all, R.id.user_profile_photo).findViewById(R.id.selected_image).getVisibility());
        // The other two adapters are only bound through a recycled row, and pass if that throws
        // nothing.
        reused(new SelectedGroupMemberAdapter(RuntimeEnvironment.getApplication(), contacts), R.id.selected_user_profile);
        reused(new ConfirmSelectedGroupMemberAdapter(RuntimeEnvironment.getApplication(), contacts), R.id.selected_user_profile);
    }
}
