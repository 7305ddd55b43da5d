/*
 * Robolectric tests for the users tab, the third page of TabWhatsupActivity. openUsersTab stores
 * Asha as the signed-in user and answers the paged user request with USERS and every other path
 * with an empty array. It then opens the activity, selects tab 2 and waits until the static
 * ThirdFragment.recyclerView has rows. The tests check that Asha is left out and that search and a
 * tap open the right chat. They also check that logout clears the stored details, stops the
 * service and opens MobileVerification, and how the tab behaves across a restart, a broadcast, a
 * reconnect and teardown. openUsersTab sets the controller and server fields, and the last test
 * reuses them.
 */
package com.dordetor.saathi.activity.fragments;

import android.app.Application;
import android.arch.lifecycle.*;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dordetor.saathi.R;
import com.dordetor.saathi.TestSupport;
import com.dordetor.saathi.adapter.ProductAdapterTest;
import com.dordetor.saathi.backgroundServices.SocketConnectionService;
import com.dordetor.saathi.utils.Constants;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static com.dordetor.saathi.activity.fragments.GroupDetailsActivityTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThirdFragmentTest {

    /**
     * Three users in the server's JSON shape; only Meena has a profilePic, which the chat intent
     * later carries.
     */
    static final String USERS = "[{\"_id\":\"u1\",\"fullname\":\"Asha\",\"mobile\":\"5550100001\",\"status\":\"Hi\",\"__v\":0},"
            + "{\"_id\":\"u2\",\"fullname\":\"Ravi\",\"mobile\":\"5550100002\",\"status\":\"Hi\",\"__v\":0},"
            + "{\"_id\":\"u3\",\"fullname\":\"Meena\",\"mobile\":\"5550100003\",\"status\":\"Hi\",\"profilePic\":\"m.jpg\",\"__v\":0}]";
    Application app = RuntimeEnvironment.getApplication();
    MockWebServer server;
    ActivityController<TabWhatsupActivity> controller;

    TabWhatsupActivity openUsersTab() throws Exception {
        // This number matches the first user in USERS, which is then missing from the list.
        Constants.storeSharedPreference(app, "userNameValue", "Asha");
        Constants.storeSharedPreference(app, "mobile_number", "5550100001");
        server = TestSupport.server();
        // A dispatcher rather than a queue, so any number of requests in any order get an answer:
        // USERS for the exact paged path, an empty array otherwise.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(request.getPath().equals("/api/user?f=0&t=500") ? USERS : "[]");
            }
        });
        controller = Robolectric.buildActivity(TabWhatsupActivity.class).setup();
        TabWhatsupActivity tabs = controller.get();
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(2).select();
        // The adapter fills from a background reply, so the test polls instead of reading it at
        // once.
        TestSupport.waitFor(() -> ThirdFragment.recyclerView.getAdapter().getItemCount() > 0);
        return tabs;
    }

    /**
     * Mobile number text in the given visible row of the users list.
     */
    static String mobileShown(int row) {
        return ((TextView) ThirdFragment.recyclerView.getChildAt(row).findViewById(R.id.mobile_number)).getText().toString();
    }

    @Test
    public void listsTheRegisteredUsersButOneselfSearchesByNameAndATapOpensTheChat() throws Exception {
        TabWhatsupActivity tabs = openUsersTab();
        // Three users come back but only two are listed: the signed-in 5550100001 is skipped and
        // the others keep server order.
        assertEquals(2, ThirdFragment.recyclerView.getAdapter().getItemCount());
        assertEquals("5550100002 5550100003", mobileShown(0) + " " + mobileShown(1));

        ((SearchView) ((Toolbar) tabs.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView()).setQuery("mee", false);
        // The lower-case query "mee" matches Meena alone.
        TestSupport.waitFor(() -> ThirdFragment.recyclerView.getAdapter().getItemCount() == 1);
        assertEquals("5550100003", mobileShown(0));
        ThirdFragment.recyclerView.getChildAt(0).performClick();
        Intent chat = shadowOf(tabs).getNextStartedActivity();
        // The intent carries both the tapped user's number and the name of the profile picture.
        assertEquals(MainActivity.class.getName() + " 5550100003 m.jpg",
                chat.getComponent().getClassName() + " " + chat.getStringExtra("selected_user_id") + " " + chat.getStringExtra("profile_photo_name"));
    }

    @Test
    public void logoutClearsTheStoredUserStopsTheServiceAndOpensMobileVerification() throws Exception {
        TabWhatsupActivity tabs = openUsersTab();
        shadowOf(tabs).clickMenuItem(R.id.logout);
        // Both preferences read "false", the value retrieveSharedPreference gives for a missing
        // key, as DatabaseHelperTest shows.
        assertEquals("false false", Constants.retrieveSharedPreference(app, "userNameValue") + " " + Constants.retrieveSharedPreference(app, "mobile_number"));
        assertEquals(SocketConnectionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(MobileVerification.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void comingBackKeepsViewModelsAndRefreshesAReconnectReloadsEveryUserALateAnswerIsDropped() throws Exception {
        // Fragment index 2 is the users page; getting the same instance after the restart shows
        // that its store was kept.
        ViewModelProvider models = new ViewModelProvider(openUsersTab().getSupportFragmentManager().getFragments().get(2),
                ViewModelProvider.AndroidViewModelFactory.getInstance(app));
        AndroidViewModel model = models.get(AndroidViewModel.class);
        controller.pause().stop().restart().start().resume();
        assertSame(model, models.get(AndroidViewModel.class));
        assertEquals(2, ProductAdapterTest.rowsWhileFiltering(ThirdFragment.recyclerView.getAdapter(), "mee"));

        // The current adapter is kept so that the broadcast's reload can be seen as a new adapter
        // instance.
        Object shown = ThirdFragment.recyclerView.getAdapter();
        app.sendBroadcast(new Intent("Hello World"));
        shadowOf(getMainLooper()).idle();
        assertNotSame(shown, ThirdFragment.recyclerView.getAdapter());

        while (server.takeRequest(200, TimeUnit.MILLISECONDS) != null) ;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A connectivity change must request the full user page again.
        assertNotNull(next(server, "GET /api/user?f=0&t=500"));
        // The sleep and idle after destroy let a reply still in flight be handled; the test passes
        // only if that throws nothing.
        controller.pause().stop().destroy();
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
    }
}
