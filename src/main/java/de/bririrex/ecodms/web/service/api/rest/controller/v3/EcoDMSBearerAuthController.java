/*
 * Issues and renews bearer JWTs for API clients. A username and password are checked by the
 * authentication provider to produce an access and a refresh token, and those tokens are later
 * traded in to renew them or to delete the caller's mobile device. A refresh enforces MFA and
 * mobile-device rules before tokens are reused or reissued. Every handler except /publicKey turns
 * any failure into an EcoDMSRestExceptionV2 with status 400 and code ECODMS_AUTH_ERROR, keeping
 * the original message. The private JwtUtil only gets its database id through
 * setApplicationContext.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v3;

import de.bririrex.ecodms.api.types.EcoDMSMobileDevice;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.exception.EcoDMSRestExceptionV2;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.response.ErrorResponse;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.response.SuccessResponse;
import de.bririrex.ecodms.web.service.api.rest.security.EcoDMSAuthentication;
import de.bririrex.ecodms.web.service.api.rest.security.EcoDMSWebAuthenticationProviderV2;
import de.ecodms.web.controller.JwtUtil;

import io.swagger.v3.oas.annotations.Hidden;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Hidden
@RestController
@RequestMapping(value = "/", produces = {"application/json"})
public class EcoDMSBearerAuthController implements ApplicationContextAware {
    @Autowired
    protected EcoDMSWebAuthenticationProviderV2 authenticationProvider;
    // Created per controller instead of injected, so it knows the database id only after
    // setApplicationContext has copied it in.
    private final JwtUtil ecoapi_jwtUtil = new JwtUtil();
    @Autowired
    private EcoDMSSecureKeyPair secKeyPair;
    @Autowired
    protected ServletContext context;
    public EcoDMSBearerAuthController() {
    }

    @PostMapping("/authenticate")
    public ResponseEntity<?> createAuthenticationToken(@RequestBody AuthenticationRequest authentication, HttpServletRequest request) throws Exception {
        try {
            // The cast requires the provider to return an EcoDMSAuthentication; a rejected login
            // ends in the catch block below.
            EcoDMSAuthentication auth = (EcoDMSAuthentication) authenticationProvider.authenticate(new UsernamePasswordAuthenticationToken(authentication.getUsername(), authentication.getPassword()));
            // Here the fourth and fifth arguments are "api" and false, the positions where
            // refreshToken passes the device identity and the mobile flag.
            String jwt = ecoapi_jwtUtil.generateToken(authentication.getUsername(), auth.getCredentials(), false, "api", false);
            String refresh = ecoapi_jwtUtil.createRefreshToken(authentication.getUsername(), auth.getCredentials(), false, "api", false);
            return ResponseEntity.ok(SuccessResponse.of(HttpStatus.OK.value(), "You are connected to ecoDMS!", new JwtResponse(authentication.getUsername(), "", jwt, refresh, ecoapi_jwtUtil.extractExpiration(jwt), null)));
        } catch (Exception e) {
            throw new EcoDMSRestExceptionV2(HttpStatus.BAD_REQUEST, "ECODMS_AUTH_ERROR", e.getMessage());
        }
    }

    @PostMapping({"/disconnectDevice"})
    public ResponseEntity<?> disconnectDevice(HttpServletRequest request) throws Exception {
        try {
            String authorizationHeader = request.getHeader("Authorization");
            if (authorizationHeader == null || !authorizationHeader.startsWith("Bearer ")) {
                throw new Exception("Auth failed.");
            }

            // Index 7 skips the "Bearer " prefix, which is seven characters long.
            String jwt = authorizationHeader.substring(7);
            String username = this.ecoapi_jwtUtil.extractUsername(jwt);
            String ecotoken = this.ecoapi_jwtUtil.extractEcoToken(jwt);
            String identity = this.ecoapi_jwtUtil.extractIdentity(jwt);
            EcoDMSMobileDevice moDev = authenticationProvider.getMobileDeviceByDeviceId(username, identity, ecotoken);
            if (moDev == null) {
                throw new Exception("MobileDeviceNotFound");
            }
            authenticationProvider.deleteMobileDevice(username, moDev.getId(), ecotoken);
            return ResponseEntity.ok(SuccessResponse.of(HttpStatus.OK.value(), "Device deleted.", ""));
        } catch (Exception e) {
            throw new EcoDMSRestExceptionV2(HttpStatus.BAD_REQUEST, "ECODMS_AUTH_ERROR", e.getMessage());
        }
    }

    @PostMapping({"/refreshToken"})
    public ResponseEntity<?> refreshAuthenticationToken(@RequestBody EcoDMSRefreshRequest request) throws Exception {
        try {
            String serverVersion = null;
            String token = request.getAccessToken();
            String refreshToken = request.getRefreshToken();
            String username = ecoapi_jwtUtil.extractUsername(refreshToken);
            String hint = "";
            if (!this.ecoapi_jwtUtil.validateTokenIgnoreExpiration(token, username)) {
                throw new Exception("Invalid access token.");
            } else if (!this.ecoapi_jwtUtil.validateRefreshToken(refreshToken, username)) {
                throw new Exception("Invalid refresh token.");
            } else {
                String ecoToken = ecoapi_jwtUtil.extractEcoToken(refreshToken);
                boolean mfaRequired = ecoapi_jwtUtil.extractMfaRequired(refreshToken);
                String identity = ecoapi_jwtUtil.extractIdentity(refreshToken);
                Date expiry = ecoapi_jwtUtil.extractExpiration(refreshToken);
                Date expiryAccess = ecoapi_jwtUtil.extractExpiration(token);
                boolean isMobile = ecoapi_jwtUtil.extractIsMobile(refreshToken);
                boolean updateTokens = false;
                // When mfaRequired is true, both token branches below reissue instead of reusing.
                if (mfaRequired && (request.getMfaCode() == null || request.getMfaCode().isEmpty())) {
                    throw new Exception("MFA-Code required.");
                } else if (mfaRequired && !authenticationProvider.checkMFACode(username, request.getMfaCode(), ecoToken)) {
                    throw new Exception("Invalid MFA-Code.");
                } else if (isMobile && (request.getDeviceName() == null || request.getDeviceId() == null)) {
                    throw new Exception("Invalid mobile login.");
                } else {
                    if (isMobile) {
                        // The request's device id replaces the identity from the refresh token;
                        // when the two differ, updateTokens forces new tokens carrying the new id.
                        updateTokens = !request.getDeviceId().equals(identity);
                        identity = request.getDeviceId();
                        serverVersion = authenticationProvider.getServerVersion(username, ecoToken);
                        EcoDMSMobileDevice moDev;
                        // With an unchanged id, device access is saved only for an already known
                        // device. With a changed id it is saved first and the device is looked up
                        // afterwards.
                        if (!updateTokens) {
                            moDev = authenticationProvider.getMobileDeviceByDeviceId(username, identity, ecoToken);
                            if (moDev != null) {
                                authenticationProvider.saveDeviceAccess(request, username, ecoToken);
                            }
                        } else {
                            authenticationProvider.saveDeviceAccess(request, username, ecoToken);
                            moDev = authenticationProvider.getMobileDeviceByDeviceId(username, identity, ecoToken);
                        }

                        // A missing device returns a 405 body directly instead of throwing, so it
                        // does not become the 400 response of the catch block.
                        if (moDev == null) {
                            HttpStatus s = HttpStatus.METHOD_NOT_ALLOWED;
                            ErrorResponse.ErrorDetail d = new ErrorResponse.ErrorDetail("ECO_DMS_REST_ERROR", s.getReasonPhrase(), s.value(), "MobileDeviceNotFound", "");
                            return ResponseEntity.status(s).body(new ErrorResponse(new ErrorResponse.Meta(), d));
                        }

                        // A locked device still receives tokens, and the client learns of the lock
                        // through the hint field.
                        if (!moDev.isActive()) {
                            hint = "MobileDeviceLocked";
                        }
                    }

                    // reuse the access token unless it expires within 2 minutes or must be reissued
                    String jwt;
                    // Example: at 10:00 an access expiry of 10:05 is not before 10:02, so the
                    // token is reused; an expiry of 10:01 is before it, so a new token is made.
                    if (!updateTokens && !mfaRequired && !expiryAccess.toInstant().isBefore(Instant.now().plus(2L, ChronoUnit.MINUTES))) {
                        jwt = token;
                    } else {
                        jwt = ecoapi_jwtUtil.generateToken(username, this.ecoapi_jwtUtil.extractEcoToken(refreshToken), false, identity, isMobile);
                    }

                    // reuse the refresh token unless it expires within a day or must be reissued
                    String refresh;
                    // Same rule with a one-day margin: a refresh token expiring in 30 hours is
                    // kept, and one expiring in 20 hours is replaced.
                    if (!updateTokens && !mfaRequired && !expiry.toInstant().isBefore(Instant.now().plus(1L, ChronoUnit.DAYS))) {
                        refresh = refreshToken;
                    } else {
                        refresh = ecoapi_jwtUtil.createRefreshToken(username, ecoToken, false, identity, isMobile);
                    }

                    // The reported expiry is read from whichever access token is returned;
                    // serverVersion stays null for non-mobile tokens.
                    return ResponseEntity.ok(SuccessResponse.of(HttpStatus.OK.value(), "Token refreshed.", new JwtResponse(username, hint, jwt, refresh, ecoapi_jwtUtil.extractExpiration(jwt), serverVersion)));
                }
            }
        } catch (Exception e) {
            throw new EcoDMSRestExceptionV2(HttpStatus.BAD_REQUEST, "ECODMS_AUTH_ERROR", e.getMessage());
        }
    }

    @GetMapping({"/publicKey"})
    public PubKeyResponse getPublicKey() {
        return new PubKeyResponse(this.secKeyPair.getServerPubKeyBase64());
    }

    // Copies the servlet context's dbID attribute into the JwtUtil. Spring calls this after field
    // injection, and nothing is set when no servlet context was injected.
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        if (context != null) {
            String dbID = (String)context.getAttribute("dbID");
            this.ecoapi_jwtUtil.setDBId(dbID);
        }
    }
    
}
