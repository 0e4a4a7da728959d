// Stand-in for React Native's ReactContext (its bridge is native code that cannot run here). It
// holds the native modules, the resumed activity and the activity listeners, and hands the events
// that the modules emit to the listeners of the JS side.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  private final Map<String, NativeModule> nativeModules = new ConcurrentHashMap<>();
  private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
  private final List<RCTDeviceEventEmitter> jsListeners = new CopyOnWriteArrayList<>();
  private final RCTDeviceEventEmitter emitter =
      (eventName, data) -> {
        for (RCTDeviceEventEmitter listener : jsListeners) {
          listener.emit(eventName, data);
        }
      };
  private volatile Activity currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public void addNativeModule(NativeModule module) {
    nativeModules.put(module.getName(), module);
  }

  /** What JS reaches as NativeModules[name]. */
  public NativeModule getNativeModule(String name) {
    return nativeModules.get(name);
  }

  public <T> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(emitter);
  }

  /** The JS side's DeviceEventEmitter.addListener. */
  public void addJSEventListener(RCTDeviceEventEmitter listener) {
    jsListeners.add(listener);
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }
}
