/*
 * Exercises the document endpoints of the version-two API end to end through a logged-in client
 * from WebAppTestBase: uploads, reading back bytes, page counts, page boxes and thumbnails,
 * versions, duplicate checks, barcodes, zip downloads, classifications, templates, trash and
 * links. Each test uploads its own PDFs from uniquePdf or TestPdfs, so its assertions rest on its
 * own files rather than on data left by other tests. Each call returns a Reply whose status,
 * headers, raw bytes or JSON data are then checked. The static classification helper builds the
 * classify body that SearchTest reuses as well.
 */
package de.bririrex.ecodms.web.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * J9 upload and versions, J10 read, J11 classify, J12 trash and links.
 */
class DocumentsTest extends WebAppTestBase {

    /**
     * Builds the body for the classify and classification endpoints. The same id goes into both
     * docId and clDocId, and the attribute map is placed as given under classifyAttributes, so a
     * map without docart produces the "Document type not set." refusal seen below.
     */
    static Map<String, Object> classification(long docId, Map<String, String> attributes) {
        Map<String, Object> info = new HashMap<>();
        info.put("docId", docId);
        info.put("clDocId", docId);
        info.put("classifyAttributes", attributes);
        return info;
    }

    @Test
    void uploadedDocumentIsReadBackFromTheFile() throws Exception {
        Client c = connected("ecodms", "ecodms");
        byte[] pdf = uniquePdf("second page");
        // The upload helper returns the id of the new archive document, which every path below is
        // built from.
        long id = upload(c, "two pages.pdf", pdf);

        Reply doc = c.get("/api/v2/documents/" + id);
        assertArrayEquals(pdf, doc.raw().body());
        // The stored name "two pages.pdf" comes back in the header with its space turned into an
        // underscore, as two_pages.pdf.
        assertEquals("attachment; filename=two_pages.pdf", doc.header("Content-Disposition"));
        // The path with the id given twice returns the same bytes as the plain document path.
        assertArrayEquals(pdf, c.get("/api/v2/documents/" + id + "/" + id).raw().body());
        // A PDF from uniquePdf with one extra page text is expected to report a page count of 2.
        assertEquals(2, c.get("/api/v2/documents/" + id + "/pagecount").data().asInt());
        // Page boxes count pages from 0, and the box gives width and height in points, compared
        // here as whole numbers.
        JsonNode box = c.get("/api/v2/documents/" + id + "/pages/0/pagebox").data();
        assertEquals(595, box.get("widthPts").asInt());
        assertEquals(841, box.get("heightPts").asInt());

        // The thumbnail comes back as JPEG, and decoding it with ImageIO must give exactly the
        // requested height of 200 pixels.
        Reply thumb = c.get("/api/v2/documents/" + id + "/thumbnails/pages/1/height/200");
        assertEquals("image/jpeg", thumb.header("Content-Type"));
        assertEquals(200, ImageIO.read(new ByteArrayInputStream(thumb.raw().body())).getHeight());
        // Page 3 and page 5 lie outside the two-page document, so both give 404, as do the file
        // and the page count of the unknown id 999999.
        assertEquals(404, c.get("/api/v2/documents/" + id + "/thumbnails/pages/3/height/200").status());
        assertEquals(404, c.get("/api/v2/documents/" + id + "/pages/5/pagebox").status());
        assertEquals(404, c.get("/api/v2/documents/999999").status());
        assertEquals(404, c.get("/api/v2/documents/999999/pagecount").status());
    }

