/*
 * Mutable bean that holds one file's upload description and status as exchanged with the
 * JavaScript side. ThreadUploadFiles reads path to locate the file and id to complete the batch
 * and tag progress events. It reads reactNativeId to check for cancellation and tag events,
 * totalParts to size its progress array, and parts for each part's number, offset, size and upload
 * URL. sendEventStartUpload sends every field except createAssets and parts back to JS.
 */
package com.bellevia.FilePropreties.FilePropretiesToUpload;

import com.bellevia.FilePropreties.createAssetPartsList.createAssetPartsList;
import com.bellevia.FilePropreties.createAssetsResponse.createAssetsResponse;

public class FilePropretiesToUpload {
    private boolean completed;
    private int completedParts;
    private createAssetsResponse createAssets;
    /**
     * Server-side file id, used to complete the batch and as the id in Progress events.
     */
    private String id;
    private String kind;
    private String name;
    /**
     * Sent to JS as a double; the file is not cut by this value but by each part's own start
     * offset and size.
     */
    private long partSize;
    private createAssetPartsList parts;
    /**
     * Parsed as a URI; only the content and file schemes lead to an upload.
     */
    private String path;
    private double progress;
    /**
     * Client-side id for the file; cancellation is looked up by it, and it tags the start, error,
     * cancel and completion events.
     */
    private String reactNativeId;
    /**
     * Boxed Float, so it can hold null; ThreadUploadFiles unboxes it into a double when it builds
     * events.
     */
    private Float size;
    private String source;
    private boolean started;
    private String status;
    /**
     * Held as a long but cast to int when ThreadUploadFiles sizes its progress array.
     */
    private long totalParts;
    private String uploadMethod;
    private String workspaceId;

    public int getCompletedParts() {
        return completedParts;
    }

    public createAssetsResponse getCreateAssets() {
        return createAssets;
    }

    public String getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public long getPartSize() {
        return partSize;
    }

    public createAssetPartsList getParts() {
        return parts;
    }

    public String getPath() {
        return path;
    }

    public double getProgress() {
        return progress;
    }

    public String getReactNativeId() {
        return reactNativeId;
    }

    public Float getSize() {
        return size;
    }

    public String getSource() {
        return source;
    }

    public String getStatus() {
        return status;
    }

    public long getTotalParts() {
        return totalParts;
    }

    public String getUploadMethod() {
        return uploadMethod;
    }

    public String getWorkspaceId() {
        return workspaceId;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isStarted() {
        return started;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setCompletedParts(int completedParts) {
        this.completedParts = completedParts;
    }

    public void setCreateAssets(createAssetsResponse createAssets) {
        this.createAssets = createAssets;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPartSize(long partSize) {
        this.partSize = partSize;
    }

    public void setParts(createAssetPartsList parts) {
        this.parts = parts;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setReactNativeId(String reactNativeId) {
        this.reactNativeId = reactNativeId;
    }

    public void setSize(Float size) {
        this.size = size;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotalParts(long totalParts) {
        this.totalParts = totalParts;
    }

    public void setUploadMethod(String uploadMethod) {
        this.uploadMethod = uploadMethod;
    }

    public void setWorkspaceId(String workspaceId) {
        this.workspaceId = workspaceId;
    }
}
