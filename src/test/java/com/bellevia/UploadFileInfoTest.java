/*
 * Checks that UploadFileInfo survives being written to a Parcel and read back through CREATOR. A
 * file map and a two-part list go in, and the copy must keep the path, the part count, and each
 * part's number and upload URL.
 */
package com.bellevia;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadFileInfoTest {
  @Test
  public void fileMapAndPartsListSurviveAParcelRoundTrip() {
    WritableMap file = Arguments.createMap();
    file.putString("path", "content://documents/a.bin");
    // The map keeps the int as a double, and getInt on the copy turns it back into 2.
    file.putInt("totalParts", 2);
    WritableArray parts = Arguments.createArray();
    for (int partNumber = 1; partNumber <= 2; partNumber++) {
      WritableMap part = Arguments.createMap();
      part.putInt("partNumber", partNumber);
      part.putString("uploadUrl", "http://127.0.0.1/parts/" + partNumber);
      parts.pushMap(part);
    }
    UploadFileInfo info = new UploadFileInfo(file, parts, null, null, null);

    Parcel parcel = Parcel.obtain();
    info.writeToParcel(parcel, 0);
    // Rewinding to the start is needed; otherwise createFromParcel would begin reading after the
    // data just written.
    parcel.setDataPosition(0);
    UploadFileInfo copy = UploadFileInfo.CREATOR.createFromParcel(parcel);

    assertEquals("content://documents/a.bin", copy.getFile().getString("path"));
    assertEquals(2, copy.getFile().getInt("totalParts"));
    assertEquals(2, copy.getPartsOfFiles().size());
    assertEquals("http://127.0.0.1/parts/2", copy.getPartsOfFiles().getMap(1).getString("uploadUrl"));
    assertEquals(2, copy.getPartsOfFiles().getMap(1).getInt("partNumber"));
  }
}
