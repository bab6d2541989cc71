package com.pb36509.app;

import static com.pb36509.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        setOnline(true);
        signIn();
    }

    @After
    public void tearDown() {
        backend.stop();
        clearSettings();
    }

    @Test
    public void firstStartFetchesConfigAndLoadsGameBoard() throws Exception {
        System.setProperty("api_url", deadUrl());
        MainActivity activity = startMain();
        waitFor(() -> shadowOf(activity.webView).getLastLoadedUrl() != null);
        String base = activity.apiManager.getCachedBaseUrl();
        assertTrue(base.startsWith("http://127.0.0.1:"));
        assertEquals(base + "/game_board.php", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
