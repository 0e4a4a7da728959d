/*
 * Builds the React Native host with developer support off, the autolinked packages plus
 * CiNativePackages, and "index" as the JS entry module. onCreate loads native libraries with
 * SoLoader, registers the orientation library's activity lifecycle callbacks, and calls a Flipper
 * hook that is empty.
 */
package com.bellevia;

import android.app.Application;
import android.content.Context;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;

import java.util.List;

import org.wonday.orientation.OrientationActivityLifecycle;

public class MainApplication extends Application implements ReactApplication {
  // notification channel id for uploading
  public static final String CHANNEL_NOTIFICATION_UPLOAD_ID ="NOTIFICATION_UPLOAD_ID";
  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {

          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages = new PackageList(this).getPackages();
          // Added after the autolinked packages, so the app's own native modules are exposed
          // alongside them.
          packages.add(new CiNativePackages());
          // Packages that cannot be autolinked yet can be added manually here
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // SoLoader must be set up before React Native loads any native code, so this runs right after
    // super.onCreate.
    SoLoader.init(this, /* native exopackage */ false);
    registerActivityLifecycleCallbacks(OrientationActivityLifecycle.getInstance());
    // Asking the host for its instance manager here makes it build one during onCreate.
    initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
  }

  /**
   * Flipper is not set up in this app; this hook does nothing.
   *
   * @param context
   * @param reactInstanceManager
   */
  private static void initializeFlipper(
      Context context, ReactInstanceManager reactInstanceManager) {
  }
}
