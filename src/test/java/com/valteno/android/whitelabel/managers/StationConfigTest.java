package com.valteno.android.whitelabel.managers;

import static org.junit.Assert.assertTrue;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.interfaces.WHTTabInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import unnamed.Prefs;

@RunWith(RobolectricTestRunner.class)
public class StationConfigTest {

    @Test
    public void aStationsRemoteConfigIsKeptAndRebuildsTheInterface() throws Exception {
        String station = "{\"rootInterface\":\"Tab\",\"sections\":[{\"name\":\"Station\",\"items\":"
                + "[{\"class\":\"Media\",\"title\":\"Station News\",\"feeds\":[]}]}]}";
        Field client = LocationManager2.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        client.set(LocationManager2.getInstance(), new OkHttpClient.Builder().addInterceptor(chain -> {
            boolean known = chain.request().url().encodedPath().endsWith("/ABC/ABC_3.json");
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(known ? 200 : 404).message(known ? "OK" : "Not Found")
                    .body(ResponseBody.create(MediaType.parse("application/json"), known ? station : "")).build();
        }).build());
        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();

        StationManager.getInstance().setStationId("ABC");
        for (int i = 0; i < 100 && !(activity.getSupportFragmentManager().findFragmentById(R.id.rootInterface) instanceof WHTTabInterface); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.rootInterface) instanceof WHTTabInterface);
        assertTrue(Prefs.getString("jsonconfig_2").contains("Station News"));
    }
}
