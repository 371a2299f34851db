// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.ecodmsjavaclient.connector;

import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads archived documents of one session and archive.
 */
public class EcoArchiveClient {

    private final EcoDMSStandInServer server;
    private final String user;
    private final String token;
    private final String archive;

    public EcoArchiveClient(EcoDMSStandInServer server, String user, String token, String archive) {
        this.server = server;
        this.user = user;
        this.token = token;
        this.archive = archive;
    }

    /** A document of this client's archive, by the id as text. */
    EcoDMSStandInServer.Doc doc(String docId) throws EcoDMSException {
        server.session(user, token);
        try {
            return server.doc(server.archive(archive), Long.parseLong(docId));
        } catch (NumberFormatException e) {
            throw new EcoDMSException("Document not found: " + docId);
        }
    }

    /** The file name of the newest version of a document. */
    public String getFileNameForDocId(String docId, String clDocId) throws EcoDMSException {
        return doc(docId).latest().info.getFile();
    }

    /** Writes the newest version of a document to out; counted as an API download. */
    public void getDocumentStreamed(String docId, int flags, OutputStream out) throws EcoDMSException, IOException {
        byte[] data;
        synchronized (server) {
            data = doc(docId).latest().data;
            server.countDownload();
        }
        out.write(data);
    }
}