    @Test
    void versionsAreAddedListedAndFinalised() throws Exception {
        Client c = connected("ecodms", "ecodms");
        // The random UUID keeps the text original different on every run.
        byte[] text = ("notes " + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);
        // The upload/pdf endpoint takes the original under "file" and a PDF rendition under
        // "pdfFile". The page count of 1 is asserted even though the original is plain text.
        Reply up = c.multipart("/api/v2/documents/upload/pdf", "file", new Part("notes.txt", "text/plain", text),
                "pdfFile", Part.pdf("notes.pdf", uniquePdf()));
        assertEquals(201, up.status());
        long id = up.data().asLong();
        assertEquals(1, c.get("/api/v2/documents/" + id + "/pagecount").data().asInt());

        byte[] v2 = uniquePdf();
        // Version 2 is a plain PDF. Version 3 carries a text original plus a PDF and is sent with
        // fixed=true.
        assertEquals(201, c.multipart("/api/v2/documents/" + id + "/versions", "file", Part.pdf("v2.pdf", v2)).status());
        assertEquals(201, c.multipart("/api/v2/documents/" + id + "/versions/pdf?fixed=true", "file",
                new Part("v3.txt", "text/plain", "v3".getBytes(StandardCharsets.UTF_8)), "pdfFile", Part.pdf("v3.pdf", uniquePdf())).status());
        JsonNode versions = c.get("/api/v2/documents/" + id + "/versions").data();
        // Three versions are listed in order, so array index 2 is version 3, the only one sent
        // with fixed=true.
        assertEquals(3, versions.size());
        assertTrue(versions.get(2).get("fixed").asBoolean());
        // Version numbers start at 1: versions/2 returns the v2 bytes, and versions/1 through the
        // path with the id twice returns the original text bytes rather than its PDF rendition.
        assertArrayEquals(v2, c.get("/api/v2/documents/" + id + "/versions/2").raw().body());
        assertArrayEquals(text, c.get("/api/v2/documents/" + id + "/" + id + "/versions/1").raw().body());

        // Once a fixed version exists, another version is refused with 400 and the error code
        // CANNOT_ADD_VERSION.
        Reply refused = c.multipart("/api/v2/documents/" + id + "/versions", "file", Part.pdf("v4.pdf", uniquePdf()));
        assertEquals(400, refused.status());
        assertEquals("CANNOT_ADD_VERSION", refused.json().get("error").get("code").asText());
        // Version 9 of a document with three versions gives 404, and so does adding a version to
        // the unknown id 999999.
        assertEquals(404, c.get("/api/v2/documents/" + id + "/versions/9").status());
        assertEquals(404, c.multipart("/api/v2/documents/999999/versions", "file", Part.pdf("x.pdf", uniquePdf())).status());
    }

    @Test
    void duplicatesAreFoundAndStopTheUpload() throws Exception {
        Client c = connected("ecodms", "ecodms");
        byte[] pdf = uniquePdf("with some shared words");
        long id = upload(c, "original.pdf", pdf);
        // The same bytes uploaded a second time with checkDuplicates=true are stopped with 409.
        // The duplicates map is keyed by the earlier id as a string and gives it 100.
        Reply dup = c.multipart("/api/v2/documents/upload?checkDuplicates=true", "file", Part.pdf("again.pdf", pdf));
        assertEquals(409, dup.status());
        assertEquals(100, dup.data().get("duplicates").get(String.valueOf(id)).asInt());
        // The check-duplicates endpoint accepts 80 in its path and reports the same 100 for the
        // earlier upload.
        assertEquals(100, c.multipart("/api/v2/documents/check-duplicates/80", "file", Part.pdf("a.pdf", pdf))
                .data().get("duplicates").get(String.valueOf(id)).asInt());
        // A fresh PDF gets an empty duplicates map.
        assertTrue(c.multipart("/api/v2/documents/check-duplicates", "file", Part.pdf("b.pdf", uniquePdf()))
                .data().get("duplicates").isEmpty());
        // A path value of 200 is refused with 400, and so is an upload with an empty file.
        assertEquals(400, c.multipart("/api/v2/documents/check-duplicates/200", "file", Part.pdf("a.pdf", pdf)).status());
        assertEquals(400, c.multipart("/api/v2/documents/upload", "file", Part.pdf("empty.pdf", new byte[0])).status());
    }

    @Test
    void barcodesAndZipComeFromTheStoredFiles() throws Exception {
        Client c = connected("ecodms", "ecodms");
        // The first TestPdfs argument carries the "ECO-" value that the barcodes endpoint reads
        // back; later tests pass null there.
        byte[] withCode = TestPdfs.pdf("ECO-" + UUID.randomUUID(), "Delivery note " + UUID.randomUUID());
        long coded = upload(c, "coded.pdf", withCode);
        JsonNode codes = c.get("/api/v2/documents/" + coded + "/barcodes").data();
        assertEquals(1, codes.get("barcodeCount").asInt());
        assertTrue(codes.get("barcodes").get(0).asText().startsWith("ECO-"));

        byte[] other = uniquePdf();
        // The second upload reuses the name coded.pdf, so the zip keeps the first under that name
        // and stores the second as coded.pdf_ followed by its id.
        long second = upload(c, "coded.pdf", other);
        Reply zip = c.json("POST", "/api/v2/documents/download-zip", List.of(String.valueOf(coded), String.valueOf(second)));
        Map<String, byte[]> entries = unzip(zip.raw().body());
        assertArrayEquals(withCode, entries.get("coded.pdf"));
        assertArrayEquals(other, entries.get("coded.pdf_" + second));
        List<String> thrice = List.of(String.valueOf(second), String.valueOf(second), String.valueOf(second));
        // The same id listed three times still yields three zip entries.
        assertEquals(3, unzip(c.json("POST", "/api/v2/documents/download-zip", thrice).raw().body()).size());
        // A non-numeric id in the list is refused with 400.
        assertEquals(400, c.json("POST", "/api/v2/documents/download-zip", List.of("abc")).status());
    }

