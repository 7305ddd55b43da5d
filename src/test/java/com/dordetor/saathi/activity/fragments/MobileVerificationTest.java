/*
 * Tests the sign-up screen that sends a one-time code by SMS before opening OtpVerification.
 * submit() grants SEND_SMS, fills the name and mobile fields and taps send. The first test checks
 * that the code in the SMS equals the otp_number extra and that the name and mobile are passed on.
 * The second checks that a missing name or a blank mobile sets a field error and sends nothing.
 */
package com.dordetor.saathi.activity.fragments;

import android.Manifest;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.dordetor.saathi.R;
import com.dordetor.saathi.activity.otpActivity.OtpVerification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MobileVerificationTest {

    /**
     * Field initialization builds a fresh screen for each test.
     */
    MobileVerification screen = Robolectric.buildActivity(MobileVerification.class).setup().get();

    void submit(String name, String mobile) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        ((EditText) screen.findViewById(R.id.full_name)).setText(name);
        ((EditText) screen.findViewById(R.id.mobile_no)).setText(mobile);
        screen.findViewById(R.id.send_otp).performClick();
    }

    @Test
    public void theCodeGoesBySmsToTheTypedMobileAndOtpVerificationOpensWithIt() {
        submit("Asha", "5550100001");
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OtpVerification.class.getName(), next.getComponent().getClassName());
        assertEquals("5550100001", sms.getDestinationAddress());
        // Removes every non-digit from the SMS text, so only its digits must equal the code passed
        // to the next screen.
        assertEquals(next.getStringExtra("otp_number"), sms.getText().replaceAll("\\D+", ""));
        assertEquals("5550100001", next.getStringExtra("mobile_no"));
        assertEquals("Asha", next.getStringExtra("full_name"));
        assertEquals("5550100001", MobileVerification.currnet_mobile_number);
    }

    @Test
    public void anEmptyNameOrMobileShowsAnErrorAndSendsNothing() {
        // Clears any SMS recorded earlier, so the final null check sees only this test's sends.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        submit("", "5550100001");
        assertNotNull(((EditText) screen.findViewById(R.id.full_name)).getError());
        // A single space counts as an empty mobile.
        submit("Asha", " ");
        assertNotNull(((EditText) screen.findViewById(R.id.mobile_no)).getError());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }
}
