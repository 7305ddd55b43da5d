/*
 * Tests the group details, group rename and add-participant screens, and provides public static
 * helpers for other tests. serverWith signs in as u1 and installs a dispatcher that holds the
 * group JSON. It serves a fixed list of four users for /api/user paths and the held group for any
 * other GET, and on a POST it replaces the held group with the second JSON and answers with it.
 * Tests trigger a change, decode its form body with posted(), wait in reloadedSince for
 * App.groupMemberList_arraylist to be rebuilt, and read socket events from TestSupport's recorder.
 */
package com.dordetor.saathi.activity.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.*;

import com.dordetor.saathi.*;
import com.dordetor.saathi.activity.groupChat.*;
import com.dordetor.saathi.adapter.AddParticipantsAdapter;
import com.dordetor.saathi.appHelper.App;
import com.dordetor.saathi.model.ContactPojo;
import com.dordetor.saathi.utils.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.*;
import okio.Buffer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupDetailsActivityTest {

    /**
     * Form prefix of every group update; the users field that follows lists id|type pairs joined
     * by commas.
     */
    static final String G1 = "groupId=g1&groupName=Family&groupIcon=fam.png&users=";

    static String user(String n, String name) {
        // %1$s reuses the first argument, so user "2" gets id u2 and mobile 5550100002.
        return String.format("{\"_id\":\"u%s\",\"fullname\":\"%s\",\"mobile\":\"555010000%1$s\",\"__v\":0}", n, name);
    }

    public static String member(String n, String name, String type) {
        return "{\"user\":" + user(n, name) + ",\"usertype\":\"" + type + "\"}";
    }

    public static String group(String id, String name, String... members) {
        return String.format("{\"_id\":\"%s\",\"groupname\":\"%s\",\"groupStartDate\":\"2026-01-05\",\"__v\":0,\"users\":[%s]}", id, name, String.join(",", members));
    }

    public static String family(String myType, String... more) {
        // Extra members are appended to the third member's string, so each must begin with a
        // comma, as the add test passes it.
        return group("g1", "Family", member("1", "Me", myType), member("2", "Asha", "user"), member("3", "Ravi", "user") + String.join("", more));
    }

    /** Signed in as u1; serves users u1 to u4, and the group, which a POST replaces by its answer. */
    public static MockWebServer serverWith(final String before, final String after) throws Exception {
        Constants.storeSharedPreference(RuntimeEnvironment.getApplication(), "mobile_number", "5550100001");
        Constants.storeSharedPreference(RuntimeEnvironment.getApplication(), "login_user_id", "u1");
        MockWebServer server = TestSupport.server();
        server.setDispatcher(new Dispatcher() {
            String group = before;

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Holds the group across calls: after the first POST, every later group GET serves
                // the posted answer.
                group = request.getMethod().equals("POST") ? after : group;
                // POSTs are answered with the new group itself, not wrapped in an array.
                return new MockResponse().setBody(request.getMethod().equals("POST") ? after : !request.getPath().startsWith("/api/user") ? "[" + group + "]"
                        : "[" + user("1", "Me") + "," + user("2", "Asha") + "," + user("3", "Ravi") + "," + user("4", "Nina") + "]");
            }
        });
        return server;
    }

    public static RecordedRequest next(MockWebServer server, String start) throws InterruptedException {
        // Takes requests for up to 5 seconds, waiting 20 ms for each and idling the main looper
        // between tries; requests that do not match the prefix are dropped, and null means none
        // matched in time.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; shadowOf(getMainLooper()).idle()) {
            RecordedRequest request = server.takeRequest(20, TimeUnit.MILLISECONDS);
            if (request != null && (request.getMethod() + " " + request.getPath()).startsWith(start)) {
                return request;
            }
        }
        return null;
    }

    public static String posted(MockWebServer server) throws Exception {
        // Form bodies are URL-encoded, and decoding makes the | and , separators readable. If no
        // POST arrives, next returns null and this throws.
        return URLDecoder.decode(next(server, "POST").getBody().readUtf8(), "UTF-8");
    }

    static void reloadedSince(Object shown, MockWebServer server) throws Exception {
        assertNotNull(next(server, "GET /api/group?groupId=g1"));
        // Compares by identity, so the check passes only when the first element belongs to a newly
        // built list.
        TestSupport.waitFor(() -> App.groupMemberList_arraylist.size() > 0 && App.groupMemberList_arraylist.get(0) != shown);
    }

    static ActivityController<GroupDetailsActivity> open(MockWebServer server) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailsActivity.class).putExtra("userName", "Family")
                .putExtra("profile_photo_name", "fam.png").putExtra("selected_group_id", "g1").putExtra("selected_group_admin", "u1");
        ActivityController<GroupDetailsActivity> details = Robolectric.buildActivity(GroupDetailsActivity.class, intent).setup();
        // Passing null accepts the first non-empty list as the initial load.
        reloadedSince(null, server);
        return details;
    }

    public static View row(RecyclerView list, int position) {
        // Measuring and laying out at 480x1600 makes the RecyclerView create view holders, without
        // which findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Points the app at a server that answers every request with a 3x2 picture. */
    public static void photoServer() throws Exception {
        Buffer png = new Buffer();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png.outputStream());
        TestSupport.server().setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Each response gets a clone because writing a Buffer into a response consumes it.
                return new MockResponse().setBody(png.clone());
            }
        });
    }

    /** Two users, 5550100007 with the photo "p.png" and 5550100008 without one. */
    public static ArrayList<ContactPojo> contacts() {
        ArrayList<ContactPojo> contacts = new ArrayList<>();
        for (String photo : new String[]{"p.png", null}) {
            ContactPojo contact = new ContactPojo();
            // 7 + size gives 5550100007 for the first contact and 5550100008 for the second.
            contact.setMobileNo("555010000" + (7 + contacts.size()));
            contact.setProfile_image(photo);
            contacts.add(contact);
        }
        return contacts;
    }

    /**
     * Binds a new row to position 0 (with a photo) and waits for the photo, taps the row, then binds
     * the same row to position 1 (without a photo), as a scrolled list reuses rows.
     */
    public static View reused(RecyclerView.Adapter adapter, int photo) {
        // The parent is themed with AppTheme so the row layout can resolve the app's styles; view
        // type 0.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)), 0);
        adapter.bindViewHolder(holder, 0);
        ImageView image = holder.itemView.findViewById(photo);
        TestSupport.waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50)); // Picasso hands its results on in timed batches
            return image.getDrawable().getIntrinsicWidth() == 3;
        });
        holder.itemView.performClick();
        adapter.bindViewHolder(holder, 1);
        // After rebinding to the contact without a photo, width 64 means the default picture
        // replaced the 3-pixel photo from the earlier bind.
        assertEquals(64, image.getDrawable().getIntrinsicWidth());
        return holder.itemView;
    }

    static Dialog tap(GroupDetailsActivity details, int position) {
        // Tapping a member row's inner layout opens the options dialog, which this returns.
        row(details.findViewById(R.id.group_memeber_recycler_view), position).findViewById(R.id.group_linear_layout).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void anAdminRemovesAMemberAndMakesAnotherAdmin() throws Exception {
        // The POST answer equals the starting group, so the server membership is unchanged
        // although the screen still reloads.
        MockWebServer server = serverWith(family("admin"), family("admin"));
        TestSupport.RecordingSocket socket = TestSupport.recordingSocket();
        GroupDetailsActivity details = open(server).get();
        assertEquals(View.VISIBLE, row(details.findViewById(R.id.group_memeber_recycler_view), 0).findViewById(R.id.groupAdminName).getVisibility());

        // Rows are 0 Me (u1, admin), 1 Asha (u2) and 2 Ravi (u3).
        Object shown = App.groupMemberList_arraylist.get(0);
        tap(details, 1).findViewById(R.id.remove_contact).performClick();
        // Removing row 1 (Asha) posts every member except u2.
        assertEquals(G1 + "u1|admin,u3|user&action=update", posted(server));
        reloadedSince(shown, server);
        JSONObject told = (JSONObject) socket.last("setGroupRefresh");
        assertEquals("removeFromGroup 5550100002", told.getString("flag") + " " + told.getString("invitedUsers"));

        shown = App.groupMemberList_arraylist.get(0);
        // The reload served the unchanged family, so u2 is back; making row 2 an admin posts
        // u3|admin.
        tap(details, 2).findViewById(R.id.make_group_admin).performClick();
        assertEquals(G1 + "u1|admin,u2|user,u3|admin&action=update", posted(server));
        reloadedSince(shown, server);
    }

    @Test
    public void aMemberReloadedWithoutAMobileIsKeptInTheListTheNextChangeSends() throws Exception {
        // The answer to the first POST lacks Ravi's mobile field, while u3 stays in it as a user.
        MockWebServer server = serverWith(family("admin"), family("admin").replace("\"mobile\":\"5550100003\",", ""));
        GroupDetailsActivity details = open(server).get();
        Object shown = App.groupMemberList_arraylist.get(0);
        tap(details, 2).findViewById(R.id.make_group_admin).performClick();
        posted(server);
        reloadedSince(shown, server);
        shown = App.groupMemberList_arraylist.get(0);
        tap(details, 1).findViewById(R.id.make_group_admin).performClick();
        // The member without a mobile is still sent as u3|user when u2 is made admin.
        assertEquals(G1 + "u1|admin,u2|admin,u3|user&action=update", posted(server));
        reloadedSince(shown, server); // the answer must not reach the next test
    }

    @Test
    public void aPlainMemberOnlyMessagesTheMemberAndSeesNoAddOrEdit() throws Exception {
        // An empty POST answer is never used, since a plain member makes no change here.
        GroupDetailsActivity details = open(serverWith(family("user"), "")).get();
        assertEquals(View.GONE, details.findViewById(R.id.add_participants_layout).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.edit_group_name).getVisibility());
        Dialog options = tap(details, 1);
        assertEquals(View.GONE, options.findViewById(R.id.remove_contact).getVisibility());
        assertEquals(View.GONE, options.findViewById(R.id.make_group_admin).getVisibility());
        options.findViewById(R.id.message_contact).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("5550100002 UserProfileDetails", chat.getStringExtra("selected_user_id") + " " + chat.getStringExtra("profilePageStatus"));

        details.findViewById(R.id.toolbar_group_image).performClick();
        // The viewer gets the VIEW_IMAGE prefix followed by the group icon query.
        assertEquals(Constants.VIEW_IMAGE + "type=images&f=fam.png", shadowOf(details).getNextStartedActivity().getStringExtra("chatUserProfile"));
    }

    @Test
    public void groupEditRenamesOnTheServerAndInTheDetailsButNotToNothing() throws Exception {
        MockWebServer server = serverWith(family("admin"), family("admin").replace("Family", "Cousins"));
        ActivityController<GroupDetailsActivity> details = open(server);
        details.get().findViewById(R.id.edit_group_name).performClick();
        GroupEdit edit = Robolectric.buildActivity(GroupEdit.class, shadowOf(details.get()).getNextStartedActivity()).setup().get();
        EditText name = edit.findViewById(R.id.group_name);
        // A lone space is rejected the same way as an empty name.
        name.setText(" ");
        edit.findViewById(R.id.save_group).performClick();
        assertEquals("Enter group name", name.getError().toString());
        name.setText("Cousins");
        edit.findViewById(R.id.save_group).performClick();
        assertEquals("groupId=g1&groupName=Cousins&groupIcon=fam.png&users=u1|admin,u2|user,u3|user&action=update", posted(server));
        TestSupport.waitFor(edit::isFinishing);
        assertEquals("Cousins", GroupDetailsActivity.groupName);
        // Pausing and resuming makes the details screen apply the static groupName to its toolbar
        // title.
        details.pause().resume();
        assertEquals("Cousins", details.get().collapsingToolbarLayout.getTitle());
    }

    @Test
    public void addParticipentToGroupAddsThePickedAsUsersRefreshesTheMembersAndTellsThem() throws Exception {
        MockWebServer server = serverWith(family("admin"), family("admin", "," + member("4", "Nina", "user")));
        TestSupport.RecordingSocket socket = TestSupport.recordingSocket();
        GroupDetailsActivity details = open(server).get();
        details.findViewById(R.id.add_participants_layout).performClick();
        AddParticipentToGroup add = Robolectric.buildActivity(AddParticipentToGroup.class, shadowOf(details).getNextStartedActivity()).setup().get();
        RecyclerView users = add.findViewById(R.id.add_participants);
        // Waits until the adapter shows all four users from the fixed /api/user list.
        TestSupport.waitFor(() -> users.getAdapter().getItemCount() == 4);
        // Row 3 is Nina, u4.
        row(users, 3).performClick();
        add.findViewById(R.id.add_participants_button).performClick();
        // The button is tapped twice, and both taps post the same update.
        add.findViewById(R.id.add_participants_button).performClick();
        assertEquals(G1 + "u1|admin,u2|user,u3|user,u4|user&action=update", posted(server));
        assertEquals(G1 + "u1|admin,u2|user,u3|user,u4|user&action=update", posted(server));
        assertEquals("g1", ((JSONObject) socket.last("refreshGroupMembers")).getString("touser"));
        reloadedSince(App.groupMemberList_arraylist.get(0), server);
        assertEquals(4, App.groupMemberList_arraylist.size());
        JSONObject told = (JSONObject) socket.last("setGroupRefresh");
        assertEquals("addParticipants 5550100004", told.getString("flag") + " " + told.getString("invitedUsers"));
    }

    @Test
    public void aReusedAddRowShowsTheDefaultPictureForAUserWithoutOneAndTheTickOfAPickedOne() throws Exception {
        photoServer();
        ArrayList<ContactPojo> contacts = contacts();
        AddParticipantsAdapter adapter = new AddParticipantsAdapter(RuntimeEnvironment.getApplication(), contacts);
        // Marks both contacts as picked in the adapter's static list, so the reused row must show
        // the tick.
        AddParticipantsAdapter.updateMember.addAll(contacts);
        assertEquals(View.VISIBLE, reused(adapter, R.id.user_profile_photo).findViewById(R.id.selected_image).getVisibility());
    }
}
