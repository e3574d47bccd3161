/*
 * Static map lookup that returns the fallback only when the key is absent; a key mapped to null
 * still yields null.
 */
package com.belvomex.utils;

import java.util.Map;

public final class MapUtils
{
  private MapUtils()
  {
    throw new UnsupportedOperationException(MapUtils.class.getSimpleName() +
                                            " is a utility class. Do not instantiate.");
  }

  public static <K, V> V getOrDefault(Map<K, V> map, K key, V defaultValue)
  {
    // containsKey is checked first, so a stored null wins over the default value.
    return map.containsKey(key) ? map.get(key) : defaultValue;
  }
}
