/*
 * The start: runs the back-end stand-in from stubs/ on a free local port, points the settings
 * api_url and backup_api_url at it, and opens the app under Robolectric as Android's launcher does,
 * on a validated Wi-Fi network. It prints what the screen shows. With -Dmobile=… -Dpassword=… it
 * types them into the login screen, taps Login and prints the screen that follows.
 *   mvn -q test -Dtest=AppStart -Dmobile=9876543210 -Dpassword=asha@123
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendStub;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server starts first because its port, picked at random, must be known before the
        // URLs are set; the data path is resolved against the working directory.
        BackendStub backend = BackendStub.start(Paths.get("stubs/data"));
        System.setProperty("api_url", backend.configUrl());
        System.setProperty("backup_api_url", backend.configUrl());
        Context app = RuntimeEnvironment.getApplication();

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Robolectric reports the active network as connected, available Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Code that checks the active network's capabilities sees Internet and a validated
        // connection as well, not only the older NetworkInfo.
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);

        // The package manager's launch intent names the activity the manifest marks for the
        // launcher.
        Activity activity = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        print(activity);

        // Login is tried only when -Dmobile is given; a missing -Dpassword types an empty string.
        String mobile = System.getProperty("mobile");
        if (mobile != null) {
            type(activity, "mobileInput", mobile);
            type(activity, "passwordInput", System.getProperty("password", ""));
            activity.findViewById(id(activity, "loginButton")).performClick();
            print(follow(activity));
        }
        backend.stop();
    }

    /** Starts the activity that the intent names, then whatever it hands on to. */
    private static Activity open(Intent intent) throws Exception {
        // Loads the class named in the intent; asSubclass throws ClassCastException if it is not
        // an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume before its follow-on intents
        // are read.
        return follow(Robolectric.buildActivity(type, intent).setup().get());
    }

    private static Activity follow(Activity activity) throws Exception {
        // About two seconds of real time in 50 ms steps, so background work such as the calls to
        // the stub can finish and post results, which each idle() then runs on the main looper.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Intents without a component (such as the permission request) are the system's to answer
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                // Opening the next activity follows its own intents too, so a chain of screens
                // ends at the last one.
                return open(next);
            }
        }
        return activity;
    }

    private static int id(Activity activity, String name) {
        // getIdentifier gives 0 when no id of that name exists in the app's resources.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void type(Activity activity, String idName, String text) {
        ((TextView) activity.findViewById(id(activity, idName))).setText(text);
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName());
        printViews(activity.getWindow().getDecorView(), "  ");
        WebView webView = findWebView(activity.getWindow().getDecorView());
        if (webView != null) {
            // Robolectric's WebView does not render pages, so only the URL it was asked to load
            // can be shown.
            System.out.println("  WebView asked to load: " + shadowOf(webView).getLastLoadedUrl());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already have been dismissed, so it is printed only while still
        // showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            printViews(dialog.getWindow().getDecorView(), "    ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The loop condition tests for ViewGroup on every pass, so a plain view has no children to
        // visit; the search is depth-first and returns the first WebView in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void printViews(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = view.getClass().getSimpleName();
        // Only positive ids are looked up by name, which keeps NO_ID out of getResourceEntryName.
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The hint is added only when set, so an empty input still shows what it is for.
            line += " \"" + text.getText() + "\"" + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : "");
        }
        System.out.println(indent + line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
