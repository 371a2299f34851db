/*
 * Exercises the WebDAV drop folder end to end through the embedded server. Files are PUT under a
 * uuid_name path by a shared Basic-auth client, then listed with PROPFIND, fetched and deleted.
 * They are also picked up by uuid alone through the archive and inbox upload endpoints of a
 * logged-in session. drop is the helper both tests share; it returns the uuid that later requests
 * use to find the file.
 */
package de.bririrex.ecodms.web.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpRequest;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * J19 WebDAV drop folder, archived or put into the inbox by uuid.
 */
class WebDavTest extends WebAppTestBase {

    /** The password jetty-web.xml sets as ecoWEBDAVACCESS. */
    static final Client DAV = new Client().basic("anyone", "webdav-local");

    static String drop(byte[] pdf, String name) throws Exception {
        String uuid = UUID.randomUUID().toString();
        // The uuid prefix and the underscore form the stored name, which the uploadWebDAV
        // endpoints later find by the uuid alone.
        Reply put = DAV.send("PUT", "/api/v2/webdav/" + uuid + "_" + name, HttpRequest.BodyPublishers.ofByteArray(pdf), "application/pdf");
        assertEquals(201, put.status(), put.text());
        return uuid;
    }

    @Test
    void droppedFileIsListedReadAndDeleted() throws Exception {
        byte[] pdf = uniquePdf();
        String uuid = drop(pdf, "invoice.pdf");
        String path = "/api/v2/webdav/" + uuid + "_invoice.pdf";
        // PROPFIND on the collection with no body returns a 207 multistatus listing of its
        // entries.
        Reply list = DAV.send("PROPFIND", "/api/v2/webdav/", HttpRequest.BodyPublishers.noBody(), null);
        assertEquals(207, list.status());
        assertTrue(list.text().contains(uuid + "_invoice.pdf"));
        assertArrayEquals(pdf, DAV.get(path).raw().body());
        // A fresh client with the wrong password has no session cookie to fall back on, so it must
        // get 401.
        assertEquals(401, new Client().basic("anyone", "wrong").get(path).status());
        assertEquals(204, DAV.delete(path).status());
        // Once the file is deleted, reading it gives 404.
        assertEquals(404, DAV.get(path).status());
    }

    @Test
    void droppedFilesGoToTheArchiveAndTheInbox() throws Exception {
        Client c = connected("ecodms", "ecodms");
        byte[] pdf = uniquePdf();
        String uuid = drop(pdf, "archived.pdf");
        Reply archived = c.get("/api/v2/documents/uploadWebDAV?uuid=" + uuid);
        assertEquals(201, archived.status(), archived.text());
        Reply doc = c.get("/api/v2/documents/" + archived.data().asLong());
        assertArrayEquals(pdf, doc.raw().body());
        // The archived document's name is the dropped name without the uuid prefix.
        assertEquals("attachment; filename=archived.pdf", doc.header("Content-Disposition"));
        // Archiving removes the file from the drop folder, so the listing no longer contains its
        // uuid.
        assertFalse(DAV.send("PROPFIND", "/api/v2/webdav/", HttpRequest.BodyPublishers.noBody(), null).text().contains(uuid));

        byte[] scan = uniquePdf();
        String inboxUuid = drop(scan, "scan.pdf");
        // The inbox endpoint takes the uuid as a multipart form field, while the archive endpoint
        // takes it as a query parameter.
        Reply inbox = c.multipart("/api/v2/inbox/documents/uploadWebDAV", "uuid", inboxUuid);
        assertEquals(201, inbox.status(), inbox.text());
        assertArrayEquals(scan, c.get("/api/v2/inbox/documents/" + inbox.data().asLong() + "/download").raw().body());
        assertEquals(404, DAV.get("/api/v2/webdav/" + inboxUuid + "_scan.pdf").status());

        // A fresh random uuid matches no dropped file, and neither does an arbitrary string, so
        // both endpoints answer 400.
        assertEquals(400, c.get("/api/v2/documents/uploadWebDAV?uuid=" + UUID.randomUUID()).status());
        assertEquals(400, c.multipart("/api/v2/inbox/documents/uploadWebDAV", "uuid", "unknown").status());
    }
}
