/*
 * Fetches a remote configuration record over HTTP and caches its fields in the private
 * "AppConfigPrefs" SharedPreferences file, which the getters then read back. fetchBaseUrl starts a
 * FetchUrlTask whose background step queries the primary endpoint and, only if that yields no URL,
 * the backup one. Parsing stores base_url_2 and the WhatsApp fields on the background thread as
 * soon as they are read. base_url_1 is saved only afterwards in onPostExecute, which then reports
 * either success or an error message to the listener. clearCache removes all four cached keys.
 */
package com.pb36509.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager {

    private static final String TAG = "ApiManager";
    /**
     * Either endpoint can be replaced at run time through the api_url and backup_api_url system
     * properties, which doInBackground reads before each attempt.
     */
    private static final String API_URL = "https://primary.example/api2/api.php";
    private static final String BACKUP_API_URL = "https://backup.example/api2/api.php";

    /**
     * All four keys below live in this one preferences file, so every helper and getter opens it
     * by the same name.
     */
    private static final String PREF_NAME = "AppConfigPrefs";
    private static final String KEY_BASE_URL = "base_url";
    private static final String KEY_BASE_URL_2 = "base_url_2";
    private static final String KEY_WHATSAPP = "whatsapp";
    private static final String KEY_WP_STATUS = "wp_status";

    /**
     * Sent as the app_id query parameter on every request, so each request URL ends in ?app_id=10.
     */
    private static final int APP_ID = 10;

    private final Context context;

    /**
     * Both callbacks arrive from onPostExecute: onSuccess gets a non-empty base_url_1 value, and
     * onError gets a message that may be the generic "Unknown error".
     */
    public interface ApiResponseListener {
        void onSuccess(String baseUrl);

        void onError(String error);
    }

    public ApiManager(Context context) {
        this.context = context;
    }

    // ────────────────────────  Cache helpers  ────────────────────────

    private void saveBaseUrl(String url) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_BASE_URL, url);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // getter called right after already sees the new value.
        editor.apply();
    }

    private void saveBaseUrl2(String url) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_BASE_URL_2, url);
        editor.apply();
    }

    private void saveWhatsAppData(String whatsapp, String wpStatus) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // Null or empty values are skipped rather than written, so a response missing a field
            // keeps whatever was cached before; an edit with no puts applies with no change.
            if (whatsapp != null && !whatsapp.isEmpty()) {
                editor.putString(KEY_WHATSAPP, whatsapp);
            }
            if (wpStatus != null && !wpStatus.isEmpty()) {
                editor.putString(KEY_WP_STATUS, wpStatus);
            }

            editor.apply();

        } catch (Exception e) {
            Log.e(TAG, "❌ Error saving WhatsApp data: " + e.getMessage());
        }
    }

    /**
     * Clears all cached values.
     */
    public void clearCache() {
        // Removes exactly the four keys this class writes; any other entries in the same file are
        // left in place.
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(KEY_BASE_URL);
            editor.remove(KEY_BASE_URL_2);
            editor.remove(KEY_WHATSAPP);
            editor.remove(KEY_WP_STATUS);
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, "❌ Error clearing cache: " + e.getMessage(), e);
        }
    }

    // ────────────────────────  Public fetch/read methods  ────────────────────────

    public void fetchBaseUrl(ApiResponseListener listener) {
        // Returns at once and the result comes later through the listener. Each call builds a new
        // task, since an AsyncTask instance can be executed only once.
        new FetchUrlTask(listener).execute();
    }

    public String getCachedBaseUrl() {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns null when the key was never written or has been removed by clearCache.
        return prefs.getString(KEY_BASE_URL, null);
    }

    public String getCachedBaseUrl2() {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_BASE_URL_2, null);
    }

    public String getCachedWhatsApp() {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_WHATSAPP, null);
    }

    public String getCachedWhatsAppStatus() {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_WP_STATUS, null);
    }

    public boolean hasCachedUrl() {
        String cachedUrl = getCachedBaseUrl();
        // An empty string counts as no URL, matching the check in onPostExecute that keeps empty
        // values from being saved.
        return cachedUrl != null && !cachedUrl.isEmpty();
    }

    public boolean isWhatsAppActive() {
        String status = getCachedWhatsAppStatus();
        // The match ignores case, so "ACTIVE" or "active" also count; a missing status gives null,
        // which equalsIgnoreCase treats as not equal.
        return "Active".equalsIgnoreCase(status);
    }

    // ────────────────────────  API paths  ────────────────────────

    public String getLoginApiPath() {
        // Both paths are returned as constants that begin with a slash and carry no host.
        return "/api/login.php";
    }

    public String getRegisterApiPath() {
        return "/api/register.php";
    }

    // ────────────────────────  AsyncTask implementation  ────────────────────────

    public class FetchUrlTask extends AsyncTask<Void, Void, String> {

        private final ApiResponseListener listener;
        /**
         * Set only by parseJsonResponse, so network and HTTP failures leave it null and
         * onPostExecute then reports "Unknown error".
         */
        private String errorMessage = null;

        public FetchUrlTask(ApiResponseListener listener) {
            this.listener = listener;
        }

        @Override
        public String doInBackground(Void... params) {
            // Try primary API
            String result = tryFetchFromUrl(System.getProperty("api_url", API_URL));

            // The backup is tried only when the primary yields null. That covers network errors,
            // non-200 codes, empty bodies and every parse failure, including an empty base_url_1.
            if (result == null) {
                Log.w(TAG, "❌ Primary URL failed, trying backup URL...");
                // Try backup API
                result = tryFetchFromUrl(System.getProperty("backup_api_url", BACKUP_API_URL));

                if (result == null) {
                    Log.e(TAG, "❌ Both primary and backup URLs failed");
                }
            }

            return result;
        }

        private String tryFetchFromUrl(String urlString) {
            HttpURLConnection conn = null;
            BufferedReader reader = null;

            try {
                // The parameter is appended with a leading '?', so the configured URL is expected
                // to carry no query of its own.
                String fullUrl = urlString + "?app_id=" + APP_ID;

                URL apiUrl = new URL(fullUrl);
                conn = (HttpURLConnection) apiUrl.openConnection();
                conn.setRequestMethod("GET");
                // The connect and read waits are each limited to 5000 ms, after which
                // SocketTimeoutException is caught below.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);

                int responseCode = conn.getResponseCode();

                // Only status 200 is accepted; any other code returns null, which sends
                // doInBackground on to the backup endpoint.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder responseBuilder = new StringBuilder();
                    String line;

                    // readLine drops line breaks, so a multi-line body is joined into one string;
                    // JSON parsing tolerates this where the breaks were only whitespace between
                    // tokens.
                    while ((line = reader.readLine()) != null) {
                        responseBuilder.append(line);
                    }

                    String response = responseBuilder.toString();

                    if (response != null && !response.trim().isEmpty()) {
                        // Parse the response
                        String parsedUrl = parseJsonResponse(response);
                        if (parsedUrl != null) {
                            return parsedUrl;
                        } else {
                            Log.e(TAG, "❌ Failed to parse JSON response");
                            return null;
                        }
                    } else {
                        Log.e(TAG, "❌ Empty response received from server");
                        return null;
                    }

                } else {
                    Log.e(TAG, "❌ Server error: HTTP " + responseCode + " from " + urlString);
                    return null;
                }

            } catch (SocketTimeoutException e) {
                Log.e(TAG, "⏱️ Timeout error from " + urlString + ": Connection timed out after 5 seconds");
                return null;
            } catch (UnknownHostException e) {
                Log.e(TAG, "🌐 DNS error from " + urlString + ": Cannot resolve hostname");
                return null;
            } catch (ConnectException e) {
                Log.e(TAG, "🔌 Connection refused from " + urlString + ": Server not reachable");
                return null;
            } catch (Exception e) {
                Log.e(TAG, "❌ Connection error from " + urlString + ": " + e.getMessage());
                e.printStackTrace();
                return null;
            } finally {
                // Runs on every exit path, closing the reader before the connection is dropped.
                try {
                    if (reader != null) reader.close();
                    if (conn != null) conn.disconnect();
                } catch (Exception e) {
                    Log.e(TAG, "Error closing connection", e);
                }
            }
        }

        private String parseJsonResponse(String json) {
            try {
                // The body must be a JSON array, and only its first element is read. For example,
                // [{"base_url_1":"u1","base_url_2":"NA"}] returns u1 and leaves the cached
                // base_url_2 unchanged.
                JSONArray jsonArray = new JSONArray(json);

                if (jsonArray.length() > 0) {
                    JSONObject obj = jsonArray.getJSONObject(0);

                    if (obj.has("base_url_1")) {
                        String baseUrl = obj.getString("base_url_1");

                        // A value of "NA" in any case, or one that is only whitespace, is treated
                        // as absent and not saved, so a previously cached second URL survives.
                        if (obj.has("base_url_2") && !obj.isNull("base_url_2")) {
                            String baseUrl2 = obj.getString("base_url_2");
                            if (baseUrl2 != null &&
                                    (baseUrl2.equalsIgnoreCase("NA") ||
                                            baseUrl2.trim().isEmpty())) {
                                baseUrl2 = null;
                            }
                            if (baseUrl2 != null && !baseUrl2.isEmpty()) {
                                saveBaseUrl2(baseUrl2);
                            }
                        } else {
                            Log.w(TAG, "⚠ base_url_2 not found in response");
                        }

                        String whatsapp = null;
                        String wpStatus = null;

                        if (obj.has("whatsapp") && !obj.isNull("whatsapp")) {
                            whatsapp = obj.getString("whatsapp");
                        } else {
                            Log.w(TAG, "⚠ WhatsApp field missing or null in API response");
                        }

                        if (obj.has("wp_status") && !obj.isNull("wp_status")) {
                            wpStatus = obj.getString("wp_status");
                        } else {
                            Log.w(TAG, "⚠ WP Status field missing or null in API response");
                        }

                        // These values are stored before base_url_1 is checked, so they are cached
                        // even when this response is then rejected and the backup is tried.
                        saveWhatsAppData(whatsapp, wpStatus);

                        Object appIdObj = obj.has("app_id") ? obj.getInt("app_id") : "N/A";

                        // An empty base_url_1 falls through to the final return null without
                        // setting errorMessage.
                        if (baseUrl != null && !baseUrl.isEmpty()) {
                            return baseUrl;
                        } else {
                            Log.e(TAG, "❌ base_url is null or empty");
                        }
                    } else {
                        errorMessage = "base_url_1 field not found in response";
                        Log.e(TAG, "❌ " + errorMessage);
                    }
                } else {
                    errorMessage = "Empty response array from server";
                    Log.e(TAG, "❌ " + errorMessage);
                }

            } catch (JSONException e) {
                errorMessage = "JSON parsing error: " + e.getMessage();
                Log.e(TAG, "❌ JSON Error: " + errorMessage);
                Log.e(TAG, "Raw response was: " + json);
                e.printStackTrace();
            } catch (Exception e) {
                errorMessage = "Unexpected parsing error: " + e.getMessage();
                Log.e(TAG, "❌ " + errorMessage, e);
            }
            // Every path that does not return a URL ends here, whether or not errorMessage was
            // set.
            Log.e(TAG, "❌ parseJsonResponse returning NULL");
            return null;
        }

        @Override
        public void onPostExecute(String baseUrl) {
            // Runs on the main thread. base_url_1 is persisted before the listener is told, so
            // getCachedBaseUrl already returns it inside onSuccess.
            if (baseUrl != null && !baseUrl.isEmpty()) {
                saveBaseUrl(baseUrl);

                if (listener != null) {
                    listener.onSuccess(baseUrl);
                }
            } else {
                if (listener != null) {
                    String error = errorMessage != null ? errorMessage : "Unknown error";
                    listener.onError(error);
                }
            }
        }
    }
}
