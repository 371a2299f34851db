/*
 * Returns the user name and full name of the logged-in user as a UserInformation inside a
 * SuccessResponse with status 200. Both values are read from the classify client of the API
 * handler's connection manager within one executeWithApiHandler callback. The final field is
 * injected through the constructor that Lombok generates for it.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.service;

import de.bririrex.ecodms.ecodmsjavaclient.ecoclassify.EcoClassifyClient;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.data.UserInformation;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.response.SuccessResponse;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class UserService {
    private final EcoDMSAuthService ecoDMSAuthService;

    public ResponseEntity<?> getUserInformation() throws EcoDMSException {
        UserInformation userInformation = ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
            // The object is built and filled inside the callback so that both names come from the
            // same client instance.
            UserInformation retval = new UserInformation();
            EcoClassifyClient client = apiHandler.getConnectionManager().getClassifyClient();
            retval.setUsername(client.getUsername());
            retval.setFullName(client.getFullUserName());
            return retval;
        });
        SuccessResponse<UserInformation> response =
                SuccessResponse.of(HttpStatus.OK.value(), "Information about logged in user", userInformation);
        return ResponseEntity.ok(response);
    }
}
