/*
 * Checks ProductAdapter's name filter and row click, and holds the filter helpers that
 * PhoneContactAdapterTest reuses. filter runs a query to its end, while rowsWhileFiltering runs
 * only the background half, so a test can check that the adapter's rows stay as they were until
 * results are published.
 */
package com.dordetor.saathi.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProductAdapterTest {

    private final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /**
     * The filter calls its listener once results are published; the one-element array lets the
     * lambda set a flag, and the helper waits until it is set.
     */
    static void filter(Filterable adapter, String query) {
        boolean[] done = {false};
        adapter.getFilter().filter(query, count -> done[0] = true);
        TestSupport.waitFor(() -> done[0]);
    }

    /**
     * Runs only the half of the filter that a device runs off the UI thread (Robolectric runs both
     * halves at once) and returns the row count the UI thread then sees.
     */
    public static int rowsWhileFiltering(RecyclerView.Adapter<?> adapter, String query) {
        // performFiltering is protected, so it is called through reflection; publishResults is not
        // called here.
        ReflectionHelpers.callInstanceMethod(((Filterable) adapter).getFilter(), "performFiltering", ClassParameter.from(CharSequence.class, query));
        return adapter.getItemCount();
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
        // The lower-case query matches "Steel Watch" and "Smart Watch", so matching ignores case;
        // position 1 is "Smart Watch".
        filter(adapter, "watch");
        assertEquals(2, adapter.getItemCount());
        ProductAdapter.RecyclerViewHolder smart = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(smart, 1);
        assertEquals("Smart Watch", smart.product_name.getText().toString());

        // The row click writes into this static field, so it must be set before the click.
        MainActivity.chatEditText1 = new EditText(host);
        smart.itemView.performClick();
        assertTrue(MainActivity.chatEditText1.getText().toString().startsWith("https://"));

        filter(adapter, "");
        assertEquals(3, adapter.getItemCount());
        // Filtering for "Smart" leaves all three rows in place until publishing, which then
        // narrows them to one.
        assertEquals(3, rowsWhileFiltering(adapter, "Smart"));
        filter(adapter, "Smart");
        assertEquals(1, adapter.getItemCount());
    }
}
