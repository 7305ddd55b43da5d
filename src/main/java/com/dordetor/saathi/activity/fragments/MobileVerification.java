package com.dordetor.saathi.activity.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dordetor.saathi.R;
import com.dordetor.saathi.activity.otpActivity.OtpVerification;
import com.dordetor.saathi.model.UserModel;

import java.util.ArrayList;
import java.util.Random;

/**
 * Takes the full name and mobile, sends a random code by SMS to that mobile and opens
 * OtpVerification, where SmsReceiver fills the code in.
 */
public class MobileVerification extends AppCompatActivity {

    public static final int MY_SEND_SMS_REQUEST_CODE = 102;
    public static ArrayList<UserModel> contact = new ArrayList<>();
    public static String currnet_mobile_number;
    EditText full_name, mobile_no;
    Button send_otp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        full_name = findViewById(R.id.full_name);
        mobile_no = findViewById(R.id.mobile_no);
        send_otp = findViewById(R.id.send_otp);

        send_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fullName = full_name.getText().toString().trim();
                String mobileNumber = mobile_no.getText().toString().trim();
                if (fullName.length() == 0) {
                    full_name.setError("Enter your name");
                    full_name.requestFocus();
                } else if (mobileNumber.length() == 0) {
                    mobile_no.setError("Enter mobile number");
                    mobile_no.requestFocus();
                } else if (ContextCompat.checkSelfPermission(MobileVerification.this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MobileVerification.this, new String[]{Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS}, MY_SEND_SMS_REQUEST_CODE);
                } else {
                    sendOtp(fullName, mobileNumber);
                }
            }
        });
    }

    /**
     * The SMS holds no digits but the code, since OtpVerification keeps every digit it reads.
     */
    public void sendOtp(String fullName, String mobileNumber) {
        String otpNumber = String.valueOf(1000 + new Random().nextInt(9000));
        SmsManager.getDefault().sendTextMessage(mobileNumber, null, "Your verification code is " + otpNumber, null, null);
        Log.d("**otp_sent", "" + mobileNumber);
        currnet_mobile_number = mobileNumber;

        Intent intent = new Intent(MobileVerification.this, OtpVerification.class);
        intent.putExtra("mobile_no", mobileNumber);
        intent.putExtra("otp_number", otpNumber);
        intent.putExtra("full_name", fullName);
        startActivity(intent);
    }
}
