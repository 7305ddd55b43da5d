/*
 * Lists registered users as a searchable, pull-to-refresh list and hosts the tab's menu for
 * profile, chat background and logout. Pages come from "user?f=<from>&t=<to>" and are parsed by
 * sendResponse into the shared App.contactPojos_arrylist, which every OnLineUserAdapter here
 * wraps: "firstLoad" replaces its contents and "secondLoad" appends to it. The entry whose mobile
 * matches the current user is kept out of the list, but its mobile, photo name and full name are
 * saved to shared preferences. Broadcasts from SocketConnectionService received between onStart
 * and onStop re-attach an adapter over the shared list, and after onResume registers this fragment
 * with App, a regained connection reloads the first page.
 */
package com.dordetor.saathi.activity.fragments;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dordetor.saathi.R;
import com.dordetor.saathi.activity.userProfile.UserProfileActivity;
import com.dordetor.saathi.adapter.OnLineUserAdapter;
import com.dordetor.saathi.appHelper.App;
import com.dordetor.saathi.backgroundServices.SocketConnectionService;
import com.dordetor.saathi.model.ContactPojo;
import com.dordetor.saathi.retrofitServices.APIService;
import com.dordetor.saathi.retrofitServices.RetrofitClient;
import com.dordetor.saathi.utils.ConnectivityReceiver;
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

