/*
 * Exercises the inbox endpoints: upload with optional role rights, listing, download, page count,
 * thumbnails, template and classification suggestions, page rotation and removal, locking between
 * two users, and classifying or archiving inbox documents into the archive. toInbox builds the
 * multipart upload used by most tests, and info builds a classify body. tempDownloads counts files
 * with a fixed name prefix in the system temp directory, so a test can check that a call leaves no
 * such files behind.
 */
package de.bririrex.ecodms.web.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;

/**
 * J14 inbox.
 */
class InboxTest extends WebAppTestBase {

    /**
     * Multipart arguments alternate field name and value: "file" with the PDF part first, then one
     * "rights" pair for each role. With two roles the array has 6 slots, and the roles sit at
     * indices 3 and 5. A status other than 201 fails with the reply text as the message; otherwise
     * the new inbox id is returned.
     */
    static long toInbox(Client c, byte[] pdf, String... rights) throws Exception {
        Object[] parts = new Object[2 + rights.length * 2];
        parts[0] = "file";
        parts[1] = Part.pdf("scan.pdf", pdf);
        for (int i = 0; i < rights.length; i++) {
            parts[2 + i * 2] = "rights";
            parts[3 + i * 2] = rights[i];
        }
        Reply r = c.multipart("/api/v2/inbox/documents/upload", parts);
        assertEquals(201, r.status(), r.text());
        return r.data().asLong();
    }

    /** The stand-in's downloaded copies left in the temp folder. */
    static long tempDownloads() throws Exception {
        // Files.list only looks at the top level of the temp directory, and try-with-resources
        // closes the directory stream after counting names with the "ecodms_download_" prefix.
        try (var files = java.nio.file.Files.list(java.nio.file.Path.of(System.getProperty("java.io.tmpdir")))) {
            return files.filter(f -> f.getFileName().toString().startsWith("ecodms_download_")).count();
        }
    }

    @Test
    void inboxDocumentIsListedReadTurnedAndCut() throws Exception {
        Client c = connected("ecodms", "ecodms");
        // Three page texts give a three-page PDF, which the page count check relies on.
        byte[] pdf = TestPdfs.pdf(null, "ACME inbox " + UUID.randomUUID(), "page two", "page three");
        long id = toInbox(c, pdf, "r_sales");
        String base = "/api/v2/inbox/documents/" + id;
        // The inbox list holds the id as a quoted string, so the test searches for it with quotes.
        assertTrue(c.get("/api/v2/inbox/documents").data().toString().contains("\"" + id + "\""));
        assertArrayEquals(pdf, c.get(base + "/download").raw().body());
        // Reading the inbox document itself returns the rights given at upload.
        assertEquals("[\"r_sales\"]", c.get(base).data().toString());
        assertEquals(3, c.get(base + "/pagecount").data().asInt());
        // Page 1 with maxheight 300 is expected at 300 pixels high, and with factor 50 at 420
        // pixels.
        assertEquals(300, ImageIO.read(new ByteArrayInputStream(c.get(base + "/thumbnails/pages/1/maxheight/300").raw().body())).getHeight());
        assertEquals(420, ImageIO.read(new ByteArrayInputStream(c.get(base + "/thumbnails/pages/1/factor/50").raw().body())).getHeight());

        // The temp file count is taken before and after the template lookup, so a leftover
        // download file would make the counts differ.
        long downloads = tempDownloads();
        assertEquals("ACME invoice", c.get(base + "/template").data().fieldNames().next());
        assertEquals(downloads, tempDownloads());
        assertEquals("1", c.get(base + "/classifications").data().get(0).get("classifyAttributes").get("docart").asText());
        assertEquals("3", c.get(base + "/templates/classification?templateName=Contract").data()
                .get("Contract").get("classifyAttributes").get("docart").asText());

        // Inbox pages count from 1: rotating page 1 and deleting page 2 leave two pages, with
        // PDFBox index 0 rotated by 90.
        assertEquals(200, c.send("POST", base + "/pages/1/rotate/90", java.net.http.HttpRequest.BodyPublishers.noBody(), null).status());
        assertEquals(200, c.delete(base + "/pages/2").status());
        try (PDDocument doc = Loader.loadPDF(c.get(base + "/download").raw().body())) {
            assertEquals(90, doc.getPage(0).getRotation());
            assertEquals(2, doc.getNumberOfPages());
        }
        // Page 5 of the now two-page document gives 404.
        assertEquals(404, c.delete(base + "/pages/5").status());
        assertEquals(404, c.get("/api/v2/inbox/documents/999999/pagecount").status());


        // Deleting twice shows removal is final: the second delete gives 404.
        assertEquals(200, c.delete(base).status());
        assertEquals(404, c.delete(base).status());
    }

