/*
 * Answers role queries against ecoDMS: all roles, the current user's roles, the users holding a
 * role and the roles held by a user. Every query runs inside
 * EcoDMSAuthService.executeWithApiHandler and is wrapped in a SuccessResponse with status 200. The
 * two lookups that take a name first check that the name exists, so an unknown role or user
 * becomes a 404 EcoDMSRestExceptionV2 before the list call is made.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.service;

import de.bririrex.ecodms.api.EcoDMSMiniApi;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.EcoDMSRestException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.exception.EcoDMSRestExceptionV2;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.response.SuccessResponse;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.util.Constants;

import java.util.Collections;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class UserRolesService {

    private final EcoDMSAuthService ecoDMSAuthService;

    public UserRolesService(@Autowired EcoDMSAuthService ecoDMSAuthService) {
        this.ecoDMSAuthService = ecoDMSAuthService;
    }

    /**
     * checkRoles is given a one-element list holding roleName. If it throws an EcoDMSException,
     * that exception is logged and rethrown as 404, so getUsersForRole only runs for a role that
     * passed the check. Any EcoDMSException caught by the outer try is reported as 400
     * INVALID_INPUT_DATA and carries the original message.
     */
    public ResponseEntity<?> getUsersForRole(String roleName) throws EcoDMSRestException {
        try {
            return ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
                try {
                    apiHandler.checkRoles(Collections.singletonList(roleName));
                } catch (EcoDMSException e1) {
                    log.error("Error checking roles: {}", e1.getMessage(), e1);
                    throw new EcoDMSRestExceptionV2(
                            HttpStatus.NOT_FOUND,
                            String.format(Constants.NOT_FOUND, "ROLE"),
                            String.format(Constants.NOT_FOUND_MESSAGE, "Role", roleName));
                }

                List<String> users = apiHandler.getUsersForRole(roleName);
                SuccessResponse<List<String>> response = SuccessResponse.of(
                        HttpStatus.OK.value(),
                        "Users for role: " + roleName,
                        users);
                return ResponseEntity.ok(response);
            });
        } catch (EcoDMSException e) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.BAD_REQUEST,
                    "INVALID_INPUT_DATA",
                    e.getMessage());
        }
    }

    /**
     * Lists the roles of the user the API handler acts for. Unlike the name-based lookups, this
     * method passes API exceptions to the caller unchanged.
     */
    public ResponseEntity<?> getUserRoles() throws EcoDMSRestException, EcoDMSException {
        List<String> roles = ecoDMSAuthService.executeWithApiHandler(EcoDMSMiniApi::getUserRoles);

        SuccessResponse<List<String>> response = SuccessResponse.of(
                HttpStatus.OK.value(),
                "Roles for current user",
                roles);
        return ResponseEntity.ok(response);
    }

    /**
     * Lists every role known to the ecoDMS server via getAllRoles, with no filtering by user.
     */
    public ResponseEntity<?> getRoles() throws EcoDMSRestException, EcoDMSException {
        List<String> roles = ecoDMSAuthService.executeWithApiHandler(EcoDMSMiniApi::getAllRoles);

        SuccessResponse<List<String>> response = SuccessResponse.of(
                HttpStatus.OK.value(),
                "Available roles in ecoDMS",
                roles);
        return ResponseEntity.ok(response);
    }

    /**
     * isUserExisting guards getRolesForUser: a false result is thrown as 404 from inside the
     * callback. As in getUsersForRole, an EcoDMSException that reaches the outer catch becomes 400
     * INVALID_INPUT_DATA with the original message.
     */
    public ResponseEntity<?> getRolesForUser(String userName) throws EcoDMSRestException {
        try {
            return ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
                if (!apiHandler.isUserExisting(userName)) {
                    throw new EcoDMSRestExceptionV2(
                            HttpStatus.NOT_FOUND,
                            String.format(Constants.NOT_FOUND, "USER"),
                            String.format(Constants.NOT_FOUND_MESSAGE, "User", userName));
                }

                List<String> roles = apiHandler.getRolesForUser(userName);
                SuccessResponse<List<String>> response = SuccessResponse.of(
                        HttpStatus.OK.value(),
                        "Roles for user: " + userName,
                        roles);
                return ResponseEntity.ok(response);
            });
        } catch (EcoDMSException e) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.BAD_REQUEST,
                    "INVALID_INPUT_DATA",
                    e.getMessage());
        }
    }
}
