/*
 * Tests EcoDMSAuthService directly, through the bean in the V2 servlet's Spring context.
 * executeWithApiHandler runs a callback with a pooled API handler for the user in the thread's
 * SecurityContext, while executeWithoutLogin needs no user. Tests set the authentication on the
 * test thread by hand, and it is cleared after each one. The checks cover the 401 without login,
 * how exceptions from callbacks come back, and that no handler stays borrowed from the pool, also
 * after an HTTP request.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.WebAppTestBase;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.exception.EcoDMSRestExceptionV2;
import de.bririrex.ecodms.web.service.api.rest.security.EcoDMSWebAuthenticationProviderV2;

import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.FrameworkServlet;

/**
 * The pooled handlers that every V2 job runs through.
 */
class EcoDMSAuthServiceTest extends WebAppTestBase {

    /**
     * Read from the same servlet-context attribute that DownloadJobsTest uses.
     */
    final EcoDMSAuthService service = ((WebApplicationContext) CONTEXT.getServletContext()
            .getAttribute(FrameworkServlet.SERVLET_CONTEXT_PREFIX + "ecoDMS Api Service V2")).getBean(EcoDMSAuthService.class);

    @AfterEach
    void logout() {
        // SecurityContextHolder is thread-bound by default, so without this the admin login would
        // carry over to later tests on this thread.
        SecurityContextHolder.clearContext();
    }

    @Test
    void withoutLoginOnlyCallsWithoutUserRun() throws Exception {
        // Without authentication the call fails with a 401 before the callback's result can be
        // returned.
        EcoDMSRestExceptionV2 e = assertThrows(EcoDMSRestExceptionV2.class, () -> service.executeWithApiHandler(api -> 1));
        assertEquals(401, e.getStatus().value());
        // listArchives maps archive ids to names; archive 1 is expected to be named Main archive.
        assertEquals("Main archive", service.executeWithoutLogin(api -> api.listArchives().get("1")));
    }

    @Test
    void handlersAreReleasedAndFailuresMapped() throws Exception {
        EcoDMSWebAuthenticationProviderV2 provider = service.getAuthenticationProvider();
        SecurityContextHolder.getContext().setAuthentication(
                provider.authenticate(new UsernamePasswordAuthenticationToken("admin", "admin123")));

        // The handler is bound to the authenticated user, so its connection manager reports admin.
        assertEquals("admin", service.executeWithApiHandler(api -> api.getConnectionManager().getUsername()));
        // A checked exception thrown by the callback comes back as an EcoDMSException carrying the
        // same message.
        EcoDMSException wrapped = assertThrows(EcoDMSException.class,
                () -> service.executeWithApiHandler(api -> { throw new IOException("disk full"); }));
        assertEquals("disk full", wrapped.getMessage());
        // An unchecked exception passes through as the very same object.
        IllegalStateException unchecked = new IllegalStateException("as is");
        assertSame(unchecked, assertThrows(IllegalStateException.class,
                () -> service.executeWithApiHandler(api -> { throw unchecked; })));
        // After one success and two failures, every borrowed handler has been returned to the
        // pool.
        assertEquals(0, service.getEcoapi_apiAccessPool().getActiveCount());

        // A full HTTP request through the servlet also gives its handler back.
        assertEquals(200, connected("admin", "admin123").get("/api/v2/system/statistics").status());
        assertEquals(0, service.getEcoapi_apiAccessPool().getActiveCount());
    }
}
