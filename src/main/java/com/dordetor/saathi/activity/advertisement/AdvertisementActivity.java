/*
 * Shows a full-screen ad, fetches its image and link from the server, and closes itself on a timer
 * or when the user skips or closes it. onCreate sets up the window and tap handlers, then starts
 * an asynchronous "ads" request whose answer goes through sendResponse. That method loads the
 * image, replaces the url field that openBrowser reads, and only then starts the countdown to
 * finish(). A tap on the image before the answer arrives opens the fixed link.
 */
package com.dordetor.saathi.activity.advertisement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetor.saathi.R;
import com.dordetor.saathi.retrofitServices.APIService;
import com.dordetor.saathi.retrofitServices.RetrofitClient;
import com.dordetor.saathi.utils.Util;
import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AdvertisementActivity extends Activity {

    ImageView ad_imageview,close_add;
    TextView skip_add;

    /**
     * Milliseconds, so five seconds, counted from when the ad answer has been handled, not from
     * launch.
     */
    private final int AD_DISPLAY_LENGTH = 5000;

    int tracking=0;
    private ProgressDialog pDialog;
    // The ad's link: the "Url" of the "getAds" answer, the fixed link until that arrives.
    String url = "http://www.shop.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window changes must come before setContentView, since Android rejects
        // requestWindowFeature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_advertisement);

        skip_add=findViewById(R.id.skip_add);
        ad_imageview=findViewById(R.id.ad_imageview);
        close_add=findViewById(R.id.close_add);

        skip_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The answer arrives later on the main thread, so the image listener set below is already
        // in place when it is handled.
        getAdverticmentDynamic();

        ad_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBrowser();

            }


        });
        close_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }
    public void openBrowser() {

        Intent myWebLink = new Intent(Intent.ACTION_VIEW);
        // Opens the ad's link in whatever app handles ACTION_VIEW. The ad stays open underneath.
        myWebLink.setData(Uri.parse(url));
        startActivity(myWebLink);
    }

    private void getAdverticmentDynamic() {

        Retrofit retrofit = RetrofitClient.getClient();
        APIService service = retrofit.create(APIService.class);
        Call<ResponseBody> callPost = service.getAdvertismentDynamic("ads");
        callPost.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseBody;
                try
                {
                    // A NullPointerException while reading the body shows a "service error" toast.
                    // A JSONException from sendResponse is only logged, and then no image appears
                    // and the ad does not close on its own.
                    responseBody = Util.convertTypedBodyToString(response.body());
                    sendResponse("getAds", "" + responseBody);
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "service error", Toast.LENGTH_SHORT).show();
                }
                catch(JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure is only logged: no image, the fixed link and no timer, so the
                // ad stays until skipped or closed.
                Log.i("***error = ","error"+t.getMessage());
            }
        });

    }

    /**
     * Only the "getAds" flag is handled; any other flag leaves the screen unchanged.
     */
    public void sendResponse(String mFlag, String response) throws JSONException {

        if (mFlag.equals("getAds")) {

            JSONObject resObj = new JSONObject(response);
            // getString throws JSONException for a missing key. A reply without "imageName" stops
            // before url changes. One without "Url" also stops before the image loads and before
            // the timer starts.
            String imageName = resObj.getString("imageName");
            url              = resObj.getString("Url");

            if(imageName!=null) {
                Picasso.with(getApplicationContext()).load(imageName).error(R.drawable.default_profile).into(ad_imageview);

            }

            // Close the ad automatically after the display time
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            }, AD_DISPLAY_LENGTH);

        }

    }

}
