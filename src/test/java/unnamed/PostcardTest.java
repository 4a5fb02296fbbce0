package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.widget.ImageView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.fragments.createPostcard.WHTCreatePostcardFragment;
import com.valteno.android.whitelabel.managers.StationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostcardTest {

    @Test
    public void aPhotoBecomesAPostcardOfTheCurrentConditionsThatIsShared() throws Exception {
        // As on a device, the public Pictures folder lies in the external storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // Fine-location permission is granted before the fix is delivered, so location code that
        // checks the permission accepts it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location("gps");
        fix.setLatitude(35.78);
        fix.setLongitude(-78.64);
        LocationManager2.getInstance().onLocationChanged(fix);
        try (InputStream in = PostcardTest.class.getResourceAsStream("/standin/api.weather.example/feeds/mobile/mega2.php")) {
            // The feed bytes go straight into the weather object's result callback, filling the
            // current conditions without a network request; the second argument is null here.
            LocationManager2.getInstance().getCurrentLocation().getWeather().onResult(in.readAllBytes(), null);
        }

        WHTMainActivity activity = Robolectric.buildActivity(WHTMainActivity.class).setup().get();
        @SuppressWarnings("unchecked")
        Map<String, Object> item = (Map<String, Object>) StationManager.getInstance().getSection(1).getList("items").get(2);
        WHTCreatePostcardFragment page = new WHTCreatePostcardFragment();
        page.attachMediaConfig(new TypedMap(item));
        // commitNow runs the transaction at once, so page.getView() is non-null on the following
        // lines.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fullScreenLayout, page).commitNow();
        ShadowLooper.idleMainLooper();

        // The gallery is asked for a picture (request 7000), and the main activity routes its answer.
        page.getView().findViewById(R.id.photoFromGallery).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7000, picker.requestCode);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless, so the quality argument of 100 does not change the 400x300 image
            // written to the cache file.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK with the file's URI as the picker's answer, through the activity that
        // the existing comment says routes it to the page.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowLooper.idleMainLooper();

        ImageView postcard = page.getView().findViewById(R.id.postcardBackground);
        assertNotNull(postcard.getDrawable());
        assertEquals(Uri.fromFile(photo).toString(), Prefs.getString("postcardPhotoUri"));

        page.getView().findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream must be a content URI under the app's provider authority rather than
        // the raw file URI picked above.
        assertTrue(image.toString(), image.toString().startsWith("content://com.cbcnm.iapp.sld.android.wral.provider/"));

        // Leaving the page and coming back lists "No caption" once, before the config's captions.
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        WHTCreatePostcardFragment again = new WHTCreatePostcardFragment();
        again.attachMediaConfig(new TypedMap(item));
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fullScreenLayout, again).commitNow();
        // The expected order is the string resource first, then the two config captions; a second
        // no-caption entry added on re-entry would break equality.
        assertEquals(Arrays.asList(activity.getString(R.string.postcardNoCaption), "Greetings from the weather!", "Wish you were here"),
                again.getCaptions());
    }
}
