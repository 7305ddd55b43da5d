/*
 * Shows the groups that the phone number saved under "mobile_number" belongs to, as a searchable,
 * pull-to-refresh list. loadFirstPage asks the server for "group?mobile=<number>", and its
 * Retrofit callback passes the body text to sendResponse, which rebuilds groupArrayList and
 * attaches a fresh GroupListAdapter. The reload runs from onCreateView, onResume, a swipe, and
 * each SocketConnectionService.BROADCAST_ACTION broadcast received between onStart and onStop. The
 * search box filters through whichever adapter the groupListAdapter field holds at that moment.
 */
package com.dordetor.saathi.activity.fragments;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dordetor.saathi.R;
import com.dordetor.saathi.adapter.GroupListAdapter;
import com.dordetor.saathi.backgroundServices.SocketConnectionService;
import com.dordetor.saathi.model.GroupPOJO;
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

public class SecondFragment extends Fragment{
    RecyclerView gruopListRecyclerView;
    GroupListAdapter groupListAdapter;
    /**
     * Backing list owned by this fragment; sendResponse clears and refills it on each reload, and
     * every adapter made here wraps this same list.
     */
    ArrayList<GroupPOJO> groupArrayList;
    /**
     * Created anew in each onStart and set to null in onStop, so a non-null value means it is
     * registered.
     */
    public BroadcastReceiver joinNewGroup;
    IntentFilter filter;
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_second, container, false);
        // Matches the action that SocketConnectionService broadcasts; onStart uses it when
        // registering joinNewGroup.
        filter = new IntentFilter(SocketConnectionService.BROADCAST_ACTION);

        gruopListRecyclerView=rootView.findViewById(R.id.groupList);
        mSwipeRefreshLayout= rootView.findViewById(R.id.swipe_refresh_groupList);
        gruopListRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        gruopListRecyclerView.setLayoutManager(linearLayoutManager);
        // The list must exist before loadFirstPage, since its response handler clears and fills
        // it.
        groupArrayList=new ArrayList<>();
        // The request is asynchronous, so its answer lands after the adapter below is attached;
        // onResume starts another load as the fragment first appears.
        loadFirstPage();

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The spinner is hidden at once rather than when the new data arrives.
                        mSwipeRefreshLayout.setRefreshing(false);
                        loadFirstPage();
                    }
                }
        );

        groupListAdapter=new GroupListAdapter(getActivity(),groupArrayList);
        gruopListRecyclerView.setAdapter(groupListAdapter);
        // Needed for onCreateOptionsMenu to be called, which sets up the search box.
        setHasOptionsMenu(true);

        return  rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start, since onStop unregisters it.
        // Every broadcast matching the filter triggers a full reload; the intent data is only
        // logged.
        joinNewGroup = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, @NonNull Intent intent)
            {
                Log.d("**joinNewGroup",""+intent.getData());
                loadFirstPage();
            }
        };
        getActivity().registerReceiver(joinNewGroup,filter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_second_tab, menu);
        // Any failure while wiring the search view, such as a missing action view, is only printed
        // and leaves the menu without filtering.
        try
        {
            SearchManager searchManager= (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView=(SearchView) menu.findItem(R.id.search).getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s)
                {
                    // Returning false leaves submit to the SearchView's default handling;
                    // filtering already happens as the text changes.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Reads the field each time, so the filter goes to the adapter last set by
                    // sendResponse.
                    groupListAdapter.getFilter().filter(s);
                    return true;
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void loadFirstPage()
    {
        APIService service = RetrofitClient.getClient().create(APIService.class);
        // The same saved number selects the groups here and is matched again in sendResponse to
        // keep only groups that list it.
        String mobile=Constants.retrieveSharedPreference(getActivity(),"mobile_number");
        Log.d("**mobille",""+mobile);
        // Relative path with the number as query parameter, for example "group?mobile=12345" when
        // the saved number is 12345.
        Call<ResponseBody> callPost = service.getGroupList("group?mobile="+mobile);

        callPost.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // An answer that arrives after the fragment left its activity is dropped.
                if (getActivity() == null) return;
                try {
                    String responseBody = Util.convertTypedBodyToString(response.body());
                    Log.d("**respnseBody",""+responseBody);
                    // The "firstLoad" flag selects the only branch sendResponse handles; prefixing
                    // "" turns a null body string into "null", which the JSONArray parser rejects
                    // with a JSONException.
                    sendResponse("firstLoad", "" + responseBody);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "service error", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // By this point the list may already be cleared or partly refilled, so the
                    // adapter is told to redraw what remains.
                    groupListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures are only logged; the current list stays on screen.
                Log.i("***error = ", "error" + t.getMessage());
            }
        });
    }

    /**
     * Parses a JSON array of group objects; any other flag leaves everything unchanged. Each group
     * needs _id, groupname, groupStartDate, __v and a users array, or getString/getJSONArray
     * throws JSONException out to the caller; groupIcon falls back to "". A group is kept when a
     * user entry has a non-null "user" whose "mobile" equals the saved number, and it is added
     * once per such entry. Example: users [{"user":{"mobile":"12345"}},{"user":null}] with saved
     * number 12345 adds the group once.
     */
    public void sendResponse(String mFlag, String response) throws JSONException {
        if (mFlag.equals("firstLoad"))
        {
            Log.d("**firstLoad",""+response);
            // Cleared before parsing, so a malformed body leaves an empty or partial list instead
            // of the old one.
            groupArrayList.clear();
            JSONArray json = new JSONArray(response);
            int JSON_lenght=json.length();
            for (int i = 0; i < JSON_lenght; i++)
            {
                JSONObject object = json.getJSONObject(i);
                String id = object.getString("_id");
                String groupname =object.getString("groupname");
                String groupCreateDate = object.getString("groupStartDate");
                String groupIcon;
                if(object.has("groupIcon"))
                {
                    groupIcon = object.getString("groupIcon");
                }
                else
                {
                    groupIcon="";
                }

                String v = object.getString("__v");
                // The whole users array is stored on the group as its JSON text.
                String users = String.valueOf(object.getJSONArray("users"));

                JSONArray jsonArray = object.getJSONArray("users");
                // The loop below compares each member's number with this saved one.
                String retrive_mob=Constants.retrieveSharedPreference(getActivity(),"mobile_number");
                Log.d("**crash",""+retrive_mob);

                int numberOfUser=jsonArray.length();
                Log.d("**jsonArray",""+jsonArray);
                Log.d("**length",""+numberOfUser);

                for(int j=0;j<numberOfUser;j++)
                {
                    JSONObject userObject= jsonArray.getJSONObject(j);
                    // Entries whose "user" is missing or JSON null are skipped.
                    if(!userObject.isNull("user"))
                    {
                        JSONObject user=userObject.getJSONObject("user");
                        String mobile_no=user.getString("mobile");

                        if(mobile_no.equals(retrive_mob))
                        {
                            GroupPOJO group = new GroupPOJO();
                            group.set_id(id);
                            group.setGroupname(groupname);
                            group.setGroupIcon(groupIcon);
                            group.setGroupStartDate(groupCreateDate);
                            group.setUsers(users);
                            group.set__v(v);
                            groupArrayList.add(group);
                        }
                    }
                }
            }
            // A new adapter over the same list replaces the old one, which is why the search
            // listener reads the field rather than a captured adapter.
            groupListAdapter=new GroupListAdapter(getActivity(),groupArrayList);
            gruopListRecyclerView.setAdapter(groupListAdapter);
            Log.d("**group_List",""+groupArrayList.size());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment returns to the foreground, including right after
        // onCreateView.
        loadFirstPage();

    }

    @Override
    public void onStop()
    {
        // The null check and reset keep a second onStop from unregistering a receiver that is no
        // longer registered.
        if(joinNewGroup!=null)
        {
            getActivity().unregisterReceiver(joinNewGroup);
            joinNewGroup=null;
        }
        super.onStop();
    }
}
