/*
 * Signs a member in: it checks the two fields, gets the server base URL from ApiManager's cache or
 * a fresh fetch, then posts the credentials as JSON on a background thread. A successful answer's
 * data object, with the password added, is saved through SessionManager before MainActivity starts
 * and this activity finishes. Every failure path goes through showError, which re-enables the
 * button and shows a toast on the UI thread. The login button stays disabled from a submission
 * until one of those two outcomes.
 */
package com.pb36509.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.SessionManager;

public class LoginActivity extends BaseActivity {

    private EditText mobileInput;
    private EditText passwordInput;
    private Button loginButton;
    private ApiManager apiManager;
    private SessionManager sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mobileInput = findViewById(R.id.mobileInput);
        passwordInput = findViewById(R.id.passwordInput);
        loginButton = findViewById(R.id.loginButton);

        // Both helpers are built per activity; the ApiManager supplies the cached base URL and the
        // login path used in postLogin.
        apiManager = new ApiManager(this);
        sessionManager = new SessionManager(this);

        loginButton.setOnClickListener(v -> attemptLogin());
    }

    /**
     * Runs on the UI thread from the button click; an empty field stops here with a toast and no
     * network request.
     */
    private void attemptLogin() {
        String mobile = mobileInput.getText().toString().trim();
        // Only the mobile number is trimmed; the password is sent exactly as typed, spaces
        // included.
        String password = passwordInput.getText().toString();

        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, "Please enter mobile number and password", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabling here blocks a second submission while one is in flight; only showError turns
        // it back on, since success finishes the activity.
        loginButton.setEnabled(false);

        // With a cached URL the fetch is skipped entirely; otherwise the login waits for
        // fetchBaseUrl, and a fetch error ends the attempt with the button re-enabled.
        if (apiManager.hasCachedUrl()) {
            postLogin(apiManager.getCachedBaseUrl(), mobile, password);
            return;
        }

        apiManager.fetchBaseUrl(new ApiManager.ApiResponseListener() {
            @Override
            public void onSuccess(String baseUrl) {
                postLogin(baseUrl, mobile, password);
            }

            @Override
            public void onError(String error) {
                showError("Server not reachable: " + error);
            }
        });
    }

    private void postLogin(String baseUrl, String mobile, String password) {
        // Network I/O runs on a plain new thread because Android does not allow it on the main
        // thread; every UI change from here is posted back.
        new Thread(() -> {
            try {
                URL url = new URL(baseUrl + apiManager.getLoginApiPath());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                // Ten seconds each for connecting and for reading; a timeout throws and lands in
                // the catch below.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoOutput(true);

                JSONObject json = new JSONObject();
                json.put("member_mobile", mobile);
                json.put("member_password", password);

                OutputStream os = conn.getOutputStream();
                os.write(json.toString().getBytes("UTF-8"));
                os.close();

                // A refused login answers with an error status and its message in the body
                int responseCode = conn.getResponseCode();
                // getErrorStream gives null when an error answer has no body, and then building
                // the reader throws, so the catch reports it.
                InputStream in = responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
                StringBuilder body = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
                reader.close();
                conn.disconnect();

                // A body that is not a JSON object throws here and is reported by the catch as a
                // failed login.
                JSONObject response = new JSONObject(body.toString());
                JSONObject member = response.optJSONObject("data");
                // Success needs both status equal to "success" and a data object; if either is
                // missing, the server's message is shown, or "Login failed" when it sends none.
                if (!"success".equals(response.optString("status")) || member == null) {
                    showError(response.optString("message", "Login failed"));
                    return;
                }

                // MainActivity's cookies read the password from the saved member
                member.put("member_password", password);
                // The session is written before MainActivity is started, and both steps run on the
                // UI thread.
                runOnUiThread(() -> {
                    sessionManager.saveSession(member);
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                });
            } catch (Exception e) {
                // Any exception, including JSON, I/O and timeout failures, is logged and shown
                // with its message.
                Log.e("LoginActivity", "Login error: " + e.getMessage());
                showError("Login failed: " + e.getMessage());
            }
        }).start();
    }

    /**
     * The only path that re-enables the button; it can be called from any thread because all of
     * its work is posted to the UI thread.
     */
    private void showError(String message) {
        runOnUiThread(() -> {
            loginButton.setEnabled(true);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        });
    }
}
