/*
 * Holds one slice of an asset upload: its part number, the URL it is sent to, and its start and
 * end byte offsets and size. All values are set once in the constructor and are only read
 * afterwards through getters.
 */
package com.bellevia.FilePropreties.createAssetParts;

public class createAssetParts {
  private int partNumber;
  private String uploadUrl;
  private int startOffset;
  private int endOffset;
  private int size;

  public createAssetParts(int partNumber, String uploadUrl, int startOffset, int endOffset, int size) {
    this.partNumber = partNumber;
    this.uploadUrl = uploadUrl;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.size = size;
  }

  public int getEndOffset() {
    return this.endOffset;
  }

  public int getPartNumber() {
    return this.partNumber;
  }

  public int getSize() {
    return this.size;
  }

  public int getStartOffset() {
    return this.startOffset;
  }

  public String getUploadUrl() {
    return this.uploadUrl;
  }
}
