/*
 * Checks that JsonData reads absent keys, JSON nulls and values of the wrong shape as null, or 0
 * for ints, instead of throwing, while converting scalar values to strings.
 */
package com.obvefen.json;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JsonDataTest {

    @Test
    public void absentNullAndMistypedValuesReadAsNull() throws Exception {
        JsonData data = new JsonData(new JSONObject(
                "{\"name\":null,\"count\":3,\"meta\":\"text\",\"urls\":[\"a\",7,null],\"nested\":{\"k\":\"v\"}}"));
        assertNull(data.getString("missing"));
        assertNull(data.getString("name"));
        // A number read as a string comes back as its text.
        assertEquals("3", data.getString("count"));
        assertNull(data.getJsonData("meta"));
        assertNull(data.getJsonData("missing"));
        assertEquals("v", data.getJsonData("nested").getString("k"));
        assertEquals(0, data.getInt("missing"));
        assertNull(data.getArray("missing", String.class));
        // Array elements become strings one by one, a number as its text and a JSON null as null.
        assertArrayEquals(new String[]{"a", "7", null}, data.getArray("urls", String.class));
        assertTrue(data.get("urls") instanceof JSONArray);
        // A JSON null reads as Java null, not as a sentinel object.
        assertNull(data.get("name"));
    }
}
