/*
 * Robolectric tests that run with the RunningApp rule in place and check what start-up wires
 * together. The first test covers four things: the native modules JS reaches by name, the activity
 * the React context sees as current, the upload service that is started, and the connectivity
 * receiver that is registered. It also checks that the receiver is gone once the activity is
 * destroyed. The second test checks that SettingsModule.openSettings launches the system settings
 * screen as a new task.
 */
package com.bellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.bellevia.FilePropreties.ThreadUploadFiles.ThreadUploadFiles;
import com.bellevia.Network.NetworkStatusReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Rule
  public final RunningApp app = new RunningApp();

  @Test
  public void startReachesModulesByJsNameAndJoinsReceiverAndService() {
    assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
    assertTrue(app.module("CiUploaderManager") instanceof CiUploaderManager);
    assertTrue(app.module("ImagePickerModule") instanceof NativeImagePicker);
    assertTrue(app.module("SettingsModule") instanceof SettingsModule);
    assertEquals(app.activity, app.js.getCurrentActivity());

    // getNextStartedService takes the oldest recorded start off the queue, so this expects
    // ThreadUploadFiles to be the first service started.
    Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(ThreadUploadFiles.class.getName(), service.getComponent().getClassName());
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
        .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof NetworkStatusReceiver
            && wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)));
    // The receiver is checked before and after the activity is paused, stopped and destroyed, so
    // the test fails if the receiver is still registered after destroy.
    app.controller.pause().stop().destroy();
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
        .noneMatch(wrapper -> wrapper.broadcastReceiver instanceof NetworkStatusReceiver));
  }

  @Test
  public void openSettingsStartsTheSettingsScreen() {
    ((SettingsModule) app.module("SettingsModule")).openSettings();

    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Settings.ACTION_SETTINGS, started.getAction());
    // Android requires this flag when an activity is started from a context that is not itself an
    // activity.
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }
}
