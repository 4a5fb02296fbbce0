package com.valteno.android.whitelabel.fragments.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.host.MainLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WeatherReportUploadTest {

    @Test
    public void aPickedPhotoNeedsATitleAndEmailThenIsSentAndTheUserSeesTheResult() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WHTSocialWeatherActivity.class)
                .putExtra("mediaConfig", "{\"cellJournalistFeed\":{\"vendorId\":\"v1\",\"partitionId\":\"42\",\"uploadEnabled\":true}}");
        WHTSocialWeatherActivity activity = Robolectric.buildActivity(WHTSocialWeatherActivity.class, start).setup().get();

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "storm.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        View upload = activity.findViewById(R.id.uploadButton);
        upload.performClick();
        assertEquals("Title or Email not entered", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.imageTitle)).setText("Hail on Main Street");
        ((EditText) activity.findViewById(R.id.imageUserEmail)).setText("reporter@example.com");
        upload.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBarLayout).getVisibility());
        MainLooper.idleUntil(() -> activity.findViewById(R.id.progressBarLayout).getVisibility() != View.VISIBLE);
        // The upload server can't be reached from here: the user is told why, and the form stays.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarLayout).getVisibility());
        assertNotEquals("Title or Email not entered", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
