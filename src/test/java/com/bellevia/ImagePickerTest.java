/*
 * Checks NativeImagePicker's two pickers by playing the system document picker. Each test calls
 * pickImage or pickFile and takes the intent it started for a result. It then answers through the
 * activity's shadow with content URIs from PickedFilesProvider, a plain file URI or a cancel; one
 * test destroys the activity first. The shared promise only records what it got: the resolved
 * value or the reject code.
 */
package com.bellevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
  @Rule
  public final RunningApp app = new RunningApp();
  private NativeImagePicker picker;
  private Object resolved;
  private String rejected;
  /**
   * Records the outcome in fields, so each test reads it after the result has been delivered.
   */
  private final Promise promise = new Promise() {
    @Override
    public void resolve(Object value) {
      resolved = value;
    }

    @Override
    public void reject(String code, String message) {
      rejected = code;
    }
  };

  @Before
  public void start() {
    picker = app.module("ImagePickerModule");
  }

  private ShadowActivity.IntentForResult request() {
    return shadowOf(app.activity).getNextStartedActivityForResult();
  }

  @Test
  public void pickImageResolvesNameSizeAndUriOfEachPickedFile() throws Exception {
    File photo = app.file("photo.jpg", 300);
    File video = app.file("clip.mp4", 7000);
    picker.pickImage(promise);

    ShadowActivity.IntentForResult request = request();
    // pickImage must open documents with multiple selection, limited to images and videos.
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
    assertTrue(request.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    assertArrayEquals(new String[] {"image/*", "video/*"},
        request.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
    // Several picks arrive as ClipData, one item for each URI, as the picker returns a multiple
    // selection.
    ClipData clip = ClipData.newRawUri("", app.uri(photo));
    clip.addItem(new ClipData.Item(app.uri(video)));
    Intent data = new Intent();
    data.setClipData(clip);
    shadowOf(app.activity).receiveResult(request.intent, Activity.RESULT_OK, data);

    ReadableArray files = (ReadableArray) resolved;
    assertEquals(2, files.size());
    ReadableMap second = files.getMap(1);
    assertEquals("clip.mp4", second.getString("name"));
    // The size is read through the content URI and must match the 7000 bytes that were written.
    assertEquals(7000, second.getInt("fileSize"));
    assertEquals(app.uri(video).toString(), second.getString("uri"));
  }

  @Test
  public void pickFileResolvesASingleFileGivenAsData() throws Exception {
    File doc = app.file("notes.pdf", 123);
    picker.pickFile(promise);

    ShadowActivity.IntentForResult request = request();
    // pickFile asks for any type.
    assertEquals("*/*", request.intent.getType());
    // A single pick comes back as the intent's data rather than as ClipData.
    shadowOf(app.activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(app.uri(doc)));

    ReadableMap file = ((ReadableArray) resolved).getMap(0);
    assertEquals("notes.pdf", file.getString("name"));
    assertEquals(123, file.getInt("fileSize"));
  }

  @Test
  public void fileWithoutProviderRowIsNamedByItsLastPathSegment() {
    picker.pickFile(promise);
    Intent data = new Intent().setData(Uri.parse("file:///sdcard/Movies/trip.mov"));
    shadowOf(app.activity).receiveResult(request().intent, Activity.RESULT_OK, data);

    ReadableMap file = ((ReadableArray) resolved).getMap(0);
    assertEquals("trip.mov", file.getString("name"));
    assertEquals("file:///sdcard/Movies/trip.mov", file.getString("uri"));
  }

  @Test
  public void cancelledPickerRejects() {
    picker.pickFile(promise);
    // A cancelled picker returns no data and must reject with this code.
    shadowOf(app.activity).receiveResult(request().intent, Activity.RESULT_CANCELED, null);

    assertEquals("E_FAILED_TO_SHOW_PICKER", rejected);
  }

  @Test
  public void pickWithoutCurrentActivityRejects() {
    // Once the activity is destroyed, the module has no current activity to start the picker from.
    app.controller.pause().stop().destroy();
    picker.pickImage(promise);

    assertEquals("E_ACTIVITY_DOES_NOT_EXIST", rejected);
  }
}
