package com.garrotor.advert;
/* Stand-in for the renamed ad SDK (an ad service, not to be had): no ad server is linked, so every request answers "no ad". */

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize TABLET_BANNER = new AdSize(728, 90);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
