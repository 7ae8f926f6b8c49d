/*
 * Holds the size, offset, off-screen permission and close-button placement for an MRAID resize.
 * Instances are built only by the nested Parser from a JSON object. The Parser first checks the
 * required keys and that the size is non-negative. It then applies defaults and overrides them
 * with any optional keys, using the Position enum to turn close-button strings into constants.
 */
package com.braneria.sdk.core.mraid;

import org.json.JSONException;
import org.json.JSONObject;

public class JsResizeProperty {
    private boolean allowOffScreen;
    private Position customClosePosition;
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;

    /**
     * Private so instances come only from Parser. As a nested class, Parser writes the fields
     * directly, including offsetX and offsetY, which have no setters.
     */
    private JsResizeProperty() {
    }

    public boolean isAllowOffScreen() {
        return allowOffScreen;
    }

    public void setAllowOffScreen(boolean allowOffScreen) {
        this.allowOffScreen = allowOffScreen;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public Position getCustomClosePosition() {
        return customClosePosition;
    }

    public void setCustomClosePosition(Position position) {
        customClosePosition = position;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "JsResizeProperty{" +
                "allowOffScreen=" + allowOffScreen +
                ", customClosePosition=" + customClosePosition +
                ", width=" + width +
                ", height=" + height +
                ", offsetX=" + offsetX +
                ", offsetY=" + offsetY +
                '}';
    }

    enum Position {
        TOP_LEFT("top-left"),
        TOP_RIGHT("top-right"),
        BOTTOM_LEFT("bottom-left"),
        BOTTOM_RIGHT("bottom-right"),
        CENTER("center"),
        TOP_CENTER("top-center"),
        BOTTOM_CENTER("bottom-center");

        /**
         * The lower-case hyphenated form used both for matching in toEnum and as the toString
         * result.
         */
        final String position;

        private Position(String position) {
            this.position = position;
        }

        public String toString() {
            return position;
        }

        /**
         * Compares the lower-cased input with each constant's string, so "Top-Right" gives
         * TOP_RIGHT. Anything else falls through to valueOf, which accepts exact constant names
         * such as "TOP_RIGHT" and throws IllegalArgumentException otherwise. A null input throws
         * NullPointerException at toLowerCase.
         */
        public static Position toEnum(String position) {
            if (position.toLowerCase().equals(TOP_LEFT.toString()))
                return TOP_LEFT;
            else if (position.toLowerCase().equals(TOP_RIGHT.toString()))
                return TOP_RIGHT;
            else if (position.toLowerCase().equals(BOTTOM_LEFT.toString()))
                return BOTTOM_LEFT;
            else if (position.toLowerCase().equals(BOTTOM_RIGHT.toString()))
                return BOTTOM_RIGHT;
            else if (position.toLowerCase().equals(CENTER.toString()))
                return CENTER;
            else if (position.toLowerCase().equals(TOP_CENTER.toString()))
                return TOP_CENTER;
            else if (position.toLowerCase().equals(BOTTOM_CENTER.toString()))
                return BOTTOM_CENTER;
            else
                // this is here to throw exception if no enum defined
                return valueOf(position);
        }

    }


    public static class Parser implements JsonParser<JsResizeProperty> {
        @Override
        public JsResizeProperty parse(JSONObject json) throws JSONException {
            JsResizeProperty prop = new JsResizeProperty();
            // All four keys must be present before any is read. A missing one ends parsing with a
            // RuntimeException rather than a JSONException, so callers catching only JSONException
            // will not see it.
            if (!(json.has("width") && json.has("height") && json.has("offsetX") && json.has("offsetY"))) {
                throw new RuntimeException("ResizeProperties must supply all these fields: width, height, offsetX, offsetY, ");
            }
            prop.width = json.getInt("width");
            prop.height = json.getInt("height");
            // Only negative sizes are rejected, so a width or height of 0 passes. Offsets are not
            // range-checked and may be negative.
            if (prop.width < 0)
                throw new RuntimeException("Invalid width = " + prop.width + ". Resize property width must be a positive integer.");
            if (prop.height < 0)
                throw new RuntimeException("Invalid height = " + prop.height + ". Resize property height must be a positive integer.");

            prop.offsetX = json.getInt("offsetX");
            prop.offsetY = json.getInt("offsetY");
            // Defaults are set before the optional keys are read, so JSON without allowOffScreen
            // or customClosePosition yields true and TOP_RIGHT.
            prop.allowOffScreen = true;
            prop.customClosePosition = Position.TOP_RIGHT;
            if (json.has("allowOffScreen")) {
                prop.allowOffScreen = json.getBoolean("allowOffScreen");
            }
            if (json.has("customClosePosition")) {
                // An unrecognised position string throws from toEnum and aborts the whole parse,
                // so no partial object is returned.
                prop.customClosePosition = Position.toEnum(json.getString("customClosePosition"));
            }

            return prop;
        }
    }
}
