/*
 * Runs the viewability request manager end to end against the StandIn server. Requests added
 * before the bootstrap answer sit in the manager's database, and the answer lets them be sent to
 * the tracking host it names. The registered callbacks then report impression, measured and viewed
 * events for ad-1. Sending goes through RequestService, which the platform would start, so each
 * wait loop calls runStartedServices again: sending can queue further service starts. Progress is
 * read from the row count of DBHelper.TABLE. A second manager built on the same application reads
 * back the row that was never removed as pending.
 */
package com.valsalor.dvsdk.managers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.valsalor.dvsdk.DVCallback;
import com.valsalor.dvsdk.requests.BaseRequest;
import com.valsalor.dvsdk.requests.BootstrapRequest;
import com.valsalor.dvsdk.requests.ErrorRequest;
import com.valsalor.dvsdk.requests.RequestData;
import com.valsalor.dvsdk.requests.RequestType;
import com.valsalor.dvsdk.utils.LogsDispatcher;
import com.valsalor.dvsdk.utils.RequestUrlBuilder;
import com.valteno.android.host.MainLooper;
import com.valteno.android.host.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewabilityRequestsTest {

    /**
     * Starts a server for each test from a fresh copy of the test data, so the documents added
     * with put in one test do not reach another.
     */
    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The platform's part: runs each service start that the SDK asked for. */
    private void runStartedServices() {
        // Robolectric records service starts without running them. The loop drains that queue,
        // handing each intent to a newly built RequestService, so starts queued while earlier ones
        // run are also handled before it returns.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            Robolectric.buildService(RequestService.class, started).create().startCommand(0, 1);
        }
    }

    /**
     * Builds a request of the given type with a fixed API key; the visit request is given a null
     * impression id, and the later reports use the one the visit answer returns.
     */
    private static BaseRequest request(RequestType type, String impressionId) {
        return new BaseRequest() {
            @Override
            public RequestData prepareRequestData() {
                RequestData data = new RequestData(type);
                data.setImpressionId(impressionId);
                data.setApiKey("key-1");
                return data;
            }
        };
    }

    /**
     * The number of requests still held in the manager's table; a request leaves it once it has
     * been sent and answered.
     */
    private long stored(RequestManagerImpl manager) {
        return DatabaseUtils.queryNumEntries(manager.getDatabase(), DBHelper.TABLE);
    }

    @Test
    public void requestsWaitForTheBootstrapThenReportTheVisitsImpressionAndSurviveARestart() throws Exception {
        // The bootstrap answer; its "a" value is the host that the visit, measured and error
        // documents below are served under.
        standIn.put("dv.example/bootstrap", "{\"js\":\"\",\"a\":\"dvtracking.example\",\"sessid\":\"s1\",\"ti\":1000,\"vi\":500,"
                + "\"hi\":1000,\"hir\":3,\"fb\":[\"errfb\"],\"err\":5,\"mod\":\"debug\",\"p\":[\"AdView\"],"
                + "\"jse\":{\"infq\":\"q\",\"gimp\":\"g\",\"comp\":\"c\",\"inf\":\"i\",\"fipx\":\"f\"}}");
        standIn.put("dvtracking.example/visit", "{\"impressionId\":\"imp-1\"}");
        standIn.put("dvtracking.example/measured", "{}");
        standIn.put("dvtracking.example/error", "{}");
        RequestUrlBuilder urls = new RequestUrlBuilder();
        RequestManagerImpl manager = new RequestManagerImpl(app, new LogsDispatcher(), urls, "test-agent");
        List<String> told = new ArrayList<>();
        // Callbacks are keyed by ad id, so each event string names ad-1 and shows which callback
        // fired and in what order.
        manager.setDVCallback("ad-1", new DVCallback() {
            @Override public void onAdVideoImpression(String adId) { told.add("impression " + adId); }
            @Override public void onAdVideoMeasured(String adId) { told.add("measured " + adId); }
            @Override public void onAdVideoViewed(String adId) { told.add("viewed " + adId); }
        });
        List<String> impressions = new ArrayList<>();
        manager.setVisitRequestCallback(visit -> impressions.add(visit.getImpressionId()));

        // Before the bootstrap answer a request is only stored.
        manager.addRequest(request(RequestType.VisitRequest, null));
        runStartedServices();
        // Waits because storing happens off the calling thread; the count must reach 1 without any
        // bootstrap answer.
        MainLooper.idleUntil(() -> stored(manager) == 1);
        assertEquals(1, stored(manager));

        // The answer names the tracking host; the visit is sent there and its impression reported.
        manager.sendBootstrapRequest(new BootstrapRequest(app, "https://dv.example/bootstrap", urls));
        // The loop ends only when the visit's impression id has come back and its row is gone, so
        // the visit was both sent and dropped.
        MainLooper.idleUntil(() -> {
            runStartedServices();
            return !impressions.isEmpty() && stored(manager) == 0;
        });
        assertEquals("[imp-1]", impressions.toString());
        assertEquals(0, stored(manager));

        // Measured and error reports are sent and dropped; a viewed report that the server refuses stays.
        manager.addRequest(request(RequestType.MeasureRequest, "imp-1"));
        // Uses ErrorRequest rather than the helper, so its own impression id, number and message
        // go into the report.
        manager.addRequest(new ErrorRequest("imp-1", 1200, "player stalled"));
        manager.addRequest(request(RequestType.ViewedRequest, "imp-1"));
        // Three events and one row left out of the three reports added: measured and error rows
        // are dropped, and the viewed row stays even though its callback still fires.
        MainLooper.idleUntil(() -> {
            runStartedServices();
            return told.size() == 3 && stored(manager) == 1;
        });
        assertEquals("[impression ad-1, measured ad-1, viewed ad-1]", told.toString());
        assertEquals(1, stored(manager));

        // After a restart the stored report is pending again.
        RequestManagerImpl restarted = new RequestManagerImpl(app, new LogsDispatcher(), urls, "test-agent");
        MainLooper.idleUntil(() -> {
            runStartedServices();
            return restarted.getPendingRequests().size() == 1;
        });
        assertEquals(RequestType.ViewedRequest, restarted.getPendingRequests().values().iterator().next().getRequestType());
    }
}
