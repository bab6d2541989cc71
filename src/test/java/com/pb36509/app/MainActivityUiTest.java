/*
 * Drives MainActivity under Robolectric and checks what the user sees and what the page gets back.
 * It covers JavaScript alert, confirm and prompt dialogs, the file chooser, downloads, back
 * navigation, the delayed offer popup, the closeApp bridge call, runtime permission requests, the
 * retried topic subscription and window styling. Each test starts from SignedInTest's setup:
 * online, signed in, backend running. It builds the activity and usually waits with loaded until
 * the WebView has been asked for a URL. It then calls the activity's WebView clients and callbacks
 * directly, and steps the paused main looper with idle so that posted work runs at a known moment.
 */
package com.pb36509.app;

import static android.Manifest.permission.*;
import static android.view.WindowInsetsController.*;
import static com.pb36509.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.WindowInsets.Type;
import android.view.WindowManager;
import android.webkit.*;
import android.widget.*;
import com.google.android.gms.tasks.Tasks;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import unnamed.AppJsInterface;
import unnamed.MainCallbackListener;

@RunWith(RobolectricTestRunner.class)
public class MainActivityUiTest extends SignedInTest {

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due in that
     * window; with 0 it runs only tasks that are already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens a JS dialog of the kind (0 alert, 1 confirm, 2 prompt), clicks the button, gives the first answer. */
    private static String jsAnswer(MainActivity a, int kind, int button, String typed) {
        // The receiver records each answer as "result:promptText", so a confirmed alert gives
        // "true:null" and a confirmed prompt gives "true:" followed by the typed text.
        List<String> got = new ArrayList<>();
        JsPromptResult r = new JsPromptResult(x -> got.add(x.getResult() + ":" + ((JsPromptResult) x).getStringResult()));
        WebChromeClient c = shadowOf(a.webView).getWebChromeClient();
        String msg = "Message " + kind;
        // kind picks the chrome callback. Each must return true, meaning the activity took the
        // dialog over instead of leaving it to the WebView.
        assertTrue(kind == 0 ? c.onJsAlert(a.webView, "u", msg, r) : kind == 1 ? c.onJsConfirm(a.webView, "u", msg, r)
                : c.onJsPrompt(a.webView, "u", msg, "", r));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Each kind has its own message view id, so a match also shows that the right layout was
        // inflated for the kind.
        int text = kind == 0 ? R.id.alertMessage : kind == 1 ? R.id.confirmMessage : R.id.promptMessage;
        assertEquals(msg, ((TextView) d.findViewById(text)).getText().toString());
        if (typed != null) {
            ((EditText) d.findViewById(R.id.promptInput)).setText(typed);
        }
        // Nothing may be answered before a button is pressed; showing the dialog alone must not
        // confirm it.
        assertTrue(got.isEmpty());
        d.findViewById(button).performClick();
        // Robolectric's ShadowJsResult records cancel() without telling the receiver.
        String first = got.isEmpty() ? (shadowOf(r).wasCancelled() ? "cancel" : "none") : got.get(0);
        // Runs whatever the click posted before checking that the dialog has closed.
        idle(0);
        assertFalse(d.isShowing());
        return first;
    }

    @Test
    public void jsDialogsAnswerThePage() throws Exception {
        // Continue and OK confirm the page's dialog, and a prompt's OK carries the typed text.
        // Both cancel buttons cancel, even after text was typed (the last call).
        MainActivity a = loaded(startMain());
        assertEquals("true:null", jsAnswer(a, 0, R.id.alertContinueButton, null));
        assertEquals("true:null", jsAnswer(a, 1, R.id.confirmOkButton, null));
        assertEquals("cancel", jsAnswer(a, 1, R.id.confirmCancelButton, null));
        assertEquals("true:Ravi 42", jsAnswer(a, 2, R.id.promptOkButton, "Ravi 42"));
        assertEquals("cancel", jsAnswer(a, 2, R.id.promptCancelButton, "x"));
    }

