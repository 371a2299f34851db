/*
 * Reads the seeded shares with a client that never logs in and decides the seeded workflow jobs as
 * two users. Share tests cover the password flag, the document ids, the zip download, the password
 * and expiry errors, and a cap on downloads. Workflow tests cover permissions per user, endpoints
 * that must match the job type, and jobs that can be decided only once.
 */
package de.bririrex.ecodms.web.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * J17 workflow jobs and J18 shares, on the seed's jobs and shares (which name documents 1 and 2).
 */
class SharesWorkzTest extends WebAppTestBase {

    @Test
    void sharesShowTheirDataAndZipTheirDocuments() throws Exception {
        Client c = connected("ecodms", "ecodms");
        // Two uploads come before the share calls so that the share's document ids, 1 and 2, have
        // files to put into the zip.
        upload(c, "one.pdf", uniquePdf());
        upload(c, "two.pdf", uniquePdf());
        Client anonymous = new Client();
        JsonNode share = anonymous.get("/api/v2/internal/share-protected").data();
        // The password flag comes back as the text "true" or "false", not as a JSON boolean.
        assertEquals("true", share.get("password").asText());
        assertEquals("[\"1\",\"2\"]", share.get("docIds").toString());
        assertEquals("false", anonymous.get("/api/v2/internal/share-open").data().get("password").asText());

        // With the right password the zip holds two entries, both ending in .pdf.
        Reply zip = anonymous.get("/api/v2/internal/share-protected/download?password=secret");
        assertEquals(200, zip.status());
        Map<String, byte[]> entries = unzip(zip.raw().body());
        assertEquals(2, entries.size());
        assertTrue(entries.keySet().stream().allMatch(name -> name.endsWith(".pdf")));

        // No password gives PASSWORD_REQUIRED, a wrong one 403, and an unknown or expired share
        // 404.
        assertEquals("PASSWORD_REQUIRED", anonymous.get("/api/v2/internal/share-protected/download")
                .json().get("error").get("code").asText());
        assertEquals(403, anonymous.get("/api/v2/internal/share-protected/download?password=nope").status());
        assertEquals(404, anonymous.get("/api/v2/internal/nope").status());
        assertEquals(404, anonymous.get("/api/v2/internal/share-expired/download").status());

        // Counting the download above, these make three successful downloads, and the fourth gives
        // 404.
        assertEquals(200, anonymous.get("/api/v2/internal/share-protected/download?password=secret").status());
        assertEquals(200, anonymous.get("/api/v2/internal/share-protected/download?password=secret").status());
        assertEquals(404, anonymous.get("/api/v2/internal/share-protected/download?password=secret").status());
    }

    @Test
    void workflowJobsAreDecidedOnceAndByType() throws Exception {
        Client admin = connected("admin", "admin123");
        Client sales = connected("ecodms", "ecodms");
        // Admin sees three jobs and may act on job 101, which the sales user may not; the unknown
        // job 999 gives 404.
        assertEquals(3, admin.get("/api/v2/workz/jobs").data().size());
        assertTrue(admin.get("/api/v2/workz/jobs/101/permissions").data().asBoolean());
        assertFalse(sales.get("/api/v2/workz/jobs/101/permissions").data().asBoolean());
        assertEquals(404, admin.get("/api/v2/workz/jobs/999/permissions").status());

        // Approvals take a stamp with coordinates, rotation, page and stamp data.
        Map<String, Object> stamp = Map.of("stampCoordinates", Map.of("x", 10, "y", 20, "rotation", 90, "page", 1), "stampData", "ok");
        // A job answers only at the endpoint of its type and for a user allowed on it:
        // acknowledging 101 or approving 102 gives 404, while approving 101, rejecting 103 and
        // acknowledging 102 succeed.
        assertEquals(404, sales.json("POST", "/api/v2/workz/acknowledgement/101", stamp).status());
        assertEquals(404, admin.json("POST", "/api/v2/workz/approvals/102/approve", stamp).status());
        assertEquals(200, admin.json("POST", "/api/v2/workz/approvals/101/approve", stamp).status());
        assertEquals(200, admin.json("POST", "/api/v2/workz/approvals/103/reject", Map.of("rejectReason", "wrong sum")).status());
        assertEquals(200, sales.json("POST", "/api/v2/workz/acknowledgement/102", Map.of()).status());

        // Once decided, no jobs are left, and approving 101 again gives APPROVAL_NOT_FOUND.
        assertEquals(0, admin.get("/api/v2/workz/jobs").data().size());
        assertEquals("APPROVAL_NOT_FOUND", admin.json("POST", "/api/v2/workz/approvals/101/approve", stamp)
                .json().get("error").get("code").asText());
    }
}
