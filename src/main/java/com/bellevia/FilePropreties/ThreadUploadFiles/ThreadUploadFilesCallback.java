/*
 * Callback told once that all of a file's parts have finished, before batch completion is
 * requested.
 */
package com.bellevia.FilePropreties.ThreadUploadFiles;

public interface ThreadUploadFilesCallback {
    void onUploadFinished();
}
