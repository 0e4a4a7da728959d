/*
 * Callback receiving either a created asset response or the failure instead.
 */
package com.bellevia.FilePropreties.createAssetsResponse;

public interface ICreateAssetsResponseApi {
  void onFailure(Throwable throwable);
  void onSuccess(createAssetsResponse response);
}
