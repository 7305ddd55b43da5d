/*
 * Shows contacts in a RecyclerView with a name search, and a tap opens MainActivity for that
 * contact with extras chosen by a mode string given to the constructor. getFilter matches names
 * case-insensitively against the full list, and its results replace the shown list on the UI
 * thread. A second view type renders a progress row in the last position while isLoadingAdded is
 * true. Setters store the load-more flags and a listener.
 */
package com.dordetor.saathi.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordetor.saathi.R;
import com.dordetor.saathi.activity.fragments.MainActivity;
import com.dordetor.saathi.model.ContactPojo;
import com.dordetor.saathi.utils.Constants;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class OnLineUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * arrayList is the full list that searches run against; mFilteredList is the list shown, and
     * at first it is the same object.
     */
    private ArrayList<ContactPojo> arrayList;
    private ArrayList<ContactPojo> mFilteredList;
    private Context context;
    /**
     * Mode string: "UserProfileDetails" or "groupDetails" picks the extras sent on tap, and any
     * other value makes a tap do nothing.
     */
    private  String UserProfileDetails;
    private boolean isLoadingAdded = false;
    /**
     * This type resolves to the nested OnLoadMoreListener below, not the package-level interface
     * with the same name.
     */
    OnLoadMoreListener loadMoreListener;
    private static final int LOADING = 1;
    private static final int ITEM = 0;
    boolean isLoading=false,isMoreDataAvailable=true;
    public OnLineUserAdapter(Context context, ArrayList<ContactPojo> arrayList, String userProfileDetails) {
        this.context = context;
        this.arrayList = arrayList;
        mFilteredList = arrayList;
        UserProfileDetails=userProfileDetails;
    }

    public void setLoaded() {
        isLoading = false;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only ITEM rows bind data; the progress row has nothing to fill.
        switch (getItemViewType(position)) {
            case ITEM:
               ((RecyclerViewHolder)holder).bindData(mFilteredList.get(position));
                break;

        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Any view type other than ITEM gets the progress layout.
        switch (viewType) {
            case ITEM:
                viewHolder=getViewHolder(viewGroup, inflater);
                break;

            default:
                View v = inflater.inflate(R.layout.item_progress, viewGroup, false);
                viewHolder = new LoadingVH(v);
                break;

        }
        return viewHolder;

    }

    @Override
    public int getItemViewType(int position) {
        // The loading row takes the list's last slot. For example, with 10 entries and
        // isLoadingAdded true, position 9 is LOADING and positions 0 to 8 are ITEM, so entry 9 is
        // not bound.
        return (position == mFilteredList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        return new RecyclerViewHolder(inflater.inflate(R.layout.contact_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (mFilteredList == null) ? 0 : mFilteredList.size();
    }

    protected class LoadingVH extends RecyclerView.ViewHolder  {
        ProgressBar progressBar;

        public LoadingVH(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.loadmore_progress);
        }
    }
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView text1,text2,mobile_number;
        LinearLayout linear_layout;
        CircleImageView profile_user;
        RecyclerViewHolder(View view) {
            super(view);
            text1 = view.findViewById(R.id.text1);
            text2 = view.findViewById(R.id.text2);
            linear_layout=view.findViewById(R.id.linear_layout);
            profile_user=view.findViewById(R.id.profile_user);
            mobile_number=view.findViewById(R.id.mobile_number);
        }
        void bindData(final ContactPojo model){
            text1.setText(model.getName());
            mobile_number.setText(model.getMobileNo());
            // The default image is set first because holders are recycled, so a contact without a
            // picture does not show the previous row's image.
            profile_user.setImageResource(R.drawable.default_profile);
            Log.d("**f",""+model.getProfile_image());

            String profileImage=model.getProfile_image();
            if (!TextUtils.isEmpty(profileImage)) {
                Picasso.with(context).load(Constants.VIEW_IMAGE + "type=profile&f=" + model.getProfile_image())
                        .placeholder(R.drawable.default_profile).error(R.drawable.default_profile).into(profile_user);
            }

            linear_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both modes open MainActivity with the contact's name, photo and mobile; only
                    // "UserProfileDetails" also sends profile_photo_name.
                    if(UserProfileDetails.equals("UserProfileDetails")){
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("userName", model.getName());
                        intent.putExtra("profilePageStatus", "UserProfileDetails");
                        intent.putExtra("profile_photo", model.getPhoto());
                        intent.putExtra("profile_photo_name", model.getProfile_image());
                        intent.putExtra("selected_user_id", model.getMobileNo());
                        context.startActivity(intent);
                    }else if(UserProfileDetails.equals("groupDetails")) {
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("userName", model.getName());
                        intent.putExtra("profilePageStatus", "groupDetails");
                        intent.putExtra("profile_photo", model.getPhoto());
                        intent.putExtra("selected_user_id", model.getMobileNo());
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<ContactPojo> mFilteredList;
                Log.d("**seachString",""+charString);
                if (charString.isEmpty()) {
                    // Only the local mFilteredList is set here, off the UI thread; publishResults
                    // swaps the adapter's list.
                    mFilteredList = arrayList;
                } else {
                    ArrayList<ContactPojo> filteredList = new ArrayList<>();
                    for (ContactPojo contact : arrayList) {
                        Log.d("**name",""+contact.getName());
                        // Contacts with a null name are skipped and never match a non-empty query.
                        if(contact.getName() != null) {
                            Log.d("**notnull",""+contact.getName());
                            // Case-insensitive substring match: for example, the query "RA"
                            // matches "Ravi" and "Sara" but not "Arun".
                            if (contact.getName().toLowerCase().contains(charString.toLowerCase())) {
                                Log.d("**serach_match",""+contact.getName().toLowerCase()+ "|" + charString.toLowerCase() );
                                filteredList.add(contact);
                            }
                        }
                    }
                    mFilteredList = filteredList;
                    Log.d("**filter_size",""+mFilteredList.size());
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = mFilteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                mFilteredList = (ArrayList<ContactPojo>) filterResults.values;
                // Notifies after the swap so the RecyclerView reads the new count and rows.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Only stores the flag; nothing in this adapter reads it.
     */
    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /* notifyDataChanged - refreshes the list and clears the loading flag.*/
    public void notifyDataChanged(){
        notifyDataSetChanged();
        isLoading = false;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

}
