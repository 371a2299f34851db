// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.ecodmsjavaclient.connector;

import de.bririrex.ecodms.ecodmsjavaclient.ecoclassify.EcoClassifyClient;
import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;

/**
 * Client for one session of the DMS server. A token "EXTTOKEN:<share id>" of user EXTTOKEN logs in
 * for a share.
 */
public class EcoDMSClient {

    private EcoDMSStandInServer server;
    private String user;
    private String token;
    private String archive;
    private final EcoClassifyClient classifyClient = new EcoClassifyClient();

    public boolean connectToSIMSWithToken(String host, int port, String user, String token) {
        server = EcoDMSStandInServer.at(host, port);
        this.user = user;
        if ("EXTTOKEN".equals(user) && token != null && token.startsWith("EXTTOKEN:")) {
            this.token = server.openSession(user);
        } else {
            this.token = token;
        }
        return classifyClient.connectToEcoSIMSWithToken(host, port, user, this.token);
    }

    public void disconnectFromSIMS() {
        if (server != null && "EXTTOKEN".equals(user)) {
            server.logout(token);
        }
    }

    public EcoClassifyClient getClassifyClient() {
        return classifyClient;
    }

    public boolean setCurrentArchive(String archiveId) {
        if (server == null || !server.archives().containsKey(archiveId)) {
            return false;
        }
        archive = archiveId;
        return true;
    }

    public EcoArchiveClient getArchiveClient() {
        return new EcoArchiveClient(server, user, token, archive);
    }

    /** Document id, subject, last change and file name of a document, joined by the replacement character. */
    public String getDocumentInfo(String docId) throws EcoDMSException {
        synchronized (server) {
            EcoDMSStandInServer.Doc d = getArchiveClient().doc(docId);
            var attributes = d.classifications.get(0).info.getClassifyAttributes();
            return String.join(EcoHelper.getReplacementCharacter(), String.valueOf(d.id),
                    attributes.getOrDefault("bemerkung", ""), attributes.getOrDefault("ctimestamp", ""),
                    d.latest().info.getFile());
        }
    }

    /** "<subject or file base name>_<docId>.<extension>", with characters unfit for file names replaced. */
    public String getDocumentFileName(String subject, String docId, String clDocId, String fileName, String pattern) {
        int dot = fileName.lastIndexOf('.');
        String base = subject == null || subject.isBlank() ? (dot < 0 ? fileName : fileName.substring(0, dot)) : subject;
        return (base + "_" + docId + (dot < 0 ? "" : fileName.substring(dot))).replaceAll("[\\\\/:*?\"<>|]", "_");
    }
}