public class ThirdFragment extends Fragment implements ConnectivityReceiver.ConnectivityReceiverListener, LocationListener
{
    /**
     * Starts true and is overwritten by checkConnection and onNetworkConnectionChanged;
     * onCreateView only requests data when it is true.
     */
    public Boolean internetChecking = true;
    public BroadcastReceiver onlineUserReceiver;
    IntentFilter filter;
    OnLineUserAdapter onLineUserAdapter;
    /**
     * Static, so the receiver and refresh handlers reach the view assigned by the latest
     * onCreateView.
     */
    public static RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Request code sent with the camera and storage permission request; the result goes to the
     * host activity, since the request is made on it.
     */
    public static final int RequestPermissionCode=1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_third, container, false);

        recyclerView=rootView.findViewById(R.id.contact_list);
        linearLayoutManager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        mSwipeRefreshLayout= rootView.findViewById(R.id.swipe_refresh_userList);
        filter = new IntentFilter(SocketConnectionService.BROADCAST_ACTION);

        // Does not read the intent; it wraps the current shared list in a new adapter, so changes
        // made to that list elsewhere show up.
        onlineUserReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, @NonNull Intent intent)
            {
                onLineUserAdapter=new OnLineUserAdapter(getActivity(),App.contactPojos_arrylist,"UserProfileDetails");
                recyclerView.setAdapter(onLineUserAdapter);
                onLineUserAdapter.notifyDataSetChanged();
            }
        };
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Drops cached row views so rows are built again for the reloaded data.
                        recyclerView.getRecycledViewPool().clear();
                        onLineUserAdapter.notifyDataSetChanged();
                        App.contactPojos_arrylist.clear();
                        // Asks for entries 0 to 500 as a "firstLoad", which replaces the list.
                        loadFirstPage(0,500);
                    }
                }
        );

       // Sets internetChecking from the current connectivity before deciding whether to request.
       checkConnection();
        if (internetChecking)
        {
            loadFirstPage(0,500);
        }
        else
        {
            Toast.makeText(getActivity(), "Network not available", Toast.LENGTH_SHORT).show();
        }
        // Built after the request is queued; Retrofit delivers the answer later on the main
        // thread, so the adapter exists by the time sendResponse notifies it.
        onLineUserAdapter=new OnLineUserAdapter(getActivity(),App.contactPojos_arrylist,"UserProfileDetails");
        linearLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(onLineUserAdapter);
        onLineUserAdapter.notifyDataSetChanged();
        // Enables onCreateOptionsMenu and onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Loads one range and hands its body to sendResponse as "firstLoad", replacing the shared
     * list; for example loadFirstPage(0,500) requests "user?f=0&t=500".
     */
    private void loadFirstPage(int from,int to)
    {
        APIService service = RetrofitClient.getClient().create(APIService.class);
        Call<ResponseBody> callPost = service.getRegisterUser("user?f="+from+"&t="+to);

        callPost.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                // An answer that arrives after the fragment left its activity is dropped.
                if (getActivity() == null) return;
                try {
                    String responseBody = Util.convertTypedBodyToString(response.body());
                    Log.d("**respnseBody",""+responseBody);
                    // Prefixing "" turns a null body string into "null", which the JSONArray
                    // parser rejects with a JSONException.
                    sendResponse("firstLoad", "" + responseBody);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "service error", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The list may already be cleared or partly filled, so the view is redrawn
                    // with what remains.
                    onLineUserAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i("***error = ", "error" + t.getMessage());
            }
        });
    }

    /**
     * Appends a ContactPojo made with "load" as a trailing row, then requests the given range and
     * passes the answer to sendResponse as "secondLoad", which removes that trailing row when the
     * page holds entries.
     */
    private void loadNextPage(int from, int to)
    {
        App.contactPojos_arrylist.add(new ContactPojo("load"));
        Log.d("**log",from+":"+to);

        APIService service = RetrofitClient.getClient().create(APIService.class);
        Call<ResponseBody> callPost = service.getRegisterUser("user?f=" + from + "&t=" + to);

        callPost.enqueue(new Callback<ResponseBody>()
        {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (getActivity() == null) return;
                try {
                    String responseBody = Util.convertTypedBodyToString(response.body());
                    Log.d("**respnseBody1", "" + responseBody);
                    // Notifies the insertion at the last index, where the "load" row was appended,
                    // before the page is parsed.
                    onLineUserAdapter.notifyItemInserted(App.contactPojos_arrylist.size()-1);

                    sendResponse("secondLoad", "" + responseBody);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "service error", Toast.LENGTH_SHORT).show();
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
     * firstLoad tolerates missing fields: no fullname gives "", no mobile gives a single space,
     * and no profilePic gives null, while _id and __v are required or JSONException is thrown to
     * the caller. secondLoad also requires fullname and mobile, and compares against
     * MobileVerification.currnet_mobile_number instead of the saved "mobile_number". Any other
     * flag does nothing.
     */
    public void sendResponse(String mFlag, String response) throws JSONException
    {
        if (mFlag.equals("firstLoad"))
        {
            Log.d("**response", "" + response);
            // Cleared before parsing, so a body that fails to parse leaves the list empty or
            // partial.
            App.contactPojos_arrylist.clear();
            JSONArray json = new JSONArray(response);
            for (int i = 0; i < json.length(); i++)
            {
                JSONObject object= json.getJSONObject(i);
                String id = object.getString("_id");

                String name="";
                if(object.has("fullname"))
                    name = object.getString("fullname");
                String mobile=" ";
                if(object.has("mobile"))
                    mobile = object.getString("mobile");

                String v = object.getString("__v");
                String profile_image_name=null;
                if(object.has("profilePic"))
                    profile_image_name =object.getString("profilePic");
                Log.d("**null1",""+name);

                ContactPojo contact = new ContactPojo();
                contact.setEmail_id("user@mail.example");
                contact.setName(name);
                contact.setv(v);
                contact.setId(id);
                contact.setMobileNo(mobile);
                contact.setType("item");
                contact.setPhoto(R.drawable.profile_one);
                contact.setSelected(false);
                contact.setProfile_image(profile_image_name);

                // Read for each entry; the entry with this number is treated as the signed-in
                // user.
                String mobile_no_current=Constants.retrieveSharedPreference(getActivity(),"mobile_number");
                if(mobile.equals(mobile_no_current))
                {
                    // The key "current_user_id" receives the matching entry's mobile number.
                    Constants.storeSharedPreference(getActivity(),"current_user_id",mobile);
                    Constants.storeSharedPreference(getActivity(),"current_user_profile_photo",profile_image_name);
                    Constants.storeSharedPreference(getActivity(),"current_user_name",name);
                }

                // The matching entry is not added, so the list holds only other users.
                if(!mobile.equals(mobile_no_current))
                    App.contactPojos_arrylist.add(contact);
            }
            onLineUserAdapter.notifyDataSetChanged();
        }
        else if (mFlag.equals("secondLoad"))
        {
            Log.d("**response", "" + response);
            JSONArray json = new JSONArray(response);
            // An empty page leaves the list contents as they are and only shows a toast.
            if (json.length() > 0)
            {
                // Removes the last element, the "load" row that loadNextPage appended before the
                // request.
                App.contactPojos_arrylist.remove(App.contactPojos_arrylist.size() - 1);;
                for (int i = 0; i < json.length(); i++)
                {
                    JSONObject object = json.getJSONObject(i);
                    String id = object.getString("_id");
                    String name =object.getString("fullname");
                    String mobile = object.getString("mobile");
                    String v = object.getString("__v");
                    String profile_image_name=null;
                    if(object.has("profilePic"))
                        profile_image_name =object.getString("profilePic");

                    ContactPojo contact = new ContactPojo();
                    contact.setEmail_id("user@mail.example");
                    contact.setName(name);
                    contact.setv(v);
                    contact.setId(id);
                    contact.setMobileNo(mobile);
                    contact.setType("item");
                    contact.setPhoto(R.drawable.profile_one);
                    contact.setSelected(false);
                    contact.setProfile_image(profile_image_name);
                    Log.d("**null2",""+name);

                    if(mobile.equals(MobileVerification.currnet_mobile_number))
                    {
                        Constants.storeSharedPreference(getActivity(), "current_user_id", mobile);
                        Constants.storeSharedPreference(getActivity(), "current_user_profile_photo", profile_image_name);
                        Constants.storeSharedPreference(getActivity(), "current_user_name", name);
                    }

                    if(!mobile.equals(MobileVerification.currnet_mobile_number))
                      App.contactPojos_arrylist.add(contact);
                }
            }
            else
                Toast.makeText(getActivity(),  "No More Data Available",Toast.LENGTH_LONG).show();
            // Runs for both an empty and a non-empty page.
            onLineUserAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_third_tab, menu);
        try
        {
            SearchManager searchManager= (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView=(SearchView) menu.findItem(R.id.search).getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s)
                {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s)
                {
                    // Filters through the adapter currently held in the field, which the broadcast
                    // receiver may have replaced.
                    onLineUserAdapter.getFilter().filter(s);
                    return true;
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_settings:
                startActivity(new Intent(getActivity(),UserProfileActivity.class));
                return false;

            case R.id.changeBackground:
                // The picker opens only when both permissions are already granted; otherwise only
                // the permission request is made this time.
                if(checkPermissionALL())
                    selectImage();
                else
                    requestPermission();
                return false;

            // Removes the stored identity keys, stops the socket service and opens
            // MobileVerification; this case has no return of its own, so it continues to
            // super.onOptionsItemSelected.
            case R.id.logout:
                Constants.removeSharedPreference(getActivity(),"userNameValue");
                Constants.removeSharedPreference(getActivity(),"mobile_number");
                Constants.removeSharedPreference(getActivity(),"current_user_id");
                Constants.removeSharedPreference(getActivity(),"current_user_profile_photo");
                Constants.removeSharedPreference(getActivity(),"current_user_name");
                // Read back after removal so the log shows whether the key is gone.
                String userName=Constants.retrieveSharedPreference(getActivity(),"userNameValue");
                Log.d("**removed",""+userName);

                Intent intent=new Intent(getActivity(),SocketConnectionService.class);
                getActivity().stopService(intent);
                Intent verificationIntent=new Intent(getActivity(),MobileVerification.class);
                startActivity(verificationIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True only when both CAMERA and READ_EXTERNAL_STORAGE are granted.
     */
    public boolean checkPermissionALL()
    {
        int cameraPermissionResult = ContextCompat.checkSelfPermission(getActivity(), CAMERA);
        int storagePermissionResult = ContextCompat.checkSelfPermission(getActivity(), READ_EXTERNAL_STORAGE);

        return cameraPermissionResult == PackageManager.PERMISSION_GRANTED && storagePermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    private void selectImage()
    {
        Intent intent = new Intent();
        // Restricts the picker to images.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        // The picker result comes back to TabWhatsupActivity with this request code.
        startActivityForResult(Intent.createChooser(intent,"Select File"),TabWhatsupActivity.CHAT_BACKGROUND_REQUEST_CODE);
    }

    private void requestPermission()
    {
        // Asks for both permissions in one request under RequestPermissionCode.
        ActivityCompat.requestPermissions(getActivity(), new String[]{CAMERA, READ_EXTERNAL_STORAGE},RequestPermissionCode);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start, since onStop unregisters it.
        getActivity().registerReceiver(onlineUserReceiver,filter);
    }

    @Override
    public void onStop() {
        // Unregistered on every stop; onStart registers the same receiver again.
        if (onlineUserReceiver != null) {
            getActivity().unregisterReceiver(onlineUserReceiver);
        }
        super.onStop();
    }

    private void checkConnection()
    {
        // Reads the state once; later changes arrive through onNetworkConnectionChanged.
        internetChecking = ConnectivityReceiver.isConnected();
    }
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if(isConnected) {
            internetChecking=true;
            // Starts at 0, since the result is parsed as "firstLoad", which clears and replaces
            // the list.
            loadFirstPage(0,500);

        }
        else
        {
            // Going offline only records the state; the current list stays on screen.
            internetChecking=false;
        }
    }
    /**
     * The four LocationListener methods have empty bodies, so location updates change nothing
     * here.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
    @Override
    public void onResume() {
        super.onResume();

        // register connection status listener
        App.getInstance().setConnectivityListener(this);
    }
}
