/*
 * Draws a weather postcard onto a bitmap, using fractions of the target width and height for every
 * position and size. One render entry point paints a given bitmap; the other allocates a new one
 * and draws a photo from a URI first. Both then draw the overlays (frame, condition icon,
 * temperature, place name, date) and the foreground (gradient, footer banner, rotated caption,
 * media icon). width, height and footerHeight are shared fields that are set during render, so
 * render must run before any draw step. drawBottomBanner must also run before the caption and
 * corner image, because their vertical positions depend on the footer height.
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

import com.valteno.android.core.dates.DateFormatter;
import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.utils.ImageUtils;
import com.valteno.android.utils.StringUtils;
import com.valteno.android.whitelabel.R;

public class PostcardRenderer2 extends PostcardRenderer {

    public PostcardRenderer2(Context context, WeatherData data) {
        super(context, data);
    }

    @Override
    public Bitmap render(Bitmap output, int width, int height, Bitmap mediaIcon, Bitmap postcardFooter) {
        this.width = width;
        this.height = height;
        Context context = contextRef.get();
        Bitmap bitmap;
        if (context == null) {
            bitmap = null;
        } else {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Canvas canvas = new Canvas(output);
            Paint bgdPaint = new Paint();
            bgdPaint.setColor(Color.BLACK);
            canvas.drawRect(0f, 0f, this.width, this.height, bgdPaint);
            drawOverlays(inflater, canvas);
            drawForeground(inflater, canvas, mediaIcon, postcardFooter);
            drawFrame(canvas);
            bitmap = output;
        }
        return bitmap;
    }

    @Override
    public Bitmap render(String filePath, int width, int height, Bitmap mediaIcon, Bitmap postcardFooter) {
        this.width = width;
        this.height = height;
        Context context = contextRef.get();
        Bitmap bitmap;
        if (context == null) {
            bitmap = null;
        } else {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            bitmap = ImageUtils.createBitmap(width, height);
            if (bitmap != null) {
                Canvas canvas = new Canvas(bitmap);
                Paint bgdPaint = new Paint();
                bgdPaint.setColor(Color.RED);
                canvas.drawRect(0f, 0f, this.width, this.height, bgdPaint);
                drawPhoto(inflater, canvas, filePath);
                drawOverlays(inflater, canvas);
                drawForeground(inflater, canvas, mediaIcon, postcardFooter);
            }
        }
        return bitmap;
    }

    private void drawPhoto(LayoutInflater inflater, Canvas canvas, String filePath) {
        Uri uri = Uri.parse(filePath);
        // A photo that fails to load is skipped, which leaves the red fill visible.
        Bitmap photoBitmap = ImageUtils.loadScaledBitmap(uri, this.width, this.height);
        if (photoBitmap != null) {
            Rect bitmapBounds = ImageUtils.getBitmapBounds(photoBitmap);
            // The source rectangle comes from scaleRectToAspect, so the photo fills the full
            // target size. The bitmap is recycled right after drawing and must not be reused.
            Rect photoBounds = ImageUtils.scaleRectToAspect(bitmapBounds, this.width, this.height);
            RectF targetBounds = new RectF(0f, 0f, this.width, this.height);
            canvas.drawBitmap(photoBitmap, photoBounds, targetBounds, paint);
            photoBitmap.recycle();
        }
    }

    private void drawOverlays(LayoutInflater inflater, Canvas canvas) {
        drawFrame(canvas);
        drawConditionsIcon(inflater, canvas);
        drawTemperature(inflater, canvas);
        drawLocationName(inflater, canvas);
        drawDateTime(inflater, canvas);
    }

    private void drawFrame(Canvas canvas) {
        int width = this.width;
        int height = this.height;
        Bitmap frameBitmap = ImageUtils.decodeResourceScaled(R.drawable.postcard_2_frame, width, height);
        if (frameBitmap != null) {
            Rect bitmapBounds = ImageUtils.getBitmapBounds(frameBitmap);
            RectF dstBounds = new RectF(0f, 0f, width, height);
            canvas.drawBitmap(frameBitmap, bitmapBounds, dstBounds, paint);
            frameBitmap.recycle();
        }
    }

    private void drawConditionsIcon(LayoutInflater inflater, Canvas canvas) {
        ImageView imageView = (ImageView)inflater.inflate(com.cbcnm.iapp.sld.android.wral.R.layout.postcard_b_conditionsicon, null);
        // A resource id of 0, which is returned when no icon name is set, skips the icon.
        int iconResId = data.getConditionIconResId();
        if (iconResId != 0) {
            imageView.setImageResource(iconResId);
            // For a 640x480 postcard the icon is 80x60 at (32, 14).
            int posX = (int)(0.05 * (double)width);
            int posY = (int)(0.03 * (double)height);
            int widthSpec = (int)(0.125 * (double)width);
            int heightSpec = (int)(0.125 * (double)height);
            measureAndLayout(imageView, widthSpec, heightSpec);
            drawViewAt(imageView, posX, posY, canvas);
        }
    }

    private void drawTemperature(LayoutInflater inflater, Canvas canvas) {
        TextView textView = (TextView)inflater.inflate(com.cbcnm.iapp.sld.android.wral.R.layout.postcard_b_temperature, null);
        int temp = data.getTemperature();
        String text = temp + "°";
        textView.setText(text);
        Rect textBounds = new Rect();
        Paint textPaint = textView.getPaint();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // The box is sized to the measured text plus 10 px, and then right-aligned with a 20 px
        // margin: a text width of 90 gives a 100 px box at x = width - 120.
        int widthSpec = textBounds.width() + 10;
        int heightSpec = (int)(0.1875 * (double)height);
        int posX = (this.width - widthSpec) - 20;
        int posY = 0;
        measureAndLayout(textView, widthSpec, heightSpec);
        drawViewAt(textView, posX, posY, canvas);
    }

    private void drawLocationName(LayoutInflater inflater, Canvas canvas) {
        TextView textView = (TextView)inflater.inflate(com.cbcnm.iapp.sld.android.wral.R.layout.postcard_b_locationname, null);
        String locationName = data.getLocationName();
        textView.setText(locationName);
        // For 640x480 the name box is 320x31 at (128, 14), to the right of the condition icon.
        int posX = (int)(0.2 * (double)width);
        int posY = (int)(0.03 * (double)height);
        int widthSpec = (int)(0.5 * (double)width);
        int heightSpec = (int)(0.065 * (double)height);
        measureAndLayout(textView, widthSpec, heightSpec);
        drawViewAt(textView, posX, posY, canvas);
    }

    private void drawDateTime(LayoutInflater inflater, Canvas canvas) {
        TextView textView = (TextView)inflater.inflate(com.cbcnm.iapp.sld.android.wral.R.layout.postcard_b_datetime, null);
        // Uses the current time at render, not a time taken from WeatherData.
        String locationFormat = "LLLL d, yyyy h:mm a";
        DateFormatter formatter = new DateFormatter(locationFormat);
        WDTDate now = WDTDate.now();
        String dateTime = formatter.format(now);
        textView.setText(dateTime);
        int posX = (int)(0.2 * (double)width);
        int posY = (int)(0.1 * (double)height);
        int widthSpec = (int)(0.5 * (double)width);
        int heightSpec = (int)(0.04 * (double)height);
        measureAndLayout(textView, widthSpec, heightSpec);
        drawViewAt(textView, posX, posY, canvas);
    }

    private void drawForeground(LayoutInflater inflater, Canvas canvas, Bitmap mediaIcon, Bitmap postcardFooter) {
        drawGradient(canvas);
        drawBottomBanner(canvas, postcardFooter);
        drawCaption(inflater, canvas);
        drawCornerImage(canvas, mediaIcon);
    }

    private void drawGradient(Canvas canvas) {
        int width = this.width;
        // The gradient band is height/3.64 tall and anchored to the bottom edge: for a height of
        // 1000 it is 274 px tall and covers y from 726 to 1000.
        int height = (int)((double)(this.height) / 3.64);
        Bitmap gradientBitmap = ImageUtils.decodeResourceScaled(R.drawable.postcard_1_gradient, width, height);
        if (gradientBitmap != null) {
            Rect bitmapBounds = ImageUtils.getBitmapBounds(gradientBitmap);
            final int dstW = 0 + width;
            final int dstH = (this.height) - height;
            RectF dstBounds = new RectF(0, dstH, dstW, dstH + height);
            canvas.drawBitmap(gradientBitmap, bitmapBounds, dstBounds, paint);
            gradientBitmap.recycle();
        }
    }

    private void drawBottomBanner(Canvas canvas, Bitmap postcardFooter) {
        if(postcardFooter != null) {
            Rect bitmapBounds = ImageUtils.getBitmapBounds(postcardFooter);
            final int width = bitmapBounds.width();
            // Records the footer height in the shared field that is later read by drawCaption and
            // drawCornerImage. With a null footer, the field keeps whatever value it had before.
            footerHeight = bitmapBounds.height();
            final int dstW = 0 + width;
            final int dstH = (this.height) - footerHeight;
            // The footer keeps its own pixel width and is not scaled to the postcard width.
            Rect footerDstRect = new Rect(0, dstH, dstW, dstH + footerHeight);
            canvas.drawBitmap(postcardFooter, bitmapBounds, footerDstRect, paint);
        }
    }

    private void drawCaption(LayoutInflater inflater, Canvas canvas) {
        String caption = data.getCaption();
        if (!StringUtils.isEmptyOrNull(caption)) {
            TextView textView = (TextView)inflater.inflate(com.cbcnm.iapp.sld.android.wral.R.layout.postcard_b_caption, null);
            textView.setText(caption);
            int space = (int)(0.05 * (double)width);
            int posX = (int)(0.28125 * (double)width);
            int widthSpec = (int)(0.71875 * (double)width);
            int heightSpec = (int)(0.2 * (double)height);
            // The caption box sits above the footer with a margin of 5% of the width. For 640x480
            // with an 80 px footer, the box is 460x96 at x 180, y = 480 - 32 - 80 - 96 = 272.
            int posY = ((height) - space) - footerHeight - heightSpec;
            // The rotation of -20 degrees around the box centre is wrapped in save/restore, so
            // later draws are not rotated.
            canvas.save();
            float angle = -20f;
            float px = posX + 0.5f * (float)widthSpec;
            float py = posY + 0.5f * (float)heightSpec;
            canvas.rotate(angle, px, py);
            measureAndLayout(textView, widthSpec, heightSpec);
            drawViewAt(textView, posX, posY, canvas);
            canvas.restore();
        }
    }

    private void drawCornerImage(Canvas canvas, Bitmap mediaIcon) {
        if(mediaIcon != null) {
            Rect bitmapBounds = ImageUtils.getBitmapBounds(mediaIcon);
            // The icon keeps its aspect ratio at 21.875% of the width: for a width of 640 and a
            // square icon it is 140x140 at x 30, and it is bottom-aligned like the caption above
            // the footer and margin.
            float bitmapAspect = (float)bitmapBounds.height() / (float)bitmapBounds.width();
            int space = (int)(0.05 * (double)width);
            int dstW = (int)(0.21875 * (double)width);
            int dstH = (int)(bitmapAspect * dstW);
            int posX = (int)(0.046875 * (double)width);
            int posY = ((height) - space) - footerHeight - dstH;
            final int left = posX;
            final int right = dstW + left;
            final int bottom = posY + dstH;
            final int top = posY;
            Rect footerDstRect = new Rect(left, top, right, bottom);
            canvas.drawBitmap(mediaIcon, bitmapBounds, footerDstRect, paint);
        }
    }

    /**
     * EXACTLY specs force the view to the requested size whatever its XML says. The view is laid
     * out at the origin because drawViewAt positions it by translating the canvas.
     */
    private void measureAndLayout(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        view.setLayoutParams(layoutParams);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
        int viewWidth = view.getMeasuredWidth();
        int viewHeight = view.getMeasuredHeight();
        view.layout(0, 0, viewWidth, viewHeight);
    }

    private void drawViewAt(View view, int left, int top, Canvas canvas) {
        canvas.translate(left, top);
        view.draw(canvas);
        // Undoing the translation keeps later draws in postcard coordinates.
        canvas.translate(-left, -top);
    }
}
