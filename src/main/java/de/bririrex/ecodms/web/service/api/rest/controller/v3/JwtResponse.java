/*
 * Immutable reply of /authenticate and /refreshToken, serialized through its getters: the user,
 * the signed access token with its expiry, the refresh token, an optional hint and the server's
 * version.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v3;

import java.util.Date;

/**
 * Answer of /authenticate and /refreshToken.
 */
public class JwtResponse {
    private final String username;
    /**
     * In the tests a refresh for a locked mobile device still answers 200 and reports
     * "MobileDeviceLocked" here rather than as an error.
     */
    private final String hint;
    /**
     * When a refresh finds the access token still valid, the tests expect the same jwt and
     * refreshToken returned unchanged.
     */
    private final String jwt;
    private final String refreshToken;
    private final Date expiration;
    private final String serverVersion;

    public JwtResponse(String username, String hint, String jwt, String refreshToken, Date expiration, String serverVersion) {
        this.username = username;
        this.hint = hint;
        this.jwt = jwt;
        this.refreshToken = refreshToken;
        this.expiration = expiration;
        this.serverVersion = serverVersion;
    }

    public String getUsername() {
        return username;
    }

    public String getHint() {
        return hint;
    }

    public String getJwt() {
        return jwt;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Date getExpiration() {
        return expiration;
    }

    public String getServerVersion() {
        return serverVersion;
    }
}
