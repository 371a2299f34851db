/*
 * Runs end-to-end checks of the V3 login flow against the test web application through
 * WebAppTestBase's Client and Reply helpers. A client first trades public keys at
 * /api/v2/publicKey, then signs each /authenticate call with a fresh nonce and timestamp; the
 * returned access token opens v2 endpoints as a bearer token. Further tests forge tokens with the
 * shared JwtUtil to drive /refreshToken through token swaps, MFA confirmation and mobile device
 * registration, locking, rights and /disconnectDevice. The tests log in as the seeded users of the
 * test server, and some depend on state earlier calls leave there.
 */
package de.bririrex.ecodms.web.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.fasterxml.jackson.databind.JsonNode;

import de.ecodms.web.controller.JwtUtil;
import de.ecodms.web.controller.chat.WSCryptor2;
import de.ecodms.web.controller.chat.WSCryptorKeyPair;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * J4: the V3 key exchange, /authenticate, bearer tokens, /refreshToken and /disconnectDevice.
 */
class BearerTokenTest extends WebAppTestBase {

    /** The web client's token maker, keyed by the dbID that jetty-web.xml sets. */
    static final JwtUtil JWT = new JwtUtil();

    static {
        // Must match the server's dbID, otherwise tokens made here would not verify there and the
        // forged-token checks would fail for the wrong reason.
        JWT.setDBId("local-dms-db");
    }

    static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** A client key pair that has fetched the server's public key. */
    record KeyClient(WSCryptorKeyPair keys, String serverPub) {
        /**
         * The server needs the client's public key in X-ECODMS-PUB to answer; its own key comes
         * back in the JSON body.
         */
        static KeyClient create() throws Exception {
            WSCryptorKeyPair keys = WSCryptor2.generateKeyPair();
            Reply r = new Client().with("X-ECODMS-PUB", b64(keys.getPublicKey())).get("/api/v2/publicKey");
            return new KeyClient(keys, r.json().get("publicKey").asText());
        }

        Client signed(byte[] nonce, long timestamp) throws Exception {
            String id = b64(nonce);
            // X-ECODMS-ID carries the nonce in Base64, and X-ECODMS-ID-2 carries
            // "<nonce>;<timestamp>" encrypted with the client's private key for the server's
            // public key, so the server can check both freshness and origin.
            return new Client().with("X-ECODMS-PUB", b64(keys.getPublicKey()), "X-ECODMS-ID", id, "X-ECODMS-ID-2",
                    WSCryptor2.encrypt(id + ";" + timestamp, keys.getPrivateKey(), serverPub, nonce));
        }
    }

    static Reply authenticate(Client c, String user, String password) throws Exception {
        return c.json("POST", "/api/v2/authenticate", Map.of("username", user, "password", password));
    }

    static JsonNode login(String user, String password) throws Exception {
        // A fresh nonce and the current time each call, since the tests show a reused nonce or an
        // old timestamp is refused.
        Reply r = authenticate(KeyClient.create().signed(WSCryptor2.getNonce(), System.currentTimeMillis()), user, password);
        assertEquals(200, r.status(), r.text());
        return r.data();
    }

    static Client bearer(String jwt) {
        return new Client().with("Authorization", "Bearer " + jwt);
    }

    static Reply refresh(Map<String, String> body) throws Exception {
        return new Client().json("POST", "/api/v2/refreshToken", body);
    }

    @Test
    void publicKeyAnswersAnEncryptedNonce() throws Exception {
        WSCryptorKeyPair keys = WSCryptor2.generateKeyPair();
        // Sending X-ECODMS-PUB lets the server reply with its own encrypted identification
        // headers.
        Reply r = new Client().with("X-ECODMS-PUB", b64(keys.getPublicKey())).get("/api/v2/publicKey");
        String id = r.header("X-ECODMS-ID");
        // Decrypts with the client's private key and the server's public key, using the Base64 id
        // as the nonce; the first ";"-separated part must echo that id.
        String plain = WSCryptor2.decrypt(r.header("X-ECODMS-ID-2"), keys.getPrivateKey(),
                r.json().get("publicKey").asText(), Base64.getDecoder().decode(id));
        assertEquals(id, plain.split(";")[0]);
        // Without the client's key header the endpoint answers 401.
        assertEquals(401, new Client().get("/api/v2/publicKey").status());
    }

