/*
 * Checks startup and login: the open test endpoint and its proxied self link, the upload limits
 * set on both API servlets, the Swagger UI behind basic login, connecting with basic or form
 * fields, a session that lasts until disconnect, and users and roles. CONTEXT from WebAppTestBase
 * gives direct access to the servlet handler, so the limits can be read from the servlets as well
 * as through the API.
 */
package de.bririrex.ecodms.web.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import jakarta.servlet.MultipartConfigElement;

import org.junit.jupiter.api.Test;

/**
 * J1 start, J2 Swagger UI, J3 connect, J7 users and roles, J8 server data.
 */
class StartAndConnectTest extends WebAppTestBase {

    @Test
    void startsWithOpenTestAndUploadLimitsOnBothServlets() throws Exception {
        Client anonymous = new Client();
        // The test endpoint answers without login.
        Reply test = anonymous.get("/api/v2/system/test");
        assertEquals(200, test.status());
        assertEquals("API TEST: OK", test.data().asText());
        // With forwarded scheme and host headers and isInternalProxy=1, the self link is built
        // from the forwarded values. with() is called with no pairs before the next request, which
        // then needs login and gets 401.
        Reply proxied = anonymous.with("X-Forwarded-Proto", "https", "X-Forwarded-Host", "dms.example.org")
                .get("/api/v2/system/test?isInternalProxy=1");
        assertEquals("https://dms.example.org/api/v2/system/test", proxied.json().get("links").get("self").asText());
        anonymous.with();
        assertEquals(401, anonymous.get("/api/v2/system/upload-limit").status());

        // The servlets are looked up by their registered names. upload-limit reports the first
        // servlet's file size, and the webclient variant reports the second servlet's request
        // size.
        MultipartConfigElement v1 = CONTEXT.getServletHandler().getServlet("ecoDMS Api Service").getMultipartConfigElement();
        MultipartConfigElement v2 = CONTEXT.getServletHandler().getServlet("ecoDMS Api Service V2").getMultipartConfigElement();
        assertEquals(10485760L, v1.getMaxFileSize());
        assertEquals(262144000L, v2.getMaxFileSize());
        assertEquals(524288000L, v2.getMaxRequestSize());

        Client admin = connected("admin", "admin123");
        assertEquals(10485760L, admin.get("/api/v2/system/upload-limit").json().get("maxUploadSizePerFile").asLong());
        assertEquals(524288000L, admin.get("/api/v2/system/upload-limit/webclient").json().get("maxUploadSize").asLong());
    }

    @Test
    void swaggerUiAsksForLoginThenShowsTheApiDescription() throws Exception {
        // The Swagger page needs basic login: none or a wrong password gives 401. The right login
        // gets a 302 from swagger-ui.html, and the index page is then fetched directly.
        assertEquals(401, new Client().get("/swagger-ui.html").status());
        assertEquals(401, new Client().basic("admin", "wrong").get("/v3/api-docs").status());

        Client admin = new Client().basic("admin", "admin123");
        assertEquals(302, admin.get("/swagger-ui.html").status());
        assertTrue(admin.get("/swagger-ui/index.html").text().contains("Swagger UI"));
        JsonNode info = admin.get("/v3/api-docs").json().get("info");
        assertEquals("ecoDMS API", info.get("title").asText());
        assertEquals("26.01", info.get("version").asText());
    }

    @Test
    void connectWithBasicKeepsTheSessionUntilDisconnect() throws Exception {
        // The archive list answers without login, keyed by the archive id "1".
        assertEquals("Main archive", new Client().get("/api/v2/archives").data().get("1").asText());

        Client admin = connected("admin", "admin123");
        // After connecting, the session check is true and user, version, licence, colours and
        // statistics can be read.
        assertTrue(admin.get("/api/v2/session").data().asBoolean());
        assertEquals("Anna Admin", admin.get("/api/v2/user").data().get("fullName").asText());
        assertEquals("26.01", admin.get("/api/v2/server/version").data().get("version").asText());
        JsonNode licence = admin.get("/api/v2/license/info").data();
        assertEquals("Example Company", licence.get(0).asText());
        assertEquals("2027-12-31", licence.get(3).asText());
        assertEquals("ecoWorkz", licence.get(4).asText());
        assertEquals(6, admin.get("/api/v2/highlight/colors").data().size());
        assertEquals(1000, admin.get("/api/v2/system/statistics").data().get("maxCount").asInt());

        // After disconnect the same client gets 401.
        assertEquals(200, admin.get("/api/v2/disconnect").status());
        assertEquals(401, admin.get("/api/v2/user").status());
    }

    @Test
    void connectWithFormFieldsChecksPasswordApiKeyAndArchive() throws Exception {
        Client api = new Client();
        // Form login sends user, pass and apiKey to archive 1. A wrong password gives 401 with the
        // asserted code, and so does a wrong key or basic login for this user.
        assertEquals(200, api.form("/api/v2/connect/1", "user=apiuser&pass=apipass&apiKey=KEY-1234").status());
        assertEquals("apiuser", api.get("/api/v2/user").data().get("username").asText());

        Reply wrong = new Client().form("/api/v2/connect/1", "user=apiuser&pass=nope&apiKey=KEY-1234");
        assertEquals(401, wrong.status());
        assertEquals("UNATURHORIZED", wrong.json().get("error").get("code").asText());
        assertEquals(401, new Client().form("/api/v2/connect/1", "user=apiuser&pass=apipass&apiKey=other").status());
        assertEquals(401, new Client().basic("apiuser", "apipass").get("/api/v2/connect/1").status());
        // Basic login to the unknown archive 9 gives 400.
        assertEquals(400, new Client().basic("admin", "admin123").get("/api/v2/connect/9").status());
    }

    @Test
    void usersAndRolesComeFromTheServer() throws Exception {
        Client admin = connected("admin", "admin123");
        // Seven roles are listed, and the sales role holds only the user ecodms.
        assertTrue(admin.get("/api/v2/users/roles").data().toString().contains("r_accounting"));
        assertEquals(7, admin.get("/api/v2/roles").data().size());
        assertEquals("[\"ecodms\"]", admin.get("/api/v2/roles/r_sales/users").data().toString());
        assertTrue(admin.get("/api/v2/users/ecodms/roles").data().toString().contains("r_sales"));

        // An unknown role gives 404 with ROLE_NOT_FOUND, and an unknown user's roles give 404.
        Reply role = admin.get("/api/v2/roles/nope/users");
        assertEquals(404, role.status());
        assertEquals("ROLE_NOT_FOUND", role.json().get("error").get("code").asText());
        assertEquals(404, admin.get("/api/v2/users/nobody/roles").status());
    }
}
