/*
 * React Native module named "SettingsModule" whose openSettings method opens the system Settings
 * screen.
 */
package com.bellevia;

import android.content.Intent;
import android.provider.Settings;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class SettingsModule extends ReactContextBaseJavaModule {
    ReactApplicationContext reactContext;

    public SettingsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void openSettings() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        // The activity is started from the application context rather than an activity, and
        // Android requires FLAG_ACTIVITY_NEW_TASK there; without it the start throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getReactApplicationContext().startActivity(intent);
    }

    @Override
    public String getName() {
        return "SettingsModule";
    }
}
