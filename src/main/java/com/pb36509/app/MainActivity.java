/*
 * Wraps a remote site in a WebView for a logged-in member and drives every load toward the site's
 * game_board.php page, with a primary and a backup base URL cached by ApiManager. onCreate checks
 * the SessionManager login, finds the views, sets up permissions and the WebView clients, then
 * loadInitialUrl either uses the cached URLs or fetches them through BaseUrlCallback. Every page
 * load goes through loadUrlSecure, so each request carries the same extra headers. Load attempts
 * arm Handler timeouts whose ActivityRunnable callbacks come back through the public static entry
 * points near the end; these forward to private checks that re-test connectivity and show retry UI
 * or local HTML error pages. Member cookies are written for each base domain before loading, and
 * the WebView is paused, resumed and destroyed along with the activity.
 */
package com.pb36509.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import unnamed.PermissionHelper;
import unnamed.WindowHelper;
import unnamed.SessionManager;
import unnamed.AlertDialogParams;
import unnamed.AlertDialogBuilderWrapper;
import unnamed.OfferRunnable;
import unnamed.DialogClickListener;
import unnamed.JsDialogClickListener;
import unnamed.JsDialogDismissListener;
import unnamed.ScaleTouchListener;
import unnamed.DialogButtonListener;
import unnamed.MainCallbackListener;
import unnamed.DismissRunnable;
import unnamed.ActivityRunnable;
import unnamed.ExitDialogListener;
import unnamed.BaseActivity;
import unnamed.LegacyWindowInsets;
import unnamed.AppJsInterface;
import unnamed.ApiRWindowInsets;
import unnamed.PageWebViewClient;
import unnamed.AppWebChromeClient;
import unnamed.AppDownloadListener;
import unnamed.SystemBarsController;

public class MainActivity extends BaseActivity {

    /**
     * Request code matched in onRequestPermissionsResult; the notification request uses 201, so
     * its results fall outside that branch.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;

    /**
     * Set once in onCreate, which finishes the activity if any of the four views is missing, so
     * later setup code can assume they exist; onDestroy sets webView back to null.
     */
    public WebView webView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public View noInternetLayout;
    public View loadingLayout;
    public SessionManager sessionManager;
    public ApiManager apiManager;

    /**
     * Base URL with no page path; pages are built by appending paths such as '/game_board.php'. It
     * starts empty, which checkInternetAndLoad treats as not configured, and is replaced by the
     * cached URL in loadInitialUrl or by WEBSITE_URL_2 in switchToBackupUrl.
     */
    public String WEBSITE_URL = "";
    /**
     * Backup base URL restored from the cache; switchToBackupUrl only uses it when it is non-null
     * and non-empty.
     */
    String WEBSITE_URL_2 = "";

    // ⏱️ TIMEOUT CONSTANTS
    private static final long PAGE_LOAD_TIMEOUT = 45000; // 45 seconds
    /**
     * 30 000 ms, used both as the delay for reopen timeouts and by isUrl1LoadTimeout as the
     * elapsed-time limit.
     */
    public static final long APP_REOPEN_TIMEOUT = 30000; // 30 seconds for app reopen
    public static final long CLOUDFLARE_REDIRECT_TIMEOUT = 30000;

    // ⏱️ TIMEOUT HANDLERS
    public Runnable pageLoadTimeoutRunnable;
    /**
     * Pending timeout callbacks are kept in fields so they can be removed from their Handler
     * before a new one is posted, and again in onDestroy.
     */
    public Runnable cloudflareRedirectRunnable;
    public Runnable appReopenTimeoutRunnable;
    
    // 🔄 URL SWITCHING TRACKING
    public int currentUrlIndex = 1;
    /**
     * Failover state: currentUrlIndex is 1 while WEBSITE_URL holds the primary URL and becomes 2
     * after switchToBackupUrl; url1Failed and url2Failed record which side gave up.
     */
    public boolean url1Failed = false;
    public boolean url2Failed = false;
    public int url1ConsecutiveFailures = 0;
    public boolean url2Loaded = false;

    /**
     * Zero means no primary load is being timed, and isUrl1LoadTimeout returns false in that
     * state.
     */
    public long url1LoadStartTime = 0;

    /**
     * Pending WebView file-chooser callback; onActivityResult hands it the chosen URIs, or null,
     * and then clears it, so each callback is answered once.
     */
    public ValueCallback<Uri[]> fileUploadCallback;
    /**
     * Request code that onActivityResult matches to route a result to fileUploadCallback.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 1;

    // Timeout tracking
    public final Handler pageLoadHandler = new Handler();
    public boolean pageLoadErrorDetected = false;

    /**
     * Handlers made with the no-argument constructor bind to the looper of the thread that builds
     * the activity, which is the main thread, so their callbacks run on the UI thread.
     */
    public final Handler cloudflareRedirectHandler = new Handler();
    public boolean gameBoardRedirectAttempted = false;

    private final int gameBoardErrorCount = 0;
    private String BASE_DOMAIN = "";

    public final Handler appReopenHandler = new Handler();
    /**
     * Set to true whenever checkInternetAndLoad starts a load; reopenTimeoutCheck and
     * onAppReopenTimeoutCheck act only while it is still true.
     */
    public boolean isAppReopenLoading = false;

