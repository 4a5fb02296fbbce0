package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;

import com.valteno.android.whitelabel.managers.SettingsManager;

import java.lang.ref.WeakReference;

/**
 * Base for postcard templates. The context is held weakly so a pending render does not keep the
 * activity alive.
 */
public abstract class PostcardRenderer {

    protected WeakReference<Context> contextRef;
    protected Paint paint;
    /**
     * width and height are reassigned by every render call, so they describe only the most recent
     * render.
     */
    protected WeatherData data;
    protected int width;
    protected int height;
    protected int footerHeight;

    /**
     * Creates an instance to draw the postcard
     *
     * @param activity    The activity to use for child views and resources
     * @param weatherData The weather data
     * @return            The renderer for the configured template
     */
    public static PostcardRenderer createRenderer(Activity activity, WeatherData weatherData) {
        int templateId = SettingsManager.getPostcardStyle();
        PostcardRenderer renderer;

        // Template 2 selects PostcardRenderer2. Any other id, including unknown ones, falls back
        // to BasicPostcardRenderer.
        switch (templateId) {
            case 2:
                renderer = new PostcardRenderer2(activity, weatherData);
                break;
            default:
                renderer = new BasicPostcardRenderer(activity, weatherData);
                break;
        }

        return renderer;
    }

    public PostcardRenderer(Context context, WeatherData inData) {
        contextRef = new WeakReference<Context>(context);
        paint = new Paint();
        data = inData;
    }

    /**
     * Creates an Image containing this layout drawn to a Bitmap
     *
     * @param source A source drawable which the template will use or ignore as it needs to
     * @param width  The desired width of the Image
     * @param height The desired height of the Image
     * @return An Image containing the specified layout
     */
    public abstract Bitmap render(Bitmap source, int width, int height, Bitmap background, Bitmap footer);

    /**
     * Creates an Image containing this layout drawn to a Bitmap
     *
     * @param url    Url for source image which the template will use or ignore as it needs to
     * @param width  The desired width of the Image
     * @param height The desired height of the Image
     * @return An Image containing the specified layout
     */
    public abstract Bitmap render(String url, int width, int height, Bitmap background, Bitmap footer);
}
