/*
 * Checks that JsResizeProperty.Parser turns a JSON object into a resize property, filling defaults
 * for optional keys and throwing on bad input.
 */
package com.braneria.sdk.core.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsResizePropertyTest {

    /**
     * Goes through org.json, so the unquoted keys and single-quoted strings below are accepted by
     * JSONObject's lenient parsing before the Parser sees them.
     */
    private static JsResizeProperty parse(String json) throws Exception {
        return new JsResizeProperty.Parser().parse(new JSONObject(json));
    }

    @Test
    public void parserReadsSizeOffsetsAndClosePosition() throws Exception {
        // allowOffScreen and customClosePosition are absent here, so the TOP_RIGHT asserted below
        // is the value the parser fills in by default.
        JsResizeProperty p = parse("{width:200,height:100,offsetX:-5,offsetY:8}");
        assertEquals(200, p.getWidth());
        assertEquals(-5, p.getOffsetX());
        assertEquals(JsResizeProperty.Position.TOP_RIGHT, p.getCustomClosePosition());

        // A width of 0 is accepted, while -1 below is rejected; the position text 'Bottom-Center'
        // must map to BOTTOM_CENTER.
        p = parse("{width:0,height:1,offsetX:0,offsetY:0,allowOffScreen:false,customClosePosition:'Bottom-Center'}");
        assertFalse(p.isAllowOffScreen());
        assertEquals(JsResizeProperty.Position.BOTTOM_CENTER, p.getCustomClosePosition());

        // Each input must throw a RuntimeException: one lacks offsetY, one has a negative width,
        // one names an unknown position; fail(bad) reports which input parsed when it should not
        // have.
        for (String bad : new String[] {"{width:1,height:1,offsetX:0}", "{width:-1,height:1,offsetX:0,offsetY:0}",
                "{width:1,height:1,offsetX:0,offsetY:0,customClosePosition:'middle'}"}) {
            try {
                parse(bad);
                fail(bad);
            } catch (RuntimeException expected) {
            }
        }
    }
}
