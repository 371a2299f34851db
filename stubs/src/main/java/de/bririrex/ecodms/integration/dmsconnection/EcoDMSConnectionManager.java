// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.integration.dmsconnection;

import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoArchiveClient;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoDMSStandInServer;
import de.bririrex.ecodms.ecodmsjavaclient.ecoclassify.EcoClassifyClient;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;

/**
 * Connection to the DMS server at host and port: logs a user in, or uses a session token that was
 * handed to it, and gives the clients that work with that session.
 */
public class EcoDMSConnectionManager {

    private final String ecoDMSHostname;
    private final int port;
    private String username;
    private String password;
    private String connectedId;
    private String apiKey;
    private String authToken;
    private String archive;
    private String lastError;

    public EcoDMSConnectionManager(String ecoDMSHostname, int port) {
        this.ecoDMSHostname = ecoDMSHostname;
        this.port = port;
    }

    /**
     * Logs in with user name, password and API key and keeps the session token; on failure
     * getLastError says why.
     */
    public boolean checkValidConnection() {
        try {
            authToken = EcoDMSStandInServer.at(ecoDMSHostname, port).login(username, password, apiKey);
            lastError = null;
            return true;
        } catch (EcoDMSException e) {
            authToken = null;
            lastError = e.getMessage();
            return false;
        }
    }

    /** A client on the session of this connection. */
    public EcoClassifyClient getClassifyClient() {
        EcoClassifyClient client = new EcoClassifyClient();
        client.connectToEcoSIMSWithToken(ecoDMSHostname, port, username, authToken);
        return client;
    }

    /** The archive client of this connection's session and archive. */
    public EcoArchiveClient getEcoArchiveClient() {
        return new EcoArchiveClient(EcoDMSStandInServer.at(ecoDMSHostname, port), username, authToken, archive);
    }

    /** Forgets the login data; the session stays open on the server for its token. */
    public void disconnectFromEcoDMSLetSessionOpen() {
        username = null;
        password = null;
        apiKey = null;
        connectedId = null;
        authToken = null;
    }

    public String getEcoDMSHostname() {
        return ecoDMSHostname;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setConnectedId(String connectedId) {
        this.connectedId = connectedId;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getLastError() {
        return lastError;
    }
}