    @Test
    public void fileChooserHandsPickedUriToPage() throws Exception {
        MainActivity a = loaded(startMain());
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        WebChromeClient c = shadowOf(a.webView).getWebChromeClient();
        List<Uri[]> got = new ArrayList<>();
        // Returning true means the activity now owns the callback and must answer it exactly once.
        assertTrue(c.onShowFileChooser(a.webView, got::add, params));
        // The picker is started for result with request code 1, using the intent built by the
        // params.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        Uri uri = Uri.parse("content://media/external/images/7");
        // A RESULT_OK with data hands the page a one-element array holding that URI.
        a.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(uri));
        // A second chooser is opened after the first was answered and is then cancelled, which
        // must still reach the page, as a null array.
        assertTrue(c.onShowFileChooser(a.webView, got::add, params));
        a.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(2, got.size());
        assertArrayEquals(new Uri[] {uri}, got.get(0));
        assertNull(got.get(1));
    }

    @Test
    public void downloadIsEnqueuedWithCookieAndName() throws Exception {
        MainActivity a = loaded(startMain());
        String url = a.WEBSITE_URL + "/files/chart.pdf";
        String cd = "attachment; filename=\"chart-2024.pdf\"";
        // The cookie is set for the download URL itself, so the header sent with the request must
        // be exactly what CookieManager returns for that URL.
        CookieManager.getInstance().setCookie(url, "sid=abc");
        shadowOf(a.webView).getDownloadListener().onDownloadStart(url, "UA/1", cd, "application/pdf", 1234);
        // The expected name is whatever URLUtil derives from the Content-Disposition filename; it
        // serves both as the request title and in the toast.
        String name = URLUtil.guessFileName(url, cd, "application/pdf");
        ShadowDownloadManager dm = shadowOf(a.getSystemService(DownloadManager.class));
        assertEquals(1, dm.getRequestCount());
        ShadowDownloadManager.ShadowRequest req = shadowOf(dm.getRequest(0));
        String cookie = CookieManager.getInstance().getCookie(url);
        assertTrue(cookie.contains("sid=abc"));
        assertTrue(req.getRequestHeaders().contains(Pair.create("Cookie", cookie)));
        assertEquals(name, req.getTitle().toString());
        assertEquals("Download shuru ho gayi: " + name, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFollowsThePage() throws Exception {
        MainActivity a = loaded(startMain());
        ShadowWebView w = shadowOf(a.webView);
        String base = a.WEBSITE_URL;
        // On this play page, back loads the matching board page instead of walking the WebView
        // history.
        a.webView.loadUrl(base + "/delhi_game_play_jodi.php");
        a.onBackPressed();
        assertEquals(base + "/delhi_game_board.php", w.getLastLoadedUrl());
        // With two history entries pushed, back must call goBack exactly once and land on
        // game_board.php.
        w.pushEntryToHistory(base + "/game_board.php");
        w.pushEntryToHistory(base + "/profile.php");
        a.onBackPressed();
        assertEquals(1, w.getGoBackInvocations());
        assertEquals(base + "/game_board.php", a.webView.getUrl());
        // On the game board, back asks whether to exit instead of going further back; the activity
        // finishes only after the positive button is clicked.
        a.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(exit).getTitle().toString().contains("Exit App"));
        assertFalse(a.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void offerPopupShowsAfterOneSecond() throws Exception {
        // A real 2x2 PNG is served over a local HTTP server on a free port, so the popup's image
        // load can succeed.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/o.png", x -> {
            x.sendResponseHeaders(200, png.size());
            x.getResponseBody().write(png.toByteArray());
            x.close();
        });
        server.start();
        try {
            Intent i = new Intent(app(), MainActivity.class).putExtra("show_offer", true)
                    .putExtra("offer_text", "50% bonus")
                    .putExtra("offer_image", "http://127.0.0.1:" + server.getAddress().getPort() + "/o.png");
            // start and end bracket setup on the looper's clock, because the popup's one-second
            // delay may be posted anywhere within setup.
            long start = SystemClock.uptimeMillis();
            MainActivity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
            long end = SystemClock.uptimeMillis();
            loaded(a);
            // Stopping 1 ms short of one second after setup began proves nothing is shown early.
            idle(start + 999 - SystemClock.uptimeMillis());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            // Advancing to one second after setup ended makes sure the posted delay has run out,
            // wherever it was posted.
            idle(end + 1000 - SystemClock.uptimeMillis());
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The popup's content is a LinearLayout with children in order: title, image, offer
            // text, close button.
            LinearLayout v = (LinearLayout) shadowOf(d).getView();
            assertEquals("🎉 Special Offer!", ((TextView) v.getChildAt(0)).getText().toString());
            assertEquals("50% bonus", ((TextView) v.getChildAt(2)).getText().toString());
            ImageView image = (ImageView) v.getChildAt(1);
            // The image arrives from another thread, so real time is needed before the close
            // button is tried.
            waitFor(() -> image.getDrawable() != null);
            v.getChildAt(3).performClick();
            assertFalse(d.isShowing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void closeAppFinishesActivity() throws Exception {
        MainActivity a = loaded(startMain());
        AppJsInterface js = (AppJsInterface) shadowOf(a.webView).getJavascriptInterface("AndroidInterface");
        // closeApp is called from a thread other than main, as a JavaScript bridge call would be.
        Thread jsThread = new Thread(js::closeApp);
        jsThread.start();
        jsThread.join();
        // After the join the activity is not yet finishing, which shows closeApp only posts the
        // finish to the main looper; idle(0) then runs it.
        assertFalse(a.isFinishing());
        idle(0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void permissionsAskedAndAnswered() throws Exception {
        // Without notification permission, the first start asks only for POST_NOTIFICATIONS, with
        // request code 201.
        ShadowActivity.PermissionsRequest req = shadowOf(startMain()).getLastRequestedPermission();
        assertEquals(201, req.requestCode);
        assertArrayEquals(new String[] {POST_NOTIFICATIONS}, req.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        // Once notifications are granted, a new start asks for the camera, audio and media set,
        // with code 100.
        MainActivity a = startMain();
        req = shadowOf(a).getLastRequestedPermission();
        assertEquals(100, req.requestCode);
        String[] p = {CAMERA, RECORD_AUDIO, READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, READ_MEDIA_AUDIO};
        assertArrayEquals(p, req.requestedPermissions);
        // -1 is PackageManager.PERMISSION_DENIED and 0 is PERMISSION_GRANTED, so the three calls
        // are all granted, only the camera granted, and none granted; each yields a different
        // toast.
        int d = -1;
        a.onRequestPermissionsResult(100, p, new int[] {0, 0, 0, 0, 0});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Sab permissions granted"));
        a.onRequestPermissionsResult(100, p, new int[] {0, d, d, d, d});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Kuch features limited"));
        a.onRequestPermissionsResult(100, p, new int[] {d, d, d, d, d});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Permissions zaroori hain"));
    }

    /**
     * Counts the activity's log lines for an unavailable Google Play Services. Robolectric has
     * none, so each check the activity runs adds one line.
     */
    private static long playChecks() {
        return ShadowLog.getLogsForTag("MainActivity").stream()
                .filter(l -> l.msg.contains("Google Play Services not available")).count();
    }

    @Test
    public void failedTopicSubscriptionIsRetriedAfterFiveSeconds() throws Exception {
        MainActivity a = loaded(startMain());
        assertEquals(1, playChecks());
        assertFalse(a.isFinishing());
        // Passes a failed task to the subscription callback, as a failed topic subscription would.
        new MainCallbackListener(a).onComplete(Tasks.forException(new Exception("x")));
        // At 4999 ms no retry has run. One more millisecond reaches 5000 ms, and the retry goes
        // through the Play Services check again, which the second log line shows.
        idle(4999);
        assertEquals(1, playChecks());
        idle(1);
        assertEquals(2, playChecks());
    }

    @Test
    public void statusBarColouredAndConnectingDialogFullScreen() throws Exception {
        MainActivity a = loaded(startMain());
        // The status bar takes the statusBarColor resource, and the light-status-bars appearance
        // bit must be set.
        assertEquals(a.getColor(R.color.statusBarColor), a.getWindow().getStatusBarColor());
        assertEquals(APPEARANCE_LIGHT_STATUS_BARS,
                a.getWindow().getInsetsController().getSystemBarsAppearance() & APPEARANCE_LIGHT_STATUS_BARS);
        MainActivity.showConnectingDialog(a);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The connecting dialog's window is full screen. It requests neither status nor navigation
        // bars as visible, and lets them appear briefly on a swipe.
        assertTrue((d.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        android.view.WindowInsetsController c = d.getWindow().getInsetsController();
        assertEquals(BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, c.getSystemBarsBehavior());
        assertEquals(0, c.getRequestedVisibleTypes() & (Type.statusBars() | Type.navigationBars()));
    }
}
