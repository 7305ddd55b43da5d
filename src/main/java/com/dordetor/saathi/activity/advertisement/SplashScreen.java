/*
 * Waits three seconds on the splash layout, then routes by the stored "mobile_number" preference
 * and finishes itself so Back does not return to it. The text "false" means no number is stored
 * and leads to MobileVerification. Any other value opens TabWhatsupActivity, with
 * AdvertisementActivity started right after it.
 */
package com.dordetor.saathi.activity.advertisement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dordetor.saathi.R;
import com.dordetor.saathi.activity.fragments.MobileVerification;
import com.dordetor.saathi.activity.fragments.TabWhatsupActivity;
import com.dordetor.saathi.utils.Constants;

public class SplashScreen extends Activity {
    private final int SPLASH_DISPLAY_LENGTH = 3000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        new Handler().postDelayed(new Runnable() {
            public void run() {

                String login_user_id = Constants.retrieveSharedPreference(getApplicationContext(), "mobile_number");
                Log.d("**current_uid",""+login_user_id);

                if (login_user_id.equals("false")) {
                    // no stored number yet: go through verification
                    Intent authorise_intent = new Intent(SplashScreen.this, MobileVerification.class);
                    startActivity(authorise_intent);
                } else {

                    Intent mainIntent = new Intent(SplashScreen.this, TabWhatsupActivity.class);
                    startActivity(mainIntent);

                    // Started second, the ad sits on top of the tabs, and closing it returns to
                    // them.
                    Intent adIntent = new Intent(SplashScreen.this, AdvertisementActivity.class);
                    startActivity(adIntent);
                }
                finish();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

}
