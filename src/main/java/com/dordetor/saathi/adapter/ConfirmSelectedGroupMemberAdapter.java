/*
 * Shows a list of contacts with name, mobile number and photo for each, and handles no clicks.
 * mFilteredList starts as the same list object as arrayList, and the count and each bind both read
 * it.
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

public class ConfirmSelectedGroupMemberAdapter extends RecyclerView.Adapter<ConfirmSelectedGroupMemberAdapter.RecyclerViewHolder> {

    public static Boolean selected_crop = false;
    private Context context;
    int selectedPosition = -1;
    ViewGroup mainGroup;
    private ArrayList<ContactPojo> arrayList;
    private ArrayList<ContactPojo> mFilteredList;
    private String UserProfileDetails;

    public ConfirmSelectedGroupMemberAdapter(Context context, ArrayList<ContactPojo> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // Both fields point to one list, and nothing here reassigns mFilteredList. Changes the
        // caller makes to that list appear after the adapter is notified.
        this.mFilteredList = arrayList;
    }
    @Override
    public int getItemCount() {
        // The count and onBindViewHolder read the same list, so every position a bind receives is
        // in range.
        return mFilteredList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        final ContactPojo model = mFilteredList.get(position);
        holder.selected_group_member.setText(model.getName());
        holder.selected_group_member.setText(model.getName());
        holder.selected_group_member_mobile.setText(model.getMobileNo());

        String profileImage = model.getProfile_image();
        // A null or empty image name gets the default picture. cancelRequest keeps a load still
        // pending for this recycled view from overwriting it.
        if (!TextUtils.isEmpty(profileImage))
        {
            Picasso.with(context)
                    .load(Constants.VIEW_IMAGE + "type=profile&f=" + profileImage)
                    .placeholder(R.drawable.default_profile)
                    .error(R.drawable.default_profile)
                    .into(holder.selected_user_profile);
        } else {
            Picasso.with(context).cancelRequest(holder.selected_user_profile);
            holder.selected_user_profile.setImageResource(R.drawable.default_profile);
        }
    }
    @Override
    public ConfirmSelectedGroupMemberAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated row is also stored in the mainGroup field, which therefore holds only the
        // most recently created row.
        mainGroup = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.confirmselectgroupmember, parent, false);
        return new ConfirmSelectedGroupMemberAdapter.RecyclerViewHolder(mainGroup);
    }

    /**
     * Holds the three views each bind writes, found once when the row is inflated.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView selected_group_member;
        public TextView selected_group_member_mobile;
        LinearLayout linear_layout;

        CircleImageView selected_user_profile;
        public RecyclerViewHolder(View itemView) {
            super(itemView);
            selected_group_member = itemView.findViewById(R.id.selected_group_member);
            selected_group_member_mobile = itemView.findViewById(R.id.selected_group_member_mobile);
            selected_user_profile = itemView.findViewById(R.id.selected_user_profile);
        }
    }
}
