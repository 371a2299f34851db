/*
 * Returns information about the current user by delegating to UserService.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.controller;

import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.service.UserService;

import io.swagger.v3.oas.annotations.Hidden;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/user")
@Slf4j
@RequiredArgsConstructor
@Hidden
public class UserController {

	/**
	 * Lombok's RequiredArgsConstructor generates the injecting constructor for this final field.
	 */
	private final UserService userService;

	@GetMapping
	public ResponseEntity<?> getUserInformation() throws EcoDMSException {
		return userService.getUserInformation();
	}

}
