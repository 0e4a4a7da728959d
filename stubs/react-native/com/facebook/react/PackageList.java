// Stand-in for the PackageList that React Native's autolinking generates at build time. The only
// autolinked package, react-native-orientation-locker's OrientationPackage, needs the React Native
// runtime and does not run here, so the list starts empty.
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {}

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
