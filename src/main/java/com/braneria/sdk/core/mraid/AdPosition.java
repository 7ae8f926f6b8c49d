/*
 * Holds an ad's corner and size as four fixed ints; AdModel.fireAdResize reads them through the
 * getters for onAdResize, and toMap gives them under the keys x, y, width and height.
 */
package com.braneria.sdk.core.mraid;

import java.util.HashMap;
import java.util.Map;

/**
 * An ad's top-left corner and size.
 */
public class AdPosition implements Mapper<String, Integer> {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public AdPosition(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Builds a new map on each call, so changing the returned map leaves this position as it was.
     */
    @Override
    public Map<String, Integer> toMap() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("x", x);
        map.put("y", y);
        map.put("width", width);
        map.put("height", height);
        return map;
    }
}
