/*
 * Robolectric test that the AppVersion screen shows Constants.SERVER_ADDRESS in its server_ip text
 * and that its back button finishes it.
 */
package com.dordetor.saathi.activity.toobarMenuOptions;

import android.widget.TextView;

import com.dordetor.saathi.R;
import com.dordetor.saathi.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppVersionTest {

    @Test
    public void showsTheServerSettingAndBackClosesIt() {
        AppVersion screen = Robolectric.buildActivity(AppVersion.class).setup().get();
        assertEquals(Constants.SERVER_ADDRESS, ((TextView) screen.findViewById(R.id.server_ip)).getText().toString());
        screen.findViewById(R.id.back_button).performClick();
        // isFinishing turns true once the click has called finish on the activity.
        assertTrue(screen.isFinishing());
    }
}
