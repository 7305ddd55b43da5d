/*
 * Lets the user edit a display name and status. onCreate fills the fields from the extras
 * "profile_name", "profile_number" and "profile_status". Save writes the new text into
 * UserProfileActivity's static views, builds a RegistrationModel using the mobile number from
 * shared preferences, queues it through Retrofit and closes the screen. When the server replies,
 * sendResponse reads the "profile" object and stores fullname, mobile and status back into shared
 * preferences, so the local copy follows what the server returned.
 */
package com.dordetor.saathi.activity.userProfile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetor.saathi.R;
import com.dordetor.saathi.model.RegistrationModel;
import com.dordetor.saathi.retrofitServices.APIService;
import com.dordetor.saathi.retrofitServices.RetrofitClient;
import com.dordetor.saathi.utils.Constants;
import com.dordetor.saathi.utils.Util;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateProfileActivity extends AppCompatActivity {

    EditText edt_enter_name, edt_enter_status, edt_status;
    Button btn_save, btn_cancel;
    TextView mobile_number;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        edt_enter_name = findViewById(R.id.edt_enter_name);
        edt_enter_status = findViewById(R.id.edt_enter_status);


        btn_save = findViewById(R.id.btn_save);
        btn_cancel = findViewById(R.id.btn_cancel);

        mobile_number = findViewById(R.id.mobile_number);

        Intent intent = getIntent();
        // Each value stays null if its extra is missing, and setText(null) leaves that field
        // empty.
        String name = null,number=null,staus=null;
        if(intent!=null){
             name = intent.getStringExtra("profile_name");
             number = intent.getStringExtra("profile_number");
             staus = intent.getStringExtra("profile_status");
        }

        edt_enter_name.setText(name);
       mobile_number.setText(number);
       edt_enter_status.setText(staus);
       // Selecting all on focus lets the user replace the old name by typing once.
       edt_enter_name.setSelectAllOnFocus(true);

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String profile_name = edt_enter_name.getText().toString();
                String status =  edt_enter_status.getText().toString();

                // The profile screen's views are updated before the server answers, so they show
                // the new text even when onFailure only shows a toast.
                UserProfileActivity.txt_profile_status.setText(status);
                UserProfileActivity.txt_profile_name.setText(profile_name);

                // The number sent is the one stored under "mobile_number", not the one shown from
                // the intent extra.
                String mobileNumber = Constants.retrieveSharedPreference(getApplicationContext(),"mobile_number");
                RegistrationModel registrationModel=new RegistrationModel();
                registrationModel.setFullname(profile_name);
                registrationModel.setMobile(mobileNumber);
                // Only name and status come from this screen, and the picture field is sent as
                // null.
                registrationModel.setProfilePic(null);
                registrationModel.setStatus(status);

                updateProfileName(registrationModel);
                // The request is only queued here. finish() runs at once without waiting, and the
                // callbacks below handle the reply.
                finish();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean isOptionSelected = false;
        int id = item.getItemId();
        switch (id) {

            // The toolbar up arrow, enabled in onCreate, behaves like the back key, and every
            // other item goes to the superclass.
            case android.R.id.home: //use this for back id
                onBackPressed();
                isOptionSelected = true;
                break;
            default:
                isOptionSelected = super.onOptionsItemSelected(item);
        }

        return isOptionSelected;

    }
    /**
     * Sends the model with the literal "application/json" content type. enqueue runs the call off
     * the main thread, and Retrofit on Android delivers onResponse or onFailure on the main
     * thread.
     */
    private void updateProfileName(RegistrationModel registrationModel) {
        Call<ResponseBody> callPost = RetrofitClient.getClient().create(APIService.class).registerUser("application/json", registrationModel);
        callPost.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseBody = null;
                try {
                    // Any NullPointerException or JSONException raised while reading or parsing
                    // the reply ends in the "service error" toast. Transport failures reach
                    // onFailure instead, with a different message.
                    responseBody = Util.convertTypedBodyToString(response.body());
                    Log.d("**respnseBody", "" + responseBody);
                    // The "" + concatenation turns a null string into the text "null"; new
                    // JSONObject("null") then throws a JSONException, which lands in the catch
                    // above.
                    sendResponse("updateName", "" + responseBody);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "service error", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "service error", Toast.LENGTH_SHORT).show();
                }

            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i("***error = ", "error" + t.getMessage());
                Toast.makeText(UpdateProfileActivity.this, "Service Failure", Toast.LENGTH_SHORT).show();

            }
        });

    }
    /**
     * Only the "updateName" flag is handled, and any other flag does nothing. It expects a reply
     * like {"profile":{"fullname":..,"mobile":..,"status":..}}. All three getString reads happen
     * before any write, so a missing key throws JSONException and none of the preferences change.
     */
    public void sendResponse(String mFlag, String response) throws JSONException {
        if (mFlag.equals("updateName")) {
            Log.d("**updateName", "" + response);
            JSONObject jsonObject = new JSONObject(response).getJSONObject("profile");


                String fullname = jsonObject.getString("fullname");
                String mobile = jsonObject.getString("mobile");
                String staus = jsonObject.getString("status");

                // "mobile_number" is the key read on Save, so a later edit sends the number the
                // server returned here.
                Constants.storeSharedPreference(getApplicationContext(), "userNameValue", fullname);
                Constants.storeSharedPreference(getApplicationContext(), "mobile_number", mobile);
                Constants.storeSharedPreference(getApplicationContext(), "status", staus);


            }
    }
}
