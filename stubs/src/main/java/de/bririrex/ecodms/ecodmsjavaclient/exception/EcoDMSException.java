// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.ecodmsjavaclient.exception;

/**
 * Failure reported by the DMS server.
 */
public class EcoDMSException extends Exception {

    private static final long serialVersionUID = 1L;

    public EcoDMSException(String message) {
        super(message);
    }

    public EcoDMSException(String message, Throwable cause) {
        super(message, cause);
    }
}
