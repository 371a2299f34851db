// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.ecodms.tools.getbarcode;

/**
 * Barcode kinds to search for.
 */
public enum EcoDMSBarcodeTypes {
    ALL
}
