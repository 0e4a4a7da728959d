/*
 * Wraps a list of upload parts, returning the same list it was given and looking parts up by
 * position; an index out of range throws from List.get.
 */
package com.bellevia.FilePropreties.createAssetPartsList;

import com.bellevia.FilePropreties.createAssetParts.createAssetParts;

import java.util.List;

public class createAssetPartsList {
  private List<createAssetParts> parts;

  public createAssetParts getPartByIndex(int index) {
    return this.parts.get(index);
  }
  public createAssetPartsList(List<createAssetParts> parts) {
    this.parts = parts;
  }
  public List<createAssetParts> getParts() { return parts; }
}
