// Stand-in for React Native's ReactInstanceManager: creates the ReactApplicationContext and every
// package's native modules, and follows the host activity.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class ReactInstanceManager {
  private final Context context;
  private final List<ReactPackage> packages;
  private ReactApplicationContext currentReactContext;

  ReactInstanceManager(Context context, List<ReactPackage> packages) {
    this.context = context;
    this.packages = packages;
  }

  public void createReactContextInBackground() {
    if (currentReactContext != null) {
      return;
    }
    // This builds the context and every module synchronously on the caller's thread, unlike React
    // Native, which does this work on a background thread.
    ReactApplicationContext reactContext = new ReactApplicationContext(context);
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
        reactContext.addNativeModule(module);
      }
    }
    currentReactContext = reactContext;
  }

  public ReactContext getCurrentReactContext() {
    return currentReactContext;
  }

  public void onHostResume(Activity activity) {
    currentReactContext.setCurrentActivity(activity);
  }

  public void onHostDestroy(Activity activity) {
    if (currentReactContext.getCurrentActivity() == activity) {
      currentReactContext.setCurrentActivity(null);
    }
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    currentReactContext.onActivityResult(activity, requestCode, resultCode, data);
  }
}
