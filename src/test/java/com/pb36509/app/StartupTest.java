/*
 * Tests what MainActivity does on start: where the config comes from and how it is cached, which
 * headers and cookies the WebView gets, how often the last login is posted, how a second base URL
 * of NA is handled, and what happens when both config URLs fail. Each test repoints the api_url or
 * backup_api_url properties before starting the activity and then checks the ApiManager cache, the
 * ShadowWebView and the backend's recorded requests.
 */
package com.pb36509.app;

import static com.pb36509.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import backend.BackendStub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends SignedInTest {

    @Test
    public void firstStartFetchesConfigFromBackupThenNextStartUsesCache() throws Exception {
        // The primary config URL refuses connections, so the first start must get its config from
        // backup_api_url.
        System.setProperty("api_url", deadUrl());
        MainActivity first = loaded(startMain());

        ApiManager api = first.apiManager;
        String base = api.getCachedBaseUrl();
        assertTrue(base.matches("http://127\\.0\\.0\\.1:\\d+"));
        // The second base URL is the same server reached through localhost, giving url2 a distinct
        // host.
        assertEquals(base.replace("127.0.0.1", "localhost"), api.getCachedBaseUrl2());
        assertEquals("919800000010", api.getCachedWhatsApp());
        assertTrue(api.isWhatsAppActive());
        assertEquals(base + "/game_board.php", shadowOf(first.webView).getLastLoadedUrl());
        assertEquals("YOUR_APP_TOKEN", shadowOf(first.webView).getLastAdditionalHttpHeaders().get("X-App-Token"));
        assertEquals("WebApp-Android/1.0", shadowOf(first.webView).getLastAdditionalHttpHeaders().get("User-Agent"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, first.webView.getSettings().getMixedContentMode());
        // One config fetch in all, from the first start.
        assertEquals(1, count("GET /api2/api.php"));

        // The second start loads from the cached URL and makes no new config request.
        MainActivity next = startMain();
        assertEquals(base + "/game_board.php", shadowOf(next.webView).getLastLoadedUrl());
        assertEquals(1, count("GET /api2/api.php"));
    }

    @Test
    public void memberCookiesAreSetOnTheSiteDomain() throws Exception {
        MainActivity activity = loaded(startMain());
        // The cookies come from the saved session and are set for the site URL, so every page the
        // WebView loads sends them.
        String cookies = CookieManager.getInstance().getCookie(activity.WEBSITE_URL);
        assertNotNull(cookies);
        assertTrue(cookies, cookies.contains("member_id10=101"));
        assertTrue(cookies, cookies.contains("member_mobile10=9876543210"));
        assertTrue(cookies, cookies.contains("member_password10=asha@123"));
    }

    @Test
    public void lastLoginIsPostedOnceADay() throws Exception {
        startMain();
        // The first start caches the config; a second start then posts the last login and saves
        // today's date in the session.
        waitFor(() -> new ApiManager(app()).hasCachedUrl());
        startMain();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        waitFor(() -> today.equals(new SessionManager(app()).getLastLoginDate()));
        assertEquals(today, backend.lastLogins.get("101"));

        // A third start on the same day must not post again; the sleep gives any background post
        // time to arrive before counting.
        startMain();
        Thread.sleep(500);
        assertEquals(1, count("POST /api/update_last_login.php"));
    }

    @Test
    public void baseUrl2OfNaIsNotCached() throws Exception {
        Path data = Files.createTempDirectory("stub");
        Files.copy(Paths.get("stubs/data/members.json"), data.resolve("members.json"));
        // The second base URL in the copied config is replaced with NA, and the backend serves
        // that copy.
        Files.writeString(data.resolve("config.json"), Files.readString(Paths.get("stubs/data/config.json"))
                .replace("http://localhost:{port}", "NA"));
        BackendStub na = BackendStub.start(data);
        System.setProperty("api_url", na.configUrl());
        MainActivity activity = startMain();
        waitFor(() -> activity.apiManager.hasCachedUrl());
        na.stop();
        // An NA value leaves the second cached base URL null.
        assertNull(activity.apiManager.getCachedBaseUrl2());
    }

    @Test
    public void bothConfigUrlsFailingShowsTheRefreshUrlPopup() throws Exception {
        // Both config URLs refuse connections, so no config can be fetched and the refresh dialog
        // must appear.
        System.setProperty("api_url", deadUrl());
        System.setProperty("backup_api_url", deadUrl());
        startMain();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, "REFRESH APP URL", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }
}
