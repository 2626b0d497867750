/*
 * Starts a StubServer on a free loopback port before each test and points ApiClient.serverUrl at
 * it, then stops it after the test. waitFor lets a test poll for a result that arrives on other
 * threads while the main looper's clock advances.
 */
package com.ixtatec.assistant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixtatec.assistant.stub.StubServer;

import org.junit.After;
import org.junit.Before;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs each test against the stub server on a free port of this machine.
 */
public abstract class ServerTestCase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
        // ApiClient.serverUrl is static, so each test must set it again: port 0 gives a new port
        // for every test.
        ApiClient.serverUrl = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Idles the main looper, and moves the clock on by steps of 10 ms, until the condition holds:
     * the loaders answer from their own threads, and the image loader batches its answers.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Fails the test after 10 s of real time. Each round sleeps so the server's threads
            // can run, and also moves the looper's fake clock 10 ms so that delayed posts on the
            // main thread fire.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
