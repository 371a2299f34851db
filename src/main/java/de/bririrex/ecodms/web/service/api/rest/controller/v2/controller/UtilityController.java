/*
 * Serves root-level utility data: server version, license info, highlight colours, templates and
 * archives. One endpoint differs by accepting an uploaded file to determine a template; the rest
 * are argument-free GETs. All delegate to UtilityService and return its response unchanged.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.controller;

import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.EcoDMSRestException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.service.UtilityService;

import io.swagger.v3.oas.annotations.Hidden;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("")
@Slf4j
@Hidden
public class UtilityController {

	/**
	 * Constructor-injected and never reassigned.
	 */
	private UtilityService utilityService;

	public UtilityController(@Autowired UtilityService utilityService) {
		this.utilityService = utilityService;
	}

	@GetMapping("/server/version")
	public ResponseEntity<?> getDmsServerVersion() throws EcoDMSException, EcoDMSRestException {
		return utilityService.getDmsServerVersion();
	}

	/**
	 * Declares no checked exceptions, unlike the version endpoint above.
	 */
	@GetMapping("/license/info")
	public ResponseEntity<?> getLicenseInfo() {
		return utilityService.getLicenseInfo();
	}

	@GetMapping("/highlight/colors")
	public ResponseEntity<?> getHighlightColors() throws EcoDMSRestException, EcoDMSException {
		return utilityService.getHighlightColors();
	}

	@GetMapping("/templates")
	public ResponseEntity<?> getTemplates() throws EcoDMSException, EcoDMSRestException {
		return utilityService.getTemplates();
	}

	/**
	 * Shares the /templates path with the GET above; POST with multipart content selects this
	 * handler, and the file part must be named file.
	 */
	@PostMapping(value="/templates", consumes = { MediaType.MULTIPART_FORM_DATA_VALUE})
	public ResponseEntity<?> getTemplateForFile(@RequestParam("file") MultipartFile multipartFile) throws EcoDMSException, EcoDMSRestException, IOException {
		return utilityService.getTemplateForFile(multipartFile);
	}

	/**
	 * Declares only EcoDMSException, unlike the template endpoints.
	 */
	@GetMapping("/archives")
	public ResponseEntity<?> getArchives() throws EcoDMSException {
		return utilityService.getArchives();
	}

}
