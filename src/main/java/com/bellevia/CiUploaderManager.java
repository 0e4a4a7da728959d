/*
 * A React Native module with two upload paths. uploadFile runs one foreground AsyncUpload per
 * call, cancelling and dropping any earlier task first, and blocks the calling thread until it
 * ends. uploadArrayOfFiles queues files in fileList and uploads them one at a time through
 * AsyncSplitFile, whose completion listener removes the head and starts the next. Batches that
 * arrive while a queue is running wait in filesToUpload and are moved over when fileList empties.
 * The synchronized methods share the module monitor, so queue changes from JS and from completion
 * listeners do not interleave.
 */
package com.bellevia;

import android.os.AsyncTask;

import com.bellevia.Interfaces.UploadCompleteListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CiUploaderManager extends ReactContextBaseJavaModule {
    private Integer ListFileSize = null;
    private ReactApplicationContext RNContext;
    private String AuthToken;
    private String TransferHost;
    private  String ActiveWorkspaceId;

    /**
     * Head is the file uploading now; it is removed only when its AsyncSplitFile reports
     * completion.
     */
    private List<File> fileList = new ArrayList<>();

    private List<File> filesToUpload = new ArrayList<>();



    /**
     * Static, so it is shared by every instance of this module; it is keyed by the file's
     * idFromReactNative.
     */
    private static final Map<String, AsyncUpload<UploadFileInfo>> tasksUploadForeground = new HashMap<String, AsyncUpload<UploadFileInfo>>();




    CiUploaderManager(ReactApplicationContext context) {
        super(context);
        RNContext = context;
    }

    public void cleanForegroundTasks() {
        try {
            for (Map.Entry<String, AsyncUpload<UploadFileInfo>> entry : tasksUploadForeground.entrySet()) {
                AsyncUpload<UploadFileInfo> task = entry.getValue();
                if (task != null) {
                    task.cancelTask();
                }
            }
            tasksUploadForeground.clear();
        }catch (Exception e) {

        }
    }

    @ReactMethod
    public void uploadFile( ReadableMap  file,  ReadableArray partsOfFiles,  Callback sucessCallback,  Callback errorCallback) throws JSONException, IOException {
        UploadFileInfo uploadFileInfo = new UploadFileInfo(file, partsOfFiles, sucessCallback, errorCallback, RNContext);

        AsyncUpload<UploadFileInfo> asyncUpload = new AsyncUpload<>(uploadFileInfo);
        String id = file.getString("idFromReactNative");

        if (!tasksUploadForeground.isEmpty()) {
            cleanForegroundTasks();
        }
        tasksUploadForeground.put(id, asyncUpload);

        asyncUpload.execute();

        try {

          // get() blocks this React method call until the upload finishes or is cancelled; any
          // exception, cancellation included, is only printed.
          asyncUpload.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @ReactMethod

    public synchronized void uploadArrayOfFiles( ReadableArray array,   String ActiveWorkspaceId,  String AuthToken,  String TransferHost) throws JSONException, IOException {
    this.AuthToken = AuthToken;
    this.TransferHost = TransferHost;
    this.ActiveWorkspaceId = ActiveWorkspaceId;
    ListFileSize = array.size();
        // An empty queue means nothing is running, so this batch starts at once. Otherwise it is
        // parked in filesToUpload.
        if(fileList.isEmpty()){
            for(int i = 0; i < array.size(); i++){
                File file = new File(array.getMap(i).getString("uri"), (float) array.getMap(i).getDouble("fileSize"), array.getMap(i).getString("fileName"), array.getMap(i).getString("idFromReactNative"));
                fileList.add(file);

            }
            uploadNextFile();
        }else{

            for(int i = 0; i < array.size(); i++){
                File file = new File(array.getMap(i).getString("uri"), (float) array.getMap(i).getDouble("fileSize"), array.getMap(i).getString("fileName"), array.getMap(i).getString("idFromReactNative"));
                filesToUpload.add(file);
            }
        }
     

    }

    /**
     * Reads the head without removing it; the completion listener removes it. When fileList is
     * empty, any parked files are moved in, in order, and the queue restarts.
     */
    private synchronized void uploadNextFile() {
        if(!fileList.isEmpty()){
            File file = fileList.get(0);

            // Each AsyncSplitFile gets exactly the one head file.
            ManagmentArrayOfFiles managmentArrayOfFiles = new ManagmentArrayOfFiles(1,ActiveWorkspaceId);
            managmentArrayOfFiles.addFile(0,file);

            new AsyncTask<ManagmentArrayOfFiles, Void, Void>() {
                @Override
                protected Void doInBackground(ManagmentArrayOfFiles... params) {
                    ManagmentArrayOfFiles managmentArrayOfFiles = params[0];

                    // Create and execute AsyncSplitFile
                    AsyncSplitFile<ManagmentArrayOfFiles> asyncSplitFile = new AsyncSplitFile<>(fileList.size() == 1,managmentArrayOfFiles,RNContext,AuthToken,TransferHost,ActiveWorkspaceId, new UploadCompleteListener() {
                        @Override
                        public void onUploadComplete(boolean isSuccess) {
                            // Both outcomes drop the head, so a failed or cancelled file is not
                            // retried. The lock keeps a batch that JS adds meanwhile from waiting
                            // in filesToUpload with nothing left to start it.
                            synchronized (CiUploaderManager.this) {
                            if(isSuccess){
                                if(fileList.size() > 0){
                                    fileList.remove(0);
                                }
                            }else{
                                if(fileList.size() > 0){
                                    fileList.remove(0);
                                }
                            }
                            uploadNextFile();
                            }
                        }
                    });

                    asyncSplitFile.execute();
                    // Registered so TaskManager.cancelAllTasks can reach this task.
                    TaskManager.addTask(asyncSplitFile);
                    return null;
                }
            }.execute(managmentArrayOfFiles);
        }else{
            if (!filesToUpload.isEmpty()){
                while (!filesToUpload.isEmpty()) {
                    fileList.add(filesToUpload.get(0));
                    filesToUpload.remove(0);
                }
                uploadNextFile();
            }
        }


    }

    @ReactMethod
    public void cancelFileUpload(String reactNativeId) {
        // Only sets the flag; the file is skipped when AsyncSplitFile's loop reaches it, not
        // stopped mid-upload.
        AsyncSplitFile.cancelFileUpload(reactNativeId);
    }


    @ReactMethod
    public void cancelForegroundUpload(String uniqueFileIdentifier) {
        // Only the id most recently stored by uploadFile can be found here.
        AsyncUpload<UploadFileInfo> asyncUpload = tasksUploadForeground.get(uniqueFileIdentifier);
        if (asyncUpload != null) {
            asyncUpload.cancelTask();
            tasksUploadForeground.remove(uniqueFileIdentifier);
        }
    }

    @ReactMethod
    public void cancelAllForegroundUpload() {
        if (tasksUploadForeground.size() > 0) {
            // Cancels the running tasks as well as dropping the references.
            cleanForegroundTasks();
        }
    }



    @Override
    public String getName() {
        return "CiUploaderManager";
    }
}
