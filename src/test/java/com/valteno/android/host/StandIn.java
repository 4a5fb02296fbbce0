package com.valteno.android.host;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;

import standin.AlertsServer;
import standin.StandInServer;

/**
 * Runs the outside servers' stand-in (stubs/standin) for a test, answering from the test data in
 * src/test/resources/standin.
 */
public class StandIn extends ExternalResource {

    public StandInServer server;

    @Override
    protected void before() throws Exception {
        server = StandInServer.start(new File("src/test/resources/standin"));
    }

    @Override
    protected void after() {
        try {
            server.stop();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** The device that the started app registered, once it has sent its alert types. */
    public AlertsServer.Device registeredDevice() throws InterruptedException {
        MainLooper.idleUntil(() -> !server.alerts().devices().isEmpty()
                && !server.alerts().devices().get(0).types.isEmpty());
        return server.alerts().devices().get(0);
    }
}
