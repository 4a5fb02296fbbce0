package unnamed;

import android.view.View;

/** Where a tracked view is on the screen, in CSS pixels (screen pixels divided by the scale). */
class FrameInfo
{
    private final float scale;

    FrameInfo(SdkConfig config, WebViewHost webViewHost, float scale)
    {
        this.scale = scale > 0 ? scale : 1f;
    }

    /** For example "x=0,y=24,w=360,h=592". */
    String describe(View view)
    {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return "x=" + Math.round(location[0] / this.scale) + ",y=" + Math.round(location[1] / this.scale)
                + ",w=" + Math.round(view.getWidth() / this.scale) + ",h=" + Math.round(view.getHeight() / this.scale);
    }
}
