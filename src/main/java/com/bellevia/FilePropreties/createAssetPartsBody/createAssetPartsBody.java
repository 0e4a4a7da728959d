package com.bellevia.FilePropreties.createAssetPartsBody;

import java.util.List;

/**
 * Request body of the batch call, sent as {"partNumbers":[1,2,...]}.
 */
public class createAssetPartsBody {
  private List<Integer> partNumbers;

  public void setPartNumbers(List<Integer> partNumbers) {
    this.partNumbers = partNumbers;
  }
}
