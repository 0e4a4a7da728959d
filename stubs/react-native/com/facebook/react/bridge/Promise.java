// Stand-in for React Native's Promise (the runtime is not served here): a JS promise.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);
}
