/*
 * Robolectric tests that drive LoginActivity through its real fields and button against a local
 * BackendStub. They then check toasts, the saved session, the started activity and the requests
 * the stub recorded.
 */
package com.pb36509.app;

import static com.pb36509.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import backend.BackendStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private BackendStub backend;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
        clearSettings();
    }

    private void login(String mobile, String password) {
        ((EditText) activity.findViewById(R.id.mobileInput)).setText(mobile);
        ((EditText) activity.findViewById(R.id.passwordInput)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void goodCredentialsSaveTheSessionAndOpenMain() throws Exception {
        login("9876543210", "asha@123");
        // postLogin runs on its own thread, so the test polls until the activity finishes instead
        // of asserting right after the click.
        waitFor(() -> activity.isFinishing());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SessionManager session = new SessionManager(activity);
        // The id comes from the stub's login answer, showing the data object was saved as the
        // session.
        assertEquals("101", session.getMemberId());
        JSONObject user = session.getUserData();
        assertEquals("9876543210", user.getString("member_mobile"));
        // The password is present because postLogin adds it to the member before saving.
        assertEquals("asha@123", user.getString("member_password"));
        // The first recorded request is a GET ahead of the login POST, showing the base URL was
        // fetched rather than read from a cache.
        assertEquals("GET /api2/api.php", backend.requests.get(0));
    }

    @Test
    public void emptyFieldOrWrongPasswordSavesNoSession() throws Exception {
        login("9876543210", "");
        assertEquals("Please enter mobile number and password", ShadowToast.getTextOfLatestToast());
        // The field check stops before any network call, so the stub has recorded nothing.
        assertTrue(backend.requests.isEmpty());

        login("9876543210", "wrong");
        // Waits for the server's own message, which postLogin shows for a refused login.
        waitFor(() -> "Invalid mobile number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.requests.contains("POST /api/login.php"));
        assertFalse(new SessionManager(activity).isLoggedIn());
        // No session and no started activity: a refused login leaves the user on this screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
