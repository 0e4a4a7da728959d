// The example: it does the JS side's part in place of the app's JavaScript, under Robolectric.
// It starts the transfer host stand-in on -Dport (any free port if none), with the files it puts
// together in -Dreceived, and the app (MainApplication from the manifest, MainActivity created and
// resumed), reaches the native modules by their JS names and picks the files named in -Dfiles
// through ImagePickerModule.pickFile, answering the system picker with content:// URIs as the
// system does. It passes them to CiUploaderManager.uploadArrayOfFiles with the host's URL and
// -Dtoken, or with -Dforeground=true uploads the first one through uploadFile after getting its
// asset and part URLs (-Dpartsize bytes each) from the host as JS does. It prints each event,
// callback and notification, and ends when the upload has completed, failed or been cancelled.
// -Dcancel=ID cancels that file; -Ddisconnect=true drops the network and -Dremove=true removes the
// app's task once the first upload has started. Run it as README says.
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.bellevia.CiUploaderManager;
import com.bellevia.FilePropreties.ThreadUploadFiles.ThreadUploadFiles;
import com.bellevia.MainActivity;
import com.bellevia.NativeImagePicker;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import documents.PickedFilesProvider;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import transferhost.TransferHost;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JsSideExample {
  private static final List<String> LAST_EVENTS = Arrays.asList("fullBackgroundUploadProcessComplete",
      "onUploadBackgroundError", "cancelForegroundUpload", "successCallback", "errorCallback");
  private final Set<Notification> shown = Collections.newSetFromMap(new IdentityHashMap<>());
  private final String token = System.getProperty("token", "");
  private volatile String lastEvent = "";
  private TransferHost host;

  @Test
  public void run() throws Exception {
    host = new TransferHost(Integer.getInteger("port", 0),
        new File(System.getProperty("received", "target/received")));
    System.out.println("transfer host stand-in at " + host.getUrl());
    Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ReactContext js = ((ReactApplication) RuntimeEnvironment.getApplication())
        .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    for (String name : new String[] {"CiUploaderManager", "ImagePickerModule", "SettingsModule"}) {
      System.out.println("NativeModules." + name + ": " + js.getNativeModule(name).getClass().getName());
    }
    js.addJSEventListener((eventName, data) -> event(eventName, data));

    // ImagePickerModule.pickFile, answered as the system's picker answers.
    Robolectric.setupContentProvider(PickedFilesProvider.class, PickedFilesProvider.AUTHORITY);
    ReadableArray[] picked = new ReadableArray[1];
    ((NativeImagePicker) js.getNativeModule("ImagePickerModule")).pickFile(new Promise() {
      @Override
      public void resolve(Object value) {
        picked[0] = (ReadableArray) value;
      }

      @Override
      public void reject(String code, String message) {
        System.out.println("pickFile rejected: " + code + " " + message);
      }
    });
    ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
    ClipData clip = null;
    for (String path : System.getProperty("files", "").split(",")) {
      Uri uri = PickedFilesProvider.uriFor(new File(path));
      if (clip == null) {
        clip = ClipData.newRawUri("", uri);
      } else {
        clip.addItem(new ClipData.Item(uri));
      }
    }
    Intent result = new Intent();
    result.setClipData(clip);
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
    System.out.println("pickFile resolved: " + picked[0]);

    CiUploaderManager uploader = (CiUploaderManager) js.getNativeModule("CiUploaderManager");
    if (Boolean.getBoolean("foreground")) {
      uploadForeground(uploader, picked[0].getMap(0));
    } else {
      WritableArray files = Arguments.createArray();
      for (int i = 0; i < picked[0].size(); i++) {
        ReadableMap pick = picked[0].getMap(i);
        WritableMap file = Arguments.createMap();
        file.putString("uri", pick.getString("uri"));
        file.putDouble("fileSize", pick.getDouble("fileSize"));
        file.putString("fileName", pick.getString("name"));
        file.putString("idFromReactNative", "file-" + (i + 1));
        files.pushMap(file);
      }
      uploader.uploadArrayOfFiles(files, "workspace-1", token, host.getUrl());
      if (System.getProperty("cancel") != null) {
        uploader.cancelFileUpload(System.getProperty("cancel"));
      }
    }

    boolean interrupted = false;
    long deadline = System.currentTimeMillis() + 120_000;
    while (!LAST_EVENTS.contains(lastEvent) && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      printNotifications();
      if (!interrupted && lastEvent.equals("backgroundUploadFile")) {
        interrupted = true;
        if (Boolean.getBoolean("disconnect")) {
          System.out.println("the network drops");
          shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
          activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (Boolean.getBoolean("remove")) {
          System.out.println("the app's task is removed");
          Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
          Robolectric.buildService(ThreadUploadFiles.class, service).create().get().onTaskRemoved(service);
        }
      }
      Thread.sleep(20);
    }
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    printNotifications();
    host.stop();
  }

  /** Gets the asset and its part URLs from the host as JS does, then calls uploadFile. */
  private void uploadForeground(CiUploaderManager uploader, ReadableMap pick) throws Exception {
    long partSize = Long.getLong("partsize", 5 * 1024 * 1024);
    JsonObject asset = post("/upload/multipart", "{\"name\":\"" + pick.getString("name") + "\",\"size\":"
        + (long) pick.getDouble("fileSize") + ",\"PartSize\":" + partSize + "}");
    String assetId = asset.get("assetId").getAsString();
    StringBuilder numbers = new StringBuilder();
    for (int partNumber = 1; partNumber <= asset.get("partCount").getAsInt(); partNumber++) {
      numbers.append(partNumber > 1 ? "," : "").append(partNumber);
    }
    JsonObject batch = post("/upload/multipart/" + assetId + "/batch", "{\"partNumbers\":[" + numbers + "]}");
    System.out.println("asset " + asset + ", parts " + batch.get("parts"));
    WritableMap file = Arguments.createMap();
    file.putString("path", pick.getString("uri"));
    file.putInt("totalParts", asset.get("partCount").getAsInt());
    file.putString("id", assetId);
    file.putString("idFromReactNative", "file-1");
    ReadableArray parts = Arguments.makeNativeArray(new Gson().fromJson(batch.get("parts"), List.class));
    uploader.uploadFile(file, parts, args -> event("successCallback", null), args -> event("errorCallback", null));
    if (System.getProperty("cancel") != null) {
      uploader.cancelForegroundUpload(System.getProperty("cancel"));
    }
  }

  private JsonObject post(String path, String json) throws IOException {
    Request request = new Request.Builder().url(host.getUrl() + path).header("Authorization", token)
        .post(RequestBody.create(json, MediaType.parse("application/json"))).build();
    try (Response response = new OkHttpClient().newCall(request).execute()) {
      return new Gson().fromJson(response.body().string(), JsonObject.class);
    }
  }

  private void event(String name, Object data) {
    System.out.println("event " + name + " " + data);
    lastEvent = name;
  }

  private void printNotifications() {
    NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    for (Notification notification : shadowOf(manager).getAllNotifications()) {
      if (shown.add(notification)) {
        System.out.println("notification \"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
            + "\": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
      }
    }
  }
}
