/*
 * The device's stand-in, not a test: Robolectric hosts the app as a phone would. It opens the
 * manifest's launcher activity, lets time pass, follows every activity and service the app starts,
 * prints each screen's texts, and stops after about a minute at most. Run by the Maven profile
 * `device` (see README.md next to this package). Optional inputs, as system properties:
 * -Dname and -Dmobile fill the verification form, and this class then acts as the phone network
 * for the code SMS; -Dserver points the app at another server address.
 */
package com.dordetor.saathi.device;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dordetor.saathi.R;
import com.dordetor.saathi.activity.otpActivity.SmsReceiver;
import com.dordetor.saathi.appHelper.App;
import com.dordetor.saathi.retrofitServices.RetrofitClient;
import com.dordetor.saathi.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceLauncher {

    static final long TOTAL_MS = 60_000;
    final long end = System.currentTimeMillis() + TOTAL_MS;
    final String name = System.getProperty("name"), mobile = System.getProperty("mobile");
    final List<Activity> shown = new ArrayList<>();
    final Set<Activity> ended = new HashSet<>();
    final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    Application app;
    boolean formSent, codeEntered;
    int startId;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String server = System.getProperty("server");
        if (server != null && !server.isEmpty()) {
            Constants.SERVER_ADDRESS = server.endsWith("/") ? server : server + "/";
            Constants.BASE_URL = Constants.SERVER_ADDRESS + "api/";
            Constants.CHAT_SERVER_URL = Constants.SERVER_ADDRESS + "?username=";
            Constants.VIEW_IMAGE = Constants.BASE_URL + "img/view?";
        }
        say("device: app " + app.getClass().getSimpleName() + ", server " + Constants.SERVER_ADDRESS);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest has no launcher activity");
        }
        launch.setClassName(app.getPackageName(), found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open(launch);
        // Let time pass in 1 s steps; stop once 10 s pass with nothing new, or at the deadline.
        int quietSteps = 0;
        while (System.currentTimeMillis() < end && quietSteps < 10) {
            for (Activity a : shown) {
                if (a.isFinishing() && ended.add(a)) {
                    say("-- " + a.getClass().getSimpleName() + " finished");
                }
            }
            if (followStarts()) {
                quietSteps = 0;
                continue;
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
            quietSteps++;
        }
        for (int k = shown.size() - 1; k >= 0; k--) {
            if (!shown.get(k).isFinishing()) {
                say("top screen: " + shown.get(k).getClass().getSimpleName());
                break;
            }
        }
        for (String key : new String[]{"mobile_number", "userNameValue", "login_user_id"}) {
            String value = Constants.retrieveSharedPreference(app, key);
            if (!value.equals("false")) {
                say("stored " + key + " = " + value);
            }
        }
        if (App.mSocket != null) {
            say("socket connected: " + App.mSocket.connected());
            App.mSocket.close();
        }
    }

    /**
     * Starts what the app asked for since the last call, services first. True if anything started.
     */
    boolean followStarts() throws Exception {
        boolean any = false;
        Intent s;
        while ((s = shadowOf(app).getNextStartedService()) != null) {
            startService(s);
            any = true;
        }
        // The instrumentation hands back the latest start first: reverse for the order made.
        List<Intent> starts = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            starts.add(i);
        }
        Collections.reverse(starts);
        for (Intent intent : starts) {
            open(intent);
            any = true;
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    void open(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            say("-> outside the app: " + intent);
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shown.add(activity);
        settle();
        say("== " + cls.getSimpleName());
        print(activity.getWindow().getDecorView());
        act(activity);
    }

    @SuppressWarnings("unchecked")
    void startService(Intent intent) throws Exception {
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        ServiceController<?> running = services.get(cls);
        if (running == null) {
            running = Robolectric.buildService(cls, intent).create();
            services.put(cls, running);
            say("-- service " + cls.getSimpleName() + " created");
        }
        running.startCommand(0, ++startId);
        if (App.mSocket != null) {
            long until = Math.min(end, System.currentTimeMillis() + 5000);
            while (!App.mSocket.connected() && System.currentTimeMillis() < until) {
                Thread.sleep(50);
            }
            say("-- socket to " + Constants.CHAT_SERVER_URL + "...: connected " + App.mSocket.connected());
        }
    }

    /**
     * Does what the user (or the phone network) would do on this screen, if inputs were given.
     */
    void act(Activity activity) throws Exception {
        if (name == null || mobile == null) {
            return;
        }
        View form = activity.findViewById(R.id.send_otp);
        if (form != null && !formSent) {
            formSent = true;
            // the user accepts the permission prompt: grant what the manifest asks for
            String[] wanted = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app).grantPermissions(wanted);
            ((EditText) activity.findViewById(R.id.full_name)).setText(name);
            ((EditText) activity.findViewById(R.id.mobile_no)).setText(mobile);
            say("-> typed name and mobile, pressed " + ((TextView) form).getText());
            form.performClick();
            settle();
            return;
        }
        View next = activity.findViewById(R.id.next);
        if (next != null && activity.findViewById(R.id.otp_receive) != null && !codeEntered) {
            codeEntered = true;
            ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
            if (sms == null || !sms.getDestinationAddress().equals(mobile)) {
                say("-> no SMS to own number " + mobile + " was sent");
                return;
            }
            byte[] pdu = deliverPdu(sms.getDestinationAddress(), sms.getText());
            SmsMessage check = SmsMessage.createFromPdu(pdu, "3gpp");
            if (!check.getDisplayOriginatingAddress().equals(sms.getDestinationAddress()) || !check.getMessageBody().equals(sms.getText())) {
                throw new IllegalStateException("PDU decodes to " + check.getDisplayOriginatingAddress() + ": " + check.getMessageBody());
            }
            say("-> network: SMS from " + check.getDisplayOriginatingAddress() + ": " + check.getMessageBody());
            Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
            received.putExtra("pdus", new Object[]{pdu});
            received.putExtra("format", "3gpp");
            new SmsReceiver().onReceive(app, received);
            settle();
            TextView code = (TextView) activity.findViewById(R.id.otp_receive);
            say("-> code field: " + code.getText() + "; pressed " + ((TextView) next).getText());
            next.performClick();
            settle();
        }
    }

    /**
     * An incoming SMS-DELIVER PDU in GSM 7-bit: no SMSC, sender, PID 0, DCS 0, time stamp, body.
     */
    static byte[] deliverPdu(String sender, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00); // SMSC length: none
        out.write(0x04); // SMS-DELIVER, no more messages to send
        boolean international = sender.startsWith("+");
        String digits = international ? sender.substring(1) : sender;
        out.write(digits.length());
        out.write(international ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | low);
        }
        out.write(0x00); // PID
        out.write(0x00); // DCS: GSM 7-bit default alphabet
        Calendar now = Calendar.getInstance();
        int[] stamp = {now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), 0};
        for (int v : stamp) {
            out.write((v % 10) << 4 | v / 10);
        }
        out.write(body.length()); // UDL in septets
        // plain ASCII letters, digits and space are the same code points in the GSM default alphabet
        int acc = 0, bits = 0;
        for (char c : body.toCharArray()) {
            acc |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            out.write(acc & 0xFF);
        }
        return out.toByteArray();
    }

    /**
     * Runs the main looper while real work (the app's HTTP calls) is under way: bounded to 5 s.
     */
    void settle() throws InterruptedException {
        OkHttpClient http = (OkHttpClient) RetrofitClient.getClient().callFactory();
        long until = Math.min(end, System.currentTimeMillis() + 5000);
        int quiet = 0;
        while (System.currentTimeMillis() < until && quiet < 5) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(40);
            quiet = http.dispatcher().runningCallsCount() + http.dispatcher().queuedCallsCount() == 0 ? quiet + 1 : 0;
        }
        shadowOf(getMainLooper()).idle();
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                say("  " + text.getText().toString().replace("\n", " "));
            }
            if (view instanceof EditText && text.getHint() != null && text.getHint().length() > 0) {
                say("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    static void say(String line) {
        System.out.println(line);
    }
}
