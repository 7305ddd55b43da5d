/*
 * Shows contact rows in a RecyclerView and narrows them with a text filter. The adapter renders
 * whatever mFilteredList points to. getFilter builds a Filter whose performFiltering produces a
 * new list and whose publishResults swaps that list in and redraws. An empty query points the view
 * back at the full list given to the constructor. Tapping a row opens MainActivity for that
 * contact's first name.
 */
package com.dordetor.saathi.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetor.saathi.R;
import com.dordetor.saathi.activity.fragments.MainActivity;
import com.dordetor.saathi.activity.fragments.MobileVerification;
import com.dordetor.saathi.model.UserModel;

import java.util.ArrayList;

public class PhoneContactAdapter extends RecyclerView.Adapter<PhoneContactAdapter.RecyclerViewHolder> implements Filterable
{
    private Context context;
    private ArrayList<UserModel> arrayList,mFilteredList;
    int selectedPosition = -1;
    public static Boolean selected_crop=false;
    @Override
    public int getItemCount()
    {
        // The count follows the filtered view, so it drops when a query matches fewer contacts and
        // returns to the full size when the query is cleared.
        return mFilteredList.size();
    }
    public PhoneContactAdapter(Context mContext, ArrayList<UserModel> userArrayList)
    {
        this.context = mContext;
        this.arrayList = userArrayList;
        // Both fields start as the same list object, so rows added to the caller's list show up
        // here until a filter result replaces mFilteredList.
        mFilteredList=arrayList;
    }
    public class RecyclerViewHolder extends RecyclerView.ViewHolder
    {
        public TextView text1,text2,phone_number;
        LinearLayout linear_layout;
        public RecyclerViewHolder(View v)
        {
            super(v);
            text1 = v.findViewById(R.id.text1);
            text2 = v.findViewById(R.id.text2);
            linear_layout = v.findViewById(R.id.linear_layout);
            phone_number = v.findViewById(R.id.phone_number);
        }
    }
    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position)
    {
        if (position>=0)
        {
            final UserModel model = mFilteredList.get(position);
            Log.d("**postiion",position+"");
            holder.text1.setText(model.getFirstName());
            holder.text2.setText(model.getStatus());
            // The phone_number view is filled from the email address getter.
            holder.phone_number.setText(model.getEmailAddress());
            holder.linear_layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The contact is passed to MainActivity by first name only, together with the
                    // fixed UserP status flag.
                    Intent intent=new Intent(context, MainActivity.class);
                    intent.putExtra("userName",model.getFirstName());
                    intent.putExtra("profilePageStatus","UserP");
                    context.startActivity(intent);
                }
            });

        }

    }
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params are read.
        ViewGroup v = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.phone_contact_layout, viewGroup, false);
        return new RecyclerViewHolder(v);
    }

    @Override
    public Filter getFilter()
    {
        return new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence)
            {
                String charString = charSequence.toString();
                // A local list, built off the UI thread; publishResults swaps the adapter's list.
                ArrayList<UserModel> mFilteredList;

                // An empty query returns the constructor's list itself, not a copy.
                if (charString.isEmpty())
                {
                    mFilteredList = arrayList;
                }
                else
                {
                    ArrayList<UserModel> filteredList = new ArrayList<>();

                    // Matches come from the static MobileVerification.contact list rather than
                    // arrayList; for example the query "RA" keeps a contact named "Rahul".
                    for (UserModel user : MobileVerification.contact)
                    {
                        // Both the first name and the query are lowercased.
                        if (user.getFirstName().toLowerCase().contains(charString.toLowerCase()))
                        {
                            filteredList.add(user);
                        }
                    }

                    mFilteredList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = mFilteredList;
                return filterResults;
            }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults)
        {
            // Runs on the UI thread; the whole list is redrawn because the old and new lists are
            // not compared.
            mFilteredList = (ArrayList<UserModel>) filterResults.values;
            notifyDataSetChanged();
        }
    };
}

}
