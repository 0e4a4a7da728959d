/*
 * Runs one foreground file upload off the UI thread by building UploadFileThreads from an
 * UploadFileInfo and calling CreateThreadToUploadFile. Cancellation is kept in a local flag and
 * passed on to the UploadFileThreads object, whether it arrives before or after that object
 * exists.
 */
package com.bellevia;

import android.os.AsyncTask;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

public class AsyncUpload<T>  extends AsyncTask<Void, Void, Void> {

    private T classAsParams;
    private UploadFileThreads uploadFileThreads;
    /**
     * Set by cancelTask or onCancelled and copied into uploadFileThreads when that object is
     * built, so a cancel made before doInBackground runs is still seen.
     */
    private boolean isCancelled = false;

    public AsyncUpload(T classAsParams) {
        this.classAsParams = classAsParams;
    }


    @Override
    protected Void doInBackground(Void... voids) {
        if (classAsParams instanceof UploadFileInfo) {
            ReadableMap file = ((UploadFileInfo) classAsParams).getFile();
            ReadableArray partsOfFiles = ((UploadFileInfo) classAsParams).getPartsOfFiles();
            Callback callBack = ((UploadFileInfo) classAsParams).getCallBack();
            Callback errorCallback = ((UploadFileInfo) classAsParams).getErrorCallback();
            ReactApplicationContext RNContext = ((UploadFileInfo) classAsParams).getRNContext();


             uploadFileThreads = new UploadFileThreads(file, partsOfFiles, callBack, errorCallback, RNContext);
            uploadFileThreads.setCancelled(isCancelled);
            // A task cancelled before this point builds the uploader but never starts it.
            if(!isCancelled){
                try {
                    uploadFileThreads.CreateThreadToUploadFile();
                } catch (Exception e) {
                    // UploadFileThreads has invoked the error callback already when it ended the
                    // upload itself. Nothing is thrown on, since that would end the app.
                    if (!uploadFileThreads.uploadFinished) {
                        errorCallback.invoke();
                    }

                }
            }

        }
        return null;
    }


    @Override
    protected void onPostExecute(Void unused) {
    }

    @Override
    protected void onCancelled() {
        isCancelled = true;
        if (uploadFileThreads != null) {
            uploadFileThreads.setCancelled(true);
        }
    }

    /**
     * The flags are set before cancel(true), so the uploader sees the cancel even while cancel
     * interrupts its thread.
     */
    public void cancelTask() {
        isCancelled = true;
        if (uploadFileThreads != null) {
            uploadFileThreads.setCancelled(true);
        }
        cancel(true);
    }


    /**
     * Invokes the callback when present, then always throws.
     */
    public void invokeCallbackError(Callback errorCallback) {
        //execute error callback
        if(errorCallback != null){
            errorCallback.invoke();
        }
        throw new RuntimeException("Error in AsyncUpload");
    }

}
