// Stand-in for React Native's WritableArray (the runtime is not served here).
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
  void pushMap(ReadableMap map);

  void pushString(String value);
}
