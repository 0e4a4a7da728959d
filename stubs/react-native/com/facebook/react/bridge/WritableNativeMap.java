// Stand-in for React Native's WritableNativeMap: a plain Java map in place of the native one.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
  private final Map<String, Object> values = new HashMap<>();

  @Override
  public String getString(String name) {
    return (String) values.get(name);
  }

  @Override
  public double getDouble(String name) {
    // A missing key fails here with a NullPointerException from unboxing, as in getInt below,
    // whereas React Native's map throws NoSuchKeyException.
    return ((Number) values.get(name)).doubleValue();
  }

  @Override
  public int getInt(String name) {
    return ((Number) values.get(name)).intValue();
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> map = new HashMap<>();
    for (Map.Entry<String, Object> entry : values.entrySet()) {
      map.put(entry.getKey(), Arguments.toJava(entry.getValue()));
    }
    return map;
  }

  void put(String key, Object value) {
    values.put(key, value);
  }

  @Override
  public void putString(String key, String value) {
    values.put(key, value);
  }

  @Override
  public void putDouble(String key, double value) {
    values.put(key, value);
  }

  @Override
  public void putInt(String key, int value) {
    values.put(key, (double) value);
  }

  @Override
  public void putBoolean(String key, boolean value) {
    values.put(key, value);
  }

  @Override
  public void putArray(String key, ReadableArray value) {
    values.put(key, value);
  }

  @Override
  public String toString() {
    return toHashMap().toString();
  }
}
