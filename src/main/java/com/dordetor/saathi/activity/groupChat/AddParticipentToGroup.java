/*
 * Lets a user pick contacts to add to an existing group, sends the merged membership to the
 * server, and refreshes the member list shown by GroupDetailsActivity. onCreate reads the group's
 * member string and details from the intent, parses the member ids, and requests registered users
 * 0 to 100. sendResponse handles every server reply, choosing its work by a flag string. The add
 * button merges the adapter's static selection into the member string, posts it and emits a socket
 * event; the reply emits another event, starts a member refresh and finishes the activity. That
 * refresh writes App.groupMemberList_arraylist and static fields of GroupDetailsActivity, so
 * results flow back through shared statics rather than a returned result.
 */
package com.dordetor.saathi.activity.groupChat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetor.saathi.R;
import com.dordetor.saathi.activity.fragments.GroupDetailsActivity;
import com.dordetor.saathi.adapter.AddParticipantsAdapter;
import com.dordetor.saathi.appHelper.App;
import com.dordetor.saathi.model.ContactPojo;
import com.dordetor.saathi.model.GroupPOJO;
import com.dordetor.saathi.retrofitServices.APIService;
import com.dordetor.saathi.retrofitServices.RetrofitClient;
import com.dordetor.saathi.utils.Constants;
import com.dordetor.saathi.utils.InternetConnectionCheck;
import com.dordetor.saathi.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class AddParticipentToGroup extends AppCompatActivity {

  /**
   * Overwritten with each parsed member's usertype in the "getLatestGroupUsers" branch, so it ends
   * holding the last member's value.
   */
  static   public String loginUserStatus="";
    /**
     * Changed only when a parsed member's mobile matches the stored "mobile_number" preference;
     * being static, it otherwise keeps its value across instances.
     */
    static   public String statuAdminOrNot="admin";
    /**
     * Taken from the intent and copied onto every GroupPOJO built during the member refresh.
     */
    static    public String groupAdmin;
    AddParticipantsAdapter addParticipantsAdapter;
    public static TextView add_participants_button;
    RecyclerView recyclerView_add_participants;
    /**
     * Filled from the "firstLoad" reply and backing the list adapter.
     */
    public ArrayList<ContactPojo> addParticipantArraylist;
    /**
     * Comma-separated "id|role" membership string; new ids are appended to it before it is sent.
     */
    String old_group_member;
    String selected_group_id=null;
    String selected_group_member;
    String group_image=null;
    String old_group_name,new_participants;
    /**
     * Ids already in the group, consulted so a selected contact is not appended twice.
     */
    ArrayList<String> memberIds=null;
    /**
     * Collects the id of every user parsed in the "firstLoad" branch.
     */
    ArrayList<String> allParticipantsID=null;
    /**
     * Replaced in the "addParticipants" branch whenever at least one contact is selected.
     */
    String newParticipants="123";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_participent_to_group);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);



        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        memberIds=new ArrayList<String>();
        allParticipantsID=new ArrayList<String>();
        addParticipantArraylist=new ArrayList<ContactPojo>();
        add_participants_button=findViewById(R.id.add_participants_button);
        recyclerView_add_participants=findViewById(R.id.add_participants);
        recyclerView_add_participants.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_add_participants.setLayoutManager(linearLayoutManager);

       if(getIntent()!=null){
            Intent intent=getIntent();
            // The "old_group_member" extra must be present, because the split below runs on it
            // unconditionally.
            old_group_member=intent.getStringExtra("old_group_member");
            selected_group_id=intent.getStringExtra("selected_group_id");
            group_image=intent.getStringExtra("group_image");
            old_group_name=intent.getStringExtra("old_group_name");
            groupAdmin=intent.getStringExtra("groupAdmin");


            Log.d("**old_group_member",""+old_group_member);
            Log.d("**selected_group_id",""+selected_group_id);
            Log.d("**group_image",""+group_image);
            Log.d("**old_group_name",""+old_group_name);
            Log.d("**groupAdmin",""+groupAdmin);




            // Membership string is comma-separated "id|role" entries; only ids are kept, e.g.
            // "a1|admin,b2|user" gives memberIds = [a1, b2].
            List<String> old_memeber = Arrays.asList(old_group_member.split(","));

            for(int i=0;i<old_memeber.size();i++){
                // split takes a regex, so the pipe is escaped; an entry with no pipe yields the
                // whole entry as the id.
                List<String> separatedUser = Arrays.asList(old_memeber.get(i).split("\\|"));
                memberIds.add(separatedUser.get(0));
            }
        }

        // The request is asynchronous, so the adapter below is first built on an empty list and
        // replaced once the reply arrives.
        loadFirstPage(0,100);


        addParticipantsAdapter = new AddParticipantsAdapter(getApplicationContext(), addParticipantArraylist);
        recyclerView_add_participants.setAdapter(addParticipantsAdapter);

        add_participants_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validation shows a toast when offline; updateMember is the adapter's static
                // selection list, and nothing is sent when it is empty.
                if (validation() && AddParticipantsAdapter.updateMember.size() > 0) {
                    // Each selected id not yet a member is appended as "user", e.g. "a1|admin" plus b2
                    // becomes "a1|admin,b2|user"; the whole string is sent with action "update".
                    for(int i=0;i<AddParticipantsAdapter.updateMember.size();i++){
                        if(!memberIds.contains(AddParticipantsAdapter.updateMember.get(i).getId())){
                            memberIds.add(AddParticipantsAdapter.updateMember.get(i).getId());
                            old_group_member=old_group_member+","+AddParticipantsAdapter.updateMember.get(i).getId()+"|user";
                        }
                    }

                    // The full merged string goes out, not only the new members; the socket event
                    // below is emitted without waiting for this reply.
                    AddParticipants(selected_group_id,old_group_name,group_image,old_group_member,"update");

                    JSONObject obj = new JSONObject();
                    try {

                        obj.put("touser",selected_group_id);
                        obj.put("groupName",old_group_name);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    App.mSocket.emit("refreshGroupMembers", obj);
                    Log.d("**log",""+obj);
                }
            }
        });
    }

    /**
     * Returns true only when InternetConnectionCheck reports a connection.
     */
    public boolean validation(){
        boolean isValid=false;
        if (!InternetConnectionCheck.isInternetAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.internet_connection_not_available, Toast.LENGTH_SHORT).show();
        }else{
            isValid=true;
        }

        return isValid;
    }

    /**
     * from and to become the query parameters f and t; for example, loadFirstPage(0,100) requests
     * "user?f=0&t=100". Retrofit delivers the callback on the main thread, so sendResponse can
     * update views.
     */
    private void loadFirstPage(int from,int to) {

        APIService apiService = RetrofitClient.getClient().create(APIService.class);
        Call<ResponseBody> callPost = apiService.getRegisterUser("user?f="+from+"&t="+to);
        callPost.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    // A NullPointerException while reading the reply shows a "service error"
                    // toast; malformed JSON is only logged.
                    String respnse = Util.convertTypedBodyToString(response.body());
                    Log.d("**respnse_firstLoad",""+respnse);
                    sendResponse("firstLoad",""+respnse);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "service error", Toast.LENGTH_SHORT).show();
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i("***error = ","error"+ t.getMessage());
            }
        });

    }

    /**
     * Acts only on the three known flags; any other flag does nothing. A JSONException propagates
     * to the calling callback, which logs it.
     */
    public void sendResponse(String mFlag,String response) throws JSONException {
        if(mFlag.equals("firstLoad")){

            // Expects a top-level array of user objects. "_id" and "__v" are read with getString,
            // so a missing key throws and ends the parse before the adapter is refreshed; the
            // other fields are optional.
            JSONArray json = new JSONArray(response);

            for(int i=0;i<json.length();i++){
                JSONObject object=json.getJSONObject(i);
                String id=object.getString("_id");
                String name="";
                String mobile_no="";

                if(object.has("fullname")){
                    name=object.getString("fullname");
                }

                if(object.has("mobile")){
                    mobile_no=object.getString("mobile");
                }

                String version=object.getString("__v");
                String profile_image_name=null;

                if(object.has("profilePic")){
                    profile_image_name=object.getString("profilePic");
                }

                ContactPojo contactPojo = new ContactPojo();
                // Every contact gets the same fixed email and drawable, and starts unselected.
                contactPojo.setEmail_id("user@mail.example");
                contactPojo.setName(name);
                contactPojo.setv(version);
                contactPojo.setId(id);
                contactPojo.setMobileNo(mobile_no);
                contactPojo.setPhoto(R.drawable.profile_one);
                contactPojo.setSelected(false);
                contactPojo.setProfile_image(profile_image_name);

                allParticipantsID.add(id);

                addParticipantArraylist.add(contactPojo);
            }

            Log.d("**sizeParticipants",""+addParticipantArraylist.size());

            // A new adapter is built on the filled list and attached, replacing the empty one from
            // onCreate.
            addParticipantsAdapter = new AddParticipantsAdapter(getApplicationContext(), addParticipantArraylist);
            recyclerView_add_participants.setAdapter(addParticipantsAdapter);

            addParticipantsAdapter.notifyDataSetChanged();
        }else if(mFlag.equals("addParticipants")){

            // The reply is only logged, but it must parse as a JSON object; otherwise the socket
            // event and the refresh below never run.
            JSONObject jsonObject = new JSONObject(response);
            Log.d("**addParticipants_json",""+jsonObject);


            // Joins the mobiles of every selected contact, including those already in the group;
            // for example, selections with 111 and 222 give "111,222".
            for(int i=0;i<AddParticipantsAdapter.updateMember.size();i++) {
                if (i == 0) {
                    newParticipants = AddParticipantsAdapter.updateMember.get(i).getMobileNo();
                }else{
                    newParticipants=newParticipants+","+AddParticipantsAdapter.updateMember.get(i).getMobileNo();
                }
            }
            Log.d("**newParticipant",""+newParticipants);

            JSONObject obj = new JSONObject();
            obj.put("groupId",selected_group_id);
            obj.put("groupName",old_group_name);
            obj.put("groupCreationDate","");
            obj.put("invitedUsers",newParticipants);
            obj.put("flag","addParticipants");
            App.mSocket.emit("setGroupRefresh", obj);

            Toast.makeText(this, "Participant added", Toast.LENGTH_SHORT).show();

            // The refresh is enqueued and finish() runs at once, so its reply is handled after
            // this screen closes and touches only static state and the application context.
            getLatestGroupUsers(selected_group_id);
            finish();
        }else if(mFlag.equals("getLatestGroupUsers")){
            // Cleared before parsing, so if the reply fails to parse, the shared list is left
            // empty.
            App.groupMemberList_arraylist.clear();
            JSONArray json=new JSONArray(response);
            int length = json.length();
            // Only the first group object is read; an empty array throws here, before
            // update_group_user is reset.
            JSONObject object=json.getJSONObject(0);
            GroupDetailsActivity.update_group_user=null;

            // The users array is turned into a string and parsed again below.
            selected_group_member=String.valueOf(object.getJSONArray("users"));

            try {
                JSONArray jsonArray = new JSONArray(selected_group_member);
                Log.d("**jsonArrayGroups",""+jsonArray);
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonobject = (JSONObject) jsonArray.get(i);
                    JSONObject user = jsonobject.getJSONObject("user");
                    loginUserStatus = jsonobject.getString("usertype");

                    String groupMemberUserId = user.getString("_id");
                    String groupMemberFullname = user.optString("fullname");
                    String groupMemberMobile = user.optString("mobile");
                    String groupMemberProfilePic = "";
                    if (user.has("profilePic")) {
                        groupMemberProfilePic = user.getString("profilePic");
                    } else {
                        groupMemberProfilePic = "";
                    }

                    GroupPOJO groupMember = new GroupPOJO();
                    groupMember.set_id(groupMemberUserId);
                    groupMember.setGroupname(groupMemberFullname);
                    groupMember.setGroupMemberMobile(groupMemberMobile);
                    groupMember.setGroupIcon(groupMemberProfilePic);
                    groupMember.setIsAdmin(loginUserStatus);
                    groupMember.setGroupAdmin(groupAdmin);

                    App.groupMemberList_arraylist.add(groupMember);


                    String retrive_mob=Constants.retrieveSharedPreference(getApplicationContext(),"mobile_number");

                    // When the signed-in member's role is "user", the add-participants and edit
                    // controls on GroupDetailsActivity are hidden.
                    if(groupMemberMobile.equals(retrive_mob)){
                        if(loginUserStatus.equals("user")){
                            statuAdminOrNot="user";
                            GroupDetailsActivity.add_participants_layout.setVisibility(View.GONE);
                            GroupDetailsActivity.edit_group_name_image_view.setVisibility(View.GONE);
                        }else{
                            statuAdminOrNot= "admin";
                        }
                    }

                    // Rebuilds the membership in the same "id|role" form; for example, members a1
                    // as admin and b2 as user give "a1|admin,b2|user". If parsing throws partway,
                    // the string holds only the members read so far.
                    if (i == 0) {
                        GroupDetailsActivity.update_group_user = groupMemberUserId + "|" + loginUserStatus;
                    } else {
                        GroupDetailsActivity.update_group_user = GroupDetailsActivity.update_group_user + "," + groupMemberUserId + "|" + loginUserStatus;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs even after a parse error, showing whatever members were added.
            GroupDetailsActivity.groupMemberListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * userIds must already be the full "id|role" membership string, since it is sent whole along
     * with the group's name and icon.
     */
    private void AddParticipants(String groupId,String groupName,String groupIcon,String userIds,String action) {
        APIService apiService = RetrofitClient.getClient().create(APIService.class);

        Log.d("**updateInfo",""+groupId);
        Log.d("**updateInfo",""+groupName);
        Log.d("**updateInfo",""+groupIcon);
        Log.d("**updateInfo",""+userIds);
        Call<ResponseBody> callPost = apiService.createGroup(groupId,groupName,groupIcon, userIds,action);
        callPost.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    String respnse = Util.convertTypedBodyToString(response.body());
                    Log.d("**1",""+respnse);

                    sendResponse("addParticipants",""+respnse);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "service error", Toast.LENGTH_SHORT).show();
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i("***error = ", "error" + t.getMessage());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // The up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:return super.onOptionsItemSelected(item);
        }
    }

    private void getLatestGroupUsers(String groupId) {

        APIService apiService = RetrofitClient.getClient().create(APIService.class);
        // Requests "group?groupId=<id>"; the reply goes to sendResponse under
        // "getLatestGroupUsers".
        Call<ResponseBody> callPost = apiService.getGroupList("group?groupId="+groupId);
        callPost.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    String respnseBody = Util.convertTypedBodyToString(response.body());
                    Log.d("**respnseBody",""+respnseBody);

                    sendResponse("getLatestGroupUsers",""+respnseBody);


                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "service error", Toast.LENGTH_SHORT).show();
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i("***error = ", "error" + t.getMessage());
            }
        });
    }


}
