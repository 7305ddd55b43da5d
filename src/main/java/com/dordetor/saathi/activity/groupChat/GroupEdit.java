package com.dordetor.saathi.activity.groupChat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dordetor.saathi.R;
import com.dordetor.saathi.activity.fragments.GroupDetailsActivity;
import com.dordetor.saathi.retrofitServices.APIService;
import com.dordetor.saathi.retrofitServices.RetrofitClient;
import com.dordetor.saathi.utils.Util;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Renames a group, keeping its members and icon.
 */
public class GroupEdit extends AppCompatActivity {

    EditText group_name;
    String selected_group_id, group_image, old_group_member;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        group_name = findViewById(R.id.group_name);

        Intent intent = getIntent();
        selected_group_id = intent.getStringExtra("selected_group_id");
        group_image = intent.getStringExtra("group_image");
        old_group_member = intent.getStringExtra("old_group_member");
        group_name.setText(intent.getStringExtra("old_group_name"));

        findViewById(R.id.save_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = group_name.getText().toString().trim();
                if (newName.length() == 0) {
                    group_name.setError("Enter group name");
                    group_name.requestFocus();
                } else {
                    renameGroup(newName);
                }
            }
        });
    }

    private void renameGroup(String newName) {
        RetrofitClient.getClient().create(APIService.class).createGroup(selected_group_id, newName, group_image, old_group_member, "update").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    sendResponse("groupUpdated", Util.convertTypedBodyToString(response.body()));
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

    public void sendResponse(String mFlag, String response) throws JSONException {
        if (mFlag.equals("groupUpdated")) {
            GroupDetailsActivity.groupName = new JSONObject(response).getString("groupname");
            Toast.makeText(this, "Group name changed", Toast.LENGTH_SHORT).show();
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
