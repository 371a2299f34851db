/*
 * Opens and closes an ecoDMS session for the current web user and answers with a SuccessResponse.
 * connectWithMfa authenticates the given credentials, stores the result in the Spring security
 * context and then calls connect. connect checks the login, selects the archive and records it on
 * the security token. disconnect logs the user out of Spring Security, then tells ecoDMS to end
 * the session through a pooled API handler. Both connect and disconnect hand their API handler
 * back through releaseApiTarget in a finally block, on success and on exceptions alike.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.service;

import de.bririrex.ecodms.api.EcoDMSMiniApi;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.EcoDMSRestException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.exception.EcoDMSRestExceptionV2;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.response.SuccessResponse;
import de.bririrex.ecodms.web.service.api.rest.security.EcoDMSAuthentication;
import de.bririrex.ecodms.web.service.api.rest.security.IsAppGrantedAuthority;
import de.bririrex.ecodms.web.service.api.rest.security.MFAGrantedAuthority;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.logout.SecurityContextLogoutHandler;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ConnectionService {

    private final EcoDMSAuthService ecoDMSAuthService;

    public ConnectionService(@Autowired EcoDMSAuthService ecoDMSAuthService) {
        this.ecoDMSAuthService = ecoDMSAuthService;
    }

    /**
     * apiKey is always added as an MFA authority, while appKey adds an app authority only when it
     * is not null. If authenticate throws, connect is never reached.
     */
    public ResponseEntity<?> connectWithMfa(String archiveName, String user, String pass, String apiKey,
            String appKey) throws EcoDMSRestException, EcoDMSException {
        List<GrantedAuthority> authorities = new ArrayList<>();
        authorities.add(new MFAGrantedAuthority(apiKey));
        if (appKey != null) {
            authorities.add(new IsAppGrantedAuthority(appKey));
        }

        Authentication auth = ecoDMSAuthService.getAuthenticationProvider().authenticate(
                new UsernamePasswordAuthenticationToken(user, pass, authorities));
        // The context is set before connect is called, so any lookup of the current authentication
        // during connect sees this result.
        SecurityContextHolder.getContext().setAuthentication(auth);

        return connect(archiveName);
    }

    public ResponseEntity<?> connect(String archiveName) throws EcoDMSRestException, EcoDMSException {
        // Starts as null so the finally block can still call releaseApiTarget when logincheck
        // throws before a handler exists.
        EcoDMSMiniApi apiHandler = null;
        try {
            apiHandler = ecoDMSAuthService.logincheck(archiveName);

            // A false result becomes a 400 with error code "400", which GlobalExceptionHandler
            // answers using the exception's own status.
            if (!apiHandler.setCurrentArchive(archiveName)) {
                throw new EcoDMSRestExceptionV2(HttpStatus.BAD_REQUEST,
                        String.valueOf(HttpStatus.BAD_REQUEST.value()), "Failed to set current archive.");
            }

            // remember selected archive on the security token
            ecoDMSAuthService.getSecurityToken().setSelectedArchive(archiveName);
            // force refresh of cached data after login & setting current archive
            apiHandler.resetCachedData();

            var message = String.format("Login for user %s successful, selected Archive %s.",
                    ecoDMSAuthService.getSecurityToken().getName(), archiveName);
            log.debug(message);
            SuccessResponse<String> response = SuccessResponse.of(HttpStatus.OK.value(),
                    "Connected to ecoDMS Server.", message);
            return ResponseEntity.ok(response);
        } finally {
            ecoDMSAuthService.releaseApiTarget(apiHandler);
        }
    }

    /**
     * Disconnect from ecoDMS and clear security context. Returns 200 OK even when
     * there is no active connection (idempotent).
     */
    public ResponseEntity<?> disconnect(HttpServletRequest request, HttpServletResponse response) throws Exception {

        EcoDMSMiniApi apiHandler = null;
        try {
            boolean retval;
            String actUsername = "";

            // Prepare a SecurityContextLogoutHandler to properly clear session/context
            SecurityContextLogoutHandler ctxLogOut = new SecurityContextLogoutHandler();
            // With no security token, the block below is skipped and retval is true, so disconnect
            // answers 200 with an empty user name in its message.
            EcoDMSAuthentication secToken = ecoDMSAuthService.getSecurityToken();
            if (secToken != null) {
                // The name is read here and the credentials just below, both before logout clears
                // the context. The local reference keeps the token usable for the ecoDMS call
                // further down.
                actUsername = secToken.getName();
                // The token is expected to contain an authToken as credentials
                String authToken = (String) secToken.getCredentials();

                // Configure logout handler
                ctxLogOut.setClearAuthentication(true);
                ctxLogOut.setInvalidateHttpSession(true);

                // Perform Spring Security logout to clear server-side security context
                ctxLogOut.logout(request, response, secToken);
                secToken.setAuthenticated(false);
                // Ensure the SecurityContext is cleared for this thread/request
                SecurityContextHolder.clearContext();

                // Obtain an ECO API handler from the pool and set the auth token for subsequent
                // ECO calls
                apiHandler = (EcoDMSMiniApi) ecoDMSAuthService.getEcoapi_apiAccessPool().getTarget();
                // This handler comes straight from the pool rather than through logincheck, so it
                // is given the saved user name and token explicitly, with an empty list.
                apiHandler.setAuthToken(actUsername, authToken, new ArrayList<String>());
                // Call ECO to disconnect the session
                retval = apiHandler.disconnectFromEcoDMS();
            } else {
                retval = true;
            }
            // A false result from ecoDMS becomes a 400 naming the user, although the Spring side
            // has already been logged out by this point.
            if (!retval) {
                throw new EcoDMSRestExceptionV2(HttpStatus.BAD_REQUEST,
                        String.valueOf(HttpStatus.BAD_REQUEST.value()),
                        String.format("Logoff for user %s failed", actUsername));
            }

            var messageString = String.format("Logoff for user %s successful", actUsername);
            log.info(messageString);
            SuccessResponse<String> httpResponse = SuccessResponse.of(HttpStatus.OK.value(), "Disconnected from ecoDMS Server.",
                    messageString);
            return ResponseEntity.ok(httpResponse);
        } finally {
            ecoDMSAuthService.releaseApiTarget(apiHandler);
        }
    }
}
