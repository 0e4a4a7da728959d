package com.bellevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundUploadTest {
  @Rule
  public final RunningApp app = new RunningApp();
  private CiUploaderManager uploader;

  @Before
  public void start() {
    uploader = app.module("CiUploaderManager");
  }

  /**
   * Packs the maps into one array, in the order given, as one uploadArrayOfFiles call takes them.
   */
  private WritableArray files(WritableMap... files) {
    WritableArray array = Arguments.createArray();
    for (WritableMap file : files) {
      array.pushMap(file);
    }
    return array;
  }

  /**
   * The host puts each upload together under received/ by file name, so equal bytes show the parts
   * were joined whole and in order.
   */
  private void assertArrivedWhole(File file) throws Exception {
    File received = new File(app.folder, "received/" + file.getName());
    assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(received.toPath()));
  }

  /**
   * The reactNativeId of each uploadFileComplete event, in the order the files finished.
   */
  private List<String> completedIds() {
    List<String> ids = new ArrayList<>();
    for (WritableMap event : app.events("uploadFileComplete")) {
      ids.add(event.getString("reactNativeId"));
    }
    return ids;
  }

  @Test
  public void filesUploadOneAtATimeAndASecondCallIsQueued() throws Exception {
    File small = app.file("small.txt", 1000);
    // 5*1024*1024+4000 bytes, a little over 5 MiB; the test expects it to be split into two parts,
    // as the totalParts assertion checks.
    File big = app.file("big.bin", 5 * 1024 * 1024 + 4000);
    File later = app.file("later.bin", 3000);
    uploader.uploadArrayOfFiles(files(app.picked(small, "b1"), app.picked(big, "b2")), "ws", "token", app.host.getUrl());
    // A second call while the first is still running; its file must wait and finish after b1 and
    // b2.
    uploader.uploadArrayOfFiles(files(app.picked(later, "b3")), "ws", "token", app.host.getUrl());
    // Waits for the second end-of-process event, one for each call.
    app.waitFor("fullBackgroundUploadProcessComplete", 2);

    assertEquals(Arrays.asList("b1", "b2", "b3"), completedIds());
    assertArrivedWhole(small);
    assertArrivedWhole(big);
    assertArrivedWhole(later);
    // Index 1 is b2's start event, since b1 starts first.
    WritableMap started = app.events("backgroundUploadFile").get(1);
    assertEquals("b2", started.getString("reactNativeId"));
    assertEquals(2, started.getInt("totalParts"));
    // Progress events must carry the same asset id that the start event reported.
    assertEquals(started.getString("id"), app.events("Progress").get(0).getString("id"));
    assertTrue(app.notifications().contains("Ci file upload: Your file later.bin has finished uploading"));
  }

  @Test
  public void cancelledQueuedFileIsSkipped() throws Exception {
    File first = app.file("first.bin", 2000);
    File skipped = app.file("skipped.bin", 2100);
    File last = app.file("last.bin", 2200);
    uploader.uploadArrayOfFiles(files(app.picked(first, "c1"), app.picked(skipped, "c2"), app.picked(last, "c3")),
        "ws", "token", app.host.getUrl());
    // Cancels c2 before its turn; it must be skipped with no bytes at the host, and c3 must still
    // be sent.
    uploader.cancelFileUpload("c2");
    app.waitFor("fullBackgroundUploadProcessComplete", 1);

    assertEquals(Arrays.asList("c1", "c3"), completedIds());
    assertFalse(new File(app.folder, "received/skipped.bin").exists());
    assertArrivedWhole(last);
  }

  @Test
  public void refusedRequestReportsTheFileAndNotifies() throws Exception {
    File file = app.file("refused.bin", 1500);
    // No token is passed, so the host refuses; the file must be reported and the queue end without
    // any completion.
    uploader.uploadArrayOfFiles(files(app.picked(file, "e1")), "ws", "", app.host.getUrl());
    app.waitFor("onUploadBackgroundError", 1);
    // Gives late events time to arrive, so the exact event list below also proves that nothing
    // followed the error.
    Thread.sleep(500);
    // A condition that already holds: this is just one final idle of the main looper.
    app.waitUntil(() -> true);

    assertEquals(Arrays.asList("onUploadBackgroundError"), app.eventNames());
    WritableMap error = app.events("onUploadBackgroundError").get(0);
    assertEquals("refused.bin", error.getString("name"));
    assertEquals("e1", error.getString("reactNativeId"));
    assertTrue(app.notifications().contains("Something went wrong: Your file, refused.bin has failed to upload."));
    assertFalse(new File(app.folder, "received/refused.bin").exists());
  }

  @Test
  public void unreadableFileIsReportedAndTheNextFileGoesOn() throws Exception {
    WritableMap gone = app.picked(app.file("gone.bin", 1000), "g1");
    // Points g1 at a path that was never written, so reading it fails while g2 stays readable.
    gone.putString("uri", "file://" + new File(app.folder, "deleted.bin").getAbsolutePath());
    File next = app.file("next.bin", 1200);
    uploader.uploadArrayOfFiles(files(gone, app.picked(next, "g2")), "ws", "token", app.host.getUrl());
    app.waitFor("fullBackgroundUploadProcessComplete", 1);

    assertEquals("g1", app.events("onUploadBackgroundError").get(0).getString("reactNativeId"));
    assertEquals(Arrays.asList("g2"), completedIds());
    assertArrivedWhole(next);
  }
}
