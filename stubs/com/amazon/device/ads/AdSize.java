// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), not served by any registry:
// banner sizes in dp; SIZE_AUTO takes the size that fits the screen.
package com.amazon.device.ads;

public class AdSize {
    public static final AdSize SIZE_AUTO = new AdSize(0, 0);
    public static final AdSize SIZE_320x50 = new AdSize(320, 50);
    public static final AdSize SIZE_300x250 = new AdSize(300, 250);
    public static final AdSize SIZE_728x90 = new AdSize(728, 90);

    private final int width;
    private final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
