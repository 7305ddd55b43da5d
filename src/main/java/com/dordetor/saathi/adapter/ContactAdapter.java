/*
 * Binds stored conversations to conversation_item rows, and on every bind reads each row's last
 * time and unread count from DatabaseHelper. The adapter holds the caller's list itself, so the
 * long-press handler removes entries from that same list after deleting the conversation and its
 * chat rows in the database. A tap starts MainActivity with the contact's name, photo and mobile
 * number as extras, along with the profile-status string given to the constructor.
 */
package com.dordetor.saathi.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetor.saathi.R;
import com.dordetor.saathi.activity.fragments.MainActivity;
import com.dordetor.saathi.activity.sqliteHelper.DatabaseHelper;
import com.dordetor.saathi.model.ContactPojo;
import com.dordetor.saathi.utils.Constants;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Stored conversations with their unread count and last time. A tap opens the chat, a long press
 * deletes the conversation and its messages.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.RecyclerViewHolder> {

    private Context context;
    private ArrayList<ContactPojo> arrayList;
    /**
     * Passed unchanged as the "profilePageStatus" extra on every tap.
     */
    private String UserProfileDetails;
    /**
     * One helper per adapter, made in the constructor. Bind uses it for lookups and long press
     * uses it for deletes.
     */
    private DatabaseHelper databaseHelper;

    public ContactAdapter(Context context, ArrayList<ContactPojo> arrayList, String userProfileDetails) {
        this.context = context;
        // The list is kept by reference, so the removals in the long-press handler also shrink the
        // caller's list.
        this.arrayList = arrayList;
        UserProfileDetails = userProfileDetails;
        databaseHelper = new DatabaseHelper(context);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.conversation_item, parent, false);
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        final ContactPojo model = arrayList.get(position);
        holder.text1.setText(model.getName());
        // Both queries run on each bind, so scrolling queries the database once per bound row. A
        // null time shows as empty text.
        String lastTime = databaseHelper.getUnreadMsgTime(model.getMobileNo());
        holder.text2.setText(lastTime == null ? "" : lastTime);
        int unread = databaseHelper.getUnreadMsgCount(model.getMobileNo(), "0");
        holder.unread_count.setText(String.valueOf(unread));
        // The badge is hidden (GONE, not just blank) whenever the count is zero or less.
        holder.unread_count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);

        // Holders are recycled, so the default picture is set first. Without it, a row with no
        // profile image would keep the previous row's picture.
        holder.profile_user.setImageResource(R.drawable.default_profile);
        if (!TextUtils.isEmpty(model.getProfile_image())) {
            // Gives, for example, VIEW_IMAGE + "type=profile&f=abc.jpg". The placeholder and the
            // error image are the same default picture.
            Picasso.with(context).load(Constants.VIEW_IMAGE + "type=profile&f=" + model.getProfile_image())
                    .placeholder(R.drawable.default_profile).error(R.drawable.default_profile).into(holder.profile_user);
        }

        holder.linear_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MainActivity.class);
                // startActivity from a Context that may not be an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("userName", model.getName());
                intent.putExtra("profilePageStatus", UserProfileDetails);
                intent.putExtra("profile_photo", model.getPhoto());
                intent.putExtra("profile_photo_name", model.getProfile_image());
                intent.putExtra("selected_user_id", model.getMobileNo());
                context.startActivity(intent);
            }
        });
        holder.linear_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The position is read when the press happens, not captured at bind time. Earlier
                // removals shift rows without rebinding this holder, so the bind-time position
                // could point at the wrong row.
                int position = holder.getAdapterPosition();
                Log.d("**delete_conversation", "" + model.getMobileNo());
                // The conversation row is deleted by its auto id, then every chat message for the
                // same mobile number.
                databaseHelper.deleteConverstaiontById(model.getAuto_increment_id());
                databaseHelper.deleteAllChatByMobile(model.getMobileNo());
                // The list entry is removed before notifyItemRemoved, so getItemCount already
                // matches when the RecyclerView asks.
                arrayList.remove(position);
                notifyItemRemoved(position);
                Toast.makeText(context, "Conversation deleted", Toast.LENGTH_SHORT).show();
                // Returning true consumes the press, so the click listener does not also open the
                // chat.
                return true;
            }
        });
    }

    /**
     * Looks up each row's views once, when the holder is created, so bind only sets values.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView text1, text2, unread_count;
        LinearLayout linear_layout;
        CircleImageView profile_user;

        RecyclerViewHolder(View view) {
            super(view);
            text1 = view.findViewById(R.id.text1);
            text2 = view.findViewById(R.id.text2);
            unread_count = view.findViewById(R.id.unread_count);
            linear_layout = view.findViewById(R.id.linear_layout);
            profile_user = view.findViewById(R.id.profile_user);
        }
    }
}
