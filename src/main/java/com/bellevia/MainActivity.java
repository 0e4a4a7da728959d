package com.bellevia;

import android.content.Intent;
import android.os.Bundle;

import com.bellevia.FilePropreties.ThreadUploadFiles.ThreadUploadFiles;
import com.bellevia.Network.NetworkStatusReceiver;
import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
  private final NetworkStatusReceiver networkStatusReceiver = new NetworkStatusReceiver();

  /**
   * The name of the JS app that the "index" module registers.
   */
  @Override
  protected String getMainComponentName() {
    return "bellevia";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Network loss reaches the running uploads through this receiver.
    networkStatusReceiver.register(this);
    // Started so that onTaskRemoved can warn of uploads cut by the app's removal.
    startService(new Intent(this, ThreadUploadFiles.class));
  }

  @Override
  protected void onDestroy() {
    networkStatusReceiver.unregister(this);
    super.onDestroy();
  }
}
