// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.ecodms.tools.getbarcode;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Barcodes found in a document's pages.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EcoDMSBarcodeSearchResult {
    private int barcodeCount;
    private List<String> barcodes = new ArrayList<>();
}
