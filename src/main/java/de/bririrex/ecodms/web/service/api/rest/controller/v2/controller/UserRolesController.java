/*
 * Exposes role and user-membership lookups at the root path. Each handler forwards an optional
 * name from the path to UserRolesService and returns its response unchanged.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.controller;

import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.EcoDMSRestException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.service.UserRolesService;

import io.swagger.v3.oas.annotations.Hidden;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("")
@Slf4j
@Hidden
public class UserRolesController {

	private UserRolesService userRolesService;

	public UserRolesController(@Autowired UserRolesService userRolesService) {
		this.userRolesService = userRolesService;
	}

	/**
	 * Lists users in a role; unlike the others, it declares only EcoDMSRestException.
	 */
	@GetMapping("/roles/{roleName}/users")
	public ResponseEntity<?> getUsersForRole(@PathVariable String roleName) throws EcoDMSRestException {
		return userRolesService.getUsersForRole(roleName);
	}

	/**
	 * No path variable is given; the literal /users/roles route and the templated
	 * /users/{userName}/roles route differ in segment count, so they never collide.
	 */
	@GetMapping("/users/roles")
	public ResponseEntity<?> getUserRoles() throws EcoDMSException, EcoDMSRestException {
		return userRolesService.getUserRoles();
	}

	@GetMapping("/roles")
	public ResponseEntity<?> getRoles() throws EcoDMSException, EcoDMSRestException {
		return userRolesService.getRoles();
	}

	/**
	 * Roles for a named user, as opposed to the route above.
	 */
	@GetMapping("/users/{userName}/roles")
	public ResponseEntity<?> getRolesForUser(@PathVariable String userName) throws EcoDMSException, EcoDMSRestException {
		return userRolesService.getRolesForUser(userName);
	}

}