    /**
     * The order matters: the login gate runs before setContentView, the views are checked before
     * they are used, and setupWebView installs the clients and the JavaScript bridge before
     * loadInitialUrl can load the first page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowHelper.setDecorFitsSystemWindows(getWindow(), true);

        // Status bar styling sits in its own try, so a failure here is only logged and never stops
        // startup.
        try {
            getWindow().setStatusBarColor(getResources().getColor(R.color.statusBarColor));
            Window window = getWindow();
            View decorView = getWindow().getDecorView();

            // Automatically selects correct implementation based on API level
            SystemBarsController systemBarsController =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                            ? new ApiRWindowInsets(window)
                            : new LegacyWindowInsets(window);

            // Uses the WindowInsets-based controller on Android 11 (API 30) and later and the
            // legacy one before that, then asks it for a light status bar.
            systemBarsController.setLightStatusBar(true);

        } catch (Exception e) {
            Log.e("MainActivity", "Status bar error: " + e.getMessage());
        }

        sessionManager = new SessionManager(this);

        Intent checkIntent = getIntent();
        // The allow_without_login extra lets the screen open without a saved session; a missing
        // intent counts as false.
        boolean allowWithoutLogin = checkIntent != null && checkIntent.getBooleanExtra("allow_without_login", false);

        // Without a session or that extra, LoginActivity starts in a fresh task and this activity
        // finishes; CLEAR_TASK together with NEW_TASK drops this activity from the back stack, and
        // the early return keeps the rest of setup from running.
        if (!sessionManager.isLoggedIn() && !allowWithoutLogin) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_main);

        try {
            webView = findViewById(R.id.webView);
            swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
            noInternetLayout = findViewById(R.id.noInternetLayout);
            loadingLayout = findViewById(R.id.loadingLayout);

            // A missing view ends the activity here, so later methods use these fields without
            // null checks.
            if (webView == null || swipeRefreshLayout == null ||
                    noInternetLayout == null || loadingLayout == null) {
                Log.e("MainActivity", "ERROR: Some views are null!");
                Toast.makeText(this, "Error loading app. Please reinstall.",
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Exception finding views: " + e.getMessage());
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        apiManager = new ApiManager(this);

        // Default retry action; updateNoInternetUI later switches this button's label and listener
        // between fetching a new URL and a plain retry.
        Button retryButton = noInternetLayout.findViewById(R.id.retryButton);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInternetAndLoad();
            }
        });

        setupSwipeRefresh();

        // Permissions are requested only when one of the checked ones is missing; loading goes on
        // either way, and onRequestPermissionsResult only reports the outcome.
        if (!hasRequiredPermissions()) {
            requestRequiredPermissions();
        }

        checkWebViewVersion();

        try {
            // Raises the main thread to display priority; a failure is only logged.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
        } catch (Exception e) {
            Log.w("MainActivity", "Could not boost priority: " + e.getMessage());
        }

        // setupWebView must run before loadInitialUrl, because that call may load a page straight
        // away.
        setupWebView();
        requestNotificationPermission();
        subscribeToAppTopic();
        loadInitialUrl();
        updateLastLoginIfNeeded();
        checkForOfferIntent();
    }

    /**
     * One second after start, shows an offer popup when the intent carries show_offer. The three
     * extras are then removed from the activity's intent, so a later read of getIntent does not
     * show the offer again.
     */
    private void checkForOfferIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("show_offer", false)) {
            String offerText = intent.getStringExtra("offer_text");
            String imageUrl = intent.getStringExtra("offer_image");

            // The offer text and image URL are captured in the runnable before the extras are
            // removed below, so the delayed popup still has them.
            webView.postDelayed(new OfferRunnable(this, offerText, imageUrl,3), 1000);

            intent.removeExtra("show_offer");
            intent.removeExtra("offer_text");
            intent.removeExtra("offer_image");
        }
    }

    private void checkInternetAndLoad() {
        if (TextUtils.isEmpty(WEBSITE_URL) || WEBSITE_URL.equals("https://example.com")) {
            Log.e("MainActivity", "WEBSITE_URL is empty or invalid: " + WEBSITE_URL);

            loadingLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.GONE);

            new Handler().postDelayed(new ActivityRunnable(this,1), 3000);
            return;
        }

        // The online and offline branches show the same loading layout; they differ only in
        // whether a request is sent and in the ActivityRunnable code the timeout carries.
        if (isInternetAvailable()) {
            loadingLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.GONE);
            isAppReopenLoading = true;

            String gameBoardUrl = WEBSITE_URL.endsWith("/game_board.php") ?
                    WEBSITE_URL : WEBSITE_URL + "/game_board.php";

            loadUrlSecure(gameBoardUrl);

            // Removing the earlier timeout first keeps a single reopen timeout pending, so
            // repeated retries do not stack callbacks.
            if (appReopenTimeoutRunnable != null) {
                appReopenHandler.removeCallbacks(appReopenTimeoutRunnable);
            }
            appReopenTimeoutRunnable = new ActivityRunnable(this,2);
            appReopenHandler.postDelayed(appReopenTimeoutRunnable, APP_REOPEN_TIMEOUT);

        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.GONE);
            isAppReopenLoading = true;

            if (appReopenTimeoutRunnable != null) {
                appReopenHandler.removeCallbacks(appReopenTimeoutRunnable);
            }
            appReopenTimeoutRunnable = new ActivityRunnable(this,3);
            appReopenHandler.postDelayed(appReopenTimeoutRunnable, APP_REOPEN_TIMEOUT);
        }
    }

    /**
     * Returns true only when the active network runs over Wi-Fi, cellular or Ethernet and reports
     * both the INTERNET and VALIDATED capabilities. VALIDATED means the system has confirmed real
     * connectivity, so a network held at a captive portal yields false even though it is
     * connected.
     */
    public final boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            Log.e("MainActivity", "ConnectivityManager is null");
            return false;
        }

        Network activeNetwork = cm.getActiveNetwork();
        if (activeNetwork == null) {
            Log.e("MainActivity", "No active network");
            return false;
        }

        NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
        if (capabilities == null) {
            Log.e("MainActivity", "No network capabilities");
            return false;
        }

        // Other transports, such as Bluetooth, do not count even when validated.
        boolean hasTransport = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);

        boolean hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        boolean isValidated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

        return hasTransport && hasInternet && isValidated;
    }

    /**
     * Looks up the WebView package; when the package is absent, getPackageInfo throws
     * NameNotFoundException, which is only logged.
     */
    private void checkWebViewVersion() {
        try {
            String webViewPackage = "com.google.android.webview";
            getPackageManager().getPackageInfo(webViewPackage, 0);
        } catch (Exception e) {
            Log.e("MainActivity", "Could not get WebView version: " + e.getMessage());
        }
    }

    /**
     * Enables JavaScript, DOM storage and database storage, and fixes text zoom at 100 percent so
     * the system font scale does not resize pages. It blocks HTTP subresources on HTTPS pages and
     * installs the page client, the chrome client and the download listener, each bound to this
     * activity.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setTextZoom(100);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // The name must stay AndroidInterface: the HTML built in showGameBoardErrorPage and
        // showErrorPage calls window.AndroidInterface.closeApp().
        webView.addJavascriptInterface(new AppJsInterface(this), "AndroidInterface");

        webView.setWebViewClient(new PageWebViewClient(this));
        webView.setWebChromeClient(new AppWebChromeClient(this));
        webView.setDownloadListener(new AppDownloadListener(this));
    }

    public final boolean switchToBackupUrl() {
        if (currentUrlIndex == 1 && WEBSITE_URL_2 != null && !WEBSITE_URL_2.isEmpty()) {
            url1Failed = true;
            currentUrlIndex = 2;
            WEBSITE_URL = WEBSITE_URL_2;
            extractBaseDomain(WEBSITE_URL);
            // Cookies are written before the load, so the first request to the backup domain
            // already carries the member cookies.
            resyncCookiesToNewDomain(WEBSITE_URL_2);
            // Clearing history keeps back navigation from returning to the primary site's pages.
            webView.clearHistory();
            loadUrlSecure(WEBSITE_URL + "/game_board.php");
            return true;
        }
        
        if (currentUrlIndex == 2) {
            Log.e("MainActivity", "❌ Both URL1 and URL2 failed");
            url2Failed = true;
        }
        
        return false;
    }
    
    /**
     * True once more than 30 000 ms have passed since url1LoadStartTime; for example, a start at 1
     * 000 000 ms reads as timed out from 1 030 001 ms. A start time of zero means nothing is being
     * timed.
     */
    private boolean isUrl1LoadTimeout() {
        if (url1LoadStartTime == 0) return false;
        long currentTime = System.currentTimeMillis();
        return (currentTime - url1LoadStartTime) > APP_REOPEN_TIMEOUT;
    }

    /**
     * Picks the first page. With cached URLs, it restores both base URLs and their cookies, then
     * loads the load_url extra if present, or otherwise goes through checkInternetAndLoad. Without
     * a cache, it needs the network to fetch the URLs.
     */
    private void loadInitialUrl() {
        Intent intent = getIntent();
        String loadUrl = intent != null ? intent.getStringExtra("load_url") : null;

        if (intent != null && loadUrl != null) {
            // The extra is removed so a later read of this intent no longer sees it; the local
            // loadUrl still holds the value.
            intent.removeExtra("load_url");
        }

        if (apiManager.hasCachedUrl()) {
            WEBSITE_URL = apiManager.getCachedBaseUrl();
            WEBSITE_URL_2 = apiManager.getCachedBaseUrl2();
            extractBaseDomain(WEBSITE_URL);
            // Cookies are written to both domains, so a later failover to the backup finds the
            // session already in place.
            resyncCookiesToNewDomain(WEBSITE_URL);

            if (WEBSITE_URL_2 != null && !WEBSITE_URL_2.isEmpty()) {
                resyncCookiesToNewDomain(WEBSITE_URL_2);
            }

            if (!TextUtils.isEmpty(loadUrl)) {
                if (isInternetAvailable()) {
                    webView.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                    loadUrlSecure(loadUrl);
                } else {
                    webView.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (isInternetAvailable()) {
                    checkInternetAndLoad();
                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.GONE);

                    // Offline with no deep link, a fresh main-thread Handler runs ActivityRunnable
                    // code 5 after APP_REOPEN_TIMEOUT while the loading layout stays up.
                    new Handler().postDelayed(new ActivityRunnable(this,5), APP_REOPEN_TIMEOUT);
                }
            }
            return;
        }

        // A first run has no cached URL, so nothing can load offline; with a network, the URL is
        // fetched and BaseUrlCallback receives the result with isAutoLoad set to true.
        if (isInternetAvailable()) {
            Toast.makeText(MainActivity.this, "Loading...", Toast.LENGTH_SHORT).show();
            fetchLatestUrlFromDatabase(true);
        } else {
            webView.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
            Toast.makeText(MainActivity.this, "⚠️ पहली बार इंटरनेट कनेक्शन ज़रूरी है",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * isAutoLoad is passed to BaseUrlCallback unchanged; both callers in this class pass true.
     */
    public final void fetchLatestUrlFromDatabase(boolean isAutoLoad) {
        apiManager.fetchBaseUrl(new BaseUrlCallback(this, isAutoLoad));
    }

    /**
     * Every page load in this class goes through here, so each request carries the same extra
     * headers; WebView attaches them to this top-level request.
     */
    public final void loadUrlSecure(String url) {
        Map<String, String> headers = getSecurityHeaders();
        webView.loadUrl(url, headers);
    }

    /**
     * Builds a new map on each call, holding the X-App-Token header and a fixed User-Agent value.
     */
    private Map<String, String> getSecurityHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-App-Token", "YOUR_APP_TOKEN");
        headers.put("User-Agent", "WebApp-Android/1.0");
        return headers;
    }

    /**
     * Cycles the refresh spinner through four colours. The pull gesture is handed to a
     * MainCallbackListener bound to this activity.
     */
    private void setupSwipeRefresh() {
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        swipeRefreshLayout.setOnRefreshListener(new MainCallbackListener(this)
        );
    }

    /**
     * Replaces the WebView's default alert with a layout-based dialog. Page script waiting on
     * alert() does not continue until the JsResult is resolved. The continue button and the
     * dismiss listener each resolve it, and because setCancelable(false) blocks back and outside
     * taps, the button is what closes the dialog.
     */
    public final void showCustomAlert(String message, final JsResult result) {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_alert_dialog, null);

        TextView messageView = dialogView.findViewById(R.id.alertMessage);
        messageView.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            // A transparent window background lets the inflated layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        Button continueButton = dialogView.findViewById(R.id.alertContinueButton);
        continueButton.setOnClickListener(new JsDialogClickListener(result, dialog, 0));

        dialog.setOnDismissListener(new JsDialogDismissListener(result,0)
        );

        dialog.show();
    }

    /**
     * The OK and Cancel buttons get JsDialogClickListener codes 1 and 2, and the dismiss listener
     * gets code 1. JsResult.confirm makes the page's confirm() return true, and cancel makes it
     * return false.
     */
    public final void showCustomConfirm(String message, final JsResult result) {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_confirm_dialog, null);

        TextView messageView = dialogView.findViewById(R.id.confirmMessage);
        messageView.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        Button okButton = dialogView.findViewById(R.id.confirmOkButton);
        okButton.setOnClickListener(new JsDialogClickListener(result, dialog, 1));

        Button cancelButton = dialogView.findViewById(R.id.confirmCancelButton);
        cancelButton.setOnClickListener(new JsDialogClickListener(result, dialog, 2));

        dialog.setOnDismissListener(new JsDialogDismissListener(result,1)
        );

        dialog.show();
    }

    /**
     * OK passes the field's current text to confirm, which becomes prompt()'s return value; an
     * empty field returns an empty string rather than null. Cancel goes through
     * DialogButtonListener code 1, and a cancelled JsPromptResult makes prompt() return null.
     */
    public final void showCustomPrompt(String message, String defaultValue, final JsPromptResult result) {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_prompt_dialog, null);

        TextView messageView = dialogView.findViewById(R.id.promptMessage);
        messageView.setText(message);

        final EditText inputField = dialogView.findViewById(R.id.promptInput);
        // The default value is filled in only when it is non-empty, so a null default leaves the
        // field blank.
        if (defaultValue != null && !defaultValue.isEmpty()) {
            inputField.setText(defaultValue);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        Button okButton = dialogView.findViewById(R.id.promptOkButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.confirm(inputField.getText().toString());
                dialog.dismiss();
            }
        });

        Button cancelButton = dialogView.findViewById(R.id.promptCancelButton);
        cancelButton.setOnClickListener(new DialogButtonListener(result, dialog, 1));

        dialog.setOnDismissListener(new JsDialogDismissListener(result,2)
        );

        dialog.show();
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW; when no app can, startActivity throws
     * ActivityNotFoundException, which is caught here and shown as a toast.
     */
    public final void openInExternalApp(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Required app installed nahi hai", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queues the download with the system DownloadManager. The WebView's cookies for that URL and
     * the page's user agent are copied onto the request, so the server sees the same session. The
     * file name comes from URLUtil.guessFileName, using Content-Disposition and the MIME type. Any
     * exception while building or queuing only shows a toast.
     */
    public final void downloadFile(String url, String userAgent, String contentDisposition, String mimeType) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            String cookies = CookieManager.getInstance().getCookie(url);
            request.addRequestHeader("Cookie", cookies);
            request.addRequestHeader("User-Agent", userAgent);

            String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setTitle(filename);
            request.setDescription("File download ho rahi hai...");
            // Saves into the public Downloads folder under the guessed name and shows a
            // notification while the download runs and after it finishes.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);

            Toast.makeText(this, "Download shuru ho gayi: " + filename, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(this, "Download mein error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    final void extractBaseDomain(String url) {
        try {
            URI uri = new URI(url);
            String domain = uri.getHost();
            if (domain != null) {
                BASE_DOMAIN = domain.startsWith("www.") ? domain.substring(4) : domain;
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error extracting domain", e);
        }
    }

    private String extractDomainForCookie(String url) {
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            if (host != null && !host.isEmpty()) {
                if (host.startsWith("www.")) {
                    host = host.substring(4);
                }
                return "." + host;
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error extracting domain: " + e.getMessage());
            e.printStackTrace();
        }
        return "";
    }

    /**
     * For a logged-in session, writes the member id, name, mobile and password from SessionManager
     * as cookies under the new URL's cookie domain, then flushes them. Missing or unreadable user
     * data turns each value into an empty string. Cookies are written only when both member id and
     * mobile are non-empty. Every exception is logged and swallowed, so a failed sync never stops
     * the caller's load.
     */
    final void resyncCookiesToNewDomain(String newBaseUrl) {
        try {
            if (sessionManager.isLoggedIn()) {
                String memberId = sessionManager.getMemberId();

                // The user data is read again for each field, so an exception while reading one
                // field still lets the others be tried.
                String name;
                try {
                    JSONObject userData = sessionManager.getUserData();
                    if (userData != null) {
                        name = userData.optString("member_name", "");
                    } else {
                        name = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    name = "";
                }

                String mobile;
                try {
                    JSONObject userData = sessionManager.getUserData();
                    if (userData != null) {
                        mobile = userData.optString("member_mobile", "");
                    } else {
                        mobile = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mobile = "";
                }

                String password = "";
                try {
                    JSONObject userData = sessionManager.getUserData();
                    if (userData != null) {
                        password = userData.optString("member_password", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(memberId) && !TextUtils.isEmpty(mobile)) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    // Turns on cookie acceptance for the whole WebView before the cookies are
                    // written.
                    cookieManager.setAcceptCookie(true);

                    String cookieDomain = extractDomainForCookie(newBaseUrl);

                    cookieManager.setCookie(cookieDomain, "member_id10=" + memberId + "; path=/");
                    cookieManager.setCookie(cookieDomain, "member_name10=" + name + "; path=/");
                    cookieManager.setCookie(cookieDomain, "member_mobile10=" + mobile + "; path=/");
                    cookieManager.setCookie(cookieDomain, "member_password10=" + password + "; path=/; HttpOnly");
                    // flush writes the in-memory cookies to storage, so they survive the process
                    // ending.
                    cookieManager.flush();
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error re-syncing cookies", e);
        }
    }

    /**
     * Asks for camera and microphone plus the storage permissions that match the Android release:
     * per-media read permissions on 13 (API 33) and later, read-only storage on 11 and 12, and
     * read and write storage before 11.
     */
    private void requestRequiredPermissions() {
        String[] permissions;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[] {
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO
            };
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissions = new String[] {
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        } else {
            permissions = new String[] {
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }

        PermissionHelper.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    /**
     * On Android 13 and later it checks only images among the media permissions, so missing video
     * or audio access alone does not lead onCreate to ask again.
     */
    private boolean hasRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return PermissionHelper.checkPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED &&
                    PermissionHelper.checkPermission(this, Manifest.permission.RECORD_AUDIO)
                            == PackageManager.PERMISSION_GRANTED &&
                    PermissionHelper.checkPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                            == PackageManager.PERMISSION_GRANTED;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return PermissionHelper.checkPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED &&
                    PermissionHelper.checkPermission(this, Manifest.permission.RECORD_AUDIO)
                            == PackageManager.PERMISSION_GRANTED &&
                    PermissionHelper.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED;
        } else {
            return PermissionHelper.checkPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED &&
                    PermissionHelper.checkPermission(this, Manifest.permission.RECORD_AUDIO)
                            == PackageManager.PERMISSION_GRANTED &&
                    PermissionHelper.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED &&
                    PermissionHelper.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Counts grants only for request code 100. For example, 3 of 5 granted shows the
     * limited-features toast, 0 shows the warning, and 5 of 5 shows the all-granted toast. An
     * empty result array, as when a request is interrupted, counts 0 granted and shows the
     * warning.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CODE) {
            int grantedCount = 0;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    grantedCount++;
                }
            }

            if (grantedCount == 0) {
                Toast.makeText(this, "⚠️ Permissions zaroori hain. Upload/Download kaam nahi karega.",
                        Toast.LENGTH_LONG).show();
            } else if (grantedCount < grantResults.length) {
                Toast.makeText(this, "✓ App tayar hai! Kuch features limited ho sakte hain.",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "✓ Sab permissions granted! App ready hai.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Cancels all three pending timeouts first, so none runs against a destroyed WebView. It then
     * loads about:blank, pauses and destroys the WebView and sets the field to null; the lifecycle
     * methods below check webView for null because of this.
     */
    @Override
    public void onDestroy() {
        if (pageLoadTimeoutRunnable != null) pageLoadHandler.removeCallbacks(pageLoadTimeoutRunnable);
        if (cloudflareRedirectRunnable != null) cloudflareRedirectHandler.removeCallbacks(cloudflareRedirectRunnable);
        if (appReopenTimeoutRunnable != null) appReopenHandler.removeCallbacks(appReopenTimeoutRunnable);

        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.pauseTimers();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Low and moderate pressure only free WebView memory and keep the cache. Critical pressure
     * also clears the in-memory cache and form data; clearCache(false) leaves the disk files in
     * place. Where freeMemory throws, the catch falls back to System.gc.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        switch (level) {
            case TRIM_MEMORY_RUNNING_LOW:
            case TRIM_MEMORY_RUNNING_MODERATE:
                Log.w("MainActivity", "🟡 LOW/MODERATE MEMORY - Free memory only (cache preserved)");
                if (webView != null) {
                    try {
                        webView.freeMemory();
                    } catch (Exception e) {
                        System.gc();
                    }
                }
                break;

            case TRIM_MEMORY_RUNNING_CRITICAL:
                Log.w("MainActivity", "🔴 CRITICAL MEMORY - Clearing cache");
                if (webView != null) {
                    webView.clearCache(false);
                    webView.clearFormData();
                    try {
                        webView.freeMemory();
                    } catch (Exception e) {
                        System.gc();
                    }
                    System.gc();
                }
                break;

            case TRIM_MEMORY_UI_HIDDEN:
                if (webView != null) {
                    webView.freeMemory();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Unlike the trim paths, it always clears form data as well as freeing memory, then asks for a
     * garbage collection.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Log.w("MainActivity", "⚠️ LOW MEMORY - Minimal cleanup (preserving cache)");

        if (webView != null) {
            try {
                webView.freeMemory();
            } catch (Exception e) {
                System.gc();
                Log.w("MainActivity", "freeMemory not available (Android 16+), using GC");
            }
            webView.clearFormData();
            System.gc();
        }
    }

    /**
     * pauseTimers is process-wide and stops JavaScript timers and layout for every WebView, so
     * onResume must always pair it with resumeTimers.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    /**
     * Resumes the WebView and the process-wide timers that onPause stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    /**
     * Answers the pending file-chooser callback. A single pick arrives as the data URI, and
     * multiple picks arrive as ClipData items in order. A cancelled chooser or missing data sends
     * null, which tells the WebView nothing was chosen. The callback is then cleared, so it is
     * never answered twice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (fileUploadCallback != null) {
                Uri[] results = null;
                if (resultCode == RESULT_OK && data != null) {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    } else if (data.getClipData() != null) {
                        int count = data.getClipData().getItemCount();
                        results = new Uri[count];
                        for (int i = 0; i < count; i++) {
                            results[i] = data.getClipData().getItemAt(i).getUri();
                        }
                    }
                }
                fileUploadCallback.onReceiveValue(results);
                fileUploadCallback = null;
            }
        }
    }

    /**
     * Back first leaves the four Delhi play pages for delhi_game_board.php. On any other URL
     * containing game_board.php it asks before exiting; otherwise it steps back in WebView history
     * and finally falls back to the default behaviour. Since contains is used,
     * delhi_game_board.php also matches 'game_board.php' and gets the exit dialog.
     */
    @Override
    public void onBackPressed() {
        String currentUrl = webView.getUrl();

        if (currentUrl != null && (currentUrl.contains("delhi_game_play_jodi.php") ||
                currentUrl.contains("delhi_game_play_haruf.php") ||
                currentUrl.contains("delhi_game_crossing.php") ||
                currentUrl.contains("delhi_game_copy_paste.php"))) {
            loadUrlSecure(WEBSITE_URL + "/delhi_game_board.php");
            return;
        }

        if (currentUrl != null && currentUrl.contains("game_board.php")) {
            AlertDialogBuilderWrapper exitBuilder = new AlertDialogBuilderWrapper(this);
            AlertDialogParams exitParams = exitBuilder.params;
            exitParams.title = "Exit App / ऐप से बाहर निकलें";
            exitParams.message = "Do you want to exit the app?\nक्या आप ऐप से बाहर निकलना चाहते हैं?";
            exitParams.positiveButtonText = "Yes / हाँ";
            exitParams.positiveButtonListener = new ExitDialogListener(this);
            exitParams.negativeButtonText = "No / नहीं";
            exitParams.iconId = android.R.drawable.ic_dialog_alert;
            // Only the Yes button has a listener, ExitDialogListener; No just closes the dialog.
            exitBuilder.create().show();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows a self-contained HTML error page in the WebView. Its Refresh button goes to
     * game_board.php under the current WEBSITE_URL, and its Close button calls closeApp through
     * the AndroidInterface bridge. WEBSITE_URL is read when the page is built, so a later failover
     * does not update a page already on screen.
     */
    private void showGameBoardErrorPage() {
        webView.setVisibility(View.VISIBLE);
        noInternetLayout.setVisibility(View.GONE);

        String errorHtml = "<!DOCTYPE html>" +
                "<html>" +
                "<head>" +
                "<meta charset='UTF-8'>" +
                "<meta name='viewport' content='width=device-width, initial-scale=1.0'>" +
                "<style>" +

                "body { " +
                "font-family: 'Segoe UI', Arial, sans-serif; " +
                "background: #f5f5f0; " +
                "margin: 0; " +
                "padding: 0; " +
                "display: flex; " +
                "justify-content: center; " +
                "align-items: center; " +
                "height: 100vh; " +
                "overflow: hidden; " +
                "}" +

                ".container { " +
                "text-align: center; " +
                "color: #333; " +
                "padding: 20px; " +
                "}" +

                ".dice-container { " +
                "margin-bottom: 30px; " +
                "}" +

                ".dice { " +
                "font-size: 80px; " +
                "animation: roll 1.5s infinite; " +
                "display: inline-block; " +
                "}" +

                "@keyframes roll { " +
                "0%, 100% { transform: rotate(0deg); } " +
                "25% { transform: rotate(90deg); } " +
                "50% { transform: rotate(180deg); } " +
                "75% { transform: rotate(270deg); } " +
                "}" +

                ".message { " +
                "font-size: 26px; " +
                "margin: 20px 0; " +
                "font-weight: bold; " +
                "color: #333; " +
                "}" +

                ".submessage { " +
                "font-size: 16px; " +
                "opacity: 0.8; " +
                "margin-bottom: 40px; " +
                "color: #666; " +
                "}" +

                ".button-container { " +
                "display: flex; " +
                "gap: 15px; " +
                "justify-content: center; " +
                "flex-wrap: wrap; " +
                "}" +

                ".button { " +
                "background: #667eea; " +
                "color: white; " +
                "padding: 15px 40px; " +
                "border-radius: 30px; " +
                "text-decoration: none; " +
                "font-weight: bold; " +
                "font-size: 18px; " +
                "display: inline-block; " +
                "box-shadow: 0 4px 15px rgba(0,0,0,0.2); " +
                "border: none; " +
                "cursor: pointer; " +
                "}" +

                ".button:active { " +
                "transform: scale(0.95); " +
                "}" +

                ".close-btn { " +
                "background: #ff4757; " +
                "color: white; " +
                "}" +

                ".warning-text { " +
                "color: #ff4757; " +
                "font-size: 14px; " +
                "margin-top: 25px; " +
                "font-weight: 600; " +
                "}" +

                "</style>" +
                "</head>" +
                "<body>" +

                "<div class='container'>" +

                "<div class='dice-container'>" +
                "<div class='dice'>🎲</div>" +
                "</div>" +

                "<div class='message'>Game Board Unavailable</div>" +

                "<div class='submessage'>" +
                "कृपया अपना इंटरनेट चेक करें<br>" +
                "Please check your internet connection" +
                "</div>" +

                "<div class='button-container'>" +

                "<button class='button' onclick='window.location.href=\"" + WEBSITE_URL + "/game_board.php\"'>🔄 Refresh</button>" +

                "<button class='button close-btn' onclick='window.AndroidInterface.closeApp()'>❌ Close App</button>" +

                "</div>" +

                "<div class='warning-text'>" +
                "Internet speed is low. Please try again" +
                "</div>" +

                "</div>" +

                "</body>" +
                "</html>";

        // With a null base URL the markup loads as about:blank with no origin, so the Refresh link
        // works only because it is built from the absolute WEBSITE_URL.
        webView.loadDataWithBaseURL(null, errorHtml, "text/html", "UTF-8", null);
    }

    /**
     * Same pattern as the game board error page, but it shows the number it is given: 404 produces
     * a large '404' and the line 'Error 404: the page could not be loaded'.
     */
    public final void showErrorPage(int code) {
        webView.setVisibility(View.VISIBLE);
        noInternetLayout.setVisibility(View.GONE);

        String errorHtml = "<!DOCTYPE html><html><head><meta charset='UTF-8'>" +
                "<meta name='viewport' content='width=device-width, initial-scale=1.0'>" +
                "<style>" +
                "body { font-family: 'Segoe UI', Arial, sans-serif; background: #f5f5f0; margin: 0; display: flex; justify-content: center; align-items: center; height: 100vh; }" +
                ".container { text-align: center; color: #333; padding: 20px; }" +
                ".code { font-size: 80px; font-weight: bold; color: #667eea; }" +
                ".message { font-size: 22px; margin: 20px 0 40px; font-weight: bold; }" +
                ".button { background: #667eea; color: white; padding: 15px 40px; border-radius: 30px; font-weight: bold; font-size: 18px; border: none; margin: 5px; }" +
                ".close-btn { background: #ff4757; }" +
                "</style></head><body><div class='container'>" +
                "<div class='code'>" + code + "</div>" +
                "<div class='message'>Error " + code + ": the page could not be loaded</div>" +
                "<button class='button' onclick='window.location.href=\"" + WEBSITE_URL + "/game_board.php\"'>🔄 Refresh</button>" +
                "<button class='button close-btn' onclick='window.AndroidInterface.closeApp()'>❌ Close App</button>" +
                "</div></body></html>";

        webView.loadDataWithBaseURL(null, errorHtml, "text/html", "UTF-8", null);
    }

    /**
     * Switches the retry button between fetching a new base URL and retrying the current one. Each
     * call replaces the previous listener, so the label and the action always match.
     */
    public final void updateNoInternetUI(boolean showRefreshUrl) {
        Button retryButton = noInternetLayout.findViewById(R.id.retryButton);
        if (showRefreshUrl) {
            retryButton.setText("REFRESH APP URL");
            retryButton.setOnClickListener(v -> refreshUrlFromDatabase());
        } else {
            retryButton.setText("Retry");
            retryButton.setOnClickListener(v -> checkInternetAndLoad());
        }
    }

    /**
     * Runs ActivityRunnable code 0 through runOnUiThread, which runs at once on the main thread
     * and queues it from any other thread.
     */
    public final void showRefreshUrlPopup(String message) {

        runOnUiThread(new ActivityRunnable(this,0));

    }

    /**
     * Builds a full-screen dialog in code: a faint rotating dice background, the launcher icon, a
     * blinking 'Trying to Connect...' label and a gradient REFRESH APP URL button. The button's
     * click goes to DialogButtonListener code 0 along with this dialog. Because the dialog is not
     * cancellable, back and outside taps do not close it.
     */
    private void buildConnectingDialog() {

        RelativeLayout mainLayout = new RelativeLayout(this);
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        mainLayout.setBackgroundColor(Color.parseColor("#f5f5f0"));

        TextView diceIcon = new TextView(this);
        diceIcon.setText("🎲  🎲");
        diceIcon.setTextSize(60);
        diceIcon.setAlpha(0.2f);

        RelativeLayout.LayoutParams diceParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        diceParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        diceIcon.setLayoutParams(diceParams);
        mainLayout.addView(diceIcon);

        // Turns about the view's own centre, one full turn every 2 s, without end.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(2000);
        rotate.setRepeatCount(Animation.INFINITE);
        diceIcon.startAnimation(rotate);

        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setLayoutParams(contentParams);

        ImageView appIcon = new ImageView(this);
        appIcon.setImageResource(R.mipmap.ic_launcher);
        // Sizes and margins here are raw pixels, not dp, so the icon appears physically smaller on
        // denser screens.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(180, 180);
        iconParams.bottomMargin = 30;
        appIcon.setLayoutParams(iconParams);
        appIcon.setElevation(20f);
        contentLayout.addView(appIcon);

        TextView connectingText = new TextView(this);
        connectingText.setText("Trying to Connect...");
        connectingText.setTextColor(Color.parseColor("#333333"));
        connectingText.setTextSize(16);
        connectingText.setTypeface(null, android.graphics.Typeface.BOLD);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.bottomMargin = 50;
        connectingText.setLayoutParams(textParams);
        contentLayout.addView(connectingText);

        // Fades between 30 and 100 percent opacity over 800 ms, reversing each cycle.
        AlphaAnimation blink = new AlphaAnimation(0.3f, 1.0f);
        blink.setDuration(800);
        blink.setRepeatCount(Animation.INFINITE);
        blink.setRepeatMode(Animation.REVERSE);
        connectingText.startAnimation(blink);

        Button refreshButton = new Button(this);
        refreshButton.setText("REFRESH APP URL");
        refreshButton.setTextColor(Color.WHITE);
        refreshButton.setTextSize(20);
        refreshButton.setTypeface(null, android.graphics.Typeface.BOLD);
        refreshButton.setPadding(100, 45, 100, 45);
        refreshButton.setElevation(15f);
        refreshButton.setTranslationZ(10f);

        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { Color.parseColor("#667eea"), Color.parseColor("#764ba2") });
        gradientDrawable.setCornerRadius(50f);
        refreshButton.setBackground(gradientDrawable);

        refreshButton.setOnTouchListener(new ScaleTouchListener());
        contentLayout.addView(refreshButton);

        mainLayout.addView(contentLayout);

        // The full-screen no-title theme, together with the MATCH_PARENT window size set below,
        // makes the dialog cover the whole screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        builder.setView(mainLayout);
        builder.setCancelable(false);

        AlertDialog connectingDialog = builder.create();

        if (connectingDialog.getWindow() != null) {
            connectingDialog.getWindow().setBackgroundDrawable(
                    new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
            connectingDialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);

            // Hides the status and navigation bars on the dialog's own window, with the same
            // API-level choice of controller as onCreate.
            WindowHelper.setDecorFitsSystemWindows(connectingDialog.getWindow(), false);

            Window dialogWindow = connectingDialog.getWindow();
            View dialogDecorView = connectingDialog.getWindow().getDecorView();
            SystemBarsController systemBarsController =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                            ? new ApiRWindowInsets(dialogWindow)
                            : new LegacyWindowInsets(dialogWindow);

            systemBarsController.configureBehavior();
            systemBarsController.hideSystemBars();

            connectingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            connectingDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            connectingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        refreshButton.setOnClickListener(new DialogButtonListener(this, connectingDialog, 0)
        );
        connectingDialog.show();
    }

    /**
     * Static access to the private builder for code that holds only the activity reference.
     */
    public static void showConnectingDialog(MainActivity activity) {
        activity.buildConnectingDialog();
    }

    /**
     * Clears the saved session, all WebView cookies, the cache and the history, then starts
     * LoginActivity in a new task and finishes. removeAllCookies with a null callback runs without
     * notifying, and flush writes the removal to storage.
     */
    public final void handleLogout() {
        sessionManager.clearSession();

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();

        webView.clearCache(true);
        webView.clearHistory();

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

        Toast.makeText(this, "Logged out successfully", Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike handleLogout, it clears only the saved session and leaves cookies, cache and history
     * in place.
     */
    public final void redirectToLogin() {
        sessionManager.clearSession();

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Subscribes to the FCM topic app_10 only when Google Play services reports SUCCESS; any other
     * result code is logged and the subscription is skipped.
     */
    private void subscribeToAppTopic() {
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);

            if (resultCode != ConnectionResult.SUCCESS) {
                Log.e("MainActivity", "⚠️ Google Play Services not available. FCM notifications will not work.");
                Log.e("MainActivity", "Result code: " + resultCode);
                return;
            }

            FirebaseMessaging.getInstance().subscribeToTopic("app_10")
                    .addOnCompleteListener(new MainCallbackListener(this)
                    );
        } catch (Exception e) {
            Log.e("MainActivity", "Exception subscribing to topic: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void requestNotificationPermission() {
        // Notifications need a runtime permission only from Android 13; on earlier releases
        // nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionHelper.checkPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 201);
            }
        }
    }

    /**
     * Sends at most one successful last-login update per day. It compares today's yyyy-MM-dd date
     * with the stored date and, if they differ, posts member_id, uuid and last_login as JSON on a
     * background thread. The stored date is updated only on HTTP 200, so a failed post is tried
     * again on the next start the same day.
     */
    private void updateLastLoginIfNeeded() {
        if (!sessionManager.isLoggedIn()) return;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String today = sdf.format(new Date());
            String lastLogin = sessionManager.getLastLoginDate();

            // An exception during this check falls through to sending the update rather than
            // skipping it.
            if (today.equals(lastLogin)) return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String memberId = sessionManager.getMemberId();
        String uuidValue = "";
        try {
            JSONObject userData = sessionManager.getUserData();
            if (userData != null) {
                uuidValue = userData.optString("uuid", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied into a final local because uuidValue is reassigned and a lambda can capture only
        // effectively final variables.
        String uuid = uuidValue;

        // Network I/O must stay off the main thread, where Android throws
        // NetworkOnMainThreadException.
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                // Reads the cached base URL rather than WEBSITE_URL, so on a first run with
                // nothing cached the update is skipped.
                String baseUrl = apiManager.getCachedBaseUrl();
                if (baseUrl == null || baseUrl.isEmpty()) {
                    Log.e("MainActivity", "No base URL found for last login update");
                    return;
                }

                String apiUrl = baseUrl + "/api/update_last_login.php";
                URL url = new URL(apiUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                // The 5 s connect and read timeouts bound how long this thread can wait on the
                // server.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setDoOutput(true);

                JSONObject json = new JSONObject();
                json.put("member_id", memberId);
                json.put("uuid", uuid);
                json.put("last_login", today);

                OutputStream os = conn.getOutputStream();
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                os.write(json.toString().getBytes());
                os.flush();
                os.close();

                int responseCode = conn.getResponseCode();
                if (responseCode == 200) {
                    sessionManager.setLastLoginDate(today);
                } else {
                    Log.e("MainActivity", "Failed to update last login: " + responseCode);
                }

            } catch (Exception e) {
                Log.e("MainActivity", "Error updating last login: " + e.getMessage());
                e.printStackTrace();
            } finally {
                // conn is still null on the early return when no URL is cached, hence the null
                // check before disconnect.
                if (conn != null) conn.disconnect();
            }
        }).start();
    }

    /**
     * Non-cancellable dialog whose retry and close buttons use DialogClickListener codes 0 and 1,
     * bound to this activity.
     */
    private void showNoInternetDialog() {
        new AlertDialog.Builder(this)
                .setTitle("कोई इंटरनेट नहीं")
                .setMessage("कृपया अपना इंटरनेट कनेक्शन चेक करें और पुनः प्रयास करें।")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("पुनः प्रयास करें", new DialogClickListener(this, 0))
                .setNegativeButton("बंद करें", new DialogClickListener(this, 1))
                .setCancelable(false)
                .show();
    }


    /* Static entry points used by the listener and runnable classes */

    public static void onExitClicked(MainActivity activity, DialogInterface dialog, int which) {
        activity.exitApp(dialog, which);
    }

    public static void onSwipeRefresh(MainActivity activity) {
        activity.onSwipeRefreshLoad();
    }

    public static void onRetryButtonClicked(MainActivity activity, View v) {
        activity.onRetryClick(v);
    }

    public static void onInitialLoadCheck(MainActivity activity) {
        activity.onInitialLoadTimeout();
    }

    public static void retrySubscribeToTopic(MainActivity activity) {
        activity.resubscribe();
    }

    public static void onJsDialogConfirmOk(JsResult result, AlertDialog dialog, View v) {
        // The button handlers below resolve the JsResult and dismiss the dialog; the dismiss
        // handlers only resolve it, with alerts confirming and confirm or prompt dialogs
        // cancelling.
        confirmOk(result, dialog, v);
    }

    public static void onAlertDismissed(JsResult result, DialogInterface dialog) {
        dismissAlert(result, dialog);
    }

    public static void onConfirmCancelClicked(JsResult result, AlertDialog dialog, View v) {
        cancelConfirm(result, dialog, v);
    }

    public static void onConfirmDismissed(JsResult result, DialogInterface dialog) {
        dismissConfirm(result, dialog);
    }

    public static void onAlertConfirmClicked(JsResult result, AlertDialog dialog, View v) {
        confirmAlert(result, dialog, v);
    }

    public static void onPromptCancelClicked(JsPromptResult result, AlertDialog dialog, View v) {
        cancelPrompt(result, dialog, v);
    }

    public static void onPromptDismissed(JsPromptResult result, DialogInterface dialog) {
        dismissPrompt(result, dialog);
    }

    public static void onNoInternetLoadFailed(MainActivity activity) {
        activity.onNoInternetLoadCheck();
    }

    public static void onUrlNotConfigured(MainActivity activity) {
        activity.onUrlNotConfiguredCheck();
    }

    public static void onLoadTimeout(MainActivity activity) {
        activity.onLoadTimeoutCheck();
    }

    public static void onRefreshUrlClicked(MainActivity activity, AlertDialog dialog, View v) {
        activity.onRefreshUrlClick(dialog, v);
    }

    public static void onAppReopenFailed(MainActivity activity) {
        activity.onAppReopenTimeoutCheck();
    }

    public static void onReopenLoadTimeout(MainActivity activity) {
        activity.reopenTimeoutCheck();
    }

    public static void showOfferDialog(MainActivity activity, String offerText, String imageUrl) {
        activity.showOfferPopup(offerText, imageUrl);
    }

    public static boolean onPressScaleTouch(View v, MotionEvent event) {
        return scaleTouch(v, event);
    }

    public static void onTopicSubscribeComplete(MainActivity activity, Task<Void> task) {
        activity.handleSubscribeResult("app_10", task);
    }

    public static void onRetryInternetClicked(MainActivity activity, DialogInterface dialog, int which) {
        activity.retryInternetCheck(dialog, which);
    }

    public static void dismissDialog(AlertDialog dialog) {
        closeDialog(dialog);
    }


    /**
     * Hides the loading layout, then retries the full load when online. Offline, it clears the
     * cached URLs so the next attempt must fetch them again, and offers the refresh-URL popup.
     */
    private void onInitialLoadTimeout() {

        loadingLayout.setVisibility(View.GONE);

        if (isInternetAvailable()) {

            checkInternetAndLoad();

        } else {

            apiManager.clearCache();
            showRefreshUrlPopup(
                    "No Internet Connection!\n\n" +
                            "Please check your internet and try again.\n\n" +
                            "Click OK to refresh URL."
            );
        }
    }

    private void resubscribe() {
        subscribeToAppTopic();
    }

    /**
     * Loads the bare base URL rather than game_board.php. Offline, it reopens the same dialog, so
     * the user stays in that loop until the network returns or they choose to close.
     */
    private void retryInternetCheck(DialogInterface dialog, int which) {
        if (isInternetAvailable()) {
            loadUrlSecure(WEBSITE_URL);
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * finish closes this activity; the dialog and which arguments are not read.
     */
    private void exitApp(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Online, the spinner is left running; offline, it is stopped at once and the no-internet
     * layout replaces the WebView.
     */
    private void onSwipeRefreshLoad() {
        if (isInternetAvailable()) {
            loadUrlSecure(WEBSITE_URL + "/game_board.php");
        } else {
            swipeRefreshLayout.setRefreshing(false);
            webView.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
            Toast.makeText(this, "इंटरनेट कनेक्शन नहीं है", Toast.LENGTH_SHORT).show();
        }
    }

    private void onRetryClick(View view) {
        checkInternetAndLoad();
    }

    /**
     * Repeats the test that checkInternetAndLoad made 3 s earlier. If the URL has arrived in the
     * meantime, it simply retries the load; otherwise it drops the loading layout and offers the
     * URL refresh.
     */
    private void onUrlNotConfiguredCheck() {
        if (TextUtils.isEmpty(WEBSITE_URL) || WEBSITE_URL.equals("https://example.com")) {
            loadingLayout.setVisibility(View.GONE);
            showRefreshUrlPopup(
                    "App Not Configured!\n\n" +
                            "Website URL is not available.\n\n" +
                            "Please click OK to fetch the latest URL."
            );
        } else {
            checkInternetAndLoad();
        }
    }

    /**
     * Online, a timeout is put down to the URL, so the cache is cleared and a refresh is offered;
     * offline, the local game board error page is shown instead.
     */
    private void onLoadTimeoutCheck() {
        loadingLayout.setVisibility(View.GONE);

        if (isInternetAvailable()) {
            apiManager.clearCache();
            showRefreshUrlPopup(
                    "Connection Timeout!\n\n" +
                            "Game Board couldn't load in 30 seconds.\n\n" +
                            "Click OK to refresh URL and try again."
            );
        } else {
            showGameBoardErrorPage();
        }
    }

    /**
     * The offline path always ends on the local error page, with the loading layout hidden.
     */
    private void onNoInternetLoadCheck() {
        loadingLayout.setVisibility(View.GONE);
        showGameBoardErrorPage();
    }

    /**
     * Acts only while isAppReopenLoading is still true, so clearing that flag before the timeout
     * fires makes this check do nothing; the follow-up runs through runOnUiThread with code 7.
     */
    private void reopenTimeoutCheck() {
        if (isAppReopenLoading) {
            runOnUiThread(new ActivityRunnable(this, 7));
        }
    }

    /**
     * Same guard as reopenTimeoutCheck, but it runs ActivityRunnable code 4.
     */
    private void onAppReopenTimeoutCheck() {
        if (isAppReopenLoading) {
            runOnUiThread(new ActivityRunnable(this, 4));
        }
    }

    /**
     * A null offer text falls back to a default message; imageUrl is passed to OfferDialog as it
     * is, null included.
     */
    private void showOfferPopup(String offerText, String imageUrl) {
        OfferDialog.show(this,
                "🎉 Special Offer!",
                offerText != null ? offerText : "Check out our latest offer!",
                imageUrl);
    }

    /**
     * Shrinks the view to 95 percent and lowers its elevation on press, and restores both on
     * release or cancel. Returning false leaves the event unconsumed, so the view's own click
     * handling still runs.
     */
    private static boolean scaleTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setScaleX(0.95f);
                v.setScaleY(0.95f);
                v.setTranslationZ(5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setScaleX(1.0f);
                v.setScaleY(1.0f);
                v.setTranslationZ(10f);
                break;
        }
        return false;
    }

    /**
     * On failure with an exception, posts ActivityRunnable code 6 on the main looper after 5 s. A
     * failure without an exception is only logged, and success does nothing.
     */
    private void handleSubscribeResult(String topic, Task<Void> task) {
        if (!task.isSuccessful()) {
            Throwable exception = task.getException();
            Log.e("MainActivity", "❌ Failed to subscribe to topic: " + topic);
            if (exception != null) {
                Log.e("MainActivity", "Error details: " + exception.getMessage());
                Log.e("MainActivity", "Error type: " + exception.getClass().getName());
                
                new Handler(Looper.getMainLooper()).postDelayed(new ActivityRunnable(this,6), 5000);
            }
        }
    }

    private static void closeDialog(AlertDialog dialog) {
        dialog.dismiss();
    }

    /**
     * Disables and dims the button so repeated taps do not start more fetches, starts the fetch,
     * and hands the dialog to DismissRunnable code 8 after 3 s whatever the fetch result.
     */
    private void onRefreshUrlClick(AlertDialog dialog, View btn) {
        btn.setEnabled(false);
        btn.setAlpha(0.6f);
        refreshUrlFromDatabase();
        new Handler().postDelayed(new DismissRunnable(8, dialog), 3000);
    }

    private static void cancelConfirm(JsResult result, AlertDialog dialog, View v) {
        result.cancel();
        dialog.dismiss();
    }

    /**
     * Runs on every dismissal, including one that follows a button click, and always cancels.
     */
    private static void dismissConfirm(JsResult result, DialogInterface dialog) {
        result.cancel();
    }

    private static void confirmAlert(JsResult result, AlertDialog dialog, View v) {
        result.confirm();
        dialog.dismiss();
    }

    /**
     * An alert has only one outcome, so a dismissal confirms it.
     */
    private static void dismissAlert(JsResult result, DialogInterface dialog) {
        result.confirm();
    }

    private static void confirmOk(JsResult result, AlertDialog dialog, View v) {
        result.confirm();
        dialog.dismiss();
    }

    private static void cancelPrompt(JsPromptResult result, AlertDialog dialog, View v) {
        result.cancel();
        dialog.dismiss();
    }

    private static void dismissPrompt(JsPromptResult result, DialogInterface dialog) {
        result.cancel();
    }

    /**
     * Fetches the base URL only when online; otherwise it shows a toast and leaves the current URL
     * and cache as they are.
     */
    private void refreshUrlFromDatabase() {
        if (isInternetAvailable()) {
            fetchLatestUrlFromDatabase(true);
        } else {
            Toast.makeText(this, "इंटरनेट कनेक्शन नहीं है", Toast.LENGTH_SHORT).show();
        }
    }
}
