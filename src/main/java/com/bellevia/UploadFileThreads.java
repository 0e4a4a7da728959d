package com.bellevia;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.facebook.common.internal.ImmutableMap;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileThreads {

    private ReactApplicationContext RNContext = null;

    /**
     * Written by setCancelled, possibly from another thread, and read by part threads in
     * checkCancelled; volatile makes the new value visible to them.
     */
    private volatile boolean isCancelled = false;
    /**
     * Mean of arrayProgress, from 0 to 1.
     */
    double totalProgress = 0;

    /**
     * One fraction from 0 to 1 per part, indexed by partNumber - 1 and sized from the file's
     * totalParts.
     */
    double arrayProgress[];
    /**
     * Last progress value emitted; a new event is sent only when progress has moved more than 0.05
     * from it.
     */
    double lastSent = 0;

    int totalParts;
    /**
     * Queue of part threads; index 0 is the one started next, and onFinish removes it once its
     * part is uploaded.
     */
    List<Thread> arrayThreads = new ArrayList<>();
    String fileId;
    /**
     * Counts finished parts; completion is reported when it reaches partsOfFiles.size().
     */
    Integer partUploadedCount = 0;
    Boolean uploadFinished = false;
    java.io.File customFile;

    private ReadableMap file;
    private ReadableArray partsOfFiles;
    private Callback callBack;
    private Callback errorCallback;

    public UploadFileThreads(ReadableMap file, ReadableArray partsOfFiles, Callback callBack, Callback errorCallback, ReactApplicationContext context) {
        this.file = file;
        this.partsOfFiles = partsOfFiles;
        this.callBack = callBack;
        this.errorCallback = errorCallback;
        this.RNContext = context;
    }

    /**
     * Emits through RCTDeviceEventEmitter; this class sends Progress, finishUploadForeground and
     * cancelForegroundUpload.
     */
    public static void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

/**
 * Emptying the list means a later runThreads has no head thread to start.
 */
public void interruptThreads() {
        for (Thread thread : arrayThreads) {
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
            }
        }
        arrayThreads.clear();
}

/**
 * The cancel flag is checked first, so a cancelled upload also emits cancelForegroundUpload with
 * fileId and idFromReactNative. A bare interrupt only throws. isInterrupted leaves the interrupt
 * flag set.
 */
private void checkCancelled() throws InterruptedException {
        if (isCancelled) {
            WritableNativeMap map = new WritableNativeMap();
            map.putString("fileId", fileId);
            map.putString("reactNativeId", this.file.getString("idFromReactNative"));
            UploadFileThreads.sendEvent(RNContext, "cancelForegroundUpload", map);
            throw new InterruptedException("Upload cancelled");
        }

        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("Thread interrupted");
        }
}

// Helper function to get filename from a Uri
    private String getFileName(ContentResolver contentResolver, Uri uri) {
        String fileName = null;
        if (uri.getScheme().equals("content")) {
            try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                invokeCallbackError(errorCallback);
            }
        }
        return fileName;
    }

// Helper function to create a java.io.File from a content:// Uri
private java.io.File createFileFromContentUri(Context context, Uri contentUri) {
    ContentResolver contentResolver = context.getContentResolver();
    String fileName = getFileName(contentResolver, contentUri);
    if (fileName != null) {
        fileName = new java.io.File(fileName).getName();
        if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
            fileName = null;
        }
    }
    if (fileName == null) {
        fileName = "temp_file"; // Default file name if not found
    }
    java.io.File tempFile = new java.io.File(context.getCacheDir(), fileName);

    try (InputStream inputStream = contentResolver.openInputStream(contentUri);
         FileOutputStream outputStream = new FileOutputStream(tempFile)) {
        if (inputStream != null) {
            byte[] buffer = new byte[1024];
            int read;
            // Copies 1024 bytes at a time and stops when read returns 0 or -1.
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
                // Check for cancellation
                checkCancelled();
            }
        }
    } catch (Exception e) {
        // Cancellation raised inside the loop also lands here, so it is reported through
        // invokeCallbackError rather than as a cancel. A tempFile is returned only after a full
        // copy, or as an empty file when the stream is null.
        invokeCallbackError(errorCallback);
    }

    return tempFile;
}

// Helper function to get java.io.File from a Uri
private java.io.File getFileFromUri(Context context, Uri uri) {
    if ("content".equalsIgnoreCase(uri.getScheme())) {
        // Handle content:// URI
        return createFileFromContentUri(context, uri);
    } else if ("file".equalsIgnoreCase(uri.getScheme())) {
        // Handle file:// URI
        return new java.io.File(uri.getPath());
    }
    return null;
}

    /**
     * Never returns normally: it always throws after invoking the callback, so the caller's
     * remaining statements do not run. The callback runs once, and no success follows it.
     */
    public void invokeCallbackError(Callback errorCallback) {
        if (errorCallback != null && !uploadFinished) {
            uploadFinished = true;
            errorCallback.invoke();
        }
        throw new RuntimeException("Error in UploadFileThreads");
    }

/**
 * Starts the head thread and blocks the caller until it ends. An interruption is only logged, and
 * the error callback is not invoked. Any other failure invokes it and returns, since both callers
 * would report a thrown failure again.
 */
public void runThreads(Callback errorCallback) {
    // join waits only for the head thread's body to end. Later parts are started by onFinish, not
    // by this loop.
    if (arrayThreads.size() > 0) {
        try {
            arrayThreads.get(0).start();
            arrayThreads.get(0).join();
            // Check if the upload was cancelled
            checkCancelled();
        } catch (InterruptedException e) {
            System.out.println("Thread was interrupted");
        } catch (Exception e) {
            errorCallback.invoke();
        }
    }
}

