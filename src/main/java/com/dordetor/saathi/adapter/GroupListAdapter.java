/*
 * Shows groups in group_list_item rows and filters them by name. arrayList is the full source and
 * mFilteredList is what is shown and counted. Both start as the same list, and filtering only ever
 * replaces mFilteredList with a new list. A tap starts MainActivity with status "groupDetails",
 * the group id as selected_user_id and the members string as groupMemberList.
 */
package com.dordetor.saathi.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetor.saathi.R;
import com.dordetor.saathi.activity.fragments.MainActivity;
import com.dordetor.saathi.model.GroupPOJO;
import com.dordetor.saathi.utils.Constants;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * One's groups, searchable by name. A tap opens the group's chat.
 */
public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.RecyclerViewHolder> implements Filterable {

    private Context context;
    /**
     * Every position given to getItemCount and onBindViewHolder refers to mFilteredList, never to
     * arrayList.
     */
    private ArrayList<GroupPOJO> arrayList, mFilteredList;

    public GroupListAdapter(Context context, ArrayList<GroupPOJO> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // The same reference at first, so before any filter runs every group is shown.
        mFilteredList = arrayList;
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.group_list_item, parent, false);
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        final GroupPOJO model = mFilteredList.get(position);
        holder.text1.setText(model.getGroupname());
        holder.text2.setText(model.getGroupStartDate());
        // Reset for recycled holders, so a group with no icon does not show the previous row's
        // image.
        holder.profile_user.setImageResource(R.drawable.group_hd);
        if (!TextUtils.isEmpty(model.getGroupIcon())) {
            // Group icons use "type=images", while ContactAdapter uses "type=profile".
            Picasso.with(context).load(Constants.VIEW_IMAGE + "type=images&f=" + model.getGroupIcon())
                    .placeholder(R.drawable.group_hd).error(R.drawable.group_hd).into(holder.profile_user);
        }
        holder.linear_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("userName", model.getGroupname());
                intent.putExtra("profilePageStatus", "groupDetails");
                intent.putExtra("selected_user_id", model.get_id());
                intent.putExtra("profile_photo_name", model.getGroupIcon());
                // The users string is passed on intact; nothing here splits it.
                intent.putExtra("groupMemberList", model.getUsers());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Lowercasing both the query and the names makes the match case-insensitive, so
                // "fam" matches "Family Trip". An empty query matches every group with a non-null
                // name, because contains("") is true.
                String charString = charSequence.toString().toLowerCase();
                ArrayList<GroupPOJO> filteredList = new ArrayList<>();
                // This runs on the Filter's worker thread. It builds a new list and leaves
                // arrayList untouched, so clearing the query can bring every group back.
                for (GroupPOJO group : arrayList) {
                    // Groups with a null name are dropped from every result, even for an empty
                    // query.
                    if (group.getGroupname() != null && group.getGroupname().toLowerCase().contains(charString)) {
                        filteredList.add(group);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // publishResults runs on the UI thread. The cast holds because performFiltering
                // always stores an ArrayList<GroupPOJO>, and notifyDataSetChanged then rebinds
                // every row.
                mFilteredList = (ArrayList<GroupPOJO>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView text1, text2;
        LinearLayout linear_layout;
        CircleImageView profile_user;

        RecyclerViewHolder(View view) {
            super(view);
            text1 = view.findViewById(R.id.text1);
            text2 = view.findViewById(R.id.text2);
            linear_layout = view.findViewById(R.id.linear_layout);
            profile_user = view.findViewById(R.id.profile_user);
        }
    }
}
