/*
 * Single callback reporting the end of an upload as a success flag.
 */
package com.bellevia.Interfaces;

public interface UploadCompleteListener {
  void onUploadComplete(boolean isSuccess);
}
