/*
 * React Native module "ImagePickerModule" that opens the system document picker and resolves a JS
 * promise with an array of maps holding name, fileSize and uri. pickImage limits the picker to
 * images and videos, while pickFile allows any type; both allow several items. Each stores the
 * promise in one field and starts the activity. The listener registered in the constructor then
 * receives the result, builds the array through getFileDetails and clears the field. Only one
 * promise is held at a time, and a new call replaces it.
 */
package com.bellevia;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

public class NativeImagePicker extends ReactContextBaseJavaModule {
    /**
     * Set by the pick methods and cleared once settled or when the launch fails. null means no
     * pick is pending, and the listener checks for that before handling a result.
     */
    private Promise pickerPromise;
    private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
    private static final String E_FAILED_TO_SHOW_PICKER = "E_FAILED_TO_SHOW_PICKER";
    /**
     * These request codes tag the two picker launches, so onActivityResult can tell its own
     * results apart from other activities' results.
     */
    private static final int IMAGE_PICKER_REQUEST = 467081;
    private static final int FILE_PICKER_REQUEST = 467082;

    public NativeImagePicker(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @Override
    public String getName() {
        return "ImagePickerModule";
    }

    @ReactMethod
    public void pickImage(Promise promise) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
            return;
        }

        pickerPromise = promise;

        try {
            // Create a new intent to open the image picker
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});

            currentActivity.startActivityForResult(intent,IMAGE_PICKER_REQUEST);
        } catch (Exception e) {
            pickerPromise.reject(E_FAILED_TO_SHOW_PICKER, "Failed to show picker");
            pickerPromise = null;
        }
    }

    @ReactMethod
    public void pickFile(Promise promise) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
            return;
        }
        pickerPromise = promise;
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("*/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE , true);
            currentActivity.startActivityForResult(intent, FILE_PICKER_REQUEST);
        }catch (Exception error){
            pickerPromise.reject(E_FAILED_TO_SHOW_PICKER, "Failed to show file picker");
            pickerPromise = null;
        }
    }

    /**
     * Reads the display name and size from the first row the content resolver returns. size is
     * stored with putDouble because the bridge map has no long setter. If there is no cursor, the
     * name is the last path segment and the map has no fileSize key. The uri string is always
     * added.
     */
    private WritableMap getFileDetails(Activity activity, Uri uri) {
        WritableMap map = new WritableNativeMap();
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);

        if (cursor != null) {
            try {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                cursor.moveToFirst();
                String name = cursor.getString(nameIndex);
                long size = cursor.getLong(sizeIndex);

                map.putString("name", name);
                map.putDouble("fileSize", size);
            } finally {
                cursor.close();
            }
        } else {
            String name = uri.getPath();
            if(name != null) {
                // A path such as "/docs/a.pdf" gives "a.pdf"; a path with no slash stays whole.
                name = name.substring(name.lastIndexOf('/')+1);
            } else {
                name = "unknown";
            }
            map.putString("name", name);
        }
        map.putString("uri", uri.toString());
        return map;
    }

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            super.onActivityResult(activity, requestCode, resultCode, data);
            // Results for other request codes belong to other activities and leave the promise
            // pending.
            if (pickerPromise != null && (requestCode == IMAGE_PICKER_REQUEST || requestCode == FILE_PICKER_REQUEST)) {
                if (resultCode == Activity.RESULT_OK) {
                    WritableArray aggregateArray = new WritableNativeArray();
                    if (requestCode == IMAGE_PICKER_REQUEST || requestCode == FILE_PICKER_REQUEST) {

                        // When several items are picked they come in ClipData, and a single pick
                        // may arrive only through getData, so both are checked in that order.
                        if (data.getClipData() != null) {
                            int count = data.getClipData().getItemCount();
                            for (int i = 0; i < count; i++) {
                                Uri uri = data.getClipData().getItemAt(i).getUri();
                                WritableMap map = getFileDetails(activity ,  uri);
                                aggregateArray.pushMap(map);
                            }
                        } else if (data.getData() != null) {
                            // Single file is picked
                            Uri uri = data.getData();
                            WritableMap map = getFileDetails(activity , uri);
                            aggregateArray.pushMap(map);

                        }
                        // Resolves even when neither source holds a uri, giving an empty array.
                        pickerPromise.resolve(aggregateArray);
                    }
                } else  {
                    // Any result other than RESULT_OK, including a cancel, rejects with the
                    // E_FAILED_TO_SHOW_PICKER code.
                    pickerPromise.reject(E_FAILED_TO_SHOW_PICKER , "Picker was cancelled or failed.");
                }
                // Clearing the promise makes later results with these request codes be ignored.
                pickerPromise = null;
            }
        }
    };

}
