package com.dordetor.saathi;

import com.dordetor.saathi.appHelper.App;
import com.dordetor.saathi.utils.Constants;

import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: a socket that records what the app emits, a local HTTP server that the
 * app's server setting points at, and a wait for Retrofit's main-looper callbacks.
 */
public class TestSupport {

    /**
     * Never connects; keeps each emit as {event, first argument}.
     */
    public static class RecordingSocket extends Socket {
        public final List<Object[]> emitted = new ArrayList<>();

        public RecordingSocket() {
            super(new Manager(), "/", new Manager.Options());
        }

        @Override
        public Emitter emit(String event, Object... args) {
            emitted.add(new Object[]{event, args.length > 0 ? args[0] : null});
            return this;
        }

        public Object last(String event) {
            for (int i = emitted.size() - 1; i >= 0; i--) {
                if (emitted.get(i)[0].equals(event)) {
                    return emitted.get(i)[1];
                }
            }
            return null;
        }
    }

    public static RecordingSocket recordingSocket() {
        RecordingSocket socket = new RecordingSocket();
        App.mSocket = socket;
        return socket;
    }

    /**
     * Starts a MockWebServer on this machine and points the app's REST base and image view at it.
     */
    public static MockWebServer server() throws IOException {
        MockWebServer server = new MockWebServer();
        server.start();
        Constants.BASE_URL = server.url("/api/").toString();
        Constants.VIEW_IMAGE = Constants.BASE_URL + "img/view?";
        return server;
    }

    /**
     * Runs the main looper until the condition holds, for at most five seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(getMainLooper()).idle();
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}
