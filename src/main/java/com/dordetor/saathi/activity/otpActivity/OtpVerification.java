/*
 * Finishes signup once the user confirms the one-time code. It reads the mobile number, the
 * expected code and the name from the launching intent, asks for SMS read permission, and binds a
 * listener to SmsReceiver that fills the pin field from incoming texts. The button or the
 * keyboard's done action compares the entry with the expected code. validation() then checks for
 * input and connectivity before registration() builds the request and btnRegisterUser() posts it.
 * A successful reply goes to sendResponse(), which stores profile and group data in shared
 * preferences, starts the socket service and opens the main and advertisement screens.
 */
package com.dordetor.saathi.activity.otpActivity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetor.saathi.R;
import com.dordetor.saathi.activity.advertisement.AdvertisementActivity;
import com.dordetor.saathi.activity.fragments.TabWhatsupActivity;
import com.dordetor.saathi.backgroundServices.SocketConnectionService;
import com.dordetor.saathi.model.RegistrationModel;
import com.dordetor.saathi.retrofitServices.APIService;
import com.dordetor.saathi.retrofitServices.RetrofitClient;
import com.dordetor.saathi.utils.Constants;
import com.dordetor.saathi.utils.InternetConnectionCheck;
import com.dordetor.saathi.utils.Util;
import com.chaos.view.PinView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtpVerification extends AppCompatActivity {

    /**
     * Request code sent with the READ_SMS permission request, so its result can be told apart from
     * other permission requests.
     */
    public static int MY_READ_SMS_REQUEST_CODE=101;
    PinView otp_receive;
    Button next;
    TextView verification_code;
    private ProgressDialog pDialog;
    /**
     * receive_otp_number holds the digits taken from the last SMS; the other three come from the
     * launching intent.
     */
    String receive_otp_number,mobileNumber,otpNumber,full_name;
    /**
     * Public and static, so one value is shared by all instances and readable from other classes;
     * sendResponse overwrites it on each successful registration.
     */
    public static JSONArray jsonArrayForGroups;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Created once here and reused by showDilog and by both network callbacks, which dismiss
        // it.
        pDialog = new ProgressDialog(this,R.style.MyTheme);
        otp_receive=findViewById(R.id.otp_receive);
        next=findViewById(R.id.next);
        verification_code=findViewById(R.id.verification_code);
        // The return value is ignored, so the screen carries on while the permission request is
        // still pending.
        checkSMSPermission(OtpVerification.this);

        Intent intent=getIntent();
        if(intent!=null){
            // Extras absent from the intent leave these fields null, and the prompt below would
            // then show "null".
            mobileNumber=getIntent().getStringExtra("mobile_no");
            otpNumber=getIntent().getStringExtra("otp_number");
            full_name=getIntent().getStringExtra("full_name");
        }
        // The +91 prefix is added here, so mobileNumber is expected without a country code.
        verification_code.setText("Please enter the verification code sent \n to +91 "+mobileNumber);

        // SmsReceiver keeps the listener in a static field, so binding here replaces any listener
        // bound earlier.
        SmsReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageText,String sender) {
                // Removes every non-digit, e.g. "Your code is 4821." becomes "4821"; any other
                // digits in the text are joined onto the code.
                receive_otp_number=messageText.replaceAll("\\D+","");
                Log.i("***mob = ", mobileNumber+" sender"+sender);
                // Auto-fill the code only for messages from the registering number
                if(sender.contains(mobileNumber)){
                    otp_receive.setText(receive_otp_number);
                }

                Pattern pattern =  Pattern.compile("[0-9]{1,6}");
                Matcher  matcher = pattern.matcher(messageText);
                while(matcher.find()){
                    matcher.group();
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes on when the entry matches the expected code or is empty; validation() then
                // stops the empty case with a field error. A wrong non-empty code does nothing.
                if(otp_receive.getText().toString().length()==0 || otp_receive.getText().toString().equals(otpNumber)) {
                    if(validation()){
                        registration();
                    }

                }
            }
        });

        otp_receive.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done key submits; returning false lets the keyboard still run its
                // default done handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if(otp_receive.getText().toString().length()==0 || otp_receive.getText().toString().equals(otpNumber)) {
                        if (validation()) {
                            registration();
                        }
                    }
                }
                return false;
            }
        });

    }
    /**
     * Returns true on devices below Android 6.0 or when permission is already held. Otherwise it
     * starts a request, showing an explanation dialog first if the system asks for a rationale,
     * and returns false at once without waiting for the answer. context must be an Activity
     * because of the casts.
     */
    public static boolean checkSMSPermission(final Context context) {
        // A one-element array, so an inner class could write the value; here only the outer method
        // sets it.
        final boolean[] mStatus = {true};
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_SMS)) {

                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission necessary");
                    alertBuilder.setMessage("READ_SMS permission is necessary");
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_SMS}, MY_READ_SMS_REQUEST_CODE);
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();

                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_SMS}, MY_READ_SMS_REQUEST_CODE);
                }
                mStatus[0] = false;
            }
        }
        return mStatus[0];
    }


    /**
     * Checks in order: an empty entry sets an error and focus on the field, then missing
     * connectivity shows a toast. Returns true only when both checks pass.
     */
    public boolean validation() {
        boolean valid = false;
        if (otp_receive.getText().toString().length()==0) {
            otp_receive.setError("Enter valid otp");
            otp_receive.requestFocus();
        }  else if (!InternetConnectionCheck.isInternetAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.internet_connection_not_available, Toast.LENGTH_SHORT).show();
        }  else {
            valid = true;
        }
        return valid;
    }

    /**
     * The name and number come from the launching intent, and the profile picture is sent as null.
     */
    public void registration() {
        RegistrationModel loginModel = new RegistrationModel();
        loginModel.setFullname(full_name);
        loginModel.setMobile(mobileNumber);
        loginModel.setProfilePic(null);

        btnRegisterUser(loginModel);
    }

    private void btnRegisterUser(RegistrationModel loginModel) {


        showDilog(OtpVerification.this);
        APIService service = RetrofitClient.getClient().create(APIService.class);
        Call<ResponseBody> callPost = service.registerUser("application/json",loginModel);
        // enqueue runs the call in the background and Retrofit delivers the callbacks on the
        // Android main thread, so the toasts and dialog calls in them are allowed.
        callPost.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Dismissed before parsing, so the spinner closes whatever happens next.
                pDialog.dismiss();
                try {

                    String respnseBody = Util.convertTypedBodyToString(response.body());
                    Log.d("**respnseBody", "" + respnseBody);

                    sendResponse("registration", "" + respnseBody);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "service error", Toast.LENGTH_SHORT).show();

                }catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "service error", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i("***error = ", "error" + t.getMessage());
                pDialog.dismiss();
                Toast.makeText(OtpVerification.this, "Service Failure", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Because the dialog is cancelable, a back press hides it while the request keeps running.
     */
    public void showDilog(Context mContext) {
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.rotate));
        pDialog.setCancelable(true);
        pDialog.show();
    }

    /**
     * Only the "registration" flag is handled; any other flag does nothing. The name, number and
     * service start happen before parsing, so they persist even if parsing then throws.
     */
    public void sendResponse(String mFlag, String response) throws JSONException {
        if (mFlag.equals("registration")) {
            Constants.storeSharedPreference(getApplicationContext(), "userNameValue", full_name);
            Constants.storeSharedPreference(getApplicationContext(), "mobile_number", mobileNumber);

            Intent serviceIntent = new Intent(getApplicationContext(), SocketConnectionService.class);
            startService(serviceIntent);


            Log.d("**registration","" + response);
            JSONObject jsonObject=new JSONObject(response);

            JSONObject profileJson=jsonObject.getJSONObject("profile");
            String login_user_id=profileJson.getString("_id");
            Constants.storeSharedPreference(getApplicationContext(), "login_user_id", ""+login_user_id);
            // The results are discarded, but getString throws JSONException when a key is missing,
            // so these lines act as presence checks.
            profileJson.getString("fullname");
            profileJson.getString("mobile");

            if(profileJson.has("profilePic")){
                String profile_image=profileJson.getString("profilePic");
                Constants.storeSharedPreference(getApplicationContext(), "profile_image", ""+profile_image);
            }
            jsonArrayForGroups=jsonObject.getJSONArray("groups");
            // Stored as the array's JSON text, built by string concatenation.
            Constants.storeSharedPreference(getApplicationContext(), "jsonArrayForGroupID", ""+jsonArrayForGroups);


            // Both screens start in this order, so the advertisement screen opens above the tab
            // screen, and finish() removes this activity from the back stack.
            Intent intent = new Intent(getApplicationContext(), TabWhatsupActivity.class);
            startActivity(intent);
            Intent intent_add = new Intent(getApplicationContext(), AdvertisementActivity.class);
            startActivity(intent_add);
            finish();

        }

    }

}
