package com.braneria.sdk.core.cta;

import java.util.HashMap;
import java.util.Map;

/**
 * Key/value properties read from a click-to-action URL. An absent key reads as "", so callers can
 * call isEmpty() on any key.
 */
public class PropertiesMap {

    private final Map<String, String> map = new HashMap<String, String>();

    public void put(String key, String value) {
        map.put(key, value);
    }

    public String get(String key) {
        String value = map.get(key);
        // A key stored with a null value also reads as "", while containsKey still reports it as
        // present.
        return value != null ? value : "";
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }
}
