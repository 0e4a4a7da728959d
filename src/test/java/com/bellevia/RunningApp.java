package com.bellevia;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import documents.PickedFilesProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import transferhost.TransferHost;

/** The app started as Android starts it, the transfer host stand-in, and the JS side's view. */
class RunningApp extends ExternalResource {
  ActivityController<MainActivity> controller;
  MainActivity activity;
  ReactContext js;
  /** Each event that reached the JS side: its name, then its data. */
  final List<Object[]> events = new CopyOnWriteArrayList<>();
  /** What ended a thread; on a device the first of them ends the app. */
  final List<Throwable> crashes = new CopyOnWriteArrayList<>();
  File folder;
  TransferHost host;

  @Override
  protected void before() throws IOException {
    // Set before the app starts, so a thread that later dies from an uncaught exception is
    // recorded for the check in after.
    Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
    // setup runs create, start and resume, so the React context can be read on the next line.
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    js = ((ReactApplication) RuntimeEnvironment.getApplication())
        .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    // Listens from the start, so events sent during a test are kept in arrival order.
    js.addJSEventListener((name, data) -> events.add(new Object[] {name, data}));
    Robolectric.setupContentProvider(PickedFilesProvider.class, PickedFilesProvider.AUTHORITY);
    folder = Files.createTempDirectory("app").toFile();
    // Port 0 lets the host take any free port; it writes what it puts together under received/ in
    // the temp folder.
    host = new TransferHost(0, new File(folder, "received"));
  }

  @SuppressWarnings("unchecked")
  <T> T module(String name) {
    return (T) js.getNativeModule(name);
  }

  File file(String name, int size) throws IOException {
    byte[] bytes = new byte[size];
    // Seeded by the size, so the same size always gives the same bytes.
    new Random(size).nextBytes(bytes);
    File file = new File(folder, name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(bytes);
    }
    return file;
  }

  Uri uri(File file) {
    return PickedFilesProvider.uriFor(file);
  }

  /** A file as JS passes it to uploadArrayOfFiles. */
  WritableMap picked(File file, String id) {
    WritableMap map = Arguments.createMap();
    map.putString("uri", uri(file).toString());
    // The length goes in as a double, the way JS numbers reach the bridge.
    map.putDouble("fileSize", file.length());
    map.putString("fileName", file.getName());
    map.putString("idFromReactNative", id);
    return map;
  }

  List<WritableMap> events(String name) {
    List<WritableMap> found = new ArrayList<>();
    for (Object[] event : events) {
      if (event[0].equals(name)) {
        // Assumes the event's data is a map, as it is for every event these tests read by name.
        found.add((WritableMap) event[1]);
      }
    }
    return found;
  }

  List<String> eventNames() {
    List<String> names = new ArrayList<>();
    for (Object[] event : events) {
      names.add((String) event[0]);
    }
    return names;
  }

  List<String> notifications() {
    List<String> shown = new ArrayList<>();
    NotificationManager manager = activity.getSystemService(NotificationManager.class);
    for (Notification notification : shadowOf(manager).getAllNotifications()) {
      shown.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
          + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
    return shown;
  }

  /** Idles the main looper, where results and broadcasts arrive, until the condition holds. */
  void waitUntil(BooleanSupplier condition) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 60_000;
    while (!condition.getAsBoolean()) {
      // The limit is 60 seconds; the failure message lists the events seen so far, to show where
      // the flow stopped.
      if (System.currentTimeMillis() > deadline) {
        fail("Timed out; events: " + eventNames());
      }
      // Runs what has been posted to the main looper since the last pass, then sleeps briefly so
      // the upload threads can go on.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    // One more pass after the condition holds, so work posted along with the awaited event also
    // runs.
    shadowOf(Looper.getMainLooper()).idle();
  }

  void waitFor(String event, int count) throws InterruptedException {
    waitUntil(() -> events(event).size() >= count);
  }

  /** A call of the JS side to the transfer host; null when the host refuses it. */
  JsonObject post(String path, String json) throws IOException {
    Request request = new Request.Builder()
        .url(host.getUrl() + path)
        .header("Authorization", "token")
        .post(RequestBody.create(json, MediaType.parse("application/json")))
        .build();
    try (Response response = new OkHttpClient().newCall(request).execute()) {
      // Any unsuccessful answer becomes null, which ForegroundUploadTest reads as the host
      // refusing.
      return response.isSuccessful() ? new Gson().fromJson(response.body().string(), JsonObject.class) : null;
    }
  }

  /** Lets the work that is already posted to the main looper end before the next test. */
  @Override
  protected void after() {
    long end = System.currentTimeMillis() + 300;
    try {
      // Idles for about 300 ms, with a condition that turns true only with time.
      waitUntil(() -> System.currentTimeMillis() > end);
    } catch (InterruptedException e) {
      // Restores the interrupt flag, so the runner still sees it.
      Thread.currentThread().interrupt();
    }
    host.stop();
    // Checked last, once the host is stopped, so a crash fails the test without leaving the host
    // running.
    assertTrue("Threads ended by " + crashes, crashes.isEmpty());
  }
}
