/*
 * Uploads a queue of files in the background: for each file it registers an asset and its parts
 * with the transfer host through FileUploader, hands the result to ThreadUploadFiles, then blocks
 * until onUploadFinished wakes it. NetworkStatusReceiver drives network state, and a disconnect
 * sends an event to React Native and cancels the task. The lifecycle callbacks remove the network
 * listener and tell the UploadCompleteListener whether the run finished (true) or was cancelled
 * (false). A static map of per-file cancel flags, shared by every instance, lets JS skip files by
 * id before they start.
 */
package com.bellevia;

import android.os.AsyncTask;
import android.os.Build;

import com.bellevia.FilePropreties.FilePropretiesToUpload.FilePropretiesToUpload;
import com.bellevia.FilePropreties.ThreadUploadFiles.ThreadUploadFiles;
import com.bellevia.FilePropreties.ThreadUploadFiles.ThreadUploadFilesCallback;
import com.bellevia.FilePropreties.createAssetPartsList.ICreateAssetPartsList;
import com.bellevia.FilePropreties.createAssetPartsList.createAssetPartsList;
import com.bellevia.FilePropreties.createAssetsResponse.ICreateAssetsResponseApi;
import com.bellevia.FilePropreties.createAssetsResponse.createAssetsResponse;
import com.bellevia.Interfaces.UploadCompleteListener;
import com.bellevia.Network.NetworkStatusListener;
import com.bellevia.Network.NetworkStatusReceiver;
import com.bellevia.Notifications.NotificationModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class AsyncSplitFile <T> extends AsyncTask<Void, Void, Void> implements ThreadUploadFilesCallback , NetworkStatusListener {

    /**
     * Only a ManagmentArrayOfFiles is acted on; with any other type doInBackground returns without
     * uploading.
     */
    private T classAsParams;
    List<String> ListOfIds = new ArrayList<>();

    private final UploadCompleteListener listener;

    /**
     * Static and concurrent because it is written from React method calls and read by any
     * instance's background loop. This class only ever puts entries, so an id stays cancelled for
     * the life of the process.
     */
    private static Map<String, Boolean> cancelStatusMap = new ConcurrentHashMap<>();
    public static void cancelFileUpload(String reactNativeId) {
        cancelStatusMap.put(reactNativeId, true);
    }

    public static boolean isFileUploadCancelled(String reactNativeId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // An id that was never cancelled maps to false.
            return cancelStatusMap.getOrDefault(reactNativeId, false);
        }
        return false;
    }

    /**
     * Static, and overwritten by every constructor, so the static event methods use the context
     * and workspace id of the most recently built instance.
     */
    private static ReactApplicationContext RNContext = null;


    private static String WorkspaceId = "";

    private  String AuthToken = "";
    private  String TransferHost = "";
    /**
     * Set false by a disconnect and true by a reconnect, and checked before each file starts.
     */
    private boolean isNetworkConnected = true;
    private String CurrentFileUploadingId = "";
    /**
     * Read and written under this object's monitor. It pairs with the wait loop in doInBackground
     * and with onUploadFinished.
     */
    private boolean CurrentFileUploadFinished = false;

    private boolean IsLastFile;



    public AsyncSplitFile(boolean IsLastFile, T classAsParams, ReactApplicationContext context, String AuthToken, String TransferHost, String activeWorkspaceId, UploadCompleteListener listener) {
        this.classAsParams = classAsParams;
        RNContext = context;
        this.AuthToken = AuthToken;
        this.TransferHost = TransferHost;
        WorkspaceId = activeWorkspaceId;
        this.listener = listener;
        this.IsLastFile = IsLastFile;
    }

    /**
     * Only the file currently uploading is named in the event. cancel(true) interrupts the
     * background thread, which ends a pending latch await or wait() with InterruptedException.
     */
    @Override
    public void onNetworkDisconnected() {
        //send event network disconnected to react-native
        sendEventNetworkDisconnected(Collections.singletonList(CurrentFileUploadingId));

        isNetworkConnected = false;

        if (!isCancelled()) {
            cancel(true);
        }
    }

    /**
     * The payload carries the name, size, reactNativeId and static workspace id. The user also
     * gets a notification before onUploadBackgroundError is emitted.
     */
    public static void sendEventErrorUploadFile(File file) {
        // Logic for sending event to React Native
        WritableMap map = Arguments.createMap();
        map.putString("name", file.getFileName());
        map.putDouble("size", file.getFileSize());
        map.putString("reactNativeId", file.getReactNativeId());
        map.putString("workspaceId", WorkspaceId);
        //send notification to user
        NotificationModule notificationModule = new NotificationModule(RNContext);

        notificationModule.showNotification("Something went wrong",  "Your file, " + file.getFileName() + " has failed to upload.",WorkspaceId);

        RNContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onUploadBackgroundError", map);
    }

    /**
     * Every given id goes into one array under the key "id", so a single event can cover several
     * files.
     */
    public static void sendEventNetworkDisconnected(List<String> Ids) {
        // Logic for sending event to React Native
        WritableMap map = Arguments.createMap();

        WritableArray array = Arguments.createArray();
        //send notification to user
        NotificationModule notificationModule = new NotificationModule(RNContext);
        notificationModule.showNotificationNetworkUnavailable("Network Disconnected","Connect with network to keep your upload");
        for (String Id : Ids) {
            array.pushString(Id);
        }
        map.putArray("id", array);
        RNContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("eventNetworkDisconnected", map);
    }
    /**
     * Part size is the file size divided by 10000 and rounded up, with a floor of 5242880 bytes,
     * so a file never needs more than about 10000 parts. For 100,000,000 bytes the quotient is
     * 10000, so the floor applies and there are ceil(19.07) = 20 parts. For 100,000,000,000 bytes
     * the part size is 10,000,000 and there are 10000 parts. A zero-size file gives zero parts.
     */
    public FilePropretiesToUpload createAssetPartOfFile(File file,String WorkspaceId){

        // part size is at least 5 MB
        long partSizeForMaxParts = (long) Math.ceil(file.getFileSize() / 10000.0);
        long PartSize = Math.max(partSizeForMaxParts, 5*1024*1024);

        long totalParts = (long) Math.ceil( file.getFileSize() / ((double) PartSize))  ;


        //implement map filePropreties
        Map<String,Object> filePropreties = new HashMap<>();
        filePropreties.put("name",file.getFileName());
        filePropreties.put("size",file.getFileSize());
        filePropreties.put("workspaceId",WorkspaceId);
        filePropreties.put("UploadMethod","DirectToCloud");
        filePropreties.put("PartSize",PartSize);
        filePropreties.put("totalParts",totalParts);
        filePropreties.put("path",file.getUri());
        filePropreties.put("source","gallery");

        // On success it is counted down once after createAssetParts is issued and once from that
        // request's callback. getParts is therefore non-null only when both requests succeeded.
        CountDownLatch latch = new CountDownLatch(2);

        FileUploader api = new FileUploader();

        FilePropretiesToUpload filePropretiesToUpload = new FilePropretiesToUpload();
        filePropretiesToUpload.setWorkspaceId(WorkspaceId);
        filePropretiesToUpload.setUploadMethod("DirectToCloud");
        filePropretiesToUpload.setPartSize(PartSize);
        filePropretiesToUpload.setTotalParts(totalParts);
        filePropretiesToUpload.setProgress(0.0);
        filePropretiesToUpload.setCompletedParts(0);
        filePropretiesToUpload.setCompleted(false);
        filePropretiesToUpload.setKind("Asset");
        filePropretiesToUpload.setStatus("Queued");
        filePropretiesToUpload.setReactNativeId(file.getReactNativeId());


        // The calls are nested because the parts request needs the createAssets response, and with
        // it the asset id.
        api.createAssets(filePropreties, AuthToken,TransferHost,new ICreateAssetsResponseApi() {
            @Override
            public void onSuccess(createAssetsResponse response) {
                filePropretiesToUpload.setCreateAssets(response);
                filePropretiesToUpload.setId(response.getAssetId());
                api.createAssetParts(response,AuthToken,TransferHost,new ICreateAssetPartsList() {

                    @Override
                    public void onSuccess(createAssetPartsList response) {

                        filePropretiesToUpload.setParts(response);
                        latch.countDown();

                    }

                    @Override
                    public void onFailure(Throwable t) {
                        sendEventErrorUploadFile(file);
                        latch.countDown();
                        TaskManager.cancelAllTasks();
                    }
                });
                latch.countDown();
            }

            @Override
            public void onFailure(Throwable t) {
                sendEventErrorUploadFile(file);
                latch.countDown();
                TaskManager.cancelAllTasks();

            }
        });



        try {
            // Blocks the background thread until both steps report. If interrupted, the object is
            // returned as it stands, possibly without parts, and the caller skips it.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return filePropretiesToUpload;

    }





    @Override
    protected Void doInBackground(Void... voids) {


        // If the network is down or the task is cancelled before starting, nothing is uploaded.
        if (!isNetworkConnected) {
            return null;
        }
        if (isCancelled()) {
            return null;
        }
        if (classAsParams instanceof ManagmentArrayOfFiles) {
            File[] file = ((ManagmentArrayOfFiles) classAsParams).getAllListOfFiles();
            // The checks below use continue, not break, so after a disconnect or cancel the loop
            // still walks every remaining file and skips each one.
            for(int i =0 ; i < file.length; i++){

                if (!isNetworkConnected) {
                    continue;
                }
                if (isCancelled()) {
                    continue;
                }

                if (isFileUploadCancelled(file[i].getReactNativeId())) {
                    continue;
                }

                // Set before the asset request, so a disconnect during that request names this
                // file in its event.
                CurrentFileUploadingId = file[i].getReactNativeId();
                // Reset for each file so a true left over from the previous file cannot let the
                // wait below fall through at once.
                CurrentFileUploadFinished = false;
                FilePropretiesToUpload filePropreties = createAssetPartOfFile(file[i],((ManagmentArrayOfFiles) classAsParams).getActiveWorkspaceId());
                // A failed or interrupted request is reported already and leaves no parts to upload.
                if (filePropreties.getParts() == null) {
                    continue;
                }
                // These display fields are not set by createAssetPartOfFile, so they are filled in
                // here before the upload starts.
                filePropreties.setName(file[i].getFileName());
                filePropreties.setSize(file[i].getFileSize());
                filePropreties.setPath(file[i].getUri());
                filePropreties.setSource("gallery");
                filePropreties.setStarted(false);
                // This task is the callback, so ThreadUploadFiles reports completion through
                // onUploadFinished.
                ThreadUploadFiles threadUploadFiles = new ThreadUploadFiles(filePropreties,AsyncSplitFile.this,RNContext,AuthToken,TransferHost,WorkspaceId,this.listener);
                threadUploadFiles.startUpload(IsLastFile,file.length);

                // Pairs with notify() in onUploadFinished on the same monitor. ThreadUploadFiles
                // receives this object as its callback, and may finish before this wait begins.
                synchronized (this) {
                    try {
                        // The loop rechecks the flag after each wake-up. It also skips the wait
                        // entirely when the upload finished before this block was entered.
                        while (!CurrentFileUploadFinished) {
                            wait(); // Wait for the file upload to finish
                        }
                    } catch (InterruptedException e) {
                        // An interrupt, for example from cancel(true), ends the wait. The loop
                        // then reaches the next file, where isCancelled makes it skip.
                        e.printStackTrace();
                        TaskManager.cancelAllTasks();
                    }
                }
            }


        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Registered on the UI thread before background work begins. onPostExecute or onCancelled
        // removes it.
        NetworkStatusReceiver.addNetworkStatusListener(this);
    }

    @Override
    protected void onPostExecute(Void result) {
        // This method runs on the UI thread after doInBackground completes
        super.onPostExecute(result);

        // This runs whenever doInBackground returns without cancellation, even when every file was
        // skipped, so true means the run ended, not that each file uploaded.
        NetworkStatusReceiver.removeNetworkStatusListener(this);
        listener.onUploadComplete(true);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        NetworkStatusReceiver.removeNetworkStatusListener(this);

        // CiUploaderManager's listener drops the head file and moves on for both outcomes.
        listener.onUploadComplete(false);

    }

    /**
     * Invokes the callback and then throws Error, so control never returns to the caller.
     */
    public void invokeCallbackError(Callback errorCallback) {
        //execute error callback

        errorCallback.invoke();
        throw new Error();
    }



    /**
     * The flag is set under the same monitor before notify, so a finish that arrives before the
     * wait begins is not lost.
     */
    @Override
    public void onUploadFinished() {
        synchronized (this) {
            CurrentFileUploadFinished = true;
            notify(); // Notify the waiting thread that the file upload is finished
        }

    }

    @Override
    public void onNetworkConnected() {
        // Only the flag changes; a task already cancelled by a disconnect stays cancelled.
        isNetworkConnected = true;
    }


}
