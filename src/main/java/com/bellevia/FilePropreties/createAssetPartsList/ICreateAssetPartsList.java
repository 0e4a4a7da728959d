/*
 * Callback receiving either the finished list of upload parts or a failure.
 */
package com.bellevia.FilePropreties.createAssetPartsList;

public interface ICreateAssetPartsList {
  void onFailure(Throwable throwable);
  void onSuccess(createAssetPartsList response);
}
