package com.dordetor.saathi.adapter;

import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.FrameLayout;

import com.dordetor.saathi.TestSupport;
import com.dordetor.saathi.activity.fragments.MainActivity;
import com.dordetor.saathi.model.ProductPojo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProductAdapterTest {

    private final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    static void filter(Filterable adapter, String query) {
        boolean[] done = {false};
        adapter.getFilter().filter(query, count -> done[0] = true);
        TestSupport.waitFor(() -> done[0]);
    }

    @Test
    public void filterNarrowsByNameAndARowClickFillsTheChatInput() {
        ArrayList<ProductPojo> products = new ArrayList<>();
        for (String name : new String[]{"Steel Watch", "Leather Wallet", "Smart Watch"}) {
            ProductPojo product = new ProductPojo();
            product.setProductName(name);
            products.add(product);
        }
        ProductAdapter adapter = new ProductAdapter(host, products);
        filter(adapter, "watch");
        assertEquals(2, adapter.getItemCount());
        ProductAdapter.RecyclerViewHolder smart = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(smart, 1);
        assertEquals("Smart Watch", smart.product_name.getText().toString());

        MainActivity.chatEditText1 = new EditText(host);
        smart.itemView.performClick();
        assertTrue(MainActivity.chatEditText1.getText().toString().startsWith("https://"));

        filter(adapter, "");
        assertEquals(3, adapter.getItemCount());
    }
}
