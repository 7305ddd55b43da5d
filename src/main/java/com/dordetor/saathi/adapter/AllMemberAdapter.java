/*
 * Lists contacts with a tick toggle and mirrors the chosen ones in a second list on
 * SelectGroupMemberActivitiy. updateMember is the same list object as that activity's static
 * selectedGroupMember, so each add or remove here changes the screen's selection directly. After a
 * tap adds or removes someone, a new SelectedGroupMemberAdapter over the list is attached to
 * selected_group_recyclerview. tv_create_group is shown while the list has entries and hidden when
 * it empties. The activity's static views must exist before rows are tapped.
 */
package com.dordetor.saathi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetor.saathi.R;
import com.dordetor.saathi.activity.groupChat.SelectGroupMemberActivitiy;
import com.dordetor.saathi.model.ContactPojo;
import com.dordetor.saathi.model.SelectedGroupMember;
import com.dordetor.saathi.utils.Constants;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AllMemberAdapter extends RecyclerView.Adapter<AllMemberAdapter.RecyclerViewHolder> {
    public ArrayList<SelectedGroupMember> selected_usersList = new ArrayList<>();
    public static Boolean selected_crop = false;
    private Context context;
    int selectedPosition = -1;
    Boolean selectFlag = false;
    public static ArrayList<ContactPojo> updateMember;
    ViewGroup mainGroup;
    private ArrayList<ContactPojo> arrayList;
    private String UserProfileDetails;



    /**
     * No copy is made, so selectedGroupMember must be non-null before construction, or the first
     * bind throws at updateMember.size().
     */
    public AllMemberAdapter(Context context, ArrayList<ContactPojo> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // The screen's selection, kept when a search or a reload builds a new adapter.
        updateMember = SelectGroupMemberActivitiy.selectedGroupMember;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        final ContactPojo selectedGroupMember = arrayList.get(position);
        holder.text1.setText(selectedGroupMember.getName());
        holder.user_mobile_no.setText(selectedGroupMember.getMobileNo());
       Log.d("**log_full_name",""+selectedGroupMember.getName());
        // Clearing the tag first stops a recycled view from keeping the tick of the contact it
        // showed before.
        holder.selected_image.setTag(null);
        holder.selected_image.setImageResource(R.color.white);

        String profileImage = selectedGroupMember.getProfile_image();
        if (!TextUtils.isEmpty(profileImage)) {
             Picasso.with(context)
                    .load(Constants.VIEW_IMAGE + "type=profile&f=" + profileImage)
                    .placeholder(R.drawable.default_profile)
                    .error(R.drawable.default_profile)
                    .into(holder.user_profile_photo);
        } else {
            Picasso.with(context).cancelRequest(holder.user_profile_photo);
            holder.user_profile_photo.setImageResource(R.drawable.default_profile);
        }

            // Re-ticks rows whose number is already chosen, which is how ticks come back on a
            // newly built adapter over a different arrayList.
            if (updateMember.size() != 0) {
                for (int i = 0; i < updateMember.size(); i++) {
                    if (arrayList.get(position).getMobileNo().equals(updateMember.get(i).getMobileNo())) {
                        holder.selected_image.setTag(R.drawable.ic_green_tick);
                        holder.selected_image.setImageResource(R.drawable.ic_green_tick);
                        holder.selected_image.setVisibility(View.VISIBLE);
                    }
                }
            }
        holder.linear_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object object = holder.selected_image.getTag();
                    // A null tag becomes -1, so an unticked row takes the add branch below.
                    int resourceId = object == null ? -1 : (Integer) object;
                    if (resourceId == R.drawable.ic_green_tick) {
                        holder.selected_image.setTag(null);
                        holder.selected_image.setVisibility(View.GONE);
                        deleteAddedMember(selectedGroupMember.getMobileNo());
                    } else {
                        holder.selected_image.setTag(R.drawable.ic_green_tick);
                        holder.selected_image.setImageResource(R.drawable.ic_green_tick);
                        holder.selected_image.setVisibility(View.VISIBLE);
                        ContactPojo addedMember = new ContactPojo();
                         addedMember.setName(selectedGroupMember.getName());
                         addedMember.setProfile_image(selectedGroupMember.getProfile_image());
                        addedMember.setId(selectedGroupMember.getId());
                        addedMember.setMobileNo(selectedGroupMember.getMobileNo());
                        // This add also lands in SelectGroupMemberActivitiy.selectedGroupMember,
                        // since both names refer to one list.
                        updateMember.add(addedMember);
                        AddToSelectMemberlist(updateMember);
                    }
                }
            });
    }
    /**
     * For each entry matching mobileNo, removes it and attaches a fresh selected-members adapter
     * so the strip drops that person. tv_create_group is hidden with GONE once nothing is chosen.
     */
    public void deleteAddedMember(String mobileNo) {
        for (int i = 0; i < updateMember.size(); i++) {
            if (mobileNo.equals(updateMember.get(i).getMobileNo())) {
                updateMember.remove(i);
                    SelectGroupMemberActivitiy.selectedGroupMemberAdapter = new SelectedGroupMemberAdapter(context, updateMember);
                    SelectGroupMemberActivitiy.selected_group_recyclerview.setAdapter(SelectGroupMemberActivitiy.selectedGroupMemberAdapter);
            }
        }
        if (updateMember.size() == 0) {
            SelectGroupMemberActivitiy.tv_create_group.setVisibility(View.GONE);
        }
    }
    public void AddToSelectMemberlist(ArrayList<ContactPojo> list) {
        // A new adapter is built each time, so the strip redraws from the whole current list. For
        // example, picking A then B attaches two adapters in turn, the second showing both A and
        // B.
        SelectGroupMemberActivitiy.selectedGroupMemberAdapter = new SelectedGroupMemberAdapter(context, list);
        SelectGroupMemberActivitiy.selected_group_recyclerview.setAdapter(SelectGroupMemberActivitiy.selectedGroupMemberAdapter);
        if (list.size() > 0) {
            SelectGroupMemberActivitiy.tv_create_group.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup mainGroup = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.all_group_member, parent, false);
        return new RecyclerViewHolder(mainGroup);
    }

    /**
     * Looks up each row's views once when it is inflated, so binds can write to them directly.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView text1;
        public TextView text2,user_mobile_no;
        ImageView selected_image;
        LinearLayout linear_layout;
        CircleImageView user_profile_photo;
        public RecyclerViewHolder(View itemView) {
            super(itemView);
            text1 = itemView.findViewById(R.id.text1);
            text2 = itemView.findViewById(R.id.text2);
            user_mobile_no = itemView.findViewById(R.id.user_mobile_no);
            selected_image = itemView.findViewById(R.id.selected_image);
            linear_layout = itemView.findViewById(R.id.linear_layout_all_contact);
            user_profile_photo = itemView.findViewById(R.id.user_profile_photo);
        }
    }
}
