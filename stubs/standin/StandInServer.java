package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the app's outside servers (the forecast feed, GeoNames, the radar, lightning,
 * media and station feeds, and the alerts server): one HTTP proxy on this machine that answers
 * every host the app calls. The URLs stay as the code writes them; the JVM's proxy settings
 * (http.proxyHost/Port, https.proxyHost/Port) point the app at it, and its trust store
 * (javax.net.ssl.trustStore = stubs/standin/trust.p12) takes this server's certificate for https.
 * <p>
 * A request for https://host/a/b?q is answered with the file {data}/host/a/b?q of the folder the
 * run gives it, or when there is none with {data}/host/a/b; no file is a 404. The alerts server's
 * hosts are answered by {@link AlertsServer}, and weather report uploads by {@link UploadServer}.
 */
public final class StandInServer {

    private final File data;
    private final ServerSocket socket;
    private final SSLContext tls;
    private final AlertsServer alerts;
    private final UploadServer uploads = new UploadServer();

    private StandInServer(File data, int port) throws Exception {
        this.data = data;
        this.alerts = new AlertsServer(data);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keyStore", "stubs/standin/server.p12"))) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "standin".toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts the server on the port of the https.proxyPort setting, answering from the data folder. */
    public static StandInServer start(File data) throws Exception {
        StandInServer server = new StandInServer(data, Integer.parseInt(System.getProperty("https.proxyPort")));
        Thread accept = new Thread(server::acceptAll, "stand-in server");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    public AlertsServer alerts() {
        return alerts;
    }

    public UploadServer uploads() {
        return uploads;
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void acceptAll() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread connection = new Thread(() -> handle(client), "stand-in connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void handle(Socket client) {
        try (Socket plain = client) {
            InputStream in = plain.getInputStream();
            String[] line = readLine(in).split(" ");
            if (line[0].equals("CONNECT")) {
                readHeaders(in);
                plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                String host = line[1].substring(0, line[1].lastIndexOf(':'));
                try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(plain, host, plain.getPort(), true)) {
                    secure.setUseClientMode(false);
                    InputStream secureIn = secure.getInputStream();
                    String[] request = readLine(secureIn).split(" ");
                    serve(request[0], "https://" + host + request[1], secureIn, secure.getOutputStream());
                }
            } else {
                serve(line[0], line[1], in, plain.getOutputStream());
            }
        } catch (Exception broken) {
            // the client went away; nothing to answer
        }
    }

    private void serve(String method, String url, InputStream in, OutputStream out) throws IOException {
        Map<String, String> headers = readHeaders(in);
        int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
        byte[] body = in.readNBytes(length);
        URI uri = URI.create(url);
        Answer answer = alerts.handles(uri.getHost())
                ? alerts.answer(method, uri, new String(body, StandardCharsets.UTF_8))
                : uploads.handles(uri) ? uploads.answer(method, headers.get("content-type"), body)
                : file(uri);
        out.write(("HTTP/1.1 " + answer.code + " Stand-in\r\nContent-Type: " + answer.type
                + "\r\nContent-Length: " + answer.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(answer.body);
        out.flush();
    }

    /** The data folder's file for the URL with its query as sent, else for its path alone, or a 404. */
    Answer file(URI uri) throws IOException {
        File file = new File(new File(data, uri.getHost()), uri.getPath());
        File queried = new File(file.getPath() + "?" + uri.getRawQuery());
        if (uri.getRawQuery() != null && queried.isFile()) {
            file = queried;
        }
        if (!file.isFile()) {
            return new Answer(404, "text/plain", new byte[0]);
        }
        String name = file.getName().toLowerCase(Locale.US);
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".json") ? "application/json" : "text/xml";
        return new Answer(200, type, Files.readAllBytes(file.toPath()));
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
        }
        return headers;
    }

    /** An answer: status code, content type and body. */
    static final class Answer {
        final int code;
        final String type;
        final byte[] body;

        Answer(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }
}
