package com.dordetor.saathi.activity.groupChat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dordetor.saathi.R;
import com.dordetor.saathi.adapter.AllMemberAdapter;
import com.dordetor.saathi.adapter.ConfirmSelectedGroupMemberAdapter;
import com.dordetor.saathi.appHelper.App;
import com.dordetor.saathi.retrofitServices.APIService;
import com.dordetor.saathi.retrofitServices.RetrofitClient;
import com.dordetor.saathi.utils.Constants;
import com.dordetor.saathi.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Confirms the members picked in SelectGroupMemberActivitiy, takes a name and an optional photo
 * and creates the group with the creator as admin.
 */
public class CreateGroupWithProfilePhotoActivity extends AppCompatActivity {

    public static final int PICK_GROUP_PHOTO = 3;
    EditText group_name;
    ImageView group_photo;
    Uri groupPhotoUri;
    String groupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        group_name = findViewById(R.id.group_name);
        group_photo = findViewById(R.id.group_photo);

        RecyclerView memberList = findViewById(R.id.confirm_member_list);
        memberList.setLayoutManager(new LinearLayoutManager(this));
        memberList.setAdapter(new ConfirmSelectedGroupMemberAdapter(this, AllMemberAdapter.updateMember));

        group_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select group photo"), PICK_GROUP_PHOTO);
            }
        });
        findViewById(R.id.create_group_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupName = group_name.getText().toString().trim();
                if (groupName.length() == 0) {
                    group_name.setError("Enter group name");
                    group_name.requestFocus();
                } else if (groupPhotoUri != null) {
                    uploadGroupPhoto();
                } else {
                    createGroup("");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_GROUP_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            groupPhotoUri = data.getData();
            group_photo.setImageURI(groupPhotoUri);
        }
    }

    /**
     * Uploads the photo as part "object"; the name the server gives it becomes the group icon.
     */
    private void uploadGroupPhoto() {
        File file = new File(getCacheDir(), "group_icon.jpg");
        try (InputStream in = getContentResolver().openInputStream(groupPhotoUri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | NullPointerException e) {
            Toast.makeText(getApplicationContext(), "Photo not readable", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("object", file.getName(), requestFile);
        RequestBody name = RequestBody.create(MediaType.parse("multipart/form-data"), groupName);
        RetrofitClient.getClient().create(APIService.class).uploadAudio(body, name).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    createGroup(new JSONObject(Util.convertTypedBodyToString(response.body())).getString("name"));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "service error", Toast.LENGTH_SHORT).show();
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

    /**
     * Sends the creator as "admin" and each picked member as "user".
     */
    private void createGroup(String groupIcon) {
        String users = Constants.retrieveSharedPreference(getApplicationContext(), "login_user_id") + "|admin";
        for (int i = 0; i < AllMemberAdapter.updateMember.size(); i++) {
            users = users + "," + AllMemberAdapter.updateMember.get(i).getId() + "|user";
        }
        Log.d("**createGroup", "" + users);
        RetrofitClient.getClient().create(APIService.class).createGroup("", groupName, groupIcon, users, "create").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    sendResponse("createGroup", Util.convertTypedBodyToString(response.body()));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "service error", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i("***error = ", "error" + t.getMessage());
                Toast.makeText(getApplicationContext(), "Service Failure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Joins the new group's room and tells the invited members, as AddParticipentToGroup does.
     */
    public void sendResponse(String mFlag, String response) throws JSONException {
        if (mFlag.equals("createGroup")) {
            JSONObject group = new JSONObject(response);
            String groupId = group.getString("_id");
            App.mSocket.emit("room", groupId);

            String invitedUsers = "";
            for (int i = 0; i < AllMemberAdapter.updateMember.size(); i++) {
                invitedUsers = (i == 0 ? "" : invitedUsers + ",") + AllMemberAdapter.updateMember.get(i).getMobileNo();
            }
            JSONObject obj = new JSONObject();
            obj.put("groupId", groupId);
            obj.put("groupName", groupName);
            obj.put("groupCreationDate", group.optString("groupStartDate"));
            obj.put("invitedUsers", invitedUsers);
            obj.put("flag", "createGroup");
            App.mSocket.emit("setGroupRefresh", obj);
            Log.d("**createGroup", "" + obj);
            Toast.makeText(this, "Group created", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
