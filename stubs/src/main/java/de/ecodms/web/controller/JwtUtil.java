// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.ecodms.web.controller;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.SecretKey;

/**
 * Issues and reads the signed tokens of the API: access tokens live ten minutes, refresh tokens
 * seven days. The signing key is derived from the database id.
 */
public class JwtUtil {

    static final long ACCESS_MILLIS = 10 * 60 * 1000L;
    static final long REFRESH_MILLIS = 7 * 24 * 60 * 60 * 1000L;

    private SecretKey key = keyFor(null);

    public void setDBId(String dbId) {
        key = keyFor(dbId);
    }

    private static SecretKey keyFor(String dbId) {
        try {
            return Keys.hmacShaKeyFor(MessageDigest.getInstance("SHA-256")
                    .digest(("ecodms-api:" + dbId).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String generateToken(String username, Object ecoToken, boolean mfaRequired, String identity, boolean isMobile) {
        return token(username, ecoToken, mfaRequired, identity, isMobile, "access", ACCESS_MILLIS);
    }

    public String createRefreshToken(String username, Object ecoToken, boolean mfaRequired, String identity, boolean isMobile) {
        return token(username, ecoToken, mfaRequired, identity, isMobile, "refresh", REFRESH_MILLIS);
    }

    private String token(String username, Object ecoToken, boolean mfaRequired, String identity, boolean isMobile,
            String type, long millis) {
        long now = System.currentTimeMillis();
        return Jwts.builder().subject(username).claim("ecoToken", ecoToken).claim("mfaRequired", mfaRequired)
                .claim("identity", identity).claim("isMobile", isMobile).claim("type", type)
                .issuedAt(new Date(now)).expiration(new Date(now + millis)).signWith(key).compact();
    }

    /** The claims of a token signed with this key, expired or not; a forged token fails. */
    private Claims claims(String jwt) {
        try {
            return Jwts.parser().verifyWith(key).build().parseSignedClaims(jwt).getPayload();
        } catch (ExpiredJwtException e) {
            return e.getClaims();
        }
    }

    public String extractUsername(String jwt) {
        return claims(jwt).getSubject();
    }

    public String extractEcoToken(String jwt) {
        return claims(jwt).get("ecoToken", String.class);
    }

    public String extractIdentity(String jwt) {
        return claims(jwt).get("identity", String.class);
    }

    public boolean extractMfaRequired(String jwt) {
        return Boolean.TRUE.equals(claims(jwt).get("mfaRequired", Boolean.class));
    }

    public boolean extractIsMobile(String jwt) {
        return Boolean.TRUE.equals(claims(jwt).get("isMobile", Boolean.class));
    }

    public Date extractExpiration(String jwt) {
        return claims(jwt).getExpiration();
    }

    /** An unexpired access token of the user. */
    public boolean validateToken(String jwt, String username) {
        return validateTokenIgnoreExpiration(jwt, username) && extractExpiration(jwt).after(new Date());
    }

    /** An access token of the user, expired or not. */
    public boolean validateTokenIgnoreExpiration(String jwt, String username) {
        Claims c = claims(jwt);
        return "access".equals(c.get("type", String.class)) && c.getSubject().equals(username);
    }

    /** An unexpired refresh token of the user. */
    public boolean validateRefreshToken(String jwt, String username) {
        Claims c = claims(jwt);
        return "refresh".equals(c.get("type", String.class)) && c.getSubject().equals(username)
                && c.getExpiration().after(new Date());
    }
}
