/*
 * Tests the advertisement screen under Robolectric against a mock HTTP server from TestSupport.
 * The first test queues a JSON answer that names an image URL on the same server and an offer
 * link, then queues a 3x2 PNG. It checks that /api/ads is requested, the picture is shown, a tap
 * opens the link, and the screen finishes about five seconds after both answers. The second test
 * gives two screens a failing answer each and checks that neither closes by itself, only through
 * its skip or close button.
 */
package com.dordetor.saathi.activity.advertisement;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.ImageView;

import com.dordetor.saathi.R;
import com.dordetor.saathi.TestSupport;
import com.dordetor.saathi.retrofitServices.RetrofitClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.time.Duration;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementActivityTest {

    @Test
    public void showsTheAdOpensItsLinkAndClosesFiveSecondsAfterTheAnswer() throws Exception {
        MockWebServer server = TestSupport.server();
        Buffer png = new Buffer();
        // The picture is 3 pixels wide, so a drawable width of 3 proves the served image is shown
        // and not a placeholder.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png.outputStream());
        // imageName holds a full URL on the mock server, so the screen's image fetch takes the
        // second queued response.
        server.enqueue(new MockResponse().setBody("{\"imageName\":\"" + server.url("/api/img/view?type=ads&f=ad.png")
                + "\",\"Url\":\"http://offer.example/spring\"}"));
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(png));
        AdvertisementActivity ad = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        ImageView image = ad.findViewById(R.id.ad_imageview);

        // Two requests mean both the ad JSON and the image were fetched, and this moment is the
        // base of the five-second check.
        TestSupport.waitFor(() -> server.getRequestCount() == 2);
        long answered = SystemClock.uptimeMillis();
        assertEquals("/api/ads", server.takeRequest().getPath());
        // Polls at most 40 times at 50 ms each, about 2 seconds, so the image loaded off the main
        // thread can reach the view.
        for (int i = 0; i < 40 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(3, image.getDrawable().getIntrinsicWidth());

        image.performClick();
        Intent browse = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://offer.example/spring", browse.getAction() + " " + browse.getDataString());

        // Advances the main looper to 4900 ms after the answer, 100 ms short of five seconds; the
        // next 200 ms take it to 5100 ms, past the close.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(answered + 4900 - SystemClock.uptimeMillis()));
        assertFalse(ad.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(ad.isFinishing());
        server.shutdown();
    }

    @Test
    public void aFailedAnswerLeavesTheAdOpenUntilSkipOrClose() throws Exception {
        MockWebServer server = TestSupport.server();
        // Each screen takes one of these responses, one an HTTP 500 and one unparseable JSON, and
        // the checks do not depend on which screen gets which.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("no json"));
        AdvertisementActivity one = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        AdvertisementActivity two = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        OkHttpClient client = (OkHttpClient) RetrofitClient.getClient().callFactory();
        // Waits until both requests have arrived and OkHttp has no running calls, so both failure
        // callbacks have run before the toast is read.
        TestSupport.waitFor(() -> server.getRequestCount() == 2 && client.dispatcher().runningCallsCount() == 0);
        assertEquals("service error", ShadowToast.getTextOfLatestToast());
        // Ten seconds is twice the close delay of the first test.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(one.isFinishing());
        assertFalse(two.isFinishing());

        one.findViewById(R.id.skip_add).performClick();
        two.findViewById(R.id.close_add).performClick();
        assertTrue(one.isFinishing());
        assertTrue(two.isFinishing());
        server.shutdown();
    }
}
