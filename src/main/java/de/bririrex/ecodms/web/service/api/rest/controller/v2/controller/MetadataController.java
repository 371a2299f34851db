/*
 * Serves read-only reference data for classification: document types, statuses and attribute
 * definitions. Every handler forwards to MetadataService and returns its response entity
 * unchanged, with no parameters except the type id.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.controller;

import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.EcoDMSRestException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.service.MetadataService;

import io.swagger.v3.oas.annotations.Hidden;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The empty base path puts these routes at the root, beside the other root-mapped controllers, so
 * their paths must not clash.
 */
@RestController
@RequestMapping("")
@Slf4j
@Hidden
public class MetadataController {

	/**
	 * Injected through the constructor and never reassigned.
	 */
	private MetadataService metadataService;

	public MetadataController(@Autowired MetadataService metadataService) {
		this.metadataService = metadataService;
	}

	@GetMapping("/types")
	public ResponseEntity<?> getDocumentTypes() throws EcoDMSException, EcoDMSRestException {
		return metadataService.getDocumentTypes();
	}

	/**
	 * The path variable is named explicitly and binds to a primitive long, so a non-numeric id
	 * fails before the service is called.
	 */
	@GetMapping("/types/{docTypeId}")
	public ResponseEntity<?> getDocumentTypeDetails(@PathVariable("docTypeId") long docTypeId) throws EcoDMSException, EcoDMSRestException {
		return metadataService.getDocumentTypeDetails(docTypeId);
	}

	@GetMapping("/statuses")
	public ResponseEntity<?> getDocumentStatuses() throws EcoDMSException, EcoDMSRestException {
		return metadataService.getDocumentStatuses();
	}

	/**
	 * The details route and the plain attributes route below call different service methods.
	 */
	@GetMapping("/attributes/details")
	public ResponseEntity<?> getClassifyAttributeDetails() throws EcoDMSException, EcoDMSRestException {
		return metadataService.getClassifyAttributeDetails();
	}

	@GetMapping("/attributes")
	public ResponseEntity<?> getClassifyAttributes() throws EcoDMSException, EcoDMSRestException {
		return metadataService.getClassifyAttributes();
	}

}
