/*
 * Serves public share links: it looks up a share by its id, reports its settings, and streams the
 * shared documents as one ZIP download. Each call opens its own EcoDMSClient, logs in with a token
 * derived from the share id, and disconnects in a finally block whether the call succeeds or
 * fails. Share records arrive as raw string lists and are parsed by ShareData.fromShareList.
 * Downloads go through the same checks in a fixed order: authenticate, load the share, check the
 * password, switch archive, and only then write the response headers and body.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.service;

import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoDMSClient;
import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.data.internal.ShareData;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.exception.EcoDMSRestExceptionV2;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.response.SuccessResponse;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class InternalService {

    /**
     * Returns the share settings for did, or 404 with code NOSHARE when the share list is null or
     * empty.
     */
    public ResponseEntity<?> getShareData(String did) {
        EcoDMSClient client = new EcoDMSClient();
        try {
            authenticate(client, did);
            List<String> raw = client.getClassifyClient().getShare(did);
            if (raw == null || raw.isEmpty()) {
                throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, "NOSHARE", "Share not found");
            }
            ShareData src = ShareData.fromShareList(raw);
            // The password field is rewritten to "true" or "false", so the response only tells
            // whether a password is needed and never carries its value.
            boolean requires = src.getPassword() != null && !src.getPassword().isEmpty();
            ShareData data = ShareData.builder()
                    .docIds(src.getDocIds())
                    .password(requires ? "true" : "false")
                    .validUntil(src.getValidUntil())
                    .maxDownloads(src.getMaxDownloads())
                    .flags(src.getFlags())
                    .token(src.getToken())
                    .shareName(src.getShareName())
                    .archiveId(src.getArchiveId())
                    .docsIds(src.getDocsIds())
                    .build();
            return ResponseEntity.ok(SuccessResponse.of(HttpStatus.OK.value(), "Share data retrieved.", data));
        } finally {
            client.disconnectFromSIMS();
        }
    }

    /**
     * Writes the shared documents as a ZIP straight into the servlet response; rest exceptions
     * pass through unchanged, while any other failure, including an IOException, is wrapped in a
     * new IOException.
     */
    public void downloadShareZipSync(String did, String password, HttpServletResponse response) throws IOException {
        EcoDMSClient client = new EcoDMSClient();
        try {
            authenticate(client, did);
            List<String> raw = client.getClassifyClient().getShare(did);
            if (raw == null || raw.isEmpty()) {
                throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, "NOSHARE", "Share not found");
            }
            ShareData share = ShareData.fromShareList(raw);
            // The password is checked before the archive switch and before any header is set, so a
            // rejected request has not yet written anything to the response.
            validatePassword(share, password);
            setArchive(client, share.getArchiveId());
            List<String> docIds = share.getDocIds();
            List<String> docsIds = share.getDocsIds();
            if (docIds == null || docIds.isEmpty()) {
                throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, "NODOCS", "No documents in share");
            }
            // Headers must be set before the output stream is obtained and written, because once
            // the body starts they can no longer change; the file name is "ecodms-" plus the share
            // id plus ".zip".
            response.setContentType("application/zip");
            response.setHeader("Content-Disposition", "attachment; filename=\"ecodms-" + did + ".zip\"");
            ZipOutputStream zip = new ZipOutputStream(response.getOutputStream());
            try {
                for (int i = 0; i < docIds.size(); i++) {
                    String docId = docIds.get(i);
                    // Per-document secondary ids are used only when both lists have the same
                    // length; for example, 3 docIds with 2 docsIds send "-1" for all three
                    // entries.
                    String docsId = docsIds != null && docsIds.size() == docIds.size() ? docsIds.get(i) : "-1";
                    writeDocumentEntry(client, zip, docId, docsId);
                }
                // The share counter is incremented only after every entry has been written, so a
                // failed download part-way through does not count.
                client.getClassifyClient().incrementShare(did);
                zip.finish();
                response.flushBuffer();
            } finally {
                zip.close();
            }
        } catch (EcoDMSRestExceptionV2 e) {
            // Rest exceptions keep their HTTP status instead of being wrapped as IOException
            // below.
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            client.disconnectFromSIMS();
        }
    }

    /**
     * Logs in to a SIMS server at localhost port 17001 with a token made of "EXTTOKEN:" plus the
     * share id; failure gives 401 AUTH.
     */
    private void authenticate(EcoDMSClient client, String did) {
        boolean ok = client.connectToSIMSWithToken("localhost", 17001, "EXTTOKEN", "EXTTOKEN:" + did);
        if (!ok) {
            throw new EcoDMSRestExceptionV2(HttpStatus.UNAUTHORIZED, "AUTH", "Authentication failed");
        }
    }

    /**
     * Shares without a password pass; a missing password gives 401 and a wrong one gives 403, so
     * clients can tell "ask for a password" apart from "wrong password".
     */
    private void validatePassword(ShareData share, String provided) {
        if (!share.requiresPassword()) {
            return;
        }
        if (provided == null || provided.isEmpty()) {
            throw new EcoDMSRestExceptionV2(HttpStatus.UNAUTHORIZED, "PASSWORD_REQUIRED", "Password required");
        }
        if (!share.passwordMatches(provided)) {
            throw new EcoDMSRestExceptionV2(HttpStatus.FORBIDDEN, "PASSWORD_INVALID", "Password invalid");
        }
    }

    /**
     * A null or empty archive id keeps the client's current archive; only a failed switch raises
     * 500.
     */
    private void setArchive(EcoDMSClient client, String archiveId) {
        if (archiveId != null && !archiveId.isEmpty()) {
            boolean ok = client.setCurrentArchive(archiveId);
            if (!ok) {
                throw new EcoDMSRestExceptionV2(HttpStatus.INTERNAL_SERVER_ERROR, "ARCHIVE", "Unable to switch archive");
            }
        }
    }

    /**
     * Adds one ZIP entry named after the document and streams the document's content directly into
     * it.
     */
    private void writeDocumentEntry(EcoDMSClient client, ZipOutputStream zip, String docId, String docsId) throws IOException {
        try {
            String docInfo = client.getDocumentInfo(docId);
            // Document info is one string joined by the helper's replacement character; fields 0,
            // 1 and 3 feed the file-name lookup.
            String[] docInfoSpl = docInfo.split(EcoHelper.getReplacementCharacter());
            String fileName = client.getDocumentFileName(docInfoSpl[1], docInfoSpl[0], docsId, docInfoSpl[3], null);
            ZipEntry entry = new ZipEntry(fileName);
            zip.putNextEntry(entry);
            client.getArchiveClient().getDocumentStreamed(docId, 14, zip);
            zip.closeEntry();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
