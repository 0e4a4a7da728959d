/*
 * Uploads one file's parts to per-part URLs from an Android service and reports progress and
 * results to React Native as device events and notifications. startUpload resolves the file's path
 * to a local File, copying content URIs into the cache dir, then builds one thread per part and
 * queues them in arrayThreads. runThreads starts only the head of that queue, and each part's
 * onFinish removes the head and starts the next, so parts go out one after another in list order.
 * Per-part percentages kept in arrayProgress are averaged into totalProgress, and once every part
 * has finished the batch is completed on the transfer host and JS is told.
 */
package com.bellevia.FilePropreties.ThreadUploadFiles;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.OpenableColumns;

import com.bellevia.AsyncSplitFile;
import com.bellevia.FilePropreties.FilePropretiesToUpload.FilePropretiesToUpload;
import com.bellevia.FileUploader;
import com.bellevia.Interfaces.CompleteBatchCallback;
import com.bellevia.Interfaces.UploadCompleteListener;
import com.bellevia.Notifications.NotificationModule;
import com.bellevia.TaskManager;
import com.facebook.common.internal.ImmutableMap;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadUploadFiles extends Service {
    /**
     * Upload description supplied by the caller; startUpload reads its path, id, reactNativeId,
     * totalParts and parts list.
     */
    private FilePropretiesToUpload file;
    /**
     * Told once that every part has finished, just before the batch completion is requested.
     */
    private ThreadUploadFilesCallback callback;
    private ReactApplicationContext RNContext = null;
    private String AuthToken;
    private String TransferHost;
    private String WorkspaceId;
    /**
     * Mean fraction uploaded across all parts, from 0.0 to 1.0, recomputed on each progress
     * callback.
     */
    double totalProgress = 0;
    /**
     * Last totalProgress value emitted as a Progress event; it throttles events to moves larger
     * than 0.05.
     */
    double lastSent = 0;
    /**
     * Queue of part threads not yet finished; index 0 is the one that runs, and onFinish removes
     * it before starting the next.
     */
    List<Thread> arrayThreads = new ArrayList<Thread>();
    /**
     * Parts finished so far, compared with the parts list size to detect the end of the upload.
     */
    Integer partUploadedCount = 0;
    /**
     * Set once the finishing work begins, so that work runs a single time even if onFinish fires
     * again.
     */
    Boolean uploadFinished = false;
    /**
     * Local file the part bytes are read from: the cache copy for content URIs, or the path itself
     * for file URIs.
     */
    File customFile;
    /**
     * Per-part fraction uploaded, indexed by part number minus one, so part numbers must run from
     * 1 to totalParts.
     */
    double[] arrayProgress;
    String fileId;
    int totalParts;
    private int listenerCount = 0;
    private UploadCompleteListener listener;

    /**
     * Android creates services through this no-arg constructor; it leaves every upload field null,
     * so only the lifecycle methods at the bottom can run on such an instance.
     */
    public ThreadUploadFiles() {};

    /**
     * Drives an upload directly; the context is needed for events and notifications, and listener
     * is used by invokeCallbackError.
     */
    public ThreadUploadFiles( FilePropretiesToUpload file, ThreadUploadFilesCallback callback, ReactApplicationContext RNContext,  String AuthToken, String TransferHost, String WorkspaceId, UploadCompleteListener listener) {
        this.file = file;
        this.callback = callback;
        this.RNContext = RNContext;
        this.AuthToken = AuthToken;
        this.TransferHost = TransferHost;
        this.WorkspaceId = WorkspaceId;
        this.listener = listener;
    }

    /**
     * Emits on the JS device event emitter; params may be null, as the final completion event
     * passes.
     */
    public static void sendEvent(ReactContext reactContext,  String eventName, WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }
    /**
     * Reports a failed file both as a system notification and as an onUploadBackgroundError event
     * carrying name, size, reactNativeId and workspace id.
     */
    public void sendEventErrorUploadFile(FilePropretiesToUpload file) {
        WritableMap params = Arguments.createMap();
        params.putString("name", file.getName());
        params.putDouble("size", file.getSize());
        params.putString("reactNativeId", file.getReactNativeId());
        params.putString("workspaceId", WorkspaceId);
        NotificationModule notificationModule = new NotificationModule(RNContext);
        notificationModule.showNotification("Something went wrong", "Your file, " + file.getName() + " has failed to upload.", WorkspaceId);

        RNContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onUploadBackgroundError", params);
    }
    /**
     * Sends a snapshot of the file's fields under eventName; long values go through putDouble
     * because WritableMap has no long setter.
     */
    public static void sendEventStartUpload(ReactContext reactContext,  String eventName, FilePropretiesToUpload files) {
        WritableMap params = Arguments.createMap();
        params.putString("name", files.getName());
        params.putDouble("size", files.getSize());
        params.putString("workspaceId", files.getWorkspaceId());
        params.putString("uploadMethod", files.getUploadMethod());
        params.putDouble("partSize", files.getPartSize());
        params.putDouble("totalParts", files.getTotalParts());
        params.putString("path", files.getPath());
        params.putString("source", files.getSource());
        params.putString("id", files.getId());
        params.putDouble("progress", files.getProgress());
        params.putInt("completedParts", files.getCompletedParts());
        params.putString("kind", files.getKind());
        params.putString("status", files.getStatus());
        params.putBoolean("completed", files.isCompleted());
        params.putBoolean("started", files.isStarted());
        params.putString("reactNativeId", files.getReactNativeId());

        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }
    /**
     * Tells JS the upload was cancelled, keyed by both reactNativeId and the server file id.
     */
    public void sendEventCancelUpload() {
        WritableMap params = Arguments.createMap();
        params.putString("reactNativeId",file.getReactNativeId() );
        params.putString("fileId", file.getId());
        RNContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("cancelAndroidUpload", params);
    }

    /**
     * With a count above 1 the body gives the number of files, otherwise it names this file; for
     * example, 3 gives "Your 3 files have finished uploading."
     */
    public void sendNotificationProgress(Integer fullFilesSize) {
        String title = "Ci file upload";
        String body = fullFilesSize > 1 ? "Your " + fullFilesSize + " files have finished uploading." : "Your file " + file.getName() + " has finished uploading";
        NotificationModule notificationModule = new NotificationModule(RNContext);
        notificationModule.showNotification(title, body, WorkspaceId);
    }

    /**
     * Reads the display name from the content provider; for any scheme other than an exact
     * lowercase "content", or when the query finds no row, it returns null. A query failure
     * reports the file, cancels all tasks and throws Error.
     */
    private String getFileName(ContentResolver resolver, Uri uri) {
        String fileName = null;
        if (uri.getScheme().equals("content")) {
            try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                // Handle exception. Cancelling the task tells the listener once, in onCancelled.
                sendEventErrorUploadFile(file);
                TaskManager.cancelAllTasks();
                throw new Error();
            }
        }
        return fileName;
    }

    private File createFileFromContentUri(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        String fileName = getFileName(resolver, uri);
        if (fileName != null) {
            fileName = new File(fileName).getName();
        }
        // Falls back to a timestamped name when nothing usable is left, since "." and ".." would
        // name a directory.
        if (fileName == null || fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
            fileName = "temp_file_" + System.currentTimeMillis(); // Fallback name
        }
        // An existing cache file with the same name is truncated and overwritten by the copy
        // below.
        File tempFile = new File(context.getCacheDir(), fileName);

        try (
        InputStream inputStream  = resolver.openInputStream(uri); FileOutputStream outputStream = new FileOutputStream(tempFile)) {
            // openInputStream can return null; the output file already exists by then, so the
            // result is an empty file.
            if (inputStream != null) {
                // Copies in 1 KB chunks until read returns no more bytes.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
            }
        } catch (Exception e) {
            // A copy failure reports the file, cancels all tasks and throws Error; since this runs
            // before startUpload's try block, the Error goes straight to startUpload's caller.
            sendEventErrorUploadFile(file);
            TaskManager.cancelAllTasks();
            throw new Error();
        }

        return tempFile;
    }
    /**
     * Maps a URI to a readable File by scheme, ignoring case: content URIs are copied to the
     * cache, file URIs are used in place, and any other scheme gives null.
     */
    private File getFileFromUri(Context context, Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return createFileFromContentUri(context, uri);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return new File(uri.getPath());
        }
        return null;
    }


    /**
     * isLastItemToUpload and filesCount matter only after the batch completes: the last item sends
     * the summary notification with filesCount and the full-completion event.
     */
    public void startUpload(final boolean isLastItemToUpload, final Integer filesCount) {

        Uri uri = Uri.parse(file.getPath());
        customFile = getFileFromUri(RNContext, uri);
        // Null means an unsupported scheme; the file is reported and all tasks are cancelled
        // before any part starts.
        if (customFile == null) {
            sendEventErrorUploadFile(file);
            TaskManager.cancelAllTasks();
            return;
        }
        // The array is sized from totalParts, while the loop below runs over the parts list size,
        // so the two must agree for progress to reach 1.0.
        arrayProgress = new double[(int) file.getTotalParts()];

        Arrays.fill(arrayProgress, 0.0);

        totalParts = (int) file.getTotalParts();
        fileId = file.getId();
        // Resetting these makes the completion check in onFinish count from zero for this upload.
        uploadFinished = false;
        partUploadedCount = 0;
        try {
            JSONArray arrayOfPart = new JSONArray();
            // JS learns that the upload has started before any part thread is created.
            sendEventStartUpload(RNContext, "backgroundUploadFile", file);
            for (int i = 0; i < file.getParts().getParts().size(); i++) {
                final int filePart = i;
                    // Each thread handles one part: it checks for cancellation, reads the part's
                    // bytes and hands them to FileUploader.
                    Thread uploadThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Checked when the part's thread starts, so a cancel prevents the
                                // parts not yet started from being read or sent.
                                if (AsyncSplitFile.isFileUploadCancelled(file.getReactNativeId())) {
                                    TaskManager.cancelAllTasks();
                                    sendEventCancelUpload();
                                    return;
                                }
                                JSONObject partNumber = new JSONObject();

                                partNumber.put("partNumber", file.getParts().getPartByIndex(filePart).getPartNumber());
                                arrayOfPart.put(partNumber);
                            } catch (JSONException e) {
                                TaskManager.cancelAllTasks();
                                e.printStackTrace();
                                sendEventErrorUploadFile(file);
                                return;
                            }

                            try {
                                RandomAccessFile randomAccessFile = new RandomAccessFile(customFile, "r");
                                // Offset and size come from the part list; the last part may be
                                // shorter than its declared size.
                                long startOffset = file.getParts().getPartByIndex(filePart).getStartOffset();
                                long remainingBytes = randomAccessFile.length() - startOffset;
                                int partSize = file.getParts().getPartByIndex(filePart).getSize();

                                // Ensure the part size does not exceed the remaining bytes
                                if (remainingBytes < partSize) {
                                    // Example: for a 10,485,760-byte file and a part at offset
                                    // 8,388,608 with size 5,242,880, 2,097,152 bytes remain, so
                                    // that many are read and sent.
                                    partSize = (int) remainingBytes;
                                }

                                byte[] partBytes = new byte[partSize];
                                randomAccessFile.seek(startOffset);
                                randomAccessFile.readFully(partBytes);  // This method attempts to read 'partSize' bytes fully
                                randomAccessFile.close();
                                // Content-Length matches the clamped byte count that is actually
                                // sent.
                                Map<String, String> headers = ImmutableMap.of("Content-Length", String.valueOf(partSize));
                                FileUploader fileUploader = new FileUploader();
                                fileUploader.uploadFiles(file.getParts().getPartByIndex(filePart).getUploadUrl(), headers, partBytes, new FileUploader.PRRequestBody.UploadCallbacks() {

                                    @Override
                                    public void onProgressUpdate(int percentage) {
                                        // Example with 4 parts: part 2 at 50% sets
                                        // arrayProgress[1] to 0.5; if the others are 0, the sum is
                                        // 0.5 and totalProgress is 0.125.
                                        arrayProgress[file.getParts().getPartByIndex(filePart).getPartNumber() - 1] = percentage / 100.0;
                                        double sum = 0.0;
                                        for (double num : arrayProgress) {
                                            sum += num;
                                        }
                                        totalProgress = sum / totalParts;

                                        // From lastSent 0, a totalProgress of 0.125 is sent, and a
                                        // later 0.15 is not, because it moved only 0.025.
                                        if (Math.abs(lastSent - totalProgress) > 0.05) {
                                            lastSent = totalProgress;
                                            try {
                                                WritableMap params = new WritableNativeMap();
                                                params.putString("id", fileId);
                                                // Progress goes to JS as a string, not a number.
                                                params.putString("progress", String.valueOf(totalProgress));

                                                sendEvent(RNContext, "Progress", params);
                                            } catch (Error error) {
                                                TaskManager.cancelAllTasks();
                                                sendEventErrorUploadFile(file);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError() {
                                        // A failed part cancels every task and reports the file;
                                        // the queued parts are not started, since only onFinish
                                        // starts the next one.
                                        TaskManager.cancelAllTasks();
                                        sendEventErrorUploadFile(file);
                                    }

                                    @Override
                                    public void onFinish() {
                                        // Counts this part, then drops its thread from the head of
                                        // the queue and starts the next; when the queue is empty,
                                        // runThreads does nothing.
                                        partUploadedCount += 1;

                                        arrayThreads.remove(0);
                                        runThreads();

                                        // Finished parts are counted against the list size, and
                                        // the flag makes sure the batch is completed only once.
                                        if (partUploadedCount >= file.getParts().getParts().size() && !uploadFinished) {
                                            uploadFinished = true;

                                            try {
                                                // The caller is told before completion is requested
                                                // from the host, so it hears of finished parts even
                                                // if that request then fails.
                                                callback.onUploadFinished();
                                                // Asks the transfer host to complete the batch,
                                                // passing the total part count and the file id.
                                                fileUploader.setCompleteBatch(TransferHost, AuthToken, file.getTotalParts(), file.getId(), new CompleteBatchCallback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        WritableMap params = new WritableNativeMap();
                                                        params.putString("reactNativeId", file.getReactNativeId());
                                                        sendEvent(RNContext, "uploadFileComplete", params);
                                                        // Only the last file of the run shows the summary
                                                        // notification, emits
                                                        // fullBackgroundUploadProcessComplete with no params
                                                        // and cancels all tasks.
                                                        if(isLastItemToUpload){
                                                            sendNotificationProgress(filesCount);
                                                            sendEvent(RNContext, "fullBackgroundUploadProcessComplete", null);
                                                            TaskManager.cancelAllTasks();
                                                        }

                                                    }

                                                    @Override
                                                    public void onFailure(Throwable error) {
                                                        // A failed completion reports the file but, unlike
                                                        // the other failure paths, does not cancel tasks.
                                                        sendEventErrorUploadFile(file);
                                                    }
                                                });
                                            } catch (Exception e) {
                                                TaskManager.cancelAllTasks();
                                                sendEventErrorUploadFile(file);
                                            }
                                        }
                                    }
                                });
                            } catch (IOException e) {
                                // Failing to read a part aborts the whole upload, and the cancelled
                                // task tells the listener. This thread ends here, as a throw would
                                // end the app.
                                TaskManager.cancelAllTasks();
                                sendEventErrorUploadFile(file);
                            }
                        }
                    });
                    // Threads are only queued here; runThreads starts them one at a time.
                    arrayThreads.add(uploadThread);
            }
            // Starts the first part; each later part is started from the previous part's onFinish.
            runThreads();

        } catch (Error err) {
            // Any Error from above, including ones thrown on purpose, is rethrown after cancelling
            // tasks, which tells the listener.
            TaskManager.cancelAllTasks();
            throw new Error();
        }

    }
    /**
     * Always ends by throwing Error after invoking the JS callback and passing false to the
     * listener, so it never returns to its caller.
     */
    public void invokeCallbackError(Callback callback) {
        // Calls JS callback
        callback.invoke();

        // Stops script on current frame (for this iteration)
        listener.onUploadComplete(false);
        throw new Error();
    }
    /**
     * Starts the head of the queue and joins it, so the calling thread waits while that part is
     * read and handed to FileUploader.
     */
    public void runThreads() {
        if (arrayThreads.size() > 0) {
            try {
                arrayThreads.get(0).start();
                arrayThreads.get(0).join();
            } catch (Exception e) {
                // A failed start or an interrupted join cancels all tasks and throws Error.
                TaskManager.cancelAllTasks();
                throw new Error();
            }
        }
    }

    /**
     * Runs when the user removes the app's task: if TaskManager reports uploads in progress, it
     * warns that they will restart next time, then stops the service.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (TaskManager.taskOnProgress() > 0) {
            NotificationModule notificationModule = new NotificationModule(this);
            notificationModule.showNotification("Ci Media Cloud: Status update on your file uploads",
                    "Since the app has been closed, your file upload will start from the beginning the next time it’s opened. Tip: Leave the app open in the background so your files can finish uploading—even as you resume working or streaming your favorite show.", "");
        }
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }

    /**
     * Returning null means no client can bind to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * START_NOT_STICKY: if the system kills the service, it is not recreated until it is started
     * again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
