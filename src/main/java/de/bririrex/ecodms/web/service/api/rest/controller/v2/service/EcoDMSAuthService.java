package de.bririrex.ecodms.web.service.api.rest.controller.v2.service;

import de.bririrex.ecodms.api.EcoDMSMiniApi;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.exception.EcoDMSRestExceptionV2;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.util.Constants;
import de.bririrex.ecodms.web.service.api.rest.security.EcoDMSAuthentication;
import de.bririrex.ecodms.web.service.api.rest.security.EcoDMSWebAuthenticationProviderV2;

import java.util.ArrayList;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.aop.target.CommonsPool2TargetSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

/**
 * Hands out pooled EcoDMSMiniApi handlers bound to the logged-in user of the current request.
 */
@Service
@Slf4j
public class EcoDMSAuthService {

    /**
     * A call made with a pooled handler.
     */
    @FunctionalInterface
    public interface ApiCall<T> {
        T call(EcoDMSMiniApi apiHandler) throws Exception;
    }

    @Getter
    private final EcoDMSWebAuthenticationProviderV2 authenticationProvider;
    @Getter
    private final CommonsPool2TargetSource ecoapi_apiAccessPool;

    public EcoDMSAuthService(@Autowired EcoDMSWebAuthenticationProviderV2 authenticationProvider,
            @Autowired @Qualifier("ecoapi_apiAccessPool") CommonsPool2TargetSource ecoapi_apiAccessPool) {
        this.authenticationProvider = authenticationProvider;
        this.ecoapi_apiAccessPool = ecoapi_apiAccessPool;
    }

    /**
     * The authentication of the current request, or null when it is not an EcoDMSAuthentication.
     */
    public EcoDMSAuthentication getSecurityToken() {
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        return auth instanceof EcoDMSAuthentication ecoAuth ? ecoAuth : null;
    }

    /**
     * A pooled handler for the current user in the archive chosen at connect, or the default one.
     */
    public EcoDMSMiniApi logincheck() throws EcoDMSException {
        EcoDMSAuthentication token = getSecurityToken();
        return logincheck(token == null || token.getSelectedArchive() == null
                ? Constants.DEFAULT_ARCHIVE_NAME : token.getSelectedArchive());
    }

    /**
     * A pooled handler for the current user in the named archive. The caller releases it.
     */
    public EcoDMSMiniApi logincheck(String archiveName) throws EcoDMSException {
        EcoDMSAuthentication token = getSecurityToken();
        if (token == null || !token.isAuthenticated()) {
            throw new EcoDMSRestExceptionV2(HttpStatus.UNAUTHORIZED, "UNAUTHORIZED", "No user is connected.");
        }
        EcoDMSMiniApi api = takeApiTarget();
        api.setAuthToken(token.getName(), (String) token.getCredentials(),
                token.getUserRoles() == null ? new ArrayList<>() : token.getUserRoles());
        api.setCurrentArchive(archiveName);
        return api;
    }

    public void releaseApiTarget(EcoDMSMiniApi api) {
        if (api != null) {
            try {
                ecoapi_apiAccessPool.releaseTarget(api);
            } catch (Exception e) {
                log.error("Failed to release api handler", e);
            }
        }
    }

    /**
     * Runs the call with a handler of the logged-in user and always gives the handler back.
     */
    public <T> T executeWithApiHandler(ApiCall<T> call) throws EcoDMSException {
        return run(logincheck(), call);
    }

    /**
     * Runs the call with a pooled handler that has no user, for calls such as listArchives.
     */
    public <T> T executeWithoutLogin(ApiCall<T> call) throws EcoDMSException {
        return run(takeApiTarget(), call);
    }

    private <T> T run(EcoDMSMiniApi api, ApiCall<T> call) throws EcoDMSException {
        try {
            return call.call(api);
        } catch (EcoDMSException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new EcoDMSException(e.getMessage(), e);
        } finally {
            releaseApiTarget(api);
        }
    }

    private EcoDMSMiniApi takeApiTarget() throws EcoDMSException {
        try {
            return (EcoDMSMiniApi) ecoapi_apiAccessPool.getTarget();
        } catch (Exception e) {
            throw new EcoDMSException(e.getMessage(), e);
        }
    }
}
