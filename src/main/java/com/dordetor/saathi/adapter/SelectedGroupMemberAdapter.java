/*
 * Shows the members picked for a group as a list of names with round profile pictures. Rows come
 * straight from the list given to the constructor. There is no filter, so mFilteredList is always
 * that same list. Each bind either starts a Picasso load of the member's picture from the image
 * server or resets the row to the default picture.
 */
package com.dordetor.saathi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetor.saathi.R;
import com.dordetor.saathi.model.ContactPojo;
import com.dordetor.saathi.utils.Constants;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SelectedGroupMemberAdapter extends RecyclerView.Adapter<SelectedGroupMemberAdapter.RecyclerViewHolder> {
    private Context context;
    private ArrayList<ContactPojo> arrayList, mFilteredList;
    int selectedPosition = -1;
    public static Boolean selected_crop = false;
    ViewGroup mainGroup;
    private String UserProfileDetails;

    @Override
    public int getItemCount() {
        // Since nothing reassigns mFilteredList, this is the size of the caller's list.
        return mFilteredList.size();
    }

    public SelectedGroupMemberAdapter(Context mContext, ArrayList<ContactPojo> memberArrayList) {
        this.context = mContext;
        this.arrayList = memberArrayList;
        mFilteredList = arrayList;
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView selected_group_member, text2;
        LinearLayout linear_layout;
        CircleImageView selected_user_profile;

        public RecyclerViewHolder(View v) {
            super(v);
            selected_group_member = v.findViewById(R.id.selected_group_member);
            selected_user_profile = v.findViewById(R.id.selected_user_profile);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        ContactPojo model = mFilteredList.get(position);
        holder.selected_group_member.setText(model.getName());

        String profileImage = model.getProfile_image();
        // Picasso is called only when a file name is present. Otherwise the row shows the default
        // picture, as a recycled row may still hold another member's.
        if(!TextUtils.isEmpty(profileImage))
        {
            // The request URL is VIEW_IMAGE plus a query with type=profile and the file name; for
            // example the name "a.jpg" gives VIEW_IMAGE + "type=profile&f=a.jpg". The default
            // picture shows while loading and if the load fails.
            Picasso.with(context)
                    .load(Constants.VIEW_IMAGE + "type=profile&f="+profileImage)
                    .placeholder(R.drawable.default_profile)   // optional
                    .error(R.drawable.default_profile)      // optional
                    .into(holder.selected_user_profile);
        } else {
            // Cancelling first stops an earlier load for this view, started when the row showed
            // another member, from finishing later over the default picture.
            Picasso.with(context).cancelRequest(holder.selected_user_profile);
            holder.selected_user_profile.setImageResource(R.drawable.default_profile);
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // mainGroup keeps only the row most recently inflated.
        mainGroup = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.selectgroupmember, viewGroup, false);
        return new RecyclerViewHolder(mainGroup);
    }

}
