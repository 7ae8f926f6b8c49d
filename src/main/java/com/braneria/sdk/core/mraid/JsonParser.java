/*
 * Converts a JSON object into a typed value, and may throw any exception on bad input.
 */
package com.braneria.sdk.core.mraid;

import org.json.JSONObject;

public interface JsonParser<T> {
    T parse(JSONObject json) throws Exception;
}
