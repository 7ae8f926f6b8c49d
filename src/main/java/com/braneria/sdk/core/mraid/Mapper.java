/*
 * Exposes an object's contents as a key-value map.
 */
package com.braneria.sdk.core.mraid;

import java.util.Map;

public interface Mapper<K, V> {
    Map<K, V> toMap();
}
