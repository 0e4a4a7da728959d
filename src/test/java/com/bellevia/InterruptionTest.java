/*
 * Checks how background uploads react to losing the network and to removal of the app's task,
 * using files large enough that the interruption lands mid-upload. Network loss is played by
 * clearing the active network and sending the connectivity broadcast to MainActivity's receiver.
 * Removal is played by calling onTaskRemoved on the service MainActivity started.
 */
package com.bellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.bellevia.FilePropreties.ThreadUploadFiles.ThreadUploadFiles;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterruptionTest {
  @Rule
  public final RunningApp app = new RunningApp();
  private CiUploaderManager uploader;

  @Before
  public void start() {
    uploader = app.module("CiUploaderManager");
  }

  private void upload(File file, String id) throws Exception {
    WritableArray files = Arguments.createArray();
    files.pushMap(app.picked(file, id));
    uploader.uploadArrayOfFiles(files, "ws", "token", app.host.getUrl());
  }

  @Test
  public void networkLossTellsJsOfTheFileAndTheQueueGoesOn() throws Exception {
    // 20 MiB keeps n1 uploading while the network drops; n2 is queued behind it.
    upload(app.file("cut.bin", 20 * 1024 * 1024), "n1");
    upload(app.file("next.bin", 1000), "n2");
    app.waitFor("backgroundUploadFile", 1);
    ConnectivityManager connectivity = app.activity.getSystemService(ConnectivityManager.class);
    shadowOf(connectivity).setActiveNetworkInfo(null);
    app.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    app.waitFor("eventNetworkDisconnected", 1);

    // The event's id holds the ids of the files that were cut, here only n1.
    assertEquals("[n1]", app.events("eventNetworkDisconnected").get(0).toHashMap().get("id").toString());
    assertTrue(app.notifications().contains("Network Disconnected: Connect with network to keep your upload"));
    // Two completions are awaited, and n2 must be the second file started, so the queue goes on
    // after the loss.
    app.waitFor("uploadFileComplete", 2);
    assertEquals("n2", app.events("backgroundUploadFile").get(1).getString("reactNativeId"));
  }

  @Test
  public void removingTheAppWhileUploadingWarnsThatTheUploadStartsAgain() throws Exception {
    // The service intent MainActivity started in onCreate, used to build the service and call
    // onTaskRemoved directly.
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    ThreadUploadFiles service = Robolectric.buildService(ThreadUploadFiles.class, started).create().get();
    service.onTaskRemoved(started);
    // With nothing uploading, removal must show no notification.
    assertTrue(app.notifications().isEmpty());

    // 12 MiB keeps r1 uploading when the task is removed a second time.
    upload(app.file("long.bin", 12 * 1024 * 1024), "r1");
    app.waitFor("backgroundUploadFile", 1);
    service.onTaskRemoved(started);

    assertTrue(app.notifications().get(0).startsWith("Ci Media Cloud: Status update on your file uploads: "
        + "Since the app has been closed, your file upload will start from the beginning"));
    app.waitFor("fullBackgroundUploadProcessComplete", 1);
  }
}
