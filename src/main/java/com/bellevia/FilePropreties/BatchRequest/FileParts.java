/*
 * Holds one part's number within a batch request body, through a plain getter and setter pair.
 */
package com.bellevia.FilePropreties.BatchRequest;

public class FileParts {
    private int partNumber;

    public int getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(int partNumber) {
        this.partNumber = partNumber;
    }
}
