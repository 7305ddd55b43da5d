/*
 * Robolectric tests of where SplashScreen routes and when, advancing the main looper's clock by
 * set amounts. With no stored "mobile_number", MobileVerification starts after about three
 * seconds. With one stored, two activities start.
 */
package com.dordetor.saathi.activity;

import com.dordetor.saathi.activity.advertisement.AdvertisementActivity;
import com.dordetor.saathi.activity.advertisement.SplashScreen;
import com.dordetor.saathi.activity.fragments.MobileVerification;
import com.dordetor.saathi.activity.fragments.TabWhatsupActivity;
import com.dordetor.saathi.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutStoredMobileTheSplashOpensVerificationAfterThreeSeconds() {
        // setup() drives the activity through create, start and resume, so the splash delay starts
        // before the clock moves.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // At 2900 ms, just short of three seconds, nothing may have started yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadow.getNextStartedActivity());
        // The extra 200 ms brings the clock to 3100 ms, so the start comes after 2900 ms and no
        // later than 3100 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MobileVerification.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withStoredMobileTheSplashOpensTheTabsThenTheAd() {
        // Stored before the activity is built, so the splash reads it during startup.
        Constants.storeSharedPreference(RuntimeEnvironment.getApplication(), "mobile_number", "5550100001");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Exactly three seconds is enough for both starts to happen here.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // getNextStartedActivity hands back the latest start first: the ad, above the tabs
        assertEquals(AdvertisementActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(TabWhatsupActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
