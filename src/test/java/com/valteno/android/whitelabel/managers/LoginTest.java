/*
 * Checks that a login saved more than six hours ago is sent again to the login server at start and
 * that its date is renewed. The two static helpers are shared with LoginRefusalTest. loginServer
 * starts a loopback HTTP server and points the station config's loginUrl at it.
 * startSignedInSevenHoursAgo writes a seven-hour-old login into Prefs, clears the LoginManager
 * singleton and starts the main activity. Both tests call loginServer first, so the address is set
 * before the check at start runs.
 */
package com.valteno.android.whitelabel.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.valteno.android.host.MainLooper;
import com.valteno.android.core.application.WDTApplicationStateService;
import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.whitelabel.WHTMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import unnamed.AppConfig;
import unnamed.Prefs;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Collects the request bodies the server receives, one string for each login call, in the
     * order they arrive.
     */
    private final List<String> logins = new ArrayList<>();

    /** A login server on this machine, named by the station's config, answering with the status given. */
    @SuppressWarnings("unchecked")
    static HttpServer loginServer(int status, List<String> logins) throws Exception {
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/auth/login", exchange -> {
            // The body is read in full before answering; this list is filled on the server's
            // thread.
            logins.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] user = "{\"username\":\"sam\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The same user JSON goes out with any status, so a 401 answer still carries a body.
            exchange.sendResponseHeaders(status, user.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(user);
            }
        });
        server.start();
        // Reflection reaches AppConfig's private androidConfig field on the singleton; the cast of
        // its value to a map is what needs the unchecked suppression.
        Field config = AppConfig.class.getDeclaredField("androidConfig");
        config.setAccessible(true);
        ((Map<String, Object>) config.get(AppConfig.getInstance()))
                .put("loginUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/login");
        return server;
    }

    /** Starts the app signed in seven hours ago. */
    static WHTMainActivity startSignedInSevenHoursAgo() throws Exception {
        Prefs.putJson(JsonUtils.parseJsonObject("{\"username\":\"sam\"}"), "WHT_LOGIN_USER");
        Prefs.putEncodedValue("secret", "WHT_LOGIN_CREDENTIAL");
        WDTDate signedIn = WDTDate.now();
        // For example, if now is 14:00 the stored date becomes 07:00, past the six-hour limit the
        // test is named for.
        signedIn.addToCalendar(Calendar.HOUR_OF_DAY, -7);
        Prefs.putDate(signedIn, "WHT_LOGIN_DATE");
        // apply() writes out the queued values before the activity is built and reads them.
        Prefs.apply();
        // The next start reads the stored login.
        Field instance = LoginManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Clearing the static instance makes the next getInstance create a new LoginManager that
        // reads the stored login.
        instance.set(null, null);

        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();
        // The platform runs the app-state service that the activity binds: the app comes to the front.
        Robolectric.buildService(WDTApplicationStateService.class).create();
        return activity;
    }

    @Test
    public void aLoginOlderThanSixHoursIsCheckedAgainWithTheStoredCredentials() throws Exception {
        HttpServer server = loginServer(200, logins);
        startSignedInSevenHoursAgo();
        // For the old date, millisToNow is about minus seven hours, below the minus-one-hour bar,
        // so the wait ends only once the date has been rewritten near now.
        MainLooper.idleUntil(() -> Prefs.getDate("WHT_LOGIN_DATE").millisToNow() >= -WDTDate.MILLIS_PER_HOUR);
        server.stop(0);

        // Only the first request body is read, whatever else may have been sent.
        JsonObject sent = JsonUtils.parseJsonObject(logins.get(0));
        assertEquals("sam", JsonUtils.getString(sent, "username"));
        assertEquals("secret", JsonUtils.getString(sent, "password"));
        // The renewed date must lie within one minute of now.
        assertTrue(Prefs.getDate("WHT_LOGIN_DATE").millisToNow() > -WDTDate.MILLIS_PER_MINUTE);
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }
}