    @Test
    void uploadChecksFormatAndRoles() throws Exception {
        Client c = connected("ecodms", "ecodms");
        // A text file is refused with WRONG_FILE_FORMAT, an empty PDF with 400, and an unknown
        // role in "rights" with 404 and ROLE_NOT_FOUND.
        Reply text = c.multipart("/api/v2/inbox/documents/upload", "file", new Part("a.txt", "text/plain", "x".getBytes(StandardCharsets.UTF_8)));
        assertEquals(400, text.status());
        assertEquals("WRONG_FILE_FORMAT", text.json().get("error").get("code").asText());
        assertEquals(400, c.multipart("/api/v2/inbox/documents/upload", "file", Part.pdf("e.pdf", new byte[0])).status());
        Reply role = c.multipart("/api/v2/inbox/documents/upload", "file", Part.pdf("a.pdf", TestPdfs.pdf(null, "x")), "rights", "nope");
        assertEquals(404, role.status());
        assertEquals("ROLE_NOT_FOUND", role.json().get("error").get("code").asText());
    }

    @Test
    void lockOfOneUserStopsTheOther() throws Exception {
        // Two users log in so one can hold the lock. The lock call answers with the text "true",
        // and the other user then gets 409 for locking, archiving and classifying, until the
        // unlock makes locked report false.
        Client first = connected("admin", "admin123");
        Client second = connected("ecodms", "ecodms");
        long id = toInbox(first, TestPdfs.pdf(null, "Locked " + UUID.randomUUID()));
        String base = "/api/v2/inbox/documents/" + id;
        var none = java.net.http.HttpRequest.BodyPublishers.noBody();
        assertEquals("true", first.send("POST", base + "/lock", none, null).text());
        assertEquals("admin", second.get(base + "/locked").json().get("lockedBy").asText());
        assertEquals(409, second.send("POST", base + "/lock", none, null).status());
        assertEquals(409, second.get(base + "/archive/1").status());
        assertEquals(409, second.json("POST", "/api/v2/inbox/documents/classify", info(id)).status());
        assertEquals(200, first.send("POST", base + "/unlock", none, null).status());
        assertEquals(false, second.get(base + "/locked").json().get("locked").asBoolean());
    }

    /**
     * Inbox classify body: docId only, without the clDocId used in DocumentsTest.classification,
     * plus fixed attributes with a subject, docart "2" and folder "2".
     */
    static Map<String, Object> info(long id) {
        Map<String, Object> info = new HashMap<>();
        info.put("docId", id);
        info.put("classifyAttributes", Map.of("bemerkung", "From inbox", "docart", "2", "folder", "2"));
        return info;
    }

    @Test
    void classifyingArchivesAndMovingKeepsTheFile() throws Exception {
        Client c = connected("ecodms", "ecodms");
        byte[] pdf = TestPdfs.pdf(null, "Classified " + UUID.randomUUID());
        long id = toInbox(c, pdf);
        // A copy of info without bemerkung is refused with 400 and "Subject cannot be null!".
        Map<String, Object> incomplete = new HashMap<>(info(id));
        incomplete.put("classifyAttributes", Map.of("docart", "2", "folder", "2"));
        Reply missing = c.json("POST", "/api/v2/inbox/documents/classify", incomplete);
        assertEquals(400, missing.status());
        assertEquals("Subject cannot be null!", missing.json().get("error").get("message").asText());

        // Classifying returns the new archive id. The inbox entry is gone afterwards (404), while
        // the archive holds the same bytes and the given subject.
        long docId = c.json("POST", "/api/v2/inbox/documents/classify", info(id)).data().asLong();
        assertEquals(404, c.get("/api/v2/inbox/documents/" + id + "/download").status());
        assertArrayEquals(pdf, c.get("/api/v2/documents/" + docId).raw().body());
        assertEquals("From inbox", c.get("/api/v2/documents/" + docId + "/classifications").data().get(0)
                .get("classifyAttributes").get("bemerkung").asText());

        byte[] moved = TestPdfs.pdf(null, "Moved " + UUID.randomUUID());
        long other = toInbox(c, moved);
        // archive/1 moves the inbox document into the archive and returns the new id; asking again
        // for the same inbox id gives 404.
        long movedId = c.get("/api/v2/inbox/documents/" + other + "/archive/1").data().asLong();
        assertArrayEquals(moved, c.get("/api/v2/documents/" + movedId).raw().body());
        assertEquals(404, c.get("/api/v2/inbox/documents/" + other + "/archive/1").status());
    }
}
