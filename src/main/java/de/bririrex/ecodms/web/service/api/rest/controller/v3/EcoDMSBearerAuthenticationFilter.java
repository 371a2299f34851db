/*
 * Authenticates each request from a bearer JWT before it reaches the controllers. The token comes
 * from the EcoAuthorization header when that is non-empty, otherwise from Authorization; requests
 * with no header or a Basic header pass straight through. A Bearer token is validated and used to
 * open an EcoClassifyClient session with the token's username and eco token. That session fills an
 * EcoDMSAuthentication in the security context with roles, licence info and plugins, and the
 * mobile checks run before the chain continues. The client is disconnected afterwards; auth
 * failures become a 401 JSON error, and failures from later in the chain are rethrown.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v3;

import com.google.gson.Gson;

import de.bririrex.ecodms.api.types.EcoDMSMobileDevice;
import de.bririrex.ecodms.ecodmsjavaclient.ecoclassify.EcoClassifyClient;
import de.bririrex.ecodms.integration.dmsconnection.EcoDMSConnectionManager;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.response.ErrorResponse;
import de.bririrex.ecodms.web.service.api.rest.security.EcoDMSAuthentication;
import de.ecodms.web.controller.JwtUtil;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class EcoDMSBearerAuthenticationFilter extends OncePerRequestFilter implements ApplicationContextAware {
    /**
     * Own JwtUtil instance; its database id comes from setApplicationContext.
     */
    private final JwtUtil ecoapi_jwtUtil = new JwtUtil();
    private Gson gson;
    /**
     * Must be set through setConnManager before the first bearer request, since each session takes
     * its host and port from it.
     */
    private EcoDMSConnectionManager connManager;
    public EcoDMSBearerAuthenticationFilter() {
        this.gson = new Gson();
    }

    public void setConnManager(EcoDMSConnectionManager man) {
        this.connManager = man;
    }

    /**
     * Returns the value of the first cookie whose name equals cookieName exactly, or null when no
     * cookie matches or there are no cookies at all.
     */
    public String getCookieValue(HttpServletRequest request, String cookieName) {
        if (request.getCookies() != null) {
            for (Cookie c : request.getCookies()) {
                if (c.getName().compareTo(cookieName) == 0) {
                    return c.getValue();
                }
            }
        }

        return null;
    }

    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        String ecoAuthHeader = request.getHeader("EcoAuthorization");
        String authorizationHeader = request.getHeader("Authorization");
        // A non-empty EcoAuthorization header overrides Authorization; an empty one is ignored.
        if (ecoAuthHeader != null && !ecoAuthHeader.isEmpty()) {
            authorizationHeader = ecoAuthHeader;
        }

        String username = null;
        String jwt = null;
        String ecotoken = null;
        boolean mfaRequired = false;
        // Set just before filterChain.doFilter, so the catch block can tell a failure in this
        // filter from one thrown further down the chain.
        boolean chainStarted = false;

        try {
            // requests without a header or with Basic auth are passed through unchanged
            if (authorizationHeader != null && !authorizationHeader.startsWith("Basic ")) {
                // A header that is neither Basic nor Bearer skips this block, leaves username null
                // and ends in the Access denied branch below.
                if (authorizationHeader != null && authorizationHeader.startsWith("Bearer ")) {
                    jwt = authorizationHeader.substring(7);
                    username = this.ecoapi_jwtUtil.extractUsername(jwt);
                    ecotoken = this.ecoapi_jwtUtil.extractEcoToken(jwt);
                    mfaRequired = this.ecoapi_jwtUtil.extractMfaRequired(jwt);
                    // Tokens flagged mfaRequired are refused outright here.
                    if (mfaRequired) {
                        throw new Exception("Access denied.");
                    }

                    if (!this.ecoapi_jwtUtil.validateToken(jwt, username)) {
                        throw new Exception("Access denied.");
                    }
                }

                if (username != null && ecotoken != null) {
                    if (this.ecoapi_jwtUtil.validateToken(jwt, username)) {
                        EcoClassifyClient client = null;

                        try {
                            // A new client is created for each request. The finally block
                            // disconnects it on every path, including the early 405 returns and
                            // after the chain has finished.
                            client = new EcoClassifyClient();
                            if (!client.connectToEcoSIMSWithToken(this.connManager.getEcoDMSHostname(), this.connManager.getPort(), username, ecotoken)) {
                                throw new Exception("Access denied.");
                            }

                            // The third constructor argument is true only when both cookies are
                            // present and hold the same value.
                            String cwapp = this.getCookieValue(request, "ECODMSAPP");
                            String cjwapp = this.getCookieValue(request, "JSESSIONECODMSWEBAPP");
                            EcoDMSAuthentication auth = new EcoDMSAuthentication(username, client.getAuthToken(), cwapp != null && cwapp.equals(cjwapp));
                            // Keeps the archive selection of an authentication already in the
                            // context; the cast assumes that authentication is an
                            // EcoDMSAuthentication.
                            if (SecurityContextHolder.getContext().getAuthentication() != null) {
                                auth.setSelectedArchive(((EcoDMSAuthentication)SecurityContextHolder.getContext().getAuthentication()).getSelectedArchive());
                            }

                            auth.setRoles(client.getUserRoles());
                            auth.setLicInfo(client.getLicenceInfo());
                            auth.setPlugins(client.getAvailablePlugins());
                            SecurityContextHolder.getContext().setAuthentication(auth);
                            boolean isMobile = this.ecoapi_jwtUtil.extractIsMobile(jwt);
                            if (isMobile) {
                                String requestUri = request.getRequestURI();
                                String identity = this.ecoapi_jwtUtil.extractIdentity(jwt);
                                EcoDMSMobileDevice moDev = client.getMobileDeviceByDeviceIdAndUserId(identity, username);
                                // && binds tighter than ||, so a missing device is always refused.
                                // An inactive device is refused unless the URI starts with
                                // /api/v2/connect or /api/v2/disconnectDevice; for example, an
                                // inactive device calling /api/v2/documents gets 405
                                // MobileDeviceLocked.
                                if (moDev == null || !moDev.isActive() && !requestUri.startsWith("/api/v2/connect") && !requestUri.startsWith("/api/v2/disconnectDevice")) {
                                    HttpStatus s = HttpStatus.METHOD_NOT_ALLOWED;
                                    ErrorResponse.ErrorDetail d = new ErrorResponse.ErrorDetail("ECO_DMS_REST_ERROR", s.getReasonPhrase(), s.value(), moDev == null ? "MobileDeviceNotFound" : "MobileDeviceLocked", "");
                                    response.setStatus(s.value());
                                    response.getWriter().write(this.gson.toJson(new ErrorResponse(new ErrorResponse.Meta(), d)));
                                    return;
                                }

                                // Mobile users need both the ecoSIMSWEBCLIENT and the ecoICELogon
                                // role; lacking either yields a 405.
                                if (!client.getUserRoles().contains("ecoSIMSWEBCLIENT") || !client.getUserRoles().contains("ecoICELogon")) {
                                    HttpStatus s = HttpStatus.METHOD_NOT_ALLOWED;
                                    ErrorResponse.ErrorDetail d = new ErrorResponse.ErrorDetail("ECO_DMS_REST_ERROR", s.getReasonPhrase(), s.value(), "MobileDeviceInsuffentRights", "");
                                    response.setStatus(s.value());
                                    response.getWriter().write(this.gson.toJson(new ErrorResponse(new ErrorResponse.Meta(), d)));
                                    return;
                                }
                            }

                            chainStarted = true;
                            filterChain.doFilter(request, response);
                        } finally {
                            if (client != null) {
                                client.disconnectFromEcoSIMS();
                            }

                        }

                    } else {
                        throw new Exception("Access denied.");
                    }
                } else {
                    throw new Exception("Access denied.");
                }
            } else {
                chainStarted = true;
                filterChain.doFilter(request, response);
            }
        } catch (Exception e) {
            // Exceptions from later filters or controllers are passed on instead of being reported
            // as access denied.
            if (chainStarted) {
                rethrowFromChain(e);
            }
            // The 401 body carries the exception message and the request URI.
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            response.setContentType("application/json");
            response.setCharacterEncoding("UTF-8");
            ErrorResponse.ErrorDetail d = new ErrorResponse.ErrorDetail("ECO_DMS_REST_ERROR", "Access denied", HttpServletResponse.SC_UNAUTHORIZED, e.getMessage(), request.getRequestURI());
            response.getWriter().write(this.gson.toJson(new ErrorResponse(new ErrorResponse.Meta(), d)));
        }

    }

    /**
     * Passes on an exception thrown further down the filter chain unchanged: it is no
     * authentication failure. Shared with the V3 filters.
     */
    static void rethrowFromChain(Exception e) throws ServletException, IOException {
        // IOException, unchecked exceptions and ServletException are rethrown as they are; any
        // other checked exception is wrapped in a new ServletException.
        if (e instanceof IOException ioException) {
            throw ioException;
        }
        if (e instanceof RuntimeException runtimeException) {
            throw runtimeException;
        }
        throw e instanceof ServletException servletException ? servletException : new ServletException(e);
    }

    /**
     * Requires an XmlWebApplicationContext and copies its servlet context's dbID attribute into
     * the JwtUtil.
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        XmlWebApplicationContext ctx = (XmlWebApplicationContext)applicationContext;
        String dbID = (String)ctx.getServletContext().getAttribute("dbID");
        this.ecoapi_jwtUtil.setDBId(dbID);
    }
    
}
