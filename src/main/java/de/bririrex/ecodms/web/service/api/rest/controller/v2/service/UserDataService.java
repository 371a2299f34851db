/*
 * Exposes loading and saving of per-user data entries, addressed by a category and a name, as REST
 * responses. Each method runs one EcoDMSMiniApi call through the shared EcoDMSAuthService. A null
 * or false result becomes an EcoDMSRestExceptionV2. Any other result is wrapped in a
 * SuccessResponse whose code matches the HTTP status.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.service;

import de.bririrex.ecodms.api.EcoDMSMiniApi;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoUserData;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.exception.EcoDMSRestExceptionV2;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.response.SuccessResponse;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.util.Constants;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class UserDataService {

    private final EcoDMSAuthService ecoDMSAuthService;

    public UserDataService(@Autowired EcoDMSAuthService ecoDMSAuthService) {
        this.ecoDMSAuthService = ecoDMSAuthService;
    }

    /**
     * A null result from loadUserData counts as missing, and the caller gets a 404 whose message
     * names the key as category/name, for example "invoices/lastFilter". A found entry is returned
     * with status FOUND (302), which is used both as the HTTP status and as the code inside the
     * body.
     */
    public ResponseEntity<?> loadUserData(String category, String name) throws EcoDMSException {
        EcoUserData userData = ecoDMSAuthService.executeWithApiHandler((EcoDMSMiniApi miniApi) ->
                miniApi.loadUserData(category, name, null));
        if (userData == null) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.NOT_FOUND,
                    String.format(Constants.NOT_FOUND, "USERDATA"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "CATEGORY/NAME", category + "/" + name));
        }
        SuccessResponse<EcoUserData> response =
                SuccessResponse.of(HttpStatus.FOUND.value(), "Userdata loaded", userData);
        return ResponseEntity.status(HttpStatus.FOUND).body(response);
    }

    /**
     * saveUserData reports success as a boolean. False is raised as an exception built from
     * Constants.UPDATE_FAILED. True is returned with status CREATED (201), with the boolean itself
     * as the payload.
     */
    public ResponseEntity<?> saveUserData(String category, String name, String value) throws EcoDMSException {
        boolean wasStored = ecoDMSAuthService.executeWithApiHandler((EcoDMSMiniApi miniApi) ->
                miniApi.saveUserData(category, name, value, null));
        if (!wasStored) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.NOT_FOUND,
                    String.format(Constants.UPDATE_FAILED, "USERDATA"),
                    String.format("%s %s could not be saved!",
                            "CATEGORY/NAME", category + "/" + name));
        }
        SuccessResponse<Boolean> response =
                SuccessResponse.of(HttpStatus.CREATED.value(), "Userdata saved", wasStored);
        return ResponseEntity.status(HttpStatus.CREATED).body(response);
    }

}
