// Stand-in for Google Mobile Ads (com.google.android.gms.ads, part of Google Play services), not
// served by any registry: banner sizes in dp; SMART_BANNER spans the screen width (-1) with an
// automatic height (-2).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
