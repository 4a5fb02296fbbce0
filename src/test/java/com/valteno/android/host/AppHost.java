/*
 * Runs the app the way a device launch would and records its first screen. The launcher activity
 * is found by querying the package manager for ACTION_MAIN with CATEGORY_LAUNCHER in the app's own
 * package, and the first match is built and set up. The decor view is laid out at 1080 by 1920 and
 * drawn to a PNG before the main looper is idled. The text file is written after idling: it lists
 * the text of visible views in depth-first order, then any activity the launched one started. Both
 * files go under target.
 */
package com.valteno.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;

import standin.StandInServer;

/**
 * The start command (see the README): does what the device would, and only that. It creates the
 * application from the manifest, launches the manifest's launcher activity, and writes what the
 * first screen shows to target/first-screen.txt and target/first-screen.png. The outside servers'
 * stand-in answers from the folder named by -Dstandin.data (the test data by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = PlayStore.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        // Without the standin.data property the server answers from src/test/resources/standin,
        // the same folder the tests copy from.
        StandInServer servers = StandInServer.start(new File(System.getProperty("standin.data", "src/test/resources/standin")));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Takes the first activity that resolves; more than one launcher activity in the manifest
        // would leave the others unused.
        String name = found.get(0).activityInfo.name;
        // Makes the launch intent name the found class, as the intent a device launcher sends
        // does.
        launcher.setClassName(RuntimeEnvironment.getApplication(), name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launch = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(launch, launcher).setup().get();

        View root = activity.getWindow().getDecorView();
        // EXACTLY fixes the decor view at the chosen size, whatever its content asks for; the
        // bitmap below has the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target");
        dir.mkdirs();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "first-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Work posted during setup runs only now, so the text file can show later content than the
        // PNG taken above.
        ShadowLooper.idleMainLooper();
        try (PrintWriter text = new PrintWriter(new File(dir, "first-screen.txt"), "UTF-8")) {
            text.println("Launched: " + name);
            collectText(root, text);
            // Records an activity the launched one started, such as a first screen that hands over
            // at once to another.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                text.println("Then started: " + next.getComponent().getClassName());
            }
        }
        servers.stop();
    }

    /**
     * A view that is not VISIBLE ends the walk for its whole subtree, so text inside a hidden or
     * GONE parent is left out.
     */
    private static void collectText(View view, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their text is written; views with empty
        // text add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
