/*
 * Hands React Native the app's three native modules, each built on the given application context;
 * JS reaches each one by the name it reports.
 */
package com.bellevia;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * This app's own native modules, added to the packages in MainApplication.
 */
public class CiNativePackages implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A fresh list and fresh modules each time React Native asks.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new CiUploaderManager(reactContext));
        modules.add(new NativeImagePicker(reactContext));
        modules.add(new SettingsModule(reactContext));
        return modules;
    }
}
