// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.ecodmsjavaclient.ecohelper;

/**
 * Field separators of the DMS protocol's joined strings.
 */
public final class EcoHelper {

    private EcoHelper() {
    }

    /** Separates the fields of a share. */
    public static String getByteOrderMark() {
        return "\uFEFF";
    }

    /** Separates the fields of a document info. */
    public static String getReplacementCharacter() {
        return "\uFFFD";
    }
}
