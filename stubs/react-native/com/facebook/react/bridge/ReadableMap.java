// Stand-in for React Native's ReadableMap (the runtime is not served here): a map from JS.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
  String getString(String name);

  double getDouble(String name);

  /** Numbers from JS arrive as doubles; this reads one as an int. */
  int getInt(String name);

  HashMap<String, Object> toHashMap();
}
