package com.braneria.sdk.core.mraid;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A width and height, in pixels or dips depending on the caller; the MRAID page gives dips.
 */
public class AdDimension implements Mapper<String, Integer> {
    private final int width;
    private final int height;

    public AdDimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public Map<String, Integer> toMap() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("width", width);
        map.put("height", height);
        return map;
    }

    /**
     * Reads {"width": w, "height": h}; both keys are required.
     */
    public static class Parser implements JsonParser<AdDimension> {
        @Override
        public AdDimension parse(JSONObject json) throws JSONException {
            // getInt throws JSONException for a missing or non-numeric value; a decimal is cut
            // toward zero, so 320.7 gives 320.
            return new AdDimension(json.getInt("width"), json.getInt("height"));
        }
    }
}
