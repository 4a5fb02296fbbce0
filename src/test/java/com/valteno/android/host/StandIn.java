package com.valteno.android.host;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import standin.AlertsServer;
import standin.StandInServer;

/**
 * Runs the outside servers' stand-in (stubs/standin) for a test, answering from a copy of the test
 * data in src/test/resources/standin, to which a test can add the documents it needs.
 */
public class StandIn extends ExternalResource {

    public StandInServer server;
    private Path data;

    @Override
    protected void before() throws Exception {
        data = Files.createTempDirectory("standin");
        Path given = Paths.get("src/test/resources/standin");
        try (Stream<Path> files = Files.walk(given)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = data.resolve(given.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
        server = StandInServer.start(data.toFile());
    }

    @Override
    protected void after() {
        try {
            server.stop();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** Serves the document (text, or bytes) at host/path, as in https://host/path. */
    public void put(String hostAndPath, Object document) throws IOException {
        Path file = data.resolve(hostAndPath);
        Files.createDirectories(file.getParent());
        Files.write(file, document instanceof byte[] ? (byte[]) document : ((String) document).getBytes(StandardCharsets.UTF_8));
    }

    /** Serves nothing at host/path: its requests are answered 404. */
    public void remove(String hostAndPath) throws IOException {
        Files.deleteIfExists(data.resolve(hostAndPath));
    }

    /** The device that the started app registered, once it has sent its alert types. */
    public AlertsServer.Device registeredDevice() throws InterruptedException {
        MainLooper.idleUntil(() -> !server.alerts().devices().isEmpty()
                && !server.alerts().devices().get(0).types.isEmpty());
        return server.alerts().devices().get(0);
    }
}
