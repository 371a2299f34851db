/*
 * Exposes connect, session-check and disconnect endpoints and hands the work to ConnectionService,
 * returning its responses as they are. POST connect passes a session value on only when both app
 * cookies are present and equal; otherwise the service gets null. The session check builds no
 * state of its own and answers 200 with true whenever its handler runs. The controller is hidden
 * from the generated API docs.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.controller;

import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.EcoDMSRestException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.response.SuccessResponse;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.service.ConnectionService;

import io.swagger.v3.oas.annotations.Hidden;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Hidden
@RestController
@RequestMapping("")
@Slf4j
public class ConnectionController {

    private final ConnectionService connectionService;

    public ConnectionController(@Autowired ConnectionService connectionService) {
        this.connectionService = connectionService;
    }

    /**
     * The archive comes from the path, while the user name, password and API key arrive as request
     * parameters.
     */
    @PostMapping("/connect/{archiveName}")
    public ResponseEntity<?> connectWithMfa(
            HttpServletResponse response,
            HttpServletRequest request,
            @PathVariable(name = "archiveName") String archiveName,
            @RequestParam(name = "user") String user,
            @RequestParam(name = "pass") String pass,
            @RequestParam(name = "apiKey") String apiKey
    ) throws EcoDMSException, EcoDMSRestException {
        String cwapp = getCookieValue(request, "ECODMSAPP");
        String cjwapp = getCookieValue(request, "JSESSIONECODMSWEBAPP");

        // compareTo returning 0 means exact, case-sensitive equality. Example: ECODMSAPP=abc and
        // JSESSIONECODMSWEBAPP=abc passes "abc", while a missing cookie or a mismatch such as abc
        // and abd passes null.
        if (cwapp != null && cjwapp != null && 0 == cwapp.compareTo(cjwapp)) {
            return connectionService.connectWithMfa(archiveName, user, pass, apiKey, cwapp);
        } else {
            return connectionService.connectWithMfa(archiveName, user, pass, apiKey, null);
        }
    }

    @GetMapping("/connect/{archiveName}")
    public ResponseEntity<?> connect(@PathVariable(name = "archiveName") String archiveName) throws EcoDMSException , EcoDMSRestException{
        return connectionService.connect(archiveName);
    }

    @GetMapping("/session")
    public ResponseEntity<?> checkSession(){
        // Built with SuccessResponse.of, so SelfLinkAdvice fills in its self link before the body
        // is written.
        SuccessResponse<Boolean> response = SuccessResponse.of(
                HttpStatus.OK.value(),
                "You are connected to ecoDMS!",
                true
        );
        return ResponseEntity.ok(response);
    }

    @GetMapping("/disconnect")
    public ResponseEntity<?> disconnect(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Any exception the service throws propagates to Spring's exception handling.
        return connectionService.disconnect(request, response);
    }

    /**
     * Returns the value of the first cookie whose name matches exactly, or null when nothing
     * matches. The servlet API gives null rather than an empty array when a request has no
     * cookies, hence the guard.
     */
    public String getCookieValue(HttpServletRequest request, String name) {

        if (request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                if (0 == cookie.getName().compareTo(name)) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }
}
