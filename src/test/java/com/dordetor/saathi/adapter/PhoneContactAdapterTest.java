/*
 * Checks PhoneContactAdapter's filter and row click: the list shown starts with one contact, yet a
 * query searches the static MobileVerification.contact list, an empty query brings back the shown
 * list, matching ignores case, and tapping a bound row starts MainActivity with the contact's name
 * as the userName extra.
 */
package com.dordetor.saathi.adapter;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.dordetor.saathi.activity.fragments.MainActivity;
import com.dordetor.saathi.activity.fragments.MobileVerification;
import com.dordetor.saathi.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneContactAdapterTest {

    /**
     * A contact whose status and email derive from its name; the email appears in the row's
     * phone_number view, as the check below shows.
     */
    private static UserModel user(String name) {
        UserModel user = new UserModel();
        user.setFirstName(name);
        user.setStatus(name + " here");
        user.setEmailAddress(name.toLowerCase() + "@mail.example");
        return user;
    }

    @Test
    public void filterNarrowsTheContactsByNameAndARowOpensItsChat() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<UserModel> shown = new ArrayList<>();
        shown.add(user("Anna"));
        // The searched list is a copy of shown plus two more contacts, so it holds three while
        // shown keeps one.
        MobileVerification.contact = new ArrayList<>(shown);
        MobileVerification.contact.add(user("Bob"));
        MobileVerification.contact.add(user("Hanna"));
        PhoneContactAdapter adapter = new PhoneContactAdapter(host, shown);

        // "nna" matches two of the three names and leaves the third out, so 2 rows; position 1 is
        // the contact added last.
        ProductAdapterTest.filter(adapter, "nna");
        assertEquals(2, adapter.getItemCount());
        PhoneContactAdapter.RecyclerViewHolder hanna = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(hanna, 1);
        assertEquals("Hanna|Hanna here|hanna@mail.example", hanna.text1.getText() + "|" + hanna.text2.getText() + "|" + hanna.phone_number.getText());

        hanna.itemView.performClick();
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName() + " Hanna", chat.getComponent().getClassName() + " " + chat.getStringExtra("userName"));

        ProductAdapterTest.filter(adapter, "");
        assertEquals(1, adapter.getItemCount());
        // Before results are published the adapter still shows its one row; the upper-case query
        // then gives the same two matches.
        assertEquals(1, ProductAdapterTest.rowsWhileFiltering(adapter, "NNA"));
        ProductAdapterTest.filter(adapter, "NNA");
        assertEquals(2, adapter.getItemCount());
    }
}
