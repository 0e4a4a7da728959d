/*
 * Pairs an asset ID with a part count; both are set in the constructor and only read afterwards.
 */
package com.bellevia.FilePropreties.createAssetsResponse;

public class createAssetsResponse {
  private String assetId;
  private int partCount;

  public String getAssetId() { return assetId; }

  public int getPartCount() { return partCount; }

  public createAssetsResponse (String assetId, int partCount) {
    this.assetId = assetId;
    this.partCount = partCount;
  }

}
