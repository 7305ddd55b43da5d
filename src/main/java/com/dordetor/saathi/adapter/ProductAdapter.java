/*
 * Lists products in a RecyclerView with a name filter, in the same pattern as the contact adapter.
 * mFilteredList drives the rows, performFiltering builds a new list off the UI thread and
 * publishResults swaps it in. Every row shows the same fixed price. Tapping any row writes one
 * fixed product link into MainActivity's static chat input field, so that field must already be
 * set up when a row is tapped.
 */
package com.dordetor.saathi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetor.saathi.R;
import com.dordetor.saathi.activity.fragments.MainActivity;
import com.dordetor.saathi.model.ProductPojo;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.RecyclerViewHolder> implements Filterable
{
    private Context context;
    private ArrayList<ProductPojo> arrayList,mFilteredList;
    int selectedPosition = -1;
    public static Boolean selected_crop=false;
    ViewGroup mainGroup;
    @Override
    public int getItemCount()
    {
        // Counts rows in the current filtered view, not the full product list.
        return mFilteredList.size();
    }
    public ProductAdapter(Context mContext, ArrayList<ProductPojo> productArrayList)
    {
        this.context = mContext;
        this.arrayList = productArrayList;
        // The filtered and full lists start as one shared object until the first filter result
        // replaces mFilteredList.
        mFilteredList=arrayList;
    }
    public class RecyclerViewHolder extends RecyclerView.ViewHolder
    {
        public TextView product_name,text_price;
        LinearLayout linear_layout,product_layout;
        public RecyclerViewHolder(View v)
        {
            super(v);
            product_name = v.findViewById(R.id.product_name);
            text_price= v.findViewById(R.id.text_price);
            product_layout= v.findViewById(R.id.product_layout);
        }
    }
    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position)
    {
        ProductPojo model = mFilteredList.get(position);
        holder.product_name.setText(model.getProductName());
        // The price text is the currency string followed by a constant, so each product shows the
        // same amount whatever its data.
        holder.text_price.setText(context.getString(R.string.Rs)+" 8999");

        holder.product_layout.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v)
            {
                // Replaces any text the user has typed in the chat field rather than appending to
                // it.
                MainActivity.chatEditText1.setText("https://www.amazon.in/Titan-Regalia-Chronograph-Analog-Silver/dp/B007V37K20/ref=br_asw_pdt-2?pf_rd_m=A1VBAL9TL5WCBF&pf_rd_s=&pf_rd_r=YVQAVPR1EQJCRE7TNTP9&pf_rd_t=36701&pf_rd_p=6633c439-7cdf-41e5-8f14-cdb44c49ef88&pf_rd_i=desktop");

            }
        });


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
                ArrayList<ProductPojo> mFilteredList;
                if (charString.isEmpty())
                {
                    // An empty query restores the full list itself, so clearing the search brings
                    // back every product in its original order.
                    mFilteredList = arrayList;
                }
                else
                {
                    ArrayList<ProductPojo> filteredList = new ArrayList<>();

                    // Unlike the contact adapter, matching runs over this adapter's own full list;
                    // for example the query "watch" keeps a product named "Smart Watch".
                    for (ProductPojo product : arrayList)
                    {
                        // Both the product name and the query are lowercased.
                        if (product.getProductName().toLowerCase().contains(charString.toLowerCase()))
                        {
                            filteredList.add(product);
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
                // The cast is unchecked; it holds because performFiltering only ever stores an
                // ArrayList of ProductPojo in values.
                mFilteredList = (ArrayList<ProductPojo>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
         // mainGroup is overwritten on each inflation, so it only refers to the last row created.
         mainGroup = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_item, viewGroup, false);
        return new RecyclerViewHolder(mainGroup);
    }

}
