/*
 * Shows one chat group's details. The group's name, image, id and admin come from the launching
 * intent and fill a collapsing toolbar, and the current member list is then fetched from the
 * server by group id. The Retrofit reply is passed to sendResponse. It refills the shared
 * App.groupMemberList_arraylist shown by the RecyclerView, hides the edit and add-participant
 * controls when the stored mobile number belongs to a member of type "user", and builds the member
 * strings handed to the edit and add-participant screens. Group state lives in public static
 * fields, so code outside this activity can read and change it.
 */
package com.dordetor.saathi.activity.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.SubtitleCollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dordetor.saathi.R;
import com.dordetor.saathi.activity.fullScreenPhoto.FullScreenImageViewActivity;
import com.dordetor.saathi.activity.groupChat.AddParticipentToGroup;
import com.dordetor.saathi.activity.groupChat.GroupEdit;
import com.dordetor.saathi.adapter.GroupMemberListAdapter;
import com.dordetor.saathi.appHelper.App;
import com.dordetor.saathi.model.GroupPOJO;
import com.dordetor.saathi.retrofitServices.APIService;
import com.dordetor.saathi.retrofitServices.RetrofitClient;
import com.dordetor.saathi.utils.Constants;
import com.dordetor.saathi.utils.Util;
import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class GroupDetailsActivity extends AppCompatActivity {
    public SubtitleCollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Static, so these values outlive this activity instance; onCreate overwrites them from the
     * intent each time it runs.
     */
    public static String groupName, group_profile_image, selected_group_id, groupAdmin;
    /**
     * Comma-separated "userId|usertype" entries for every member of the last parsed reply; it
     * stays null until sendResponse has handled a member list.
     */
    public static String update_group_user = null;
    ImageView toolbar_group_image;
    RecyclerView recyclerView_groupMemberList;
    /**
     * Overwritten for each member in the parse loop, so after the loop it holds the usertype of
     * the last member in the reply.
     */
    public static String loginUserStatus = "";
    /**
     * Raw JSON text of the "users" array from the last reply; it is forwarded unchanged to
     * GroupEdit and AddParticipentToGroup.
     */
    public static String selected_group_member;
    public static ImageView edit_group_name_image_view;
    public static LinearLayout add_participants_layout;
    /**
     * Starts as "admin" and is written only in sendResponse, when a member's mobile matches the
     * stored "mobile_number".
     */
    public static String statuAdminOrNot = "admin";
    /**
     * Wraps the shared App list, which sendResponse edits in place before calling
     * notifyDataSetChanged on this adapter.
     */
    public static GroupMemberListAdapter groupMemberListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because the toolbar was installed just above; the
        // up arrow is handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);

        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        toolbar_group_image = findViewById(R.id.toolbar_group_image);
        edit_group_name_image_view = findViewById(R.id.edit_group_name);
        add_participants_layout = findViewById(R.id.add_participants_layout);

        // The extra keys must match those put by the launching screen; a missing extra leaves its
        // static field null.
        if (getIntent() != null) {
            Intent intent = getIntent();
            groupName = intent.getStringExtra("userName");
            group_profile_image = intent.getStringExtra("profile_photo_name");
            selected_group_id = intent.getStringExtra("selected_group_id");
            groupAdmin = intent.getStringExtra("selected_group_admin");

            collapsingToolbarLayout.setTitle(groupName);
        }

        // load the latest members of the group
        getLatestGroupUsers(selected_group_id);

        // With no image name, the toolbar keeps the image from the layout; otherwise the URL is
        // VIEW_IMAGE + "type=images&f=" + name, with group_hd used both while loading and on
        // error.
        if (!TextUtils.isEmpty(group_profile_image)) {
            Picasso.with(getApplicationContext())
                    .load(Constants.VIEW_IMAGE + "type=images&f=" + group_profile_image)
                    .placeholder(R.drawable.group_hd)
                    .error(R.drawable.group_hd).into(toolbar_group_image);
        }

        // changing appbar colors and text appearance
        dynamicToolbarColor();
        toolbarTextAppernce();

        recyclerView_groupMemberList = findViewById(R.id.group_memeber_recycler_view);
        // The list's own size does not depend on its contents, so RecyclerView can skip
        // re-measuring it on item changes.
        recyclerView_groupMemberList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_groupMemberList.setLayoutManager(linearLayoutManager);

        // The adapter is given App.groupMemberList_arraylist, the list that sendResponse clears
        // and refills when the member reply arrives after this point.
        groupMemberListAdapter = new GroupMemberListAdapter(this, App.groupMemberList_arraylist);
        recyclerView_groupMemberList.setAdapter(groupMemberListAdapter);


        // Invoked when the group image is clicked: shows it full screen
        toolbar_group_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FullScreenImageViewActivity.class);
                intent.putExtra("chatUserProfile",
                        Constants.VIEW_IMAGE + "type=images&f=" +
                                group_profile_image);
                startActivity(intent);
            }
        });

        // Invoked when group name is edit
        edit_group_name_image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), GroupEdit.class);
                intent.putExtra("selected_group_id", selected_group_id);
                intent.putExtra("old_group_name", groupName);
                intent.putExtra("group_image", group_profile_image);
                // selected_group_member and update_group_user are set by sendResponse, so they are
                // null if the member reply has not been handled yet.
                intent.putExtra("selected_group_members", selected_group_member);
                intent.putExtra("old_group_member", update_group_user);
                startActivity(intent);
                Constants.retrieveSharedPreference(getApplicationContext(), "login_user_id");
            }
        });

        // Invoked when add participents is selected
        add_participants_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the same group data as the edit screen, plus the admin value read from the
                // launching intent.
                Intent intent = new Intent(getApplicationContext(), AddParticipentToGroup.class);
                intent.putExtra("old_group_member", update_group_user);
                intent.putExtra("selected_group_id", selected_group_id);
                intent.putExtra("old_group_name", groupName); //groupname
                intent.putExtra("group_image", group_profile_image); //group image
                intent.putExtra("selected_group_members", selected_group_member);
                intent.putExtra("groupAdmin", groupAdmin); //group admin

                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GroupEdit hands a new name on through the static groupName.
        collapsingToolbarLayout.setTitle(groupName);
    }

    /**
     * For "groupUpdated" it only logs, and any other flag does nothing. For "getLatestGroupUsers"
     * it expects a JSON array whose first object holds a "users" array, each entry having a "user"
     * object and a "usertype" string. A malformed top level throws JSONException back to the
     * caller.
     */
    public void sendResponse(String mFlag, String response) throws JSONException {

        if (mFlag.equals("groupUpdated")) {
            Log.d("**response", "" + response);
        } else if (mFlag.equals("getLatestGroupUsers")) {
            // Cleared first, so a new reply replaces the list instead of appending; if parsing
            // then fails before the loop, the list stays empty and the adapter is not notified.
            App.groupMemberList_arraylist.clear();

            Log.d("**App.groupMemberList", "" + App.groupMemberList_arraylist.size());

            JSONArray json = new JSONArray(response);
            json.length();
            JSONObject object = json.getJSONObject(0);
            // The array is kept as a string for the intents, then parsed again below to walk its
            // entries.
            selected_group_member = String.valueOf(object.getJSONArray("users"));

            try {
                final JSONArray jsonArrayGroups = new JSONArray(selected_group_member);
                Log.d("**jsonArrayGroups", "" + jsonArrayGroups);

                // A JSONException on any member ends the loop there; members already added stay in
                // the list, and notifyDataSetChanged still runs afterwards.
                for (int i = 0; i < jsonArrayGroups.length(); i++) {

                    JSONObject jsonobject = (JSONObject) jsonArrayGroups.get(i);
                    JSONObject user = jsonobject.getJSONObject("user");
                    loginUserStatus = jsonobject.getString("usertype");
                    // "_id" is required, while optString gives "" for a missing fullname or
                    // mobile, so the equals check below never sees null from this side.
                    final String groupMemberUserId = user.getString("_id");
                    final String groupMemberFullname = user.optString("fullname");
                    final String groupMemberMobile = user.optString("mobile");

                    String groupMemberProfilePic = "";
                    if (user.has("profilePic")) {
                        groupMemberProfilePic = user.getString("profilePic");
                    }
                    GroupPOJO groupMember = new GroupPOJO();
                    groupMember.set_id(groupMemberUserId);
                    groupMember.setGroupname(groupMemberFullname);
                    groupMember.setGroupMemberMobile(groupMemberMobile);
                    groupMember.setGroupIcon(groupMemberProfilePic);
                    groupMember.setIsAdmin(loginUserStatus);
                    groupMember.setGroupAdmin(groupAdmin);


                    App.groupMemberList_arraylist.add(groupMember);

                    String retrive_mob = Constants.retrieveSharedPreference(getApplicationContext(), "mobile_number");
                    if (groupMemberMobile.equals(retrive_mob)) {
                        // Only a matching "user" hides the two controls; a matching member of any
                        // other usertype sets "admin" but does not show them again.
                        if (loginUserStatus.equals("user")) {
                            statuAdminOrNot = "user";
                            add_participants_layout.setVisibility(View.GONE);
                            edit_group_name_image_view.setVisibility(View.GONE);

                        } else {
                            statuAdminOrNot = "admin";
                        }
                    }

                    // Build the "userId|usertype" list of the group members
                    if (i == 0) {
                        // For members a (admin) then b (user), the string is "a|admin" after the
                        // first pass and "a|admin,b|user" after the second.
                        update_group_user = groupMemberUserId + "|" + loginUserStatus;
                    } else {
                        update_group_user = update_group_user + "," + groupMemberUserId + "|" + loginUserStatus;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Retrofit on Android runs callbacks on the main thread, so the adapter can be
            // notified directly here.
            groupMemberListAdapter.notifyDataSetChanged();

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Only the toolbar's up arrow is handled, as a back press; other items go to the
        // superclass.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    private void dynamicToolbarColor() {

        // The palette is taken from the bundled be_cool drawable, not from the group image loaded
        // into the toolbar.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.be_cool);

        // Palette generation runs asynchronously; when no muted swatch is found, the scrims fall
        // back to colorPrimary and colorPrimaryDark.
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {

                collapsingToolbarLayout.setContentScrimColor(palette.getMutedColor(ContextCompat.getColor(GroupDetailsActivity.this, R.color.colorPrimary)));

                //status bar color
                collapsingToolbarLayout.setStatusBarScrimColor(palette.getMutedColor(ContextCompat.getColor(GroupDetailsActivity.this, R.color.colorPrimaryDark)));

            }
        });
    }

    private void toolbarTextAppernce() {
        // Separate styles apply to the title in collapsed and expanded states.
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.expandedappbar);
    }

    private void getLatestGroupUsers(String selected_group_id) {

        APIService service = RetrofitClient.getClient().create(APIService.class);
        // The group id goes into the request string as a query parameter, for example
        // "group?groupId=42" for id 42.
        Call<ResponseBody> callPost = service.getGroupList("group?groupId=" + selected_group_id);
        callPost.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A NullPointerException thrown while reading or handling the reply ends in a
                    // "service error" toast, while a JSONException from sendResponse is only
                    // printed.
                    String responseBody = Util.convertTypedBodyToString(response.body());
                    Log.d("**respnseBody", "" + responseBody);
                    sendResponse("getLatestGroupUsers", "" + responseBody);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "service error", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure is only logged, so the member list keeps whatever it held
                // before.
                Log.i("***error = ", "error" + t.getMessage());
            }
        });

    }
}