    @Test
    void authenticateGivesTokensThatOpenV2Jobs() throws Exception {
        KeyClient keys = KeyClient.create();
        byte[] nonce = WSCryptor2.getNonce();
        Reply ok = authenticate(keys.signed(nonce, System.currentTimeMillis()), "ecodms", "ecodms");
        assertEquals(200, ok.status(), ok.text());
        String jwt = ok.data().get("jwt").asText();

        // Same nonce as the successful call: the server refuses a replayed nonce with 401.
        assertEquals(401, authenticate(keys.signed(nonce, System.currentTimeMillis()), "ecodms", "ecodms").status());
        // A timestamp 600,000 ms, ten minutes, in the past is rejected as stale.
        assertEquals(401, authenticate(keys.signed(WSCryptor2.getNonce(), System.currentTimeMillis() - 600_000), "ecodms", "ecodms").status());
        // No signature headers at all also gives 401, while a wrong password below gives 400 with
        // an error code instead.
        assertEquals(401, authenticate(new Client(), "ecodms", "ecodms").status());
        Reply wrong = authenticate(keys.signed(WSCryptor2.getNonce(), System.currentTimeMillis()), "ecodms", "bad");
        assertEquals(400, wrong.status());
        assertEquals("ECODMS_AUTH_ERROR", wrong.json().get("error").get("code").asText());

        assertEquals(200, bearer(jwt).get("/api/v2/users/roles").status());
        // A bearer token is still accepted when the request also carries the ECODMSAPP=web cookie.
        assertEquals(200, new Client().with("Authorization", "Bearer " + jwt, "Cookie", "ECODMSAPP=web").get("/api/v2/users/roles").status());
        // A malformed multipart body answers 400 rather than 401, showing the bearer token passed
        // authentication before the upload was rejected.
        assertEquals(400, bearer(jwt).send("POST", "/api/v2/documents/upload", java.net.http.HttpRequest.BodyPublishers.ofString("x"), "multipart/form-data").status());
        byte[] pdf = uniquePdf();
        long id = upload(bearer(jwt), "bearer.pdf", pdf);
        // The token is also accepted in the EcoAuthorization header, and the downloaded bytes must
        // match the upload exactly.
        assertArrayEquals(pdf, new Client().with("EcoAuthorization", "Bearer " + jwt).get("/api/v2/documents/" + id).raw().body());
        // One extra character breaks the signature, so the token is refused.
        assertEquals(401, bearer(jwt + "x").get("/api/v2/users/roles").status());
        assertEquals(401, bearer(expiredAccessToken("ecodms", JWT.extractEcoToken(jwt))).get("/api/v2/users/roles").status());
        // A valid token flagged as still needing MFA is refused until refreshed with a code.
        assertEquals(401, bearer(JWT.generateToken("ecodms", JWT.extractEcoToken(jwt), true, "api", false)).get("/api/v2/users/roles").status());
    }

    /** An access token that expired a minute ago, signed like JwtUtil's. */
    static String expiredAccessToken(String user, String ecoToken) throws Exception {
        // Rebuilds JwtUtil's HMAC key as the SHA-256 of a fixed prefix joined to the dbID set
        // above, so the server accepts the signature and rejects the token only for its expiry.
        byte[] key = MessageDigest.getInstance("SHA-256").digest("ecodms-api:local-dms-db".getBytes(StandardCharsets.UTF_8));
        // Claims mirror generateToken's arguments in order: user, ecoToken, mfaRequired, identity,
        // isMobile, plus the access type.
        return Jwts.builder().subject(user).claim("ecoToken", ecoToken).claim("mfaRequired", false)
                .claim("identity", "api").claim("isMobile", false).claim("type", "access")
                .expiration(new Date(System.currentTimeMillis() - 60_000)).signWith(Keys.hmacShaKeyFor(key)).compact();
    }

    @Test
    void refreshKeepsFreshTokensAndSwapsExpiringOnes() throws Exception {
        JsonNode tokens = login("ecodms", "ecodms");
        String jwt = tokens.get("jwt").asText();
        String refreshToken = tokens.get("refreshToken").asText();
        JsonNode kept = refresh(Map.of("accessToken", jwt, "refreshToken", refreshToken)).data();
        // A still-valid pair is returned as is, not reissued.
        assertEquals(jwt, kept.get("jwt").asText());
        assertEquals(refreshToken, kept.get("refreshToken").asText());

        String expired = expiredAccessToken("ecodms", JWT.extractEcoToken(jwt));
        // An expired access token with a valid refresh token gets a new access token that works at
        // once.
        String swapped = refresh(Map.of("accessToken", expired, "refreshToken", refreshToken)).data().get("jwt").asText();
        assertNotEquals(expired, swapped);
        assertEquals(200, bearer(swapped).get("/api/v2/users/roles").status());

        String adminRefresh = login("admin", "admin123").get("refreshToken").asText();
        // Refresh tokens are bound to their user: the admin's refresh token cannot renew ecodms's
        // access token.
        assertEquals(400, refresh(Map.of("accessToken", jwt, "refreshToken", adminRefresh)).status());
        // An access token in the refresh slot is rejected, so the type claim is checked.
        assertEquals(400, refresh(Map.of("accessToken", jwt, "refreshToken", jwt)).status());
    }

