// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.ecodmsjavaclient.ecoclassify;

import de.bririrex.ecodms.api.types.EcoDMSMobileDevice;
import de.bririrex.ecodms.api.types.ackappr.EcoDmsAckApprJob;
import de.bririrex.ecodms.api.types.ackappr.EcoDmsAckApprPermissions;
import de.bririrex.ecodms.api.types.ackappr.EcoDmsAckApprStampCoordinates;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoDMSStandInServer;
import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Client for the user, device, workflow and share services of the DMS server, working on a session
 * token.
 */
public class EcoClassifyClient {

    private EcoDMSStandInServer server;
    private String username;
    private String authToken;
    private boolean connected;

    /** Attaches to the live session of token, which must belong to user. */
    public boolean connectToEcoSIMSWithToken(String host, int port, String user, String token) {
        server = EcoDMSStandInServer.at(host, port);
        try {
            server.session(user, token);
            username = user;
            authToken = token;
            connected = true;
        } catch (EcoDMSException e) {
            connected = false;
        }
        return connected;
    }

    /** Detaches from the session, which stays open on the server. */
    public void disconnectFromEcoSIMS() throws EcoDMSException {
        connected = false;
    }

    private EcoDMSStandInServer live() {
        if (!connected) {
            throw new IllegalStateException("Not connected to the DMS server.");
        }
        return server;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getUsername() {
        return username;
    }

    public String getFullUserName() {
        EcoDMSStandInServer.User u = live().user(username);
        return u == null ? username : u.fullName;
    }

    public List<String> getUserRoles() {
        return live().rolesOf(username);
    }

    public EcoLicInfo getLicenceInfo() {
        return live().seed.licence;
    }

    public List<String> getAvailablePlugins() {
        return new ArrayList<>(live().seed.plugins);
    }

    public String getServerVersion() {
        return live().seed.serverVersion;
    }

    public boolean checkMfaCode(String code) {
        EcoDMSStandInServer.User u = live().user(username);
        return u != null && u.mfaCode != null && u.mfaCode.equals(code);
    }

    // ------------------------------------------------------------------ mobile devices

    public EcoDMSMobileDevice getMobileDeviceByDeviceIdAndUserId(String deviceId, String userId) {
        synchronized (live()) {
            return server.devices.stream()
                    .filter(d -> d.getDeviceId().equals(deviceId) && d.getUserId().equals(userId))
                    .findFirst().orElse(null);
        }
    }

    /** Records an access of a device: updates a known one, adds a new one as active. */
    public void updateMobileDevice(EcoDMSMobileDevice device) {
        synchronized (live()) {
            EcoDMSMobileDevice known = getMobileDeviceByDeviceIdAndUserId(device.getDeviceId(), device.getUserId());
            if (known == null) {
                known = device;
                known.setId(server.devices.stream().mapToInt(EcoDMSMobileDevice::getId).max().orElse(0) + 1);
                known.setActive(true);
                server.devices.add(known);
            } else {
                known.setName(device.getName());
                known.setDeviceModel(device.getDeviceModel());
                known.setAppType(device.getAppType());
                known.setAppVersion(device.getAppVersion());
                known.setOsVersion(device.getOsVersion());
                known.setArchive(device.getArchive());
                known.setProfileName(device.getProfileName());
            }
            known.setLastAccess(new Date());
        }
    }

    /** Deletes a device of the connected user. */
    public boolean deleteMobileDevice(int id) {
        synchronized (live()) {
            return server.devices.removeIf(d -> d.getId() == id && d.getUserId().equals(username));
        }
    }

    // ------------------------------------------------------------------ acknowledgement and approval jobs

    public List<EcoDmsAckApprJob> getOpenAcknowledgementApprovalJobs() {
        synchronized (live()) {
            return server.jobs.stream().filter(j -> j.getDecision() == null).toList();
        }
    }

    public EcoDmsAckApprPermissions checkAcknowledgementApprovalJobChangesAndPermissions(EcoDmsAckApprJob job) {
        return new EcoDmsAckApprPermissions(getUserRoles().contains(job.getRoleId()));
    }

    public void approveApprovalJob(EcoDmsAckApprJob job, EcoDmsAckApprStampCoordinates coords, String stampData)
            throws EcoDMSException {
        decide(job, "APPROVED", stampData, null);
    }

    public void rejectApprovalJob(EcoDmsAckApprJob job, EcoDmsAckApprStampCoordinates coords, String stampData,
            String rejectReason) throws EcoDMSException {
        decide(job, "REJECTED", stampData, rejectReason);
    }

    public void acknowledgeAcknowledgementJob(EcoDmsAckApprJob job, EcoDmsAckApprStampCoordinates coords,
            String stampData) throws EcoDMSException {
        decide(job, "ACKNOWLEDGED", stampData, null);
    }

    private void decide(EcoDmsAckApprJob job, String decision, String stampData, String reason) throws EcoDMSException {
        synchronized (live()) {
            EcoDmsAckApprJob open = getOpenAcknowledgementApprovalJobs().stream()
                    .filter(j -> j.getId().equals(job.getId())).findFirst()
                    .orElseThrow(() -> new EcoDMSException("Job " + job.getId() + " is not open."));
            open.setDecision(decision);
            open.setStampData(stampData);
            open.setRejectReason(reason);
            open.setLastChangedBy(username);
            open.setLastChangedAt(new Timestamp(System.currentTimeMillis()));
        }
    }

    // ------------------------------------------------------------------ shares

    /**
     * The share as one joined string (empty when it is unknown, expired or has no downloads left):
     * docIds, password hash, validity, max downloads, flags, token, name, downloads, archive, docsIds.
     */
    public List<String> getShare(String did) {
        synchronized (live()) {
            EcoDMSStandInServer.Share s = server.shares.get(did);
            List<String> result = new ArrayList<>();
            if (s != null && !LocalDate.parse(s.validUntil).isBefore(LocalDate.now()) && s.downloads < s.maxDownloads) {
                result.add(String.join(EcoHelper.getByteOrderMark(), String.join(",", s.docIds),
                        s.password == null ? "" : s.password, s.validUntil, String.valueOf(s.maxDownloads), s.flags,
                        s.token, s.shareName, String.valueOf(s.downloads), s.archiveId, String.join(",", s.docsIds)));
            }
            return result;
        }
    }

    public void incrementShare(String did) throws EcoDMSException {
        synchronized (live()) {
            EcoDMSStandInServer.Share s = server.shares.get(did);
            if (s == null) {
                throw new EcoDMSException("Share not found: " + did);
            }
            s.downloads++;
        }
    }
}
