// Stand-in for React Native's Callback (the runtime is not served here): a JS function.
package com.facebook.react.bridge;

public interface Callback {
  void invoke(Object... args);
}
