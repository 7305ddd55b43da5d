/*
 * Shows a group's members in a RecyclerView and lets a group admin remove a member or make one an
 * admin. Tapping any row except the signed-in user's own opens a dialog. Its remove and promote
 * actions rebuild the comma-separated "id|type" member string held in
 * GroupDetailsActivity.update_group_user and send it, with the group's id, name and image, through
 * createGroup with action "update". On a reply, sendResponse shows a toast and closes the dialog;
 * a removal also emits a "setGroupRefresh" socket event. getLatestGroupUsers then fetches the
 * group again, and that reply rebuilds App.groupMemberList_arraylist, the member string and the
 * signed-in user's admin state before GroupDetailsActivity's adapter is refreshed.
 */
package com.dordetor.saathi.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetor.saathi.R;
import com.dordetor.saathi.activity.fragments.GroupDetailsActivity;
import com.dordetor.saathi.activity.fragments.MainActivity;
import com.dordetor.saathi.appHelper.App;
import com.dordetor.saathi.model.GroupPOJO;
import com.dordetor.saathi.retrofitServices.APIService;
import com.dordetor.saathi.retrofitServices.RetrofitClient;
import com.dordetor.saathi.utils.Constants;
import com.dordetor.saathi.utils.InternetConnectionCheck;
import com.dordetor.saathi.utils.Util;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupMemberListAdapter extends RecyclerView.Adapter<GroupMemberListAdapter.RecyclerViewHolder> {
    /**
     * Both fields point to the one list passed to the constructor, and rows are read from
     * mFilteredList.
     */
    private ArrayList<GroupPOJO> mFilteredList,arrayList;
    public Activity context;
    private  String contact_name;
    private  String selected_group_member;
    /**
     * Static, so every instance shares it; it holds the usertype of the member most recently
     * parsed in sendResponse.
     */
    private   static String loginUserStatus="";
    private   Dialog menuOptionDilog;
    /**
     * Mobile number of the member whose dialog was opened last, sent as invitedUsers in the
     * removal socket event.
     */
    private String removedGroup_userId;
    private ViewGroup mainGroup;
    public GroupMemberListAdapter(Activity context, ArrayList<GroupPOJO> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // No copy is made, so changes to the caller's list appear here after a notify call.
        mFilteredList = arrayList;
    }
    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    @Override
    public void onBindViewHolder(final GroupMemberListAdapter.RecyclerViewHolder holder, final int position) {
        final GroupPOJO model = mFilteredList.get(position);
        Log.d("**groupMemberName", "" + model.getGroupname());
        Log.d("**positionGroup", "" + position);
        holder.group_member_name.setText(model.getGroupname());
        holder.group_member_status.setText(model.getGroupMemberMobile());
        final String icon = model.getGroupIcon();
        // Only the exact value "admin" shows the badge; any other value hides it with INVISIBLE,
        // which keeps the badge's layout space so rows stay aligned.
        if(model.getIsAdmin().equals("admin")){
            Log.d("**positionGroup12", "" + position);
            Log.d("**isadmin", "" + model.getIsAdmin());
            holder.groupAdminName.setVisibility(View.VISIBLE);
        }else {
            holder.groupAdminName.setVisibility(View.INVISIBLE);
        }
        // Rows are recycled, so the empty-icon branch cancels any pending Picasso load for this
        // view; otherwise an earlier row's image could arrive after the default was set.
        if (!TextUtils.isEmpty(icon)) {
            // The image URL is Constants.VIEW_IMAGE followed by "type=profile&f=" and the icon
            // name, with default_profile shown while loading and on error.
            Picasso.with(context).load(Constants.VIEW_IMAGE + "type=profile&f=" + model.getGroupIcon())
                    .placeholder(R.drawable.default_profile).error(R.drawable.default_profile).into(holder.groupMember_icon);
        } else {
            Picasso.with(context).cancelRequest(holder.groupMember_icon);
            holder.groupMember_icon.setImageResource(R.drawable.default_profile);
        }
        holder.linear_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The signed-in user's own row ignores taps: the mobile number stored in shared
                // preferences is compared with the row's member mobile.
                String retrive_mob = Constants.retrieveSharedPreference(context, "mobile_number");
                if(!retrive_mob.equals(model.getGroupMemberMobile())) {
                    optionsDilog(model);
                }
            }
        });

    }
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        mainGroup=(ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.group_member_list, viewGroup, false);
        return new RecyclerViewHolder(mainGroup);
    }
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView group_member_name,group_member_status;
        LinearLayout linear_layout,groupAdminName;
        CircleImageView groupMember_icon;
        public RecyclerViewHolder(View view) {
            super(view);
            group_member_name = view.findViewById(R.id.group_member_name);
            group_member_status = view.findViewById(R.id.group_member_status);
            linear_layout=view.findViewById(R.id.group_linear_layout);
            groupMember_icon=view.findViewById(R.id.groupMember_icon);
            groupAdminName=view.findViewById(R.id.groupAdminName);
        }
    }
    // on clicking the make use admin or remove user from group pop dilog will show up.
    public void optionsDilog(final GroupPOJO model) {
        // A new dialog is built on each tap, and the field keeps the latest one so sendResponse
        // can dismiss it after the network reply.
        menuOptionDilog = new Dialog(context);
        menuOptionDilog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuOptionDilog.setContentView(R.layout.option_menu_item);
        TextView message = menuOptionDilog.findViewById(R.id.message_contact);
        TextView remove = menuOptionDilog.findViewById(R.id.remove_contact);
        TextView make_group_admin=menuOptionDilog.findViewById(R.id.make_group_admin);
        message.setText("Message " + model.getGroupname());
        remove.setText("Remove " + model.getGroupname());
        // Overwritten on each dialog, so a later removal reply always reports the member of the
        // most recent dialog.
        removedGroup_userId= model.getGroupMemberMobile() ;
        Log.d("**userType", "" + GroupDetailsActivity.statuAdminOrNot);
        // Remove and make-admin are hidden when the signed-in user is a plain member; the message
        // action stays. statuAdminOrNot is set in sendResponse from the latest member list.
        if(GroupDetailsActivity.statuAdminOrNot.equals("user")){
            remove.setVisibility(View.GONE);
            make_group_admin.setVisibility(View.GONE);
        }
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("userName", model.getGroupname());
                // A one-to-one chat, which is keyed by the member's mobile.
                intent.putExtra("profilePageStatus", "UserProfileDetails");
                intent.putExtra("profile_photo", model.getGroupIcon());
                intent.putExtra("selected_user_id", model.getGroupMemberMobile());
                intent.putExtra("profile_photo_name", model.getGroupIcon());
                // Passes the member's users value on to MainActivity with the other chat extras.
                intent.putExtra("groupMemberList",model.getUsers());
                context.startActivity(intent);
                menuOptionDilog.dismiss();
            }
        });
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // validation only checks connectivity; when offline it shows a toast and the tap
                // sends nothing.
                if (validation()) {
                    String action="update";
                    String memberId=model.get_id();
                    // update_group_user has the form "id|type,id|type". For example,
                    // "a1|admin,b2|user,c3|user" with memberId "b2" builds ",a1|admin,c3|user",
                    // which becomes "a1|admin,c3|user" once the leading comma is stripped.
                    List<String> userCommaSepartedList = Arrays.asList(GroupDetailsActivity.update_group_user.split(","));
                    String updateString="";
                    for(int i=0;i<userCommaSepartedList.size();i++){

                        List<String> separatedUser = Arrays.asList(userCommaSepartedList.get(i).split("\\|"));

                        int count =separatedUser.size();
                        int index =0;
                        // each entry is a single id|type pair, so it is handled once
                        while (index < count) {
                            String user_id=separatedUser.get(0);
                            String type=separatedUser.get(1);
                            // memberId is the tapped member's id, so only that member's pair is
                            // left out.
                            if(!user_id.equals(memberId)){
                                Log.d("**pos0",""+updateString);
                                // Every kept pair is prefixed with a comma, so only the first
                                // character of the finished string needs removing.
                                updateString += ","+user_id+"|"+type ;
                                Log.d("**pos1",""+updateString);
                            }
                            break;

                        }
                    }
                    int nbr=1;
                    // The regex "^.{1}" drops the first character, the leading comma; if no pair
                    // was kept, the string stays empty.
                    updateString = updateString.replaceAll("^.{" + nbr + "}", "");
                    // The reduced string becomes the group's whole member list on the server, and
                    // "remove" selects the removal branch when the reply arrives.
                    makeUserAdmin(GroupDetailsActivity.selected_group_id,GroupDetailsActivity.groupName,GroupDetailsActivity.group_profile_image,updateString,action,"remove",model.getGroupAdmin());
                }


            }
        });
        make_group_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // make perticular user as admin
                if (validation()) {
                    String action="update";
                    String memberId=model.get_id();
                    Log.d("**make_group_admin_1",""+GroupDetailsActivity.update_group_user);
                    // Same "id|type" parsing as removal, but every pair is kept in order. For
                    // example, "a1|admin,b2|user" with memberId "b2" gives "a1|admin,b2|admin,"
                    // and then "a1|admin,b2|admin" once the trailing comma is trimmed.
                    List<String> userCommaSepartedList = Arrays.asList(GroupDetailsActivity.update_group_user.split(","));
                    String updateString="";
                    for(int i=0,finalCount=userCommaSepartedList.size();i<finalCount;i++){

                        List<String> separatedUser = Arrays.asList(userCommaSepartedList.get(i).split("\\|"));

                        int count = separatedUser.size();
                        int index=0;
                        // each entry is a single id|type pair, so it is handled once
                        while ( index < count ) {
                            String user_id=separatedUser.get(0);
                            String type=separatedUser.get(1);
                            Log.d("**1update", user_id + ":" + memberId);

                            // Only the tapped member's type is rewritten to admin; every other
                            // pair keeps its current type.
                            if(user_id.equals(memberId)){
                                updateString += user_id+"|admin,";
                                Log.d("**1update", ""+updateString);
                            }
                            else {
                                updateString += user_id+"|"+type+",";
                                Log.d("**1update",""+updateString);
                            }
                            break;
                        }
                    }
                    Log.d("**make_group_admin_2",""+updateString);
                    // Each pair ends with a comma, so the last one is trimmed before sending.
                    if (updateString.endsWith(","))
                    {
                        updateString = updateString.substring(0, updateString.length() - 1);
                    }
                    Log.d("**make_group_admin_3",""+updateString);
                    makeUserAdmin(GroupDetailsActivity.selected_group_id,GroupDetailsActivity.groupName,GroupDetailsActivity.group_profile_image,updateString,action,"admin",model.getGroupAdmin());
                }
            }
        });
        menuOptionDilog.show();
    }
    // checking internet connection
    public boolean validation() {
        boolean isConnected = false;
        if (!InternetConnectionCheck.isInternetAvailable(context) ) {
            Toast.makeText(context, R.string.internet_connection_not_available, Toast.LENGTH_SHORT).show();
        } else {
            isConnected = true;

        }
        return isConnected;
    }

    // we use this method for making make member as group admin and remove member from group
    private void makeUserAdmin(final String groupId,final String groupName,final String groupIcon,final String userIds,final String action,final String type, final String getGroupAdmin) {
        // Both remove and make-admin reach the server through createGroup with action "update",
        // sending the full rebuilt member string instead of a single member change.
        APIService service = RetrofitClient.getClient().create(APIService.class);
        Log.d("**updateInfo",""+groupId);
        Log.d("**updateInfo",""+groupName);
        Log.d("**updateInfo_icon",""+groupIcon);
        Log.d("**updateInfo",""+userIds);
        Call<ResponseBody> callPost = service.createGroup(groupId,groupName,groupIcon,userIds,action);
        callPost.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A NullPointerException raised while reading or handling the reply shows a
                    // "service error" toast, while a JSONException is only printed.
                    String responseBody = Util.convertTypedBodyToString(response.body());
                    Log.d("**makeUserAsAdmin",""+responseBody);
                    // Any type other than "remove" is handled as a promotion.
                    if(type.equals("remove")){
                        sendResponse("remove_member", responseBody+"",getGroupAdmin);
                    }
                    else {
                        sendResponse("makeUserAsAdmin", responseBody+"",getGroupAdmin);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "service error", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failure is only logged, so the dialog stays open and the user sees no message.
                Log.i("***error = ", "error" + t.getMessage());
            }
        });
    }

    /**
     * Dispatches on mFlag: the two action flags confirm and refetch, "getLatestGroupUsers" parses
     * the member list, and any other flag does nothing. getGroupAdmin is copied onto every parsed
     * member; the refetch path passes "".
     */
    public void sendResponse(final String mFlag,final  String response,String getGroupAdmin) throws JSONException {
        if (mFlag.equals("makeUserAsAdmin")) {
            Log.d("**makeUserAsAdmin",""+response);
            Toast.makeText(context, "admin done", Toast.LENGTH_SHORT).show();
            Log.d("**makeUserAsAdmin",""+response);
            // Dismisses the dialog stored in the field, which is the one most recently opened.
            menuOptionDilog.dismiss();
            getLatestGroupUsers(GroupDetailsActivity.selected_group_id);
        }
        else if (mFlag.equals("remove_member")){
            Toast.makeText(context,"user removed ",Toast.LENGTH_SHORT).show();
            Log.d("**remove_member", "" + response);
            menuOptionDilog.dismiss();
            // Socket payload telling others about the removal: the group's id and name, an empty
            // creation date, the removed member's mobile as invitedUsers, and flag
            // "removeFromGroup".
            JSONObject obj = new JSONObject();
            obj.put("groupId", GroupDetailsActivity.selected_group_id);
            obj.put("groupName", GroupDetailsActivity.groupName);
            obj.put("groupCreationDate", "");
            obj.put("invitedUsers", removedGroup_userId);
            obj.put("flag", "removeFromGroup");
            App.mSocket.emit("setGroupRefresh", obj);
            Log.d("**remove_member", "" + obj);
            // The list is refetched after the event is emitted, so this adapter's rows update from
            // the server's answer and not from local edits.
            getLatestGroupUsers(GroupDetailsActivity.selected_group_id);
        }
        else if(mFlag.equals("getLatestGroupUsers")){
            // The shared member list is emptied first and then refilled entry by entry as the
            // reply is parsed.
            App.groupMemberList_arraylist.clear();
            JSONArray json = new JSONArray(response);
            int size = json.length();
            // Only the first element of the reply array is read; an empty array throws a
            // JSONException here, which the caller prints.
            JSONObject object = json.getJSONObject(0);
            // The "users" array is turned into text and parsed again just below.
            selected_group_member = object.getJSONArray("users") + "";
            try {
                JSONArray jsonArray = new JSONArray(selected_group_member);
                Log.d("**jsonArrayGroups", "" + jsonArray);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonobject = (JSONObject)jsonArray.get(i);
                    JSONObject user = jsonobject.getJSONObject("user");
                    String group_member_profile_image = "";
                    // Each entry's usertype, such as "admin" or "user", goes both into the static
                    // field and onto the member's isAdmin value.
                    loginUserStatus = jsonobject.getString("usertype");
                    String groupMemberUserId = user.getString("_id");
                    String groupMemberFullname = user.optString("fullname");
                    String groupMemberMobile = user.optString("mobile");
                    // profilePic is optional; a member without one keeps an empty icon, which
                    // onBindViewHolder shows as the default picture.
                    if (user.has("profilePic")) {
                        group_member_profile_image = user.getString("profilePic");
                    }
                    final GroupPOJO groupMember = new GroupPOJO();
                    groupMember.set_id(groupMemberUserId);
                    groupMember.setGroupname(groupMemberFullname);
                    groupMember.setGroupMemberMobile(groupMemberMobile);
                    groupMember.setGroupIcon(group_member_profile_image);
                    groupMember.setIsAdmin(loginUserStatus);
                    groupMember.setGroupAdmin(getGroupAdmin);
                    App.groupMemberList_arraylist.add(groupMember);
                    String retrive_mob = Constants.retrieveSharedPreference(context, "mobile_number");

                    // When the entry is the signed-in user, their type sets statuAdminOrNot and
                    // the visibility of the add-participants and edit-name views; any type other
                    // than "user" counts as admin.
                    if(groupMemberMobile.equals(retrive_mob)){
                        if(loginUserStatus.equals("user")){
                            GroupDetailsActivity.statuAdminOrNot="user";
                            GroupDetailsActivity.add_participants_layout.setVisibility(View.GONE);
                            GroupDetailsActivity.edit_group_name_image_view.setVisibility(View.GONE);

                        }else {
                            GroupDetailsActivity.statuAdminOrNot="admin";
                            GroupDetailsActivity.add_participants_layout.setVisibility(View.VISIBLE);
                            GroupDetailsActivity.edit_group_name_image_view.setVisibility(View.VISIBLE);
                        }
                    }
                    // Rebuilds update_group_user in the "id|type" form that the dialog actions
                    // parse. For example, members a1 (admin) and b2 (user) give
                    // "a1|admin,b2|user".
                    if(i==0){
                        GroupDetailsActivity.update_group_user = groupMemberUserId + "|" + loginUserStatus;
                    }
                    else {
                        GroupDetailsActivity.update_group_user = GroupDetailsActivity.update_group_user + ","+ groupMemberUserId + "|" + loginUserStatus;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Refreshes through GroupDetailsActivity's static adapter reference rather than
            // through this instance.
            GroupDetailsActivity.groupMemberListAdapter.notifyDataSetChanged();
        }
    }
    //here call the service to again get the member list with latest updates
    private void getLatestGroupUsers(String selected_group_id){
        APIService service = RetrofitClient.getClient().create(APIService.class);
        // The group is fetched through the path "group?groupId=" followed by the id.
        Call<ResponseBody> callPost = service.getGroupList("group?groupId=" + selected_group_id);
        callPost.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String responseBody = Util.convertTypedBodyToString(response.body());
                    Log.d("**respnseBody", "" + responseBody);
                    // Passes "" as the group-admin value, so refetched members carry an empty
                    // group admin.
                    sendResponse("getLatestGroupUsers", responseBody+"","");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "service error", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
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
