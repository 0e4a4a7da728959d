// Stand-in for React Native's NativeModule: JS finds a module by the name that getName returns.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
