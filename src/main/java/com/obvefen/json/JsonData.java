package com.obvefen.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.Iterator;

/**
 * Read-only view of a JSON object from the rewards server. Absent keys and JSON nulls read as null.
 */
public class JsonData {

    private final JSONObject json;

    public JsonData(JSONObject json) {
        // Null becomes an empty object, so every getter reads as absent instead of throwing.
        this.json = json != null ? json : new JSONObject();
    }

    /**
     * @return the value as a string; null when the key is absent or JSON null
     */
    public String getString(String key) {
        Object value = get(key);
        // Non-string values come back through toString. For example, 5 reads as "5", and an array
        // reads as its JSON text.
        return value != null ? value.toString() : null;
    }

    /**
     * @return the nested object; null when the key is absent or its value is not an object
     */
    public JsonData getJsonData(String key) {
        JSONObject value = json.optJSONObject(key);
        return value != null ? new JsonData(value) : null;
    }

    /**
     * @return the value as an int; 0 when absent or not a number
     */
    public int getInt(String key) {
        // optInt also converts numeric strings, so "7" gives 7. It gives 0 for anything else, so 0
        // cannot be told from absent.
        return json.optInt(key);
    }

    /**
     * @return the array's entries as an array of the given type (values are converted to String, objects to JsonData); null when the key is absent or
     * not an array
     */
    @SuppressWarnings("unchecked")
    public <T> T[] getArray(String key, Class<T> type) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        // Array.newInstance gives a real T[], so callers get the element type rather than
        // Object[].
        T[] result = (T[]) Array.newInstance(type, array.length());
        for (int i = 0; i < array.length(); i++) {
            Object value = array.isNull(i) ? null : array.opt(i);
            if (type == JsonData.class) {
                // For JsonData, an entry that is not an object becomes null instead of failing the
                // cast.
                value = value instanceof JSONObject ? new JsonData((JSONObject) value) : null;
            } else if (value != null && type == String.class) {
                value = value.toString();
            }
            // Other types are cast as stored. An entry of another class throws ClassCastException.
            result[i] = type.cast(value);
        }
        return result;
    }

    /**
     * @return the raw org.json value (a JSONArray for arrays, a JSONObject for objects); null when absent or JSON null
     */
    public Object get(String key) {
        Object value = json.opt(key);
        // JSONObject.NULL is mapped to null, so callers test only one case.
        return value == JSONObject.NULL ? null : value;
    }

    public Iterator<String> keys() {
        return json.keys();
    }

    public JSONObject toJSONObject() {
        // Returns the wrapped object itself, so changes to it show through this view.
        return json;
    }
}
