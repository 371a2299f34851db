/*
 * Checks the seeded metadata (document types, statuses, attributes), folder creation, renaming and
 * roles, template matching against an uploaded file's text, and per-user data storage. Folder
 * tests log in as admin and the others as ecodms, with each reply checked for status, JSON content
 * or error code.
 */
package de.bririrex.ecodms.web.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * J5 metadata, J6 folders, J8 templates, J16 user data.
 */
class MetadataFoldersTest extends WebAppTestBase {

    @Test
    void metadataListsTheSeedAndRejectsUnknownType() throws Exception {
        Client c = connected("ecodms", "ecodms");
        assertEquals("Invoice", c.get("/api/v2/types").data().get(0).get("name").asText());
        // Type 1 lists its fields, and the first has the column name "folder".
        assertEquals("folder", c.get("/api/v2/types/1").data().get(0).get("columnName").asText());
        assertEquals(3, c.get("/api/v2/statuses").data().size());
        assertEquals("Subject", c.get("/api/v2/attributes").data().get("bemerkung").asText());
        // The details of bemerkung, whose plain label is "Subject", mark it as mandatory.
        assertTrue(c.get("/api/v2/attributes/details").data().get("bemerkung").get("mandatory").asBoolean());

        // The unknown type 99 gives 404 with TYPE_NOT_FOUND.
        Reply unknown = c.get("/api/v2/types/99");
        assertEquals(404, unknown.status());
        assertEquals("TYPE_NOT_FOUND", unknown.json().get("error").get("code").asText());
    }

    @Test
    void foldersAreCreatedEditedAndGetRoles() throws Exception {
        Client c = connected("admin", "admin123");
        String oid = c.json("POST", "/api/v2/folders", Map.of("foldername", "Projects")).data().get("oid").asText();
        // A child folder takes its parent's oid plus ".1".
        String child = c.json("POST", "/api/v2/folders/parent/" + oid, Map.of("foldername", "Alpha")).data().get("oid").asText();
        assertEquals(oid + ".1", child);
        // Renaming goes through PUT with the oid in the body, and the list then shows "Beta"
        // rather than "Alpha".
        assertEquals(200, c.json("PUT", "/api/v2/folders", Map.of("oid", child, "foldername", "Beta")).status());
        String folders = c.get("/api/v2/folders").data().toString();
        assertTrue(folders.contains("\"Projects\"") && folders.contains("\"Beta\""));

        // Roles come back in the order they were set.
        assertEquals(200, c.json("PUT", "/api/v2/folders/" + child + "/roles", List.of("r_hr", "r_sales")).status());
        assertEquals("[\"r_hr\",\"r_sales\"]", c.get("/api/v2/folders/" + child + "/roles").data().toString());
    }

    @Test
    void folderMistakesAreRefused() throws Exception {
        Client c = connected("admin", "admin123");
        // An empty name or a PUT without an oid gives 400; an unknown parent, oid or role gives
        // 404, the role with ROLE_NOT_FOUND.
        assertEquals(400, c.json("POST", "/api/v2/folders", Map.of("foldername", "")).status());
        assertEquals(404, c.json("POST", "/api/v2/folders/parent/77", Map.of("foldername", "X")).status());
        assertEquals(404, c.json("PUT", "/api/v2/folders", Map.of("oid", "77", "foldername", "X")).status());
        assertEquals(400, c.json("PUT", "/api/v2/folders", Map.of("foldername", "X")).status());
        assertEquals(404, c.get("/api/v2/folders/77/roles").status());
        Reply role = c.json("PUT", "/api/v2/folders/1/roles", List.of("no_such_role"));
        assertEquals(404, role.status());
        assertEquals("ROLE_NOT_FOUND", role.json().get("error").get("code").asText());
    }

    @Test
    void templatesMatchTheTextOfTheFile() throws Exception {
        Client c = connected("ecodms", "ecodms");
        // Two templates are listed before any match is tried.
        assertEquals(2, c.get("/api/v2/templates").data().size());

        // Matching an upload returns 201 and only the templates whose text fits, here "ACME
        // invoice"; unmatched text gives an empty list and an empty file gives 400.
        Reply match = c.multipart("/api/v2/templates", "file", Part.pdf("invoice.pdf", TestPdfs.pdf(null, "Invoice from ACME Corp")));
        assertEquals(201, match.status());
        JsonNode found = match.data();
        assertEquals(1, found.size());
        assertEquals("ACME invoice", found.get(0).get("name").asText());
        assertEquals(0, c.multipart("/api/v2/templates", "file", Part.pdf("x.pdf", TestPdfs.pdf(null, "Nothing here"))).data().size());
        assertEquals(400, c.multipart("/api/v2/templates", "file", Part.pdf("e.pdf", new byte[0])).status());
    }

    @Test
    void userDataIsKeptPerUser() throws Exception {
        Client c = connected("ecodms", "ecodms");
        // Values are saved and loaded by category and name as multipart fields.
        assertEquals(201, c.multipart("/api/v2/userdata/save", "category", "ui", "name", "theme", "value", "dark").status());
        JsonNode loaded = c.multipart("/api/v2/userdata/load", "category", "ui", "name", "theme").data();
        assertEquals("dark", loaded.get("value").asText());

        Client other = connected("admin", "admin123");
        // Another user gets 404 for the same category and name, so data is kept for each user
        // apart; an unknown name gives USERDATA_NOT_FOUND.
        assertEquals(404, other.multipart("/api/v2/userdata/load", "category", "ui", "name", "theme").status());
        assertEquals("USERDATA_NOT_FOUND", c.multipart("/api/v2/userdata/load", "category", "ui", "name", "none")
                .json().get("error").get("code").asText());
    }
}
