// Stand-in for SoLoader. The served one (com.facebook.soloader:soloader) does not run under
// Robolectric: init reads the application's nativeLibraryDir, which Robolectric leaves null, and
// throws. Here native libraries are Android's own to load (System.loadLibrary), and React Native's,
// the only ones SoLoader would find, are not served, so init has nothing to set up.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
  public static void init(Context context, boolean nativeExopackage) {}
}
