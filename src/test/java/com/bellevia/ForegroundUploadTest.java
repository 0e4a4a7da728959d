package com.bellevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForegroundUploadTest {
  @Rule
  public final RunningApp app = new RunningApp();
  private CiUploaderManager uploader;
  private final AtomicInteger successes = new AtomicInteger();
  private final AtomicInteger errors = new AtomicInteger();
  private String assetId;
  private String partNumbers;

  @Before
  public void start() {
    uploader = app.module("CiUploaderManager");
  }

  /** Creates the asset and gets its part URLs as JS does. */
  private String parts(File file, int partSize) throws Exception {
    // The host answers with the assetId and the partCount for this size and part size.
    JsonObject asset = app.post("/upload/multipart",
        "{\"name\":\"" + file.getName() + "\",\"size\":" + file.length() + ",\"PartSize\":" + partSize + "}");
    assetId = asset.get("assetId").getAsString();
    int partCount = asset.get("partCount").getAsInt();
    StringBuilder numbers = new StringBuilder();
    for (int partNumber = 1; partNumber <= partCount; partNumber++) {
      // Builds the list of part numbers, e.g. a partCount of 3 gives "1,2,3".
      numbers.append(partNumber > 1 ? "," : "").append(partNumber);
    }
    partNumbers = numbers.toString();
    return app.post("/upload/multipart/" + assetId + "/batch", "{\"partNumbers\":[" + partNumbers + "]}").get("parts").toString();
  }

  private void upload(String path, String parts, String id) throws Exception {
    // Turns the parts JSON into a native array, as the bridge would hand it over from JS.
    ReadableArray array = Arguments.makeNativeArray(new Gson().fromJson(parts, List.class));
    WritableMap map = Arguments.createMap();
    map.putString("path", path);
    // totalParts is the number of part URLs handed over, not a second answer from the host.
    map.putInt("totalParts", array.size());
    map.putString("id", assetId);
    map.putString("idFromReactNative", id);
    uploader.uploadFile(map, array, args -> successes.incrementAndGet(), args -> errors.incrementAndGet());
  }

  /** Completes the asset as JS does after the upload; null when the host refuses. */
  private JsonObject complete() throws Exception {
    // Rewrites "1,2,3" as {"partNumber":1},{"partNumber":2},{"partNumber":3} for the batch
    // complete body.
    String parts = ("{\"partNumber\":" + partNumbers.replace(",", "},{\"partNumber\":") + "}");
    JsonObject batch = app.post("/upload/multipart/" + assetId + "/batch/complete", "{\"parts\":[" + parts + "]}");
    // The asset is completed only when the batch step is accepted; a refused batch gives null.
    return batch == null ? null : app.post("/upload/multipart/" + assetId + "/complete", "{\"assetId\":\"" + assetId + "\"}");
  }

  @Test
  public void partsArriveAtTheirUrlsAndSuccessIsCalledOnce() throws Exception {
    File file = app.file("fore.bin", 120_000);
    upload(app.uri(file).toString(), parts(file, 50_000), "f1");
    // finishUploadForeground marks the end on the JS side; the sleep and final idle then let a
    // second success call, if one were made, be counted.
    app.waitFor("finishUploadForeground", 1);
    Thread.sleep(100);
    app.waitUntil(() -> true);

    assertEquals(1, successes.get());
    assertEquals(0, errors.get());
    assertEquals("f1", app.events("finishUploadForeground").get(0).getString("reactNativeID"));
    assertEquals(assetId, app.events("Progress").get(0).getString("id"));
    // Completing the asset must succeed before the put-together file is compared with the
    // original.
    assertNotNull(complete());
    assertArrayEquals(Files.readAllBytes(file.toPath()),
        Files.readAllBytes(new File(app.folder, "received/fore.bin").toPath()));
  }

  @Test
  public void pathOfAnotherSchemeCallsTheErrorCallback() throws Exception {
    File file = app.file("web.bin", 1000);
    // uploadFile does not read an https path; the error callback is checked right after the call,
    // with no idling.
    upload("https://example.invalid/web.bin", parts(file, 1000), "f2");

    assertEquals(1, errors.get());
    assertEquals(0, successes.get());
  }

  @Test
  public void partThatCannotBeReadCallsTheErrorCallbackOnce() throws Exception {
    // Part URLs for 120000 bytes in 50000-byte parts, but the file handed over below has only
    // 60000 bytes, so a later part has nothing to read.
    String parts = parts(app.file("long.bin", 120_000), 50_000);
    upload("file://" + app.file("short.bin", 60_000).getAbsolutePath(), parts, "f5");
    // The error callback is expected once, not once for each failing part.
    app.waitUntil(() -> errors.get() > 0);

    assertEquals(1, errors.get());
    assertEquals(0, successes.get());
  }

  @Test
  public void refusedOrUnsentPartCallsTheErrorCallback() throws Exception {
    File file = app.file("lost.bin", 3000);
    // Each part URL is pointed at /gone/ in place of /parts/, so the parts are refused.
    upload(app.uri(file).toString(), parts(file, 3000).replace("/parts/", "/gone/"), "f6");
    app.waitUntil(() -> errors.get() == 1);
    // The part URLs are fetched while the host still runs; once it stops, this second upload
    // cannot send anything.
    String parts = parts(file, 3000);
    app.host.stop();
    // Clears the events so that the Progress check below covers only the unsent upload.
    app.events.clear();
    upload(app.uri(file).toString(), parts, "f7");
    app.waitUntil(() -> errors.get() == 2);

    assertTrue("progress without a sent byte", app.events("Progress").isEmpty());
    assertEquals(0, successes.get());
  }

  @Test
  public void cancelForegroundUploadStopsTheRemainingParts() throws Exception {
    File file = app.file("cut.bin", 400_000);
    // 1000-byte parts for 400000 bytes give many parts, so the cancel comes while most of them are
    // still unsent.
    upload("file://" + file.getAbsolutePath(), parts(file, 1000), "f3");
    uploader.cancelForegroundUpload("f3");
    app.waitFor("cancelForegroundUpload", 1);

    WritableMap cancelled = app.events("cancelForegroundUpload").get(0);
    assertEquals(assetId, cancelled.getString("fileId"));
    assertEquals("f3", cancelled.getString("reactNativeId"));
    // A cancelled upload must leave the asset unable to complete, so the batch complete step is
    // refused.
    assertNull(complete());
    assertEquals(0, successes.get());
  }

  @Test
  public void cancelAllForegroundUploadStopsTheTrackedUploads() throws Exception {
    File file = app.file("all.bin", 400_000);
    upload("file://" + file.getAbsolutePath(), parts(file, 1000), "f4");
    // Cancels every tracked foreground upload without naming one; f4 must still be reported by its
    // id.
    uploader.cancelAllForegroundUpload();
    app.waitFor("cancelForegroundUpload", 1);

    assertEquals("f4", app.events("cancelForegroundUpload").get(0).getString("reactNativeId"));
    assertNull(complete());
    assertEquals(0, successes.get());
  }
}