    @Test
    void refreshAsksForTheMfaCodeWhenRequired() throws Exception {
        String ecoToken = JWT.extractEcoToken(login("admin", "admin123").get("jwt").asText());
        Map<String, String> body = new HashMap<>(Map.of(
                "accessToken", JWT.generateToken("admin", ecoToken, true, "api", false),
                "refreshToken", JWT.createRefreshToken("admin", ecoToken, true, "api", false)));
        assertEquals("MFA-Code required.", refresh(body).json().get("error").get("message").asText());
        body.put("mfaCode", "000000");
        assertEquals("Invalid MFA-Code.", refresh(body).json().get("error").get("message").asText());
        // A code the test server accepts; the resulting token must have mfaRequired cleared.
        body.put("mfaCode", "246810");
        String jwt = refresh(body).data().get("jwt").asText();
        assertEquals(false, JWT.extractMfaRequired(jwt));
        assertEquals(200, bearer(jwt).get("/api/v2/users/roles").status());
    }

    static Map<String, String> mobileRefresh(String user, String ecoToken, String identity, String deviceId) {
        Map<String, String> body = new HashMap<>();
        // Mobile tokens use isMobile true and the given identity; deviceId is sent separately so a
        // test can make it differ from the identity.
        body.put("accessToken", JWT.generateToken(user, ecoToken, false, identity, true));
        body.put("refreshToken", JWT.createRefreshToken(user, ecoToken, false, identity, true));
        body.put("deviceName", "Test phone");
        body.put("deviceId", deviceId);
        return body;
    }

    @Test
    void mobileDevicesAreRegisteredCheckedAndDisconnected() throws Exception {
        String ecoToken = JWT.extractEcoToken(login("ecodms", "ecodms").get("jwt").asText());
        // Identity and deviceId equal and unknown to the server: refresh answers 405 with
        // MobileDeviceNotFound.
        Reply unknown = refresh(mobileRefresh("ecodms", ecoToken, "phone-a", "phone-a"));
        assertEquals(405, unknown.status());
        assertEquals("MobileDeviceNotFound", unknown.json().get("error").get("message").asText());

        // A deviceId differing from the identity registers that device, and the new token takes
        // deviceId as its identity.
        JsonNode registered = refresh(mobileRefresh("ecodms", ecoToken, "phone-a", "phone-b")).data();
        // The version string this test server is expected to report.
        assertEquals("26.01", registered.get("serverVersion").asText());
        String mobileJwt = registered.get("jwt").asText();
        assertEquals("phone-b", JWT.extractIdentity(mobileJwt));
        assertEquals(200, bearer(mobileJwt).get("/api/v2/users/roles").status());

        // The test server treats this device as locked: refresh succeeds but reports the lock in
        // the hint, and using such a token gives 405.
        assertEquals("MobileDeviceLocked", refresh(mobileRefresh("ecodms", ecoToken, "locked-device", "locked-device")).data().get("hint").asText());
        Reply locked = bearer(JWT.generateToken("ecodms", ecoToken, false, "locked-device", true)).get("/api/v2/users/roles");
        assertEquals(405, locked.status());
        assertEquals("MobileDeviceLocked", locked.json().get("error").get("message").asText());

        String adminToken = JWT.extractEcoToken(login("admin", "admin123").get("jwt").asText());
        // The admin's device registers, but its token is refused on use with the message spelled
        // as the server sends it.
        String adminMobile = refresh(mobileRefresh("admin", adminToken, "x", "admin-phone")).data().get("jwt").asText();
        assertEquals("MobileDeviceInsuffentRights", bearer(adminMobile).get("/api/v2/users/roles").json().get("error").get("message").asText());

        // Disconnecting unregisters the device, after which the same token is refused as an
        // unknown device.
        assertEquals(200, bearer(mobileJwt).send("POST", "/api/v2/disconnectDevice",
                java.net.http.HttpRequest.BodyPublishers.noBody(), null).status());
        Reply gone = bearer(mobileJwt).get("/api/v2/users/roles");
        assertEquals(405, gone.status());
        assertEquals("MobileDeviceNotFound", gone.json().get("error").get("message").asText());
    }
}
