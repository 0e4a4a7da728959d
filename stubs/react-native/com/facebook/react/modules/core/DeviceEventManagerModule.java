// Stand-in for React Native's DeviceEventManagerModule: its RCTDeviceEventEmitter is the JS module
// that carries device events to the JS side's listeners.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
  public interface RCTDeviceEventEmitter {
    void emit(String eventName, Object data);
  }
}
