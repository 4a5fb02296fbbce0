/*
 * Draws a weather postcard onto a bitmap in fixed layers. The base is either the passed bitmap
 * painted black or a new bitmap holding a photo loaded from a URL. On that go a header band with
 * the condition icon, temperature, current date and time, a greeting and the location name, then a
 * bottom gradient, footer image, caption and logo, and last a border. Each text or icon layer is a
 * layout inflated without a parent, forced to an exact size and drawn at a spot given as a
 * fraction of the output size. The size lives in the inherited width and height fields, and
 * drawBottomImage sets footerHeight, which the caption and logo placement read, so layer order
 * matters.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.core.dates.DateFormatter;
import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.utils.ImageUtils;

public class BasicPostcardRenderer extends PostcardRenderer {

    public BasicPostcardRenderer(Context context, WeatherData inData) {
        super(context, inData);
    }

    @Override
    public Bitmap render(Bitmap source, int outputWidth, int outputHeight, Bitmap background, Bitmap footer) {
        width = outputWidth;
        height = outputHeight;
        Bitmap image = source;
        // The context is held weakly; once it is gone nothing is drawn and null is returned.
        Context context = contextRef != null ? contextRef.get() : null;

        if (context == null) {
            image = null;
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Drawing goes straight into the source bitmap, which must be mutable for Canvas, and
            // that same bitmap is returned; the black fill covers all of its pixels first.
            Canvas canvas = new Canvas(image);
            Paint paint = new Paint();

            paint.setColor(Color.BLACK);
            canvas.drawRect(0, 0, width, height, paint);

            // Layers run in a fixed order: header content, then overlays, then the border so it
            // sits on top of everything.
            drawAll(inflater, canvas);

            drawOverlays(inflater, canvas, background, footer);

            drawBorder(canvas);
        }

        return image;
    }

    @Override
    public Bitmap render(String url, int outputWidth, int outputHeight, Bitmap background, Bitmap footer) {
        width = outputWidth;
        height = outputHeight;
        Bitmap image;
        Context context = contextRef != null ? contextRef.get() : null;

        if (context == null) {
            image = null;
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null result from createBitmap is returned as is, with nothing drawn.
            image = ImageUtils.createBitmap(outputWidth, outputHeight);

            if (image != null) {
                Canvas canvas = new Canvas(image);
                Paint paint = new Paint();

                // Red background stays visible where the image could not be drawn.
                paint.setColor(android.graphics.Color.RED);
                canvas.drawRect(0, 0, width, height, paint);

                // The photo goes first so the header and overlays land on top of it.
                drawImageFromUrl(inflater, canvas, url);

                drawAll(inflater, canvas);

                drawOverlays(inflater, canvas, background, footer);

                drawBorder(canvas);
            }
        }

        return image;
    }

    private void drawImageFromUrl(LayoutInflater inflater, Canvas canvas, String url) {

        Uri uri = Uri.parse(url);
        // Decoded at about the output size; when nothing decodes, the red fill stays.
        Bitmap imageSource = ImageUtils.loadScaledBitmap(uri, width, height);

        if (imageSource != null) {
            Rect imageSrcRect = ImageUtils.getBitmapBounds(imageSource);

            // The rect computed here is passed to drawBitmap as the source region, so it selects
            // which part of the photo is drawn, and that part is stretched over the whole canvas.
            Rect imageDstRect = ImageUtils.scaleRectToAspect(imageSrcRect, width, height);

            RectF bounds = new RectF(0, 0, width, height);
            canvas.drawBitmap(imageSource, imageDstRect, bounds, paint);

            imageSource.recycle();
        }
    }

    private void drawAll(LayoutInflater inflater, Canvas canvas) {
        drawHeaderBackground(inflater, canvas);
        drawConditionsIcon(inflater, canvas);
        drawTemperature(inflater, canvas);
        drawDateTime(inflater, canvas);
        drawGreeting(inflater, canvas);
        drawLocation(inflater, canvas);
    }

    private void drawHeaderBackground(LayoutInflater inflater, Canvas canvas) {
        // ensures NULL is passed in instead of parent view
        ImageView background = (ImageView) inflater.inflate(R.layout.postcard_a_headerbg, null);
        // Example: a 640-pixel-high card gets a 100-pixel header band (640 × 0.15625) across the
        // full width.
        this.measureView(background, width, (int) (height * 0.15625));
        this.drawViewAt(background, 0, 0, canvas);
    }

    private void drawConditionsIcon(LayoutInflater inflater, Canvas canvas) {
        // ensures NULL is passed in instead of parent view
        final ImageView conditionsIcon = (ImageView) inflater.inflate(R.layout.postcard_a_conditionsicon, null);
        int conditionsIconResId = data.getConditionIconResId();

        // A resource id of 0 means there is no icon, and the whole layer is skipped.
        if (conditionsIconResId != 0) {
            conditionsIcon.setImageResource(conditionsIconResId);
            int x = (int) (width * 0.05);
            int y = (int) (height  * 0.03);
            // On a 640 × 640 card the icon is 80 × 80 at (32, 19).
            this.measureView(conditionsIcon, (int) (width  * 0.125), (int) (height * 0.125));
            this.drawViewAt(conditionsIcon, x, y, canvas);
        }
    }

    private void drawTemperature(LayoutInflater inflater, Canvas canvas) {
        // ensures NULL is passed in instead of parent view
        TextView temperature = (TextView) inflater.inflate(R.layout.postcard_a_temperature, null);
        // The temperature is shown as its toString() form followed by a degree sign.
        String temp = data.getTemperature().toString() + "\u00B0";

        temperature.setText(temp);

        Rect textBounds = new Rect();
        temperature.getPaint().getTextBounds(temp, 0, temp.length(), textBounds);
        // The box is the measured text width plus 10 pixels and ends 20 pixels from the right
        // edge, so the number stays right-aligned at any length. Example: text 90 pixels wide on a
        // 640-wide card gives a 100 × 120 box at (520, 11).
        int width2 = (int)(textBounds.width() + 10);
        int height2 = (int)(height * 0.1875);
        int desiredX = width - width2 - 20;
        int desiredY = (int) (height * 0.018);

        this.measureView(temperature, width2, height2);
        this.drawViewAt(temperature, desiredX, desiredY, canvas);
    }

    private void drawDateTime(LayoutInflater inflater, Canvas canvas) {
        // ensures NULL is passed in instead of parent view
        TextView datetime = (TextView) inflater.inflate(R.layout.postcard_a_datetime, null);
        String dateformat = "LLLL d, yyyy h:mm a";
        DateFormatter formatter = new DateFormatter(dateformat);
        // Uses the time of rendering, not the time of the weather data.
        String formattedDate = formatter.format(WDTDate.now());

        datetime.setText(formattedDate);

        int x = (int) (width  * 0.2);
        int y = (int) (height  * 0.03);

        // Example: on 640 × 640 the date box is 320 × 19 at (128, 19), level with the icon; the
        // greeting and location boxes sit below it at y 37 and 64.
        this.measureView(datetime, (int) (width  * 0.5), (int) (height * 0.03));
        this.drawViewAt(datetime, x, y, canvas);
    }

    private void drawGreeting(LayoutInflater inflater, Canvas canvas) {
        // ensures NULL is passed in instead of parent view
        TextView datetime = (TextView) inflater.inflate(R.layout.postcard_a_greetingsfrom, null);
        int x = (int) (width  * 0.2);
        int y = (int) (height  * 0.058);

        this.measureView(datetime, (int) (width  * 0.5), (int) (height * 0.05));
        this.drawViewAt(datetime, x, y, canvas);
    }

    private void drawLocation(LayoutInflater inflater, Canvas canvas) {
        // ensures NULL is passed in instead of parent view
        final TextView location = (TextView) inflater.inflate(R.layout.postcard_a_locationname, null);

        location.setText(data.getLocationName());

        int x = (int) (width  * 0.2);
        int y = (int) (height  * 0.1);

        this.measureView(location, (int) (width  * 0.5), (int) (height * 0.05));
        this.drawViewAt(location, x, y, canvas);
    }

    private void drawOverlays(LayoutInflater inflater, Canvas canvas, Bitmap background, Bitmap footer) {
        // Order matters: drawBottomImage sets footerHeight before drawCaption and drawLogo read
        // it.
        this.drawGradient(canvas);
        // The bitmap passed in as footer is the one drawn along the bottom edge here, while the
        // one passed as background is drawn by drawLogo.
        this.drawBottomImage(canvas, footer);
        this.drawCaption(inflater, canvas);
        this.drawLogo(canvas, background);
    }

    private void drawGradient(Canvas canvas) {
        int gradientWidth = width;
        // Example: a 640-high card gets a 175-pixel gradient (640 / 3.64 ≈ 175.8, truncated) from
        // y 465 down to the bottom.
        int gradientHeight = (int) (height / 3.64);
        Bitmap bg = ImageUtils.decodeResourceScaled(com.valteno.android.whitelabel.R.drawable.postcard_1_gradient, gradientWidth, gradientHeight);

        if (bg != null) {
            Rect src = ImageUtils.getBitmapBounds(bg);
            int left = 0;
            int top = height - gradientHeight;
            int right = left + gradientWidth;
            int bottom = top + gradientHeight;
            RectF dst = new RectF(left, top, right, bottom);

            canvas.drawBitmap(bg, src, dst, paint);
            bg.recycle();
        }
    }

    private void drawBottomImage(Canvas canvas, Bitmap background) {

        if (background != null) {
            Rect placementRect = ImageUtils.getBitmapBounds(background);
            int placementWidth = placementRect.width();
            // The footer is drawn at its own pixel size, unscaled and flush with the bottom-left
            // corner, and its height is kept for the caption and logo. Without a footer,
            // footerHeight keeps its earlier value, which starts at 0.
            footerHeight = placementRect.height();
            int location1Y = height - footerHeight;
            int dstLeft = 0;
            int dstTop = location1Y;
            int dstRight = dstLeft + placementWidth;
            int dstBottom = dstTop + footerHeight;
            Rect dst = new Rect(dstLeft, dstTop, dstRight, dstBottom);

            canvas.drawBitmap(background, placementRect, dst, paint);
        }
    }

    private void drawCaption(LayoutInflater inflater, Canvas canvas) {
        // ensures NULL is passed in instead of parent view
        final TextView caption = (TextView) inflater.inflate(R.layout.postcard_a_caption, null);
        caption.setText(data.getCaption());

        int xPadding = (int) (width * 0.05);

        int x = (int) (width * 0.28125);
        // The caption box sits just above the footer with a margin of 5% of the width. Example:
        // 640 × 640 with a 100-pixel footer gives a 460 × 128 box at (180, 380).
        int y = height - xPadding - footerHeight - (int) (height * 0.2);
        int width2 = (int) (width * 0.71875);
        int height2 = (int) (height * 0.2);

        this.measureView(caption, width2, height2);
        this.drawViewAt(caption, x, y, canvas);
    }

    private void drawLogo(Canvas canvas, Bitmap footer) {
        // placement
        if (footer != null) {
            Rect placementRect = ImageUtils.getBitmapBounds(footer);
            // The logo keeps its own aspect ratio at 21.875% of the width. Example: a 200 × 100
            // image on a 640 × 640 card with a 100-pixel footer becomes 140 × 70 at (30, 438), its
            // bottom at y 508, level with the caption's.
            float ratio = (float) placementRect.height() / (float) placementRect.width();
            int xPadding = (int) (width * 0.05);
            int placementWidth = (int) (width * 0.21875);
            int placementHeight = (int) (ratio * (float) placementWidth);
            int dstLeft = (int) (width * 0.046875);
            int location2Y = height - xPadding - footerHeight - placementHeight;
            int dstTop = location2Y;
            int dstRight = dstLeft + placementWidth;
            int dstBottom = dstTop + placementHeight;
            Rect dst = new Rect(dstLeft, dstTop, dstRight, dstBottom);

            canvas.drawBitmap(footer, placementRect, dst, paint);
        }
    }

    private void drawBorder(Canvas canvas) {
        int borderWidth = width;
        int borderHeight = height;
        // Scaled to the full card and drawn last, over every other layer.
        Bitmap borderMask = ImageUtils.decodeResourceScaled(com.valteno.android.whitelabel.R.drawable.postcard_1_border, borderWidth, borderHeight);

        if (borderMask != null) {
            int left = 0;
            int top = 0;
            Rect src = ImageUtils.getBitmapBounds(borderMask);
            RectF dst = new RectF(left, top, left + borderWidth, top + borderHeight);

            canvas.drawBitmap(borderMask, src, dst, paint);
            borderMask.recycle();
        }
    }

    // these helper methods ensure the layout will be rendered as expected
    private void measureView(View view, int width, int height) {
        // Exact measure specs force the view to the given size, and laying it out at the origin
        // lets drawViewAt place it by translating the canvas.
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private void drawViewAt(View view, int x, int y, Canvas canvas) {
        // Translating back restores the canvas origin, so the next layer is again positioned from
        // (0, 0).
        canvas.translate(x, y);
        view.draw(canvas);
        canvas.translate(-x, -y);
    }
}
