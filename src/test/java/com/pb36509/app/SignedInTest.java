/*
 * Base class for the activity tests. Before each test it starts the backend, marks the network
 * online and saves a session; after each test it stops the backend and clears both config URL
 * properties.
 */
package com.pb36509.app;

import static com.pb36509.app.TestSupport.*;

import backend.BackendStub;

import org.junit.After;
import org.junit.Before;

/** Each test starts online, signed in as member 101, with the back-end stand-in running. */
abstract class SignedInTest {

    /**
     * requests holds one "METHOD path" string per request received.
     */
    BackendStub backend;

    @Before
    public void startSignedIn() throws Exception {
        backend = startBackend();
        setOnline(true);
        signIn();
    }

    @After
    public void stopBackend() {
        backend.stop();
        clearSettings();
    }

    /** How often the stand-in got this request ("METHOD path"). */
    long count(String request) {
        return backend.requests.stream().filter(request::equals).count();
    }
}
