/*
 * Tests how MainActivity's WebViewClient deals with failures and with links. Connection, HTTP and
 * database errors move loading from the first cached base URL to the second, and from there to a
 * no-internet screen whose retry button, labelled REFRESH APP URL, fetches the config again.
 * Further cases cover offline starts, a failed page's one-time redirect, swipe-to-refresh, 401
 * logout, TLS errors and links to other apps. start() records the activity, its client and both
 * cached base URLs; tests then call client callbacks directly and read the outcome through the
 * ShadowWebView, view visibility and toasts. fetches() counts config requests the backend has
 * received, which shows when the app went back for fresh URLs.
 */
package com.pb36509.app;

import static com.pb36509.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Button;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class PageHandlingTest extends SignedInTest {

    /**
     * The home page, loaded on whichever base URL is current.
     */
    private static final String GB = "/game_board.php";
    /**
     * Set by start(); the tests that skip start() set only a.
     */
    private MainActivity a;
    private WebViewClient client;
    private String url1;
    private String url2;

    @Test
    public void connectionErrorMovesToUrl2ThenOffersUrlRefresh() throws Exception {
        start();
        // A connection error on url1 sets currentUrlIndex to 2 and reloads the home page on url2.
        client.onReceivedError(a.webView, WebViewClient.ERROR_CONNECT, "no", url1 + GB);
        assertEquals(2, a.currentUrlIndex);
        assertEquals(url2 + GB, web().getLastLoadedUrl());
        // A second failure, on url2, has nowhere left to go, so the no-internet screen shows.
        client.onReceivedError(a.webView, WebViewClient.ERROR_CONNECT, "no", url2 + GB);
        assertNoInternet();
        // A late onPageFinished must not bring the WebView back over the no-internet screen.
        client.onPageFinished(a.webView, url2 + GB);
        assertNoInternet();
        assertEquals("REFRESH APP URL", retry().getText().toString());
        // With both URLs failed, retry fetches the config again: the one fetch at startup plus
        // this one make 2, and loading restarts from url1 (index 1).
        retry().performClick();
        waitFor(() -> (url1 + GB).equals(web().getLastLoadedUrl()));
        assertEquals(2, fetches());
        assertEquals(1, a.currentUrlIndex);
    }

    @Test
    public void httpErrorMovesToUrl2WhereErrorPageNamesCode() throws Exception {
        start();
        // A main-frame HTTP error on url1 moves to url2, just as a connection error does.
        http(503);
        assertEquals(2, a.currentUrlIndex);
        assertEquals(url2 + GB, web().getLastLoadedUrl());
        // On url2, the failure shows an inline error page naming the status code, and the cached
        // URL is dropped so the next start fetches the config again.
        http(500);
        assertTrue(web().getLastLoadDataWithBaseURL().data.contains("Error 500: the page could not be loaded"));
        assertFalse(a.apiManager.hasCachedUrl());
    }

    @Test
    public void databaseErrorTextMovesToUrl2() throws Exception {
        start();
        // "false" is the answer the page check returns when there is no database error: the page
        // is shown and loading stays on url1.
        finishPage("false");
        assertEquals(View.VISIBLE, a.webView.getVisibility());
        assertEquals(View.GONE, a.loadingLayout.getVisibility());
        assertEquals(1, a.currentUrlIndex);
        assertEquals(url1 + GB, web().getLastLoadedUrl());
        // "true" reports a database error, which moves loading to url2 and then, on a second
        // error, to the no-internet screen.
        finishPage("true");
        assertEquals(2, a.currentUrlIndex);
        assertEquals(url2 + GB, web().getLastLoadedUrl());
        finishPage("true");
        assertNoInternet();
        assertEquals("REFRESH APP URL", retry().getText().toString());
    }

    @Test
    public void offlineFirstStartShowsNoInternetThenRetryGetsUrl() throws Exception {
        setOnline(false);
        a = startMain();
        assertNoInternet();
        // With no cached URL and no network, the first start cannot load anything, so it shows the
        // no-internet screen and this toast.
        assertEquals("⚠️ पहली बार इंटरनेट कनेक्शन ज़रूरी है", ShadowToast.getTextOfLatestToast());
        setOnline(true);
        retry().performClick();
        // Retrying shows the loading layout, but even 3 s later no config fetch has been made;
        // only the refresh dialog's button fetches.
        assertEquals(View.VISIBLE, a.loadingLayout.getVisibility());
        idleFor(3);
        assertEquals(0, fetches());
        clickRefreshUrl();
    }

    @Test
    public void offlineReopenTimesOutToRefreshUrlDialog() throws Exception {
        // Another ApiManager fills the shared cache first, so the activity starts with a cached
        // URL but offline.
        ApiManager seed = new ApiManager(app());
        seed.fetchBaseUrl(null);
        waitFor(seed::hasCachedUrl);
        setOnline(false);
        a = startMain();
        assertEquals(View.VISIBLE, a.loadingLayout.getVisibility());
        assertNull(web().getLastLoadedUrl());
        // After 31 s the loading layout is gone and the cache is cleared, so reopening offline
        // ends in the refresh dialog rather than a stuck spinner.
        idleFor(31);
        assertEquals(View.GONE, a.loadingLayout.getVisibility());
        assertFalse(seed.hasCachedUrl());
        setOnline(true);
        clickRefreshUrl();
        // One fetch from the seeding plus one from the refresh click.
        assertEquals(2, fetches());
    }

    @Test
    public void failedPageRedirectsToGameBoardOnceThenShowsUnavailable() throws Exception {
        start();
        String page = url1 + "/wallet.php";
        a.webView.loadUrl(page);
        // The error on a page other than home shows inline HTML that redirects to the game board
        // with window.location.href.
        client.onReceivedError(a.webView, WebViewClient.ERROR_BAD_URL, "bad", page);
        assertTrue(web().getLastLoadDataWithBaseURL().data.contains("window.location.href='" + url1 + GB + "'"));
        // The failure also leads to one more config fetch, while the last loadUrl stays the failed
        // page because the inline page is loaded as data.
        waitFor(() -> fetches() == 2);
        assertEquals(page, web().getLastLoadedUrl());
        // A second failure of the same page gives up on redirecting and shows the unavailable
        // page.
        client.onReceivedError(a.webView, WebViewClient.ERROR_BAD_URL, "bad", page);
        assertTrue(web().getLastLoadDataWithBaseURL().data.contains("Game Board Unavailable"));
    }

    @Test
    public void swipeLoadsGameBoardAndOfflineShowsNoInternetUntilRetry() throws Exception {
        start();
        assertEquals(WebSettings.LOAD_DEFAULT, a.webView.getSettings().getCacheMode());
        a.webView.loadUrl(url1 + "/wallet.php");
        // A swipe loads the game board, not a reload of the current page.
        swipe();
        assertEquals(url1 + GB, web().getLastLoadedUrl());
        a.webView.loadUrl(url1 + "/wallet.php");
        setOnline(false);
        // An offline swipe stops the spinner, shows the no-internet screen and toasts.
        swipe();
        assertNoInternet();
        assertFalse(a.swipeRefreshLayout.isRefreshing());
        assertEquals("इंटरनेट कनेक्शन नहीं है", ShadowToast.getTextOfLatestToast());
        // Page events arriving while offline must not hide the no-internet screen; only retry
        // does.
        client.onPageStarted(a.webView, url1 + GB, null);
        client.onPageFinished(a.webView, url1 + GB);
        assertNoInternet();
        setOnline(true);
        retry().performClick();
        assertEquals(url1 + GB, web().getLastLoadedUrl());
        assertEquals(View.GONE, a.noInternetLayout.getVisibility());
    }

    @Test
    public void unauthorizedClearsSessionAndOpensLogin() throws Exception {
        start();
        // A 401 on the main page signs the user out, opens LoginActivity and finishes this
        // activity.
        http(401);
        assertLogin();
    }

    @Test
    public void tlsErrorCancelsLoad() throws Exception {
        start();
        boolean[] cancelled = {false};
        // Only cancel is overridden, and the SslError is null, so the client must cancel without
        // looking at the error.
        client.onReceivedSslError(a.webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void linksOpenOtherAppsLogOutOrLoadInPage() throws Exception {
        start();
        shadowOf(a).clearNextStartedActivities();
        // Chat, phone, mail, social and map links are each handed to another app as ACTION_VIEW
        // with the exact URI, and the WebView is told not to load them.
        for (String url : new String[]{"https://wa.me/919800000010", "tel:+919800000010",
                "mailto:help@example.com", "https://www.instagram.com/game", "geo:28.6,77.2"}) {
            assertTrue(client.shouldOverrideUrlLoading(a.webView, url));
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(url), intent.getData());
        }
        // A link to the site itself also returns true, but the client loads it in the WebView
        // itself and starts no activity.
        assertTrue(client.shouldOverrideUrlLoading(a.webView, url1 + "/wallet.php"));
        assertEquals(url1 + "/wallet.php", web().getLastLoadedUrl());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The logout path signs the user out instead of being loaded.
        assertTrue(client.shouldOverrideUrlLoading(a.webView, url1 + "/api/logout.php"));
        assertLogin();
    }

    private void start() throws Exception {
        // loaded() makes sure a URL was requested, so the home page assertion below has something
        // to compare.
        a = loaded(startMain());
        client = web().getWebViewClient();
        url1 = a.apiManager.getCachedBaseUrl();
        url2 = a.apiManager.getCachedBaseUrl2();
        assertEquals(url1 + GB, web().getLastLoadedUrl());
    }

    private ShadowWebView web() {
        return shadowOf(a.webView);
    }

    private Button retry() {
        return a.findViewById(R.id.retryButton);
    }

    private long fetches() {
        return count("GET /api2/api.php");
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void assertNoInternet() {
        assertEquals(View.GONE, a.webView.getVisibility());
        assertEquals(View.VISIBLE, a.noInternetLayout.getVisibility());
    }

    private void assertLogin() {
        assertFalse(new SessionManager(app()).isLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    private void http(int status) {
        // The proxy answers true only to isForMainFrame, so the client treats the response as the
        // page's own failure and not as a subresource's.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, args) -> m.getName().equals("isForMainFrame"));
        client.onReceivedHttpError(a.webView, request,
                new WebResourceResponse("text/html", "UTF-8", status, "Error", null, null));
    }

    private void finishPage(String dbError) {
        // onPageFinished asks the page, through JavaScript, whether it shows a database error; the
        // test then answers that evaluation with dbError as the string result.
        client.onPageFinished(a.webView, web().getLastLoadedUrl());
        web().getLastEvaluatedJavascriptCallback().onReceiveValue(dbError);
    }

    private void swipe() throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling onRefresh
        // directly stands for the pull gesture without any touch events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.swipeRefreshLayout)).onRefresh();
    }

    private void clickRefreshUrl() throws Exception {
        ArrayList<View> found = new ArrayList<>();
        // The refresh dialog must contain exactly one view with this text, which is clicked like a
        // button.
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, "REFRESH APP URL", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
        // The click fetches the config on another thread and then loads the freshly cached base
        // URL's home page.
        waitFor(() -> web().getLastLoadedUrl() != null && fetches() > 0);
        assertEquals(a.apiManager.getCachedBaseUrl() + GB, web().getLastLoadedUrl());
    }
}
