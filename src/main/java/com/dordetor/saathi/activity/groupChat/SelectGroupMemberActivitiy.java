/*
 * Shows registered users fetched from a paged user endpoint and lets the user pick group members
 * from them. onCreate sets up two lists: a horizontal one backed by the static selectedGroupMember
 * and a vertical one showing users. loadFirstPage shows a spinner, sends a Retrofit request and
 * passes the JSON body to sendResponse. sendResponse parses the body into ContactPojo rows and
 * installs a new adapter on the user list. The toolbar icons switch between three states: the
 * title, an open search field, and a reload of the full list. The create-group text opens
 * CreateGroupWithProfilePhotoActivity and closes this screen.
 */
package com.dordetor.saathi.activity.groupChat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetor.saathi.R;
import com.dordetor.saathi.adapter.AllMemberAdapter;
import com.dordetor.saathi.adapter.SelectedGroupMemberAdapter;
import com.dordetor.saathi.appHelper.App;
import com.dordetor.saathi.model.ContactPojo;
import com.dordetor.saathi.retrofitServices.APIService;
import com.dordetor.saathi.retrofitServices.RetrofitClient;
import com.dordetor.saathi.utils.Constants;
import com.dordetor.saathi.utils.Util;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectGroupMemberActivitiy extends AppCompatActivity {

    FloatingActionButton fabCrateGroup;
    /**
     * These views, the selected-member adapter and list, and tv_create_group are static, so other
     * classes can reach them through the class name without a reference to this activity.
     */
    public static RecyclerView selected_group_recyclerview,contact_list_recyclerview;
    public static SelectedGroupMemberAdapter selectedGroupMemberAdapter;
    /**
     * Replaced with a new empty list on every onCreate. Otherwise it keeps its contents after this
     * activity finishes.
     */
    public static ArrayList<ContactPojo> selectedGroupMember;
    AllMemberAdapter allMemberAdapter;
    public static TextView tv_create_group;

    TextView tv_title;
    EditText edt_search_content;
    ImageView search_done,find,load_all;

    private ProgressDialog pDialog;
    String search_value;
    private boolean isLoading = false;
    private int ival = 1;
    String selectedUserId = null;
    String  selected_user_mobile_no= "5550100001,5550100002";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_group_member_activitiy);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The up arrow shown here is handled in onOptionsItemSelected, which treats it as a back
        // press.
        actionBar.setDisplayHomeAsUpEnabled(true);

        fabCrateGroup = findViewById(R.id.create_group);

        edt_search_content=findViewById(R.id.edt_search_content);
        tv_title=findViewById(R.id.toolbarTitle);
         tv_create_group = findViewById(R.id.tv_create_group);
        search_done=findViewById(R.id.search_done);
        find=findViewById(R.id.find);
        load_all=findViewById(R.id.load_all);
        tv_title.setVisibility(View.VISIBLE);
        edt_search_content.setVisibility(View.GONE);

        tv_create_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The activity finishes after starting the next screen, so pressing back there
                // does not return here. The static selectedGroupMember list still holds the picks.
                startActivity(new Intent(getApplicationContext(),CreateGroupWithProfilePhotoActivity.class));
             finish();



            }
        });


         selected_group_recyclerview = findViewById(R.id.selected_group_recyclerview);
        selected_group_recyclerview.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager_horizontal = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager_horizontal.setOrientation(LinearLayoutManager.HORIZONTAL);
        selected_group_recyclerview.setLayoutManager(linearLayoutManager_horizontal);
        // The list is reset before its adapter is built, so the horizontal strip starts empty on
        // each visit.
        SelectGroupMemberActivitiy.selectedGroupMember = new ArrayList<>();
        // The request is asynchronous, and Retrofit on Android delivers its callback on the main
        // thread after onCreate returns. contact_list_recyclerview is therefore already assigned
        // when sendResponse calls setAdapter on it.
        loadFirstPage(0, 100, "all");


        selectedGroupMemberAdapter = new SelectedGroupMemberAdapter(getApplicationContext(),selectedGroupMember);
        selected_group_recyclerview.setAdapter(selectedGroupMemberAdapter);

        // Hidden at start. Nothing in this method shows it again.
        tv_create_group.setVisibility(View.GONE);


       //for contact List
        contact_list_recyclerview = findViewById(R.id.contact_list_recyclerview);
        contact_list_recyclerview.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contact_list_recyclerview.setLayoutManager(linearLayoutManager);





        // Until the first response arrives, this adapter shows whatever App.contactPojos_arrylist
        // already holds. sendResponse later swaps in a new adapter.
        allMemberAdapter = new AllMemberAdapter(getApplicationContext(),App.contactPojos_arrylist);
        contact_list_recyclerview.setAdapter(allMemberAdapter);

        search_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                edt_search_content.setVisibility(View.VISIBLE);
                // The keyboard is forced visible only if the field actually took focus.
                if(edt_search_content.requestFocus())
                {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                tv_title.setVisibility(View.GONE);
                search_done.setVisibility(View.GONE);
                find.setVisibility(View.VISIBLE);


            }
        });

        find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // Stored in a field because loadFirstPage reads it when building the search
                  // query. It must be set before that call.
                  search_value=edt_search_content.getText().toString();
                // Search uses the same fixed range as the full load, so at most the first page of
                // matches is requested.
                loadFirstPage(0,100,"search");

                search_done.setVisibility(View.GONE);
                find.setVisibility(View.GONE);
                load_all.setVisibility(View.VISIBLE);

            }
        });
        load_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the field does not clear search_value. The "all" request never reads
                // it, so the stale value is harmless here.
                edt_search_content.setText("");
                loadFirstPage(0, 100, "all");
                load_all.setVisibility(View.GONE);
               search_done.setVisibility(View.VISIBLE);
                edt_search_content.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
            }
        });

    }



    /**
     * Builds a relative URL with from and to as the f and t parameters. For type "search", the
     * term is appended through Uri.encode. Example: from 0, to 100, term "ram k" gives
     * "user?f=0&t=100&search=ram%20k". Any other type omits the search parameter.
     */
    private void loadFirstPage(int from,int to, final String type) {
        // show loading progress bar
        showDilog(SelectGroupMemberActivitiy.this);

        APIService api = RetrofitClient.getClient().create(APIService.class);
        Call<ResponseBody> callPost;

        if(type.equals("search"))
        {
            Log.d("**json",""+search_value);
            callPost =api.getRegisterUser("user?f="+from+"&t="+to+"&search="+Uri.encode(search_value));

        }
        else
        {

            callPost =api.getRegisterUser("user?f="+from+"&t="+to);
        }


        callPost.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // The spinner is non-cancelable, so it is hidden on both the success and the
                // failure path.
                pDialog.hide();


                try {

                    String json = Util.convertTypedBodyToString(response.body());
                    Log.d("**respnse_firstLoad",""+json);

                    // type is final so the anonymous callback can read it. It picks the
                    // sendResponse branch that matches the request.
                    if(type.equals("search"))
                    {
                        sendResponse("search_result",""+json);
                    }

                    else {
                        sendResponse("firstLoad", "" + json);
                    }


                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "service error", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // A network failure is only logged, and no message is shown to the user.
                pDialog.hide();
                Log.i("***error = ", "error" + t.getMessage());

            }
        });
    }



    /**
     * "firstLoad" clears and refills the shared App.contactPojos_arrylist. "search_result" builds
     * a local list and leaves the shared list untouched. Any other flag does nothing. Every array
     * element must have "_id" and "__v": getString throws JSONException when a key is missing,
     * which stops the whole parse.
     */
    public void sendResponse(String mFlag,String response) throws JSONException {

        if(mFlag.equals("firstLoad")) {
            Log.d("**responseGrop", "" + response);
            isLoading = false;
            String profile_image_name;

            // Cleared before parsing, so a JSONException further on leaves the shared list partly
            // filled or empty.
            App.contactPojos_arrylist.clear();

            String id,name,mobile,version;
            JSONArray json = new JSONArray(response);
            for (int i = 0; i < json.length(); i++) {
                JSONObject jsonUserObject = json.getJSONObject(i);
                        id = jsonUserObject.getString("_id");
                         // Missing "fullname" and "mobile" default to a single space. A missing
                         // "profilePic" stays null.
                         name = " ";
                if (jsonUserObject.has("fullname")) {

                    name = jsonUserObject.getString("fullname");
                }
                 mobile =" ";
                if (jsonUserObject.has("mobile")) {

                    mobile = jsonUserObject.getString("mobile");
                }
                        version = jsonUserObject.getString("__v");
                 profile_image_name=null;
                if (jsonUserObject.has("profilePic")) {

                    profile_image_name = jsonUserObject.getString("profilePic");
                }


                ContactPojo contactPojo = new ContactPojo();

                contactPojo.setEmail_id("member@mail.example");
                contactPojo.setName(name);
                contactPojo.setv(version);
                contactPojo.setId(id);
                contactPojo.setMobileNo(mobile);
                contactPojo.setPhoto(R.drawable.profile_one);
                contactPojo.setSelected(false);
                contactPojo.setProfile_image(profile_image_name);

                // Skips the signed-in user's own entry. Example: a page of three users where one
                // mobile equals the stored "mobile_number" produces two rows.
                String mobile_no_current=Constants.retrieveSharedPreference(getApplicationContext(),"mobile_number");

                if(!mobile.equals(mobile_no_current)) {

                    App.contactPojos_arrylist.add(contactPojo);

                }

                ival++;


            }

            // A new adapter is built on the same shared list and replaces the one set in onCreate.
            allMemberAdapter = new AllMemberAdapter(getApplicationContext(), App.contactPojos_arrylist);
            contact_list_recyclerview.setAdapter(allMemberAdapter);
            allMemberAdapter.notifyDataSetChanged();
        }
        else  if(mFlag.equals("search_result")){

            JSONArray json =new JSONArray(response);
            Log.d("**array",""+response);
            String profile_image_name;

            String id,name,mobile,version;
            // Search results live only in this local list and this adapter. The load_all button
            // reloads the full list from the server.
            ArrayList<ContactPojo> serach_result =new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject jsonUserObject = json.getJSONObject(i);
                id = jsonUserObject.getString("_id");
                name = " ";
                if (jsonUserObject.has("fullname")) {

                    name = jsonUserObject.getString("fullname");
                }
                mobile =" ";
                if (jsonUserObject.has("mobile")) {

                    mobile = jsonUserObject.getString("mobile");
                }
                version = jsonUserObject.getString("__v");
                profile_image_name=null;
                if (jsonUserObject.has("profilePic")) {

                    profile_image_name = jsonUserObject.getString("profilePic");
                }


                ContactPojo contactPojo = new ContactPojo();

                contactPojo.setEmail_id("member@mail.example");
                contactPojo.setName(name);
                contactPojo.setv(version);
                contactPojo.setId(id);
                contactPojo.setMobileNo(mobile);
                contactPojo.setPhoto(R.drawable.profile_one);
                contactPojo.setSelected(false);
                contactPojo.setProfile_image(profile_image_name);

                String mobile_no_current=Constants.retrieveSharedPreference(getApplicationContext(),"mobile_number");

                if(!mobile.equals(mobile_no_current)) {

                    serach_result.add(contactPojo);

                }

                ival++;



            }
            // The search adapter replaces the full-list adapter. The "all" load installs its own
            // adapter again afterwards.
            allMemberAdapter = new AllMemberAdapter(getApplicationContext(), serach_result);

            contact_list_recyclerview.setAdapter(allMemberAdapter);
            allMemberAdapter.notifyDataSetChanged();



        }
    }




    /**
     * Builds a spinner dialog with a transparent window background and the rotate drawable as its
     * indicator. Because it is non-cancelable, only the hide() calls in the request callbacks
     * remove it.
     */
    public  void showDilog(Context mContext){
        pDialog = new ProgressDialog(mContext, R.style.MyTheme);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Drawable drawable = mContext.getResources().getDrawable(R.drawable.rotate);
        pDialog.setIndeterminateDrawable(drawable);
        pDialog.setCancelable(false);
        pDialog.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home (up) item is handled here. All other items fall through to the superclass.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
