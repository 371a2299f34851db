/*
 * Loads and saves user data entries addressed by category and name. Both endpoints are multipart
 * POSTs whose form fields are forwarded to UserDataService, and each returns the service's
 * response unchanged.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.controller;

import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.service.UserDataService;

import io.swagger.v3.oas.annotations.Hidden;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/userdata")
@Slf4j
@Hidden
public class UserDataController {

	private UserDataService userDataService;

	public UserDataController(@Autowired UserDataService userDataService) {
		this.userDataService = userDataService;
	}

	/**
	 * Load is a POST with multipart form fields rather than a GET; category and name are required,
	 * so omitting either makes Spring reject the request before the service is called.
	 */
	@PostMapping(value="/load", consumes = { MediaType.MULTIPART_FORM_DATA_VALUE})
	public ResponseEntity<?> loadUserData(@RequestParam(value = "category") String category,
										  @RequestParam(value = "name") String name) throws EcoDMSException {
		return userDataService.loadUserData(category, name);
	}

	/**
	 * Save adds a required value field alongside the same category and name key used by load.
	 */
	@PostMapping(value="/save", consumes = { MediaType.MULTIPART_FORM_DATA_VALUE})
	public ResponseEntity<?> saveUserData(@RequestParam(value = "category") String category,
										  @RequestParam(value = "name") String name,
										  @RequestParam(value = "value") String value) throws EcoDMSException {
		return userDataService.saveUserData(category, name, value);
	}
}