    @Test
    void classificationsAreStoredAndTemplatesApplied() throws Exception {
        Client c = connected("ecodms", "ecodms");
        long id = upload(c, "acme.pdf", TestPdfs.pdf(null, "ACME invoice " + UUID.randomUUID()));
        Map<String, String> attrs = Map.of("bemerkung", "Bill", "docart", "1", "folder", "1");
        // Classifying returns 201, and the first entry of the classification list holds the given
        // subject under bemerkung.
        assertEquals(201, c.json("POST", "/api/v2/documents/classify", classification(id, attrs)).status());
        assertEquals("Bill", c.get("/api/v2/documents/" + id + "/classifications").data().get(0)
                .get("classifyAttributes").get("bemerkung").asText());
        // Attributes without docart are refused with 400 and the message "Document type not set.".
        Reply missing = c.json("POST", "/api/v2/documents/classify", classification(id, Map.of("bemerkung", "x")));
        assertEquals(400, missing.status());
        assertEquals("Document type not set.", missing.json().get("error").get("message").asText());
        // The classification endpoint returns 200 and adds a second entry, so the list then has
        // two.
        assertEquals(200, c.json("POST", "/api/v2/documents/classification", classification(id, attrs)).status());
        assertEquals(2, c.get("/api/v2/documents/" + id + "/classifications").data().size());

        // Template suggestions are keyed by template name: the stored document's text matches
        // "ACME invoice", and an uploaded "a contract" PDF matches "Contract".
        assertTrue(c.get("/api/v2/documents/templates/" + id).data().has("ACME invoice"));
        assertTrue(c.multipart("/api/v2/documents/templates", "file", Part.pdf("t.pdf", TestPdfs.pdf(null, "a contract")))
                .data().has("Contract"));
        // The space in the template name is written as %20 in the query. The ACME template sets
        // docart "1", and Contract sets docart "3" even for an unrelated upload.
        assertEquals("1", c.get("/api/v2/documents/" + id + "/templates/classification?templateName=ACME%20invoice")
                .data().get("ACME invoice").get("classifyAttributes").get("docart").asText());
        assertEquals("3", c.multipart("/api/v2/documents/templates/Contract/classification", "file",
                Part.pdf("t.pdf", uniquePdf())).data().get("Contract").get("classifyAttributes").get("docart").asText());
        // An unknown template name gives 404.
        assertEquals(404, c.get("/api/v2/documents/" + id + "/templates/classification?templateName=Nope").status());
    }

    @Test
    void documentsAreTrashedRestoredAndLinked() throws Exception {
        Client c = connected("ecodms", "ecodms");
        long a = upload(c, "a.pdf", uniquePdf());
        long b = upload(c, "b.pdf", uniquePdf());
        // Deleting moves the document to the trash, and the restore PUT, sent without a body,
        // returns 200; deleting the unknown id 999999 gives 404.
        assertEquals(200, c.delete("/api/v2/documents/" + a).status());
        assertEquals(200, c.send("PUT", "/api/v2/documents/" + a + "/restore",
                java.net.http.HttpRequest.BodyPublishers.noBody(), null).status());
        assertEquals(404, c.delete("/api/v2/documents/999999").status());

        // Linking a to b shows up from both sides, and removing the link from a empties a's list.
        assertEquals(200, c.json("PUT", "/api/v2/documents/" + a + "/links", List.of(b)).status());
        assertEquals("[" + b + "]", c.get("/api/v2/documents/" + a + "/linked").data().toString());
        assertEquals("[" + a + "]", c.get("/api/v2/documents/" + b + "/linked").data().toString());
        assertEquals(200, c.json("DELETE", "/api/v2/documents/" + a + "/links", List.of(b)).status());
        assertEquals(0, c.get("/api/v2/documents/" + a + "/linked").data().size());

        // Linking a document to itself is refused with CANNOT_LINK_DOCUMENT_WITH_ITSELF, and a
        // link to the unknown id 999999 gives 404.
        Reply self = c.json("PUT", "/api/v2/documents/" + a + "/links", List.of(a));
        assertEquals(400, self.status());
        assertEquals("CANNOT_LINK_DOCUMENT_WITH_ITSELF", self.json().get("error").get("code").asText());
        assertEquals(404, c.json("PUT", "/api/v2/documents/" + a + "/links", List.of(999999)).status());
    }
}
