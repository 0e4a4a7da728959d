/*
 * Holds a ReadableArray of parts, set through setParts or through setResponseFile, whose first
 * argument becomes the parts.
 */
package com.bellevia;

import com.facebook.react.bridge.ReadableArray;

public class ResponseFileRequest {
    private ReadableArray parts;

    public ReadableArray getParts() {
        return parts;
    }

    public void setParts(ReadableArray parts) {
        this.parts = parts;
    }

    public void setResponseFile(ReadableArray listOfUploadUrl , String orderId , String fileName , String creator){
        this.parts = listOfUploadUrl;
    }
}
