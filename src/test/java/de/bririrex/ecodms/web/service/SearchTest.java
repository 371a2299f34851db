/*
 * Searches classified documents by attribute filters, checks that trashed documents are left out
 * unless asked for, and checks that the upload and download counters in the statistics rise. A
 * filter is a list of maps with classifyAttribute, searchOperator and searchValue. The second test
 * checks the error code and messages for an unknown field and an unknown operator.
 */
package de.bririrex.ecodms.web.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * J13 search, and the API counters of J8.
 */
class SearchTest extends WebAppTestBase {

    @Test
    void searchFindsClassifiedDocumentsAndHonoursTheTrash() throws Exception {
        Client c = connected("ecodms", "ecodms");
        // The upload count is read first so that only an increase has to be shown later.
        int uploadsBefore = c.get("/api/v2/system/statistics").data().get("uploadCount").asInt();
        String number = "INV-" + UUID.randomUUID();
        long id = upload(c, "s.pdf", uniquePdf());
        // dyn_0 gets a value with a random UUID, so the equality filter can match only this
        // document.
        c.json("POST", "/api/v2/documents/classify", DocumentsTest.classification(id,
                Map.of("bemerkung", "Searched", "docart", "1", "folder", "1", "dyn_0", number)));
        List<Map<String, String>> filter = List.of(Map.of("classifyAttribute", "dyn_0", "searchOperator", "=", "searchValue", number));

        assertEquals(id, c.json("POST", "/api/v2/search/", filter).data().get(0).get("docId").asLong());
        // The pattern is the first 12 characters of the lowercased number, "inv-" plus 8 UUID
        // characters, followed by %, and ilike must still find the document.
        List<Map<String, String>> like = List.of(Map.of("classifyAttribute", "dyn_0", "searchOperator", "ilike",
                "searchValue", number.toLowerCase().substring(0, 12) + "%"));
        assertEquals(1, c.json("POST", "/api/v2/search/advanced", like).data().size());

        // After trashing, the filter finds nothing unless trashedDocuments is set, either as a
        // query parameter or as a field of the v2 body.
        c.delete("/api/v2/documents/" + id);
        assertEquals(0, c.json("POST", "/api/v2/search/advanced", filter).data().size());
        assertEquals(1, c.json("POST", "/api/v2/search/advanced?trashedDocuments=true", filter).data().size());
        assertEquals(1, c.json("POST", "/api/v2/search/advanced/v2",
                Map.of("searchFilter", filter, "trashedDocuments", true)).data().size());

        // Fetching the document is what raises downloadCount above 0.
        c.get("/api/v2/documents/" + id);
        var stats = c.get("/api/v2/system/statistics").data();
        assertTrue(stats.get("uploadCount").asInt() > uploadsBefore);
        assertTrue(stats.get("downloadCount").asInt() > 0);
    }

    @Test
    void unknownFieldOrOperatorIsInvalidInput() throws Exception {
        Client c = connected("ecodms", "ecodms");
        // An unknown field gives INVALID_INPUT_DATA with the field name in brackets, and the
        // operator "$" gives a message naming both the operator and the attribute.
        Reply field = c.json("POST", "/api/v2/search/", List.of(Map.of("classifyAttribute", "dyn_invalid", "searchOperator", "=", "searchValue", "1")));
        assertEquals(400, field.status());
        assertEquals("INVALID_INPUT_DATA", field.json().get("error").get("code").asText());
        assertEquals("Given classify field [dyn_invalid] does not exist", field.json().get("error").get("message").asText());
        Reply op = c.json("POST", "/api/v2/search/advanced", List.of(Map.of("classifyAttribute", "docid", "searchOperator", "$", "searchValue", "1")));
        assertEquals(400, op.status());
        assertEquals("Unknown search operator '$' for classify attribute [docid].", op.json().get("error").get("message").asText());
    }
}
