/*
 * Request body that wraps a list of file parts, each identified only by its part number.
 */
package com.bellevia.FilePropreties.BatchRequest;

import java.util.List;

public class BatchReqBody {

    private List<FileParts> parts;

    public List<FileParts> getParts() {
        return parts;
    }

    public void setParts(List<FileParts> parts) {
        this.parts = parts;
    }
}
