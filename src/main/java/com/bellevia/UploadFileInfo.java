/*
 * Holds one upload request (the file map, the list of parts, the success and error callbacks and
 * the React context) and implements Parcelable so it can be written to and rebuilt from a Parcel.
 * Only the file map and the parts array cross the parcel: writeToParcel flattens them to a HashMap
 * and an ArrayList, and the Parcel constructor turns them back into native map and array objects.
 * Callbacks and context are not parcelled, so an instance rebuilt through CREATOR returns null
 * from getCallBack, getErrorCallback and getRNContext.
 */
package com.bellevia;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

public class UploadFileInfo implements Parcelable{
    private ReactApplicationContext RNContext = null;
    private ReadableMap file;
    private ReadableArray partsOfFiles;
    private Callback callBack;
    private Callback errorCallback;



    public UploadFileInfo(ReadableMap file, ReadableArray partsOfFiles, Callback callBack, Callback errorCallback, ReactApplicationContext context) {
        this.file = file;
        this.partsOfFiles = partsOfFiles;
        this.callBack = callBack;
        this.errorCallback = errorCallback;
        this.RNContext = context;
    }

    /**
     * The map is read before the list to match the order writeToParcel writes them; changing one
     * order without the other misreads the parcel.
     */
    protected UploadFileInfo(Parcel in) {
         file = Arguments.makeNativeMap(in.readHashMap(ReadableMap.class.getClassLoader()));
         partsOfFiles = Arguments.makeNativeArray(in.readArrayList(ReadableMap.class.getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(file.toHashMap());
        dest.writeList(partsOfFiles.toArrayList());
    }

    @Override
    public int describeContents() {
        // No special content flags are reported for this parcel.
        return 0;
    }

    public static final Creator<UploadFileInfo> CREATOR = new Creator<UploadFileInfo>() {
        @Override
        public UploadFileInfo createFromParcel(Parcel in) {
            return new UploadFileInfo(in);
        }

        @Override
        public UploadFileInfo[] newArray(int size) {
            return new UploadFileInfo[size];
        }
    };

    public Callback getCallBack() {
        return callBack;
    }

    public Callback getErrorCallback() {
        return errorCallback;
    }


    public ReadableMap getFile() {
        return file;
    }

    public ReadableArray getPartsOfFiles() {
        return partsOfFiles;
    }

    public ReactApplicationContext getRNContext() {
        return RNContext;
    }
}
