/*
 * Drives a weather report upload end to end. The activity is started with a media config whose
 * feed entry gives the vendor id, partition id and upload flag. During setup it asks for a picker,
 * which the test answers with a PNG written to the cache directory. An upload without title and
 * email only shows a toast. With both filled, the progress layout shows; once it hides, the upload
 * server holds the four form fields, the media type and the photo bytes, and a success toast is
 * shown.
 */
package com.valteno.android.whitelabel.fragments.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.host.MainLooper;
import com.valteno.android.host.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import standin.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherReportUploadTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void aPickedPhotoNeedsATitleAndEmailThenIsSentAndTheUserSeesTheResult() throws Exception {
        // mediaConfig is passed as a JSON string extra. The vendorId and partitionId set here are
        // the values checked on the received upload.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WHTSocialWeatherActivity.class)
                .putExtra("mediaConfig", "{\"cellJournalistFeed\":{\"vendorId\":\"v1\",\"partitionId\":\"42\",\"uploadEnabled\":true}}");
        WHTSocialWeatherActivity activity = Robolectric.buildActivity(WHTSocialWeatherActivity.class, start).setup().get();

        // The activity starts the chooser itself during setup, so the pending for-result intent is
        // read without clicking anything.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "storm.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a 64 by 48 ARGB image compressed as PNG, which ignores the quality value. The
            // file's bytes are later compared with what the server received.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the picker with a file Uri pointing at the photo.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        View upload = activity.findViewById(R.id.uploadButton);
        upload.performClick();
        // With both fields empty, the toast names the missing title or email.
        assertEquals("Title or Email not entered", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.imageTitle)).setText("Hail on Main Street");
        ((EditText) activity.findViewById(R.id.imageUserEmail)).setText("reporter@example.com");
        upload.performClick();
        // The progress layout is visible right after the click, before the upload finishes. Its
        // hiding is what the test waits on.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBarLayout).getVisibility());
        MainLooper.idleUntil(() -> activity.findViewById(R.id.progressBarLayout).getVisibility() != View.VISIBLE);
        // The upload server has the form's fields and the photo, and the user is told so.
        assertEquals("Upload successful, it may take a few minutes for it to show up in the feed.", ShadowToast.getTextOfLatestToast());
        // The first recorded upload, the only one this test sends.
        UploadServer.Upload received = standIn.server.uploads().uploads().get(0);
        assertEquals("v1", received.fields.get("vendorId"));
        assertEquals("42", received.fields.get("partitionId"));
        assertEquals("Hail on Main Street", received.fields.get("title"));
        assertEquals("reporter@example.com", received.fields.get("email"));
        assertEquals("image/png", received.mediaType);
        // A byte-for-byte comparison with the file on disk shows the photo arrives unchanged.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), received.media);
    }
}
