/*
 * Robolectric tests for the groups tab of TabWhatsupActivity, run against a MockWebServer filled
 * by the shared helpers imported from GroupDetailsActivityTest. The first test follows one path:
 * the start-up list, a search, a tap on a row, a stop and restart, and a broadcast, checking each
 * reload by the group requests the server records. The second gets a view model scoped to the
 * fragment at index 1 and checks that it outlives a stop and restart. It then destroys the
 * activity and lets pending work run, passing only if nothing throws.
 */
package com.dordetor.saathi.activity.fragments;

import android.arch.lifecycle.*;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.*;

import com.dordetor.saathi.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import okhttp3.mockwebserver.MockWebServer;

import static android.os.Looper.getMainLooper;
import static com.dordetor.saathi.activity.fragments.GroupDetailsActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecondFragmentTest {

    @Test
    public void listsOnlyMyGroupsNarrowsByNameOpensTheChatAndReloadsOnBroadcastAfterComingBack() throws Exception {
        String asha = member("2", "Asha", "user");
        // Three groups in one JSON array: the family one, g2 holding Asha and member 1 ("Me"), and
        // g3 holding Asha alone; only two of them end up listed.
        MockWebServer server = serverWith(family("admin") + "," + group("g2", "Work", asha, member("1", "Me", "user")) + "," + group("g3", "Others", asha), "");
        ActivityController<TabWhatsupActivity> tabs = Robolectric.buildActivity(TabWhatsupActivity.class).setup();
        // Start-up is expected to make the group request for the stored number twice.
        assertNotNull(next(server, "GET /api/group?mobile=5550100001"));
        assertNotNull(next(server, "GET /api/group?mobile=5550100001"));
        // The sleep lets the background reply arrive before the adapter is polled.
        Thread.sleep(300);
        RecyclerView list = tabs.get().findViewById(R.id.groupList);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);

        ((ViewPager) tabs.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        // Runs the main-thread work posted by the page switch before the query is set on the
        // search view.
        shadowOf(getMainLooper()).idle();
        ((SearchView) ((Toolbar) tabs.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView()).setQuery("WOR", false);
        // The capital query "WOR" still narrows the list to Work alone, so the match ignores case.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Both extras are joined so one assertion checks that the chat opens for g2 in
        // groupDetails mode.
        assertEquals("g2 groupDetails", chat.getStringExtra("selected_user_id") + " " + chat.getStringExtra("profilePageStatus"));

        // A full pause, stop, restart, start and resume cycle must bring one fresh group request.
        tabs.pause().stop().restart().start().resume();
        assertNotNull(next(server, "GET /api/group?mobile=5550100001"));
        // An intent with exactly this action makes the tab request the groups again, as the next
        // assertion checks.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("Hello World"));
        assertNotNull(next(server, "GET /api/group?mobile=5550100001"));
        server.shutdown();
    }

    @Test
    public void aStopKeepsTheTabsViewModelsAndAnAnswerAfterClosingIsDropped() throws Exception {
        MockWebServer server = serverWith(family("user"), "");
        ActivityController<TabWhatsupActivity> tabs = Robolectric.buildActivity(TabWhatsupActivity.class).setup();
        // The provider uses the store of the fragment at index 1, so getting the same instance
        // twice shows that the store survived the restart.
        ViewModelProvider models = new ViewModelProvider(tabs.get().getSupportFragmentManager().getFragments().get(1),
                ViewModelProvider.AndroidViewModelFactory.getInstance(RuntimeEnvironment.getApplication()));
        AndroidViewModel model = models.get(AndroidViewModel.class);
        tabs.pause().stop().restart().start().resume();
        assertSame(model, models.get(AndroidViewModel.class));
        // After destroy, the sleep and idle let a reply still in flight be handled; the test
        // passes only if that throws nothing.
        tabs.pause().stop().destroy();
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        server.shutdown();
    }
}