/*
  * Function to create and run threads to upload the file
  * */

public void CreateThreadToUploadFile() {
        // Expects the file map to have path, totalParts, id and idFromReactNative. Each part map
        // needs partNumber, startOffset, size and uploadUrl.
        Uri uri = Uri.parse(file.getString("path"));
        // Get file from Uri
        customFile = getFileFromUri(RNContext, uri);

        if (customFile == null) {
            invokeCallbackError(errorCallback);
            return;
        }
        // Every partNumber must lie in 1..totalParts, or the progress write in onProgressUpdate
        // goes out of bounds.
        arrayProgress = new double[file.getInt("totalParts")];
        Arrays.fill(arrayProgress, 0);
        totalParts = file.getInt("totalParts");
        fileId = file.getString("id");

        // Reset so a reused instance can report completion or an error again.
        uploadFinished = false;
        partUploadedCount = 0;

        if (file.getString("path") != null && !file.getString("path").trim().isEmpty()) {
            try {
                JSONArray array = new JSONArray();
                for (int j = 0; j < partsOfFiles.size(); j++) {
                    // Copied into an effectively final local so the lambda can capture this part's
                    // index.
                    int filePart = j;
                        Thread thread = new Thread(() -> {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("partNumber", partsOfFiles.getMap(filePart).getInt("partNumber"));
                            array.put(jsonObject);
                            // Check if the upload was cancelled
                            checkCancelled();
                            byte[] fileByteArray;
                            try (FileChannel fileChannel = new FileInputStream(customFile).getChannel()) {
                            int offset = partsOfFiles.getMap(filePart).getInt("startOffset");
                            // Offset and size are read as int, so a part must start and end below
                            // 2^31 bytes. The mapped bytes are copied out so the channel is closed
                            // before the upload, and also when mapping fails.
                            MappedByteBuffer buffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, offset, partsOfFiles.getMap(filePart).getInt("size"));
                            fileByteArray = new byte[buffer.remaining()];
                            buffer.get(fileByteArray);
                            }
                            // Checked again after the read so a cancel during mapping stops the
                            // part before any network call.
                            checkCancelled();
                            Map<String, String> header = ImmutableMap.of(
                                    "Content-Length", String.valueOf(partsOfFiles.getMap(filePart).getInt("size"))
                            );
                            FileUploader fileUploader = new FileUploader();
                            fileUploader.uploadFiles(partsOfFiles.getMap(filePart).getString("uploadUrl"), header, fileByteArray, new FileUploader.PRRequestBody.UploadCallbacks() {
                                @Override
                                public void onProgressUpdate(int percentage) {
                                    try {
                                        // Example with totalParts 4: part 1 done and part 2 at 50
                                        // percent give arrayProgress [1, 0.5, 0, 0], total 1.5 and
                                        // totalProgress 0.375. With lastSent at 0.3 the change is
                                        // 0.075, above 0.05, so "0.375" is emitted as a string and
                                        // becomes lastSent.
                                        arrayProgress[partsOfFiles.getMap(filePart).getInt("partNumber") - 1] = percentage / 100.0;
                                         double total = 0;
                                        for (double v : arrayProgress) {
                                                total += v;
                                            }
                                        totalProgress = total / totalParts;
                                        if (Math.abs(lastSent - totalProgress) > 0.05) {
                                            lastSent = totalProgress;
                                            WritableNativeMap params = new WritableNativeMap();
                                            params.putString("id", fileId);
                                            params.putString("progress", String.valueOf(totalProgress));
                                            UploadFileThreads.sendEvent(RNContext, "Progress", params);
                                        }
                                    } catch (Exception e) {
                                        invokeCallbackError(errorCallback);
                                    }
                                }

                                @Override
                                public void onError() {
                                    // Runs on a callback thread, where a throw would end the app.
                                    errorCallback.invoke();
                                }

                                @Override
                                public void onFinish() {
                                    try {
                                        // runThreads blocks this callback until the next part's
                                        // thread body ends. The finish check runs afterwards, and
                                        // uploadFinished lets the finish event and callBack fire
                                        // only once. JavaScript must read the key reactNativeID
                                        // here, while the cancel event uses reactNativeId.
                                        partUploadedCount++;
                                        arrayThreads.remove(0);
                                        runThreads(errorCallback);
                                        if (partUploadedCount >= partsOfFiles.size() && !uploadFinished) {
                                            WritableNativeMap params = new WritableNativeMap();
                                            params.putString("id", fileId);
                                            params.putString("reactNativeID", file.getString("idFromReactNative"));
                                            uploadFinished = true;
                                            UploadFileThreads.sendEvent(RNContext, "finishUploadForeground", params);
                                            callBack.invoke();
                                        }
                                    } catch (Exception e) {
                                        invokeCallbackError(errorCallback);
                                    }
                                }
                            });
                        } catch (IOException | JSONException | InterruptedException e) {
                            if (e instanceof InterruptedException) {
                                    System.out.println("Upload was cancelled: " + e.getMessage());
                                } else {
                                     // This thread ends here; a throw would end the app.
                                     errorCallback.invoke();
                                }
                            }
                        });
                        // Threads are only queued here; none runs until runThreads starts the
                        // head.
                        arrayThreads.add(thread);
                    }
                    // Blocks the caller until the first part's thread body ends.
                    runThreads(errorCallback);
                } catch (Exception e) {
                    errorCallback.invoke();
                }
            }
        }
    /**
     * Takes effect at the next checkCancelled in a part thread, the content copy loop or
     * runThreads. This class does not stop an upload already handed to FileUploader.
     */
    public void setCancelled(boolean cancelled) {
        this.isCancelled = cancelled;
    }
}
