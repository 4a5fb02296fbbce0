package com.valteno.android.application.gui;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.widget.TextView;

/**
 * A text appearance named by its style resource, applied to text views.
 */
public class TextStyle {

    private final int styleResId;

    public TextStyle(Context context, String styleName) {
        styleResId = context.getResources().getIdentifier(styleName, "style", context.getPackageName());
    }

    public void apply(TextView textView) {
        if (styleResId != 0) {
            TextViewCompat.setTextAppearance(textView, styleResId);
        }
    }
}
