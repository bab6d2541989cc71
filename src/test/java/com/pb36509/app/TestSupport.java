/*
 * Shared helpers for the activity tests: they set the emulated network state, start the backend
 * and point both config URL properties at it, save a session, start MainActivity, and wait on the
 * main looper. setOnline changes only the network capabilities, so the app's notion of online
 * depends on them. waitFor is how tests wait for work done on other threads; it runs the paused
 * main looper between real-time sleeps.
 */
package com.pb36509.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import backend.BackendStub;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.SessionManager;

/** What the tests share: the network, the back-end stand-in, a session, and waiting for the app. */
final class TestSupport {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A validated Wi-Fi network, or one without the internet capability. */
    static void setOnline(boolean online) {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // The active network is always a connected Wi-Fi network; online or offline is decided
        // only by the capabilities set below.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        // Offline leaves the capabilities empty, with no INTERNET or VALIDATED, although the
        // network info still reads connected.
        if (online) {
            shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
    }

    /** The stand-in, with both config settings pointing at it. Stop it and clear the settings after. */
    static BackendStub startBackend() throws Exception {
        // Serves the data under stubs/data; both config properties point at it so the primary and
        // the backup URL succeed.
        BackendStub backend = BackendStub.start(Paths.get("stubs/data"));
        System.setProperty("api_url", backend.configUrl());
        System.setProperty("backup_api_url", backend.configUrl());
        return backend;
    }

    static void clearSettings() {
        System.clearProperty("api_url");
        System.clearProperty("backup_api_url");
    }

    /** A local URL on which nothing listens. */
    static String deadUrl() throws Exception {
        // Port 0 takes a free port, and the socket closes on leaving the try, so connections to
        // the returned URL are refused unless something else takes that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/api2/api.php";
        }
    }

    /** Member 101 of the stand-in's data, signed in as LoginActivity leaves it. */
    static void signIn() throws Exception {
        // Saves the same session fields that the cookie and last-login tests later read back.
        new SessionManager(app()).saveSession(new JSONObject().put("member_id", "101")
                .put("member_name", "Asha Verma").put("member_mobile", "9876543210")
                .put("uuid", "6f1c2a9e-0b7d-4c1e-9a52-3d8e4f1a7b01").put("member_password", "asha@123"));
    }

    static MainActivity startMain() {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The activity, once its WebView has been asked to load a URL. */
    static MainActivity loaded(MainActivity activity) throws InterruptedException {
        // Startup may load its URL only after a background config fetch, so this waits rather than
        // checking at once.
        waitFor(() -> shadowOf(activity.webView).getLastLoadedUrl() != null);
        return activity;
    }

    /** Runs the main looper until the condition holds, for at most 10 s of real time. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Real time is the limit because the awaited work often runs on other threads; the 20 ms
        // sleep gives those threads time, and idle() runs whatever they posted to the main looper.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // Fails the test once 10 s have passed without the condition holding.
        throw new AssertionError("condition not met in 10 s");
    }
}
