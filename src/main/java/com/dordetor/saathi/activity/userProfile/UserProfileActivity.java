package com.dordetor.saathi.activity.userProfile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dordetor.saathi.R;
import com.dordetor.saathi.utils.Constants;

/**
 * Shows the stored name, mobile and status; edit opens UpdateProfileActivity, which sets the
 * static TextViews when it saves.
 */
public class UserProfileActivity extends AppCompatActivity {

    public static TextView txt_profile_name, txt_profile_status;
    TextView txt_profile_mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txt_profile_name = findViewById(R.id.profile_name);
        txt_profile_mobile = findViewById(R.id.profile_mobile);
        txt_profile_status = findViewById(R.id.profile_status);

        txt_profile_name.setText(Constants.retrieveSharedPreference(this, "userNameValue"));
        txt_profile_mobile.setText(Constants.retrieveSharedPreference(this, "mobile_number"));
        String status = Constants.retrieveSharedPreference(this, "status");
        txt_profile_status.setText(status.equals("false") ? "" : status);

        findViewById(R.id.edit_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserProfileActivity.this, UpdateProfileActivity.class);
                intent.putExtra("profile_name", txt_profile_name.getText().toString());
                intent.putExtra("profile_number", txt_profile_mobile.getText().toString());
                intent.putExtra("profile_status", txt_profile_status.getText().toString());
                startActivity(intent);
            }
        });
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
