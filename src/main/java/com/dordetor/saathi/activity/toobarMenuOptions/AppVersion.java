/*
 * Shows a fixed about screen: onCreate inflates the layout, looks up six text views, fills each
 * from a string field set when the activity is built, and makes the back button close the
 * activity. Only the server address comes from Constants; every other shown value is a literal in
 * this class.
 */
package com.dordetor.saathi.activity.toobarMenuOptions;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordetor.saathi.R;
import com.dordetor.saathi.utils.Constants;

public class AppVersion extends AppCompatActivity {

    TextView appName, appVersion, appBuild, getAppBuildDate, live_uat, server_ip;

    ImageView back_button;

    /**
     * These strings are shown exactly as written, and nothing here reads build data, so changing a
     * line below is the only way to change what the screen reports.
     */
    String str_appName = "Bolo Bolo App";
    String str_appVersion = "Version 1.0";
    String str_appBuild = "Build 1";
    String str_getAppBuildDate = "23.03.2018";
    String str_server_ip = Constants.SERVER_ADDRESS;
    String str_live_uat = "PlayStore";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null and the
        // setText calls throw.
        setContentView(R.layout.activity_app_version);

        appName = findViewById(R.id.app_name);
        appVersion = findViewById(R.id.app_version);
        appBuild = findViewById(R.id.app_build);
        getAppBuildDate = findViewById(R.id.app_build_date);
        live_uat = findViewById(R.id.live_uat);
        server_ip = findViewById(R.id.server_ip);

        back_button = findViewById(R.id.back_button);


        appName.setText(str_appName);
        appVersion.setText(str_appVersion);
        appBuild.setText(str_appBuild);
        getAppBuildDate.setText(str_getAppBuildDate);
        server_ip.setText(str_server_ip);
        live_uat.setText(str_live_uat);


        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // finish() removes this activity and returns to the screen that started it.
               finish();
            }
        });


    }
}
