/*
 * Handles load and navigation events for a MainActivity's WebView, reading and writing the
 * activity's fields to choose between the page, the offline layout and the loading layout.
 * onPageStarted flags loads without a connection and, for the game board on the first URL, posts a
 * delayed backup check; onPageFinished cancels pending timeouts, reveals the page unless the load
 * failed, and scans the page for database error text. Both error callbacks try switchToBackupUrl
 * on the first URL before showing an error screen or a local page leading back to the game board.
 * Order matters: an error sets pageLoadErrorDetected, which the following onPageFinished reads.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pb36509.app.MainActivity;

public final class PageWebViewClient extends WebViewClient {

    public final MainActivity activity;

    public PageWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Cancel page load timeout
        if (activity.pageLoadTimeoutRunnable != null) {
            // The timeout is posted elsewhere in the activity; removing it once the page finishes
            // stops it from firing against a page that already loaded.
            activity.pageLoadHandler.removeCallbacks(activity.pageLoadTimeoutRunnable);
        }

        // Reset error detection flag; a load that failed keeps the error screen just shown
        boolean loadFailed = activity.pageLoadErrorDetected;
        activity.pageLoadErrorDetected = false;

        // Track URL1 load completion
        if (activity.currentUrlIndex == 1 && activity.url1LoadStartTime > 0) {
            // Zeroing the start time disarms the delayed check posted in onPageStarted, which acts
            // only while this value is above zero.
            activity.url1LoadStartTime = 0;
        }

        if (activity.appReopenTimeoutRunnable != null) {
            // The reopen timeout is cancelled the same way, before isAppReopenLoading is cleared
            // below.
            activity.appReopenHandler.removeCallbacks(activity.appReopenTimeoutRunnable);
        }

        // Reset the loading flag since page load completed
        activity.isAppReopenLoading = false;

        // Check if game board page loaded successfully and reset redirect flag
        if (url != null && url.contains("game_board.php")) {
            // Reaching the board ends the redirect attempt, so a later error is no longer treated
            // as a board failure by that flag alone.
            activity.gameBoardRedirectAttempted = false;
            // Clearing history drops the earlier pages, such as the local redirect page, from back
            // navigation.
            activity.webView.clearHistory();
        }

        if (!loadFailed) {
            // Skipped after a failed load so the offline or error view set by onPageStarted or
            // onReceivedError stays in front; the loading layout and refresh spinner below are
            // cleared in either case.
            view.setVisibility(View.VISIBLE);
            activity.noInternetLayout.setVisibility(View.GONE);
        }
        activity.loadingLayout.setVisibility(View.GONE);
        if (activity.swipeRefreshLayout.isRefreshing()) {
            activity.swipeRefreshLayout.setRefreshing(false);
        }

        // Body text is lowercased first, so the phrases match in any case; a page with no body
        // yields an empty string and false.
        String checkDbJs = "(function() { " +
                "  var bodyText = document.body ? document.body.innerText.toLowerCase() : ''; " +
                "  return bodyText.includes('connect to database') || " +
                "         bodyText.includes('database failed') || " +
                "         bodyText.includes('connection failed') || " +
                "         bodyText.includes('error establishing') || " +
                "         bodyText.includes('database error'); " +
                "})()";

        view.evaluateJavascript(checkDbJs, value -> {
            // evaluateJavascript returns the result JSON-encoded, so a true result arrives as the
            // text true and anything else, including null, counts as no error.
            boolean hasDbError = "true".equals(value);
            if (hasDbError) {
                Log.e("MainActivity", "❌ Database error detected on page");

                if (activity.currentUrlIndex == 1) {
                    Log.w("MainActivity", "⚠️ DB error on URL1, trying backup...");
                    // Returns early only when the switch succeeds; if it does not, the error
                    // screen below is shown even on the first URL.
                    if (activity.switchToBackupUrl()) {
                        return;
                    }
                }

                activity.runOnUiThread(() -> {
                    activity.webView.setVisibility(View.GONE);
                    activity.noInternetLayout.setVisibility(View.VISIBLE);
                    activity.updateNoInternetUI(true);
                });
            } else {
                // Track successful URL1 load
                if (activity.currentUrlIndex == 1) {
                    // Only a clean page on the first URL resets its failure streak; backup loads
                    // leave the counter alone.
                    activity.url1ConsecutiveFailures = 0;
                    Log.d("MainActivity", "✅ URL1 loaded successfully");
                }
            }
        });

        super.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Every new load starts with the flag cleared, so only a failure during this load keeps
        // the page hidden in onPageFinished.
        activity.pageLoadErrorDetected = false;
        if (url != null && url.contains("game_board.php")) {
            // Set on each start of the board page and cleared in onPageFinished; onReceivedError
            // reads it to decide that the board itself failed.
            activity.gameBoardRedirectAttempted = true;

            // Track URL1 load start time
            if (activity.currentUrlIndex == 1 && activity.url1LoadStartTime == 0) {
                // Only a start with no pending timestamp arms the check, so reloads of the board
                // do not post further checks while one is waiting.
                activity.url1LoadStartTime = System.currentTimeMillis();

                // Timeout check for URL1
                activity.pageLoadHandler.postDelayed(() -> {
                    // Acts only if the load is still unfinished on the first URL and the backup
                    // has not loaded; otherwise the posted check does nothing.
                    if (activity.currentUrlIndex == 1 && !activity.url2Loaded &&
                            activity.url1LoadStartTime > 0) {
                        Log.w("MainActivity", "⚠️ URL1 timeout after 30s, trying URL2...");
                        activity.switchToBackupUrl();
                    }
                }, MainActivity.APP_REOPEN_TIMEOUT);
            }
        }

        // Checked on every start: without a connection the load is stopped and the flag set, so
        // onPageFinished leaves the offline layout showing.
        if (!activity.isInternetAvailable()) {
            activity.pageLoadErrorDetected = true;
            view.stopLoading();
            view.setVisibility(View.GONE);
            activity.noInternetLayout.setVisibility(View.VISIBLE);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (activity.pageLoadTimeoutRunnable != null) {
            // The page timeout is cancelled because the error is already being handled here.
            activity.pageLoadHandler.removeCallbacks(activity.pageLoadTimeoutRunnable);
        }

        // Mark page load error detected
        activity.pageLoadErrorDetected = true;

        // Handle connection errors with auto-switch
        boolean isConnectionError = (errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
                errorCode == WebViewClient.ERROR_CONNECT ||
                errorCode == WebViewClient.ERROR_TIMEOUT ||
                errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE);

        // Only these four connection codes trigger a switch on the first URL; other codes there
        // fall through to the generic handling below.
        if (isConnectionError && activity.currentUrlIndex == 1) {
            Log.w("MainActivity", "⚠️ Critical error on URL1, trying URL2...");
            if (activity.switchToBackupUrl()) {
                if (activity.swipeRefreshLayout.isRefreshing()) {
                    activity.swipeRefreshLayout.setRefreshing(false);
                }
                return;
            }
        }

        // If URL2 also failed, show refresh URL button
        if ((isConnectionError && activity.currentUrlIndex == 2) ||
                (activity.url1Failed && activity.url2Failed)) {
            // Treated as a total failure when the backup URL itself has a connection error or both
            // URLs are already marked failed; no local page is loaded in that case.
            Log.e("MainActivity", "❌ Both URLs failed, showing refresh URL button");

            activity.apiManager.clearCache();

            activity.runOnUiThread(() -> {
                activity.webView.setVisibility(View.GONE);
                activity.noInternetLayout.setVisibility(View.VISIBLE);
                activity.updateNoInternetUI(true);
            });

            if (activity.swipeRefreshLayout.isRefreshing()) {
                activity.swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        // With no site URL there is no board address to build, so only the offline layout is
        // shown.
        if (TextUtils.isEmpty(activity.WEBSITE_URL)) {
            view.setVisibility(View.GONE);
            activity.noInternetLayout.setVisibility(View.VISIBLE);
            if (activity.swipeRefreshLayout.isRefreshing()) {
                activity.swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        String gameBoardUrl = activity.WEBSITE_URL + "/game_board.php";

        String currentUrl = view.getUrl();
        // The board counts as failing by substring match on the failing URL or the WebView's
        // current URL, or when a redirect attempt is already pending; e.g. a failing
        // game_board.php?id=5 matches.
        boolean isLoadingGameBoard = (failingUrl != null && failingUrl.contains("game_board.php")) ||
                (currentUrl != null && currentUrl.contains("game_board.php")) ||
                activity.gameBoardRedirectAttempted;

        if (isLoadingGameBoard) {
            // The game board itself failed: show an offline page with refresh and close buttons
            String unavailableHtml =
                    "<!DOCTYPE html><html><head><meta charset='UTF-8'>" +
                            "<meta name='viewport' content='width=device-width, initial-scale=1.0'>" +
                            "<style>" +
                            "body { font-family: 'Segoe UI', Arial, sans-serif; background: #f5f5f0; margin: 0; padding: 0; display: flex; justify-content: center; align-items: center; height: 100vh; overflow: hidden; }" +
                            ".container { text-align: center; color: #333; padding: 20px; }" +
                            ".dice-container { margin-bottom: 30px; }" +
                            ".dice { font-size: 80px; animation: roll 1.5s infinite; display: inline-block; }" +
                            "@keyframes roll { 0%, 100% { transform: rotate(0deg); } 25% { transform: rotate(90deg); } 50% { transform: rotate(180deg); } 75% { transform: rotate(270deg); } }" +
                            ".message { font-size: 26px; margin: 20px 0; font-weight: bold; color: #333; }" +
                            ".submessage { font-size: 16px; opacity: 0.8; margin-bottom: 40px; color: #666; }" +
                            ".button-container { display: flex; gap: 15px; justify-content: center; flex-wrap: wrap; }" +
                            ".button { background: #667eea; color: white; padding: 15px 40px; border-radius: 30px; text-decoration: none; font-weight: bold; font-size: 18px; display: inline-block; box-shadow: 0 4px 15px rgba(0,0,0,0.2); border: none; cursor: pointer; }" +
                            ".button:active { transform: scale(0.95); }" +
                            ".close-btn { background: #ff4757; color: white; }" +
                            ".warning-text { color: #ff4757; font-size: 14px; margin-top: 25px; font-weight: 600; }" +
                            "</style></head>" +
                            "<body><div class='container'>" +
                            "<div class='dice-container'><div class='dice'>\ud83c\udfb2</div></div>" +
                            "<div class='message'>Game Board Unavailable</div>" +
                            "<div class='submessage'>\u0915\u0943\u092a\u092f\u093e \u0905\u092a\u0928\u093e \u0907\u0902\u091f\u0930\u0928\u0947\u091f \u091a\u0947\u0915 \u0915\u0930\u0947\u0902<br>Please check your internet connection</div>" +
                            "<div class='button-container'>" +
                            "<button class='button' onclick='window.location.href=\"" + gameBoardUrl + "\"'>\ud83d\udd04 Refresh</button>" +
                            "<button class='button close-btn' onclick='window.AndroidInterface.closeApp()'>\u274c Close App</button>" +
                            "</div>" +
                            "<div class='warning-text'>Internet speed is low. Please try again</div>" +
                            "</div></body></html>";

            // Loaded with a null base URL, so the buttons use the absolute board address and the
            // AndroidInterface bridge, which must be registered on the WebView for Close App to
            // act.
            view.loadDataWithBaseURL(null, unavailableHtml, "text/html", "UTF-8", null);
        } else {
            // Show a short dice animation, then redirect to the game board
            String diceHtml =
                    "<!DOCTYPE html><html><head><meta charset='UTF-8'>" +
                            "<meta name='viewport' content='width=device-width, initial-scale=1.0'>" +
                            "<style>" +
                            "body { font-family: 'Segoe UI', Arial, sans-serif; background: #f5f5f0; margin: 0; padding: 0; display: flex; justify-content: center; align-items: center; height: 100vh; overflow: hidden; }" +
                            ".container { text-align: center; color: #333; }" +
                            ".dice-container { margin-bottom: 40px; }" +
                            ".dice { width: 80px; height: 80px; background: white; border-radius: 15px; display: inline-block; box-shadow: 0 8px 20px rgba(0,0,0,0.2); animation: roll 1s infinite ease-in-out; margin: 0 10px; position: relative; }" +
                            ".dice::before { content: '⚅'; font-size: 50px; position: absolute; top: 50%; left: 50%; transform: translate(-50%, -50%); color: #333; }" +
                            ".dice:nth-child(2) { animation-delay: 0.2s; }" +
                            ".dice:nth-child(2)::before { content: '⚃'; }" +
                            "@keyframes roll { " +
                            "0%, 100% { transform: rotate(0deg) translateY(0); } " +
                            "25% { transform: rotate(90deg) translateY(-10px); } " +
                            "50% { transform: rotate(180deg) translateY(0); } " +
                            "75% { transform: rotate(270deg) translateY(-10px); } " +
                            "}" +
                            ".message { font-size: 24px; margin: 20px 0; font-weight: bold; color: #333; }" +
                            "button { background: #667eea; color: white; border: none; padding: 18px 60px; " +
                            "font-size: 18px; font-weight: bold; border-radius: 30px; cursor: pointer; " +
                            "box-shadow: 0 8px 25px rgba(0,0,0,0.2); transition: all 0.3s ease; }" +
                            "button:active { transform: scale(0.95); box-shadow: 0 4px 15px rgba(0,0,0,0.2); }" +
                            "</style>" +
                            "<script>" +
                            "setTimeout(function() { window.location.href='" + gameBoardUrl + "'; }, 500);" +
                            "</script></head>" +
                            "<body><div class='container'>" +
                            "<div class='dice-container'>" +
                            "<div class='dice'></div>" +
                            "<div class='dice'></div>" +
                            "</div>" +
                            "<div class='message'>Redirecting...</div>" +
                            "<button onclick='window.location.href=\"" + gameBoardUrl + "\";'>Continue with us</button>" +
                            "</div></body></html>";

            view.loadDataWithBaseURL(null, diceHtml, "text/html", "UTF-8", null);
            // Setting the flag means a further error, including one while this page redirects,
            // takes the unavailable branch instead of redirecting again, so the redirect cannot
            // repeat endlessly.
            activity.gameBoardRedirectAttempted = true;
        }

        if (activity.swipeRefreshLayout.isRefreshing()) {
            activity.swipeRefreshLayout.setRefreshing(false);
        }

        // Host lookup, connect and timeout failures off the board also load the board at once
        // through loadUrlSecure and clear the cache; SSL handshake failures are not among them and
        // reach the branch below when online.
        if (!isLoadingGameBoard && (errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
                errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT)) {

            activity.loadUrlSecure(gameBoardUrl);

            // Clear cache on error
            activity.apiManager.clearCache();
            Log.w("MainActivity", "Cache cleared due to error: " + errorCode);

            // Any pending runnable is removed first so only one delayed task stops the refresh
            // spinner after CLOUDFLARE_REDIRECT_TIMEOUT.
            if (activity.cloudflareRedirectRunnable != null) {
                activity.cloudflareRedirectHandler.removeCallbacks(activity.cloudflareRedirectRunnable);
            }
            activity.cloudflareRedirectRunnable = () -> {
                if (activity.swipeRefreshLayout.isRefreshing()) {
                    activity.swipeRefreshLayout.setRefreshing(false);
                }
            };
            activity.cloudflareRedirectHandler.postDelayed(activity.cloudflareRedirectRunnable,
                    MainActivity.CLOUDFLARE_REDIRECT_TIMEOUT);
        } else if (!isLoadingGameBoard && activity.isInternetAvailable()) {
            // Any other error off the board, while a connection exists, clears the cache and calls
            // fetchLatestUrlFromDatabase.
            activity.apiManager.clearCache();
            activity.fetchLatestUrlFromDatabase(false);
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Only main-frame responses count; failing images, scripts or other sub-resources inside
        // the page are ignored.
        if (errorResponse != null && request != null && request.isForMainFrame()) {
            int code = errorResponse.getStatusCode();

            // Handle HTTP errors with auto-switch
            boolean isHttpError = (code == 404 || code == 403 ||
                    code == 500 || code == 502 || code == 503 || code == 504);

            // The same six status codes that switch here also end in the error page below when the
            // backup returns them.
            if (isHttpError && activity.currentUrlIndex == 1) {
                Log.w("MainActivity", "⚠️ HTTP " + code + " on URL1, trying URL2...");
                if (activity.switchToBackupUrl()) {
                    return; // Successfully switched
                }
            }

            // If URL2 also failed or we're already on URL2, show error
            if ((isHttpError && activity.currentUrlIndex == 2) ||
                    (activity.url1Failed && activity.url2Failed)) {
                // Setting the flag keeps the page hidden when onPageFinished runs for this
                // response.
                activity.pageLoadErrorDetected = true;
                activity.apiManager.clearCache();
                Log.e("MainActivity", "❌ Both URLs failed with HTTP " + code);
                activity.runOnUiThread(() -> {
                    activity.showErrorPage(code);
                });
                return;
            }

            // A 404 on index 1 never reaches this branch and one on index 2 returns above, so it
            // applies only to other index values.
            if (code == 404 && activity.currentUrlIndex != 1) {
                activity.pageLoadErrorDetected = true;
                activity.apiManager.clearCache();
                Log.w("MainActivity", "Cache cleared due to 404 error");
                activity.runOnUiThread(() -> {
                    activity.showErrorPage(404);
                });
            } else if (code == 401) {
                activity.runOnUiThread(() -> {
                    activity.redirectToLogin();
                });
            }
        }
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.w("MainActivity", "SSL Error, cancelling load: " + error);
        // Every certificate error cancels the load; there is no path that proceeds past an invalid
        // certificate.
        handler.cancel();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Handle logout URL immediately
        if (url.contains("/api/logout.php") || url.contains("logout.php")) {
            activity.handleLogout();
            return true; // Block loading
        }

        if (url.startsWith("https://wa.me/") || url.startsWith("https://api.whatsapp.com/") || url.startsWith("whatsapp://")) {
            activity.openInExternalApp(url);
            return true;
        }

        if (url.startsWith("https://t.me/") || url.startsWith("tg://") || url.startsWith("telegram://")) {
            activity.openInExternalApp(url);
            return true;
        }

        // Phone, SMS and mail schemes below are not web pages, so each is handed to an outside app
        // and the WebView never loads it.
        if (url.startsWith("tel:")) {
            activity.openInExternalApp(url);
            return true;
        }

        if (url.startsWith("sms:")) {
            activity.openInExternalApp(url);
            return true;
        }

        if (url.startsWith("mailto:")) {
            activity.openInExternalApp(url);
            return true;
        }

        // Social sites match only these exact hosts; a mobile subdomain such as m.facebook.com is
        // not listed and loads inside the WebView.
        if (url.startsWith("https://facebook.com/") || url.startsWith("https://www.facebook.com/") ||
                url.startsWith("https://twitter.com/") || url.startsWith("https://www.twitter.com/") ||
                url.startsWith("https://instagram.com/") || url.startsWith("https://www.instagram.com/") ||
                url.startsWith("https://youtube.com/") || url.startsWith("https://www.youtube.com/") ||
                url.startsWith("fb://") || url.startsWith("instagram://")) {
            activity.openInExternalApp(url);
            return true;
        }

        // Map links go out the same way; other google.com paths stay in the WebView.
        if (url.startsWith("geo:") || url.startsWith("https://maps.google.com/") || url.startsWith("https://www.google.com/maps/")) {
            activity.openInExternalApp(url);
            return true;
        }

        // Loading the URL here and returning true keeps the WebView from also starting the same
        // navigation on its own.
        view.loadUrl(url);
        return true;
    }
}
