// Stand-in for React Native's Arguments: builds the stand-in maps and arrays from Java values,
// numbers becoming doubles as they do on the bridge.
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public class Arguments {
  public static WritableMap createMap() {
    return new WritableNativeMap();
  }

  public static WritableArray createArray() {
    return new WritableNativeArray();
  }

  public static WritableNativeMap makeNativeMap(Map<String, Object> map) {
    // A null map throws a NullPointerException in this stub, whereas React Native's makeNativeMap
    // returns an empty map.
    WritableNativeMap nativeMap = new WritableNativeMap();
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      nativeMap.put(entry.getKey(), fromJava(entry.getValue()));
    }
    return nativeMap;
  }

  public static WritableNativeArray makeNativeArray(List list) {
    WritableNativeArray array = new WritableNativeArray();
    for (Object value : list) {
      array.add(fromJava(value));
    }
    return array;
  }

  @SuppressWarnings("unchecked")
  private static Object fromJava(Object value) {
    if (value instanceof Map) {
      return makeNativeMap((Map<String, Object>) value);
    } else if (value instanceof List) {
      return makeNativeArray((List) value);
    } else if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    return value;
  }

  static Object toJava(Object value) {
    if (value instanceof ReadableMap) {
      return ((ReadableMap) value).toHashMap();
    } else if (value instanceof ReadableArray) {
      return ((ReadableArray) value).toArrayList();
    }
    return value;
  }
}
