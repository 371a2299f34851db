/*
 * Reports system statistics and a health test from SystemStatusService, and returns configured
 * upload size limits itself. Limits are read once at construction from properties, with fallback
 * values, and are returned as total and per-file pairs, one for the API and one for the web
 * client.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.controller;

import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.data.UploadLimitResponse;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.service.SystemStatusService;

import io.swagger.v3.oas.annotations.Hidden;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/system")
@Slf4j
@Hidden
public class SystemStatusController {
	/**
	 * The four limits are fixed at startup; changing the properties requires a restart to take
	 * effect.
	 */
	private final SystemStatusService systemStatusService;
	private final long apiTotalLimit;
	private final long apiPerFileLimit;
	private final long webclientTotalLimit;
	private final long webclientPerFileLimit;

	/**
	 * Fallbacks in bytes: the API limits are 10485760 (10 × 1024 × 1024, 10 MiB) for both total
	 * and per-file; the web client gets 524288000 (500 MiB) total and 262144000 (250 MiB) per
	 * file.
	 */
	@Autowired
	public SystemStatusController(SystemStatusService systemStatusService,
								  @Value("${rest.api.maxUploadSize:10485760}") long apiTotalLimit,
								  @Value("${rest.api.maxUploadSizePerFile:10485760}") long apiPerFileLimit,
								  @Value("${dms.maxFileSizeMultiFiles:524288000}") long webclientTotalLimit,
								  @Value("${dms.maxFileSizeSingleFile:262144000}") long webclientPerFileLimit) {
		this.systemStatusService = systemStatusService;
		this.apiTotalLimit = apiTotalLimit;
		this.apiPerFileLimit = apiPerFileLimit;
		this.webclientTotalLimit = webclientTotalLimit;
		this.webclientPerFileLimit = webclientPerFileLimit;
	}

	@GetMapping("/statistics")
	public ResponseEntity<?> getApiStatistics() throws EcoDMSException {
		return systemStatusService.getApiStatistics();
	}

	@GetMapping("/test")
	public ResponseEntity<?> performTest() {
		return systemStatusService.performTest();
	}

	@GetMapping("/upload-limit")
	public ResponseEntity<UploadLimitResponse> getUploadLimit() {
		// The constructor arguments are in total-then-per-file order; swapping them would report
		// the limits inverted.
		return ResponseEntity.ok(new UploadLimitResponse(apiTotalLimit, apiPerFileLimit));
	}

	@GetMapping("/upload-limit/webclient")
	public ResponseEntity<UploadLimitResponse> getUploadLimitWebclient() {
		// Same shape as the API endpoint, but using the web client pair.
		return ResponseEntity.ok(new UploadLimitResponse(webclientTotalLimit, webclientPerFileLimit));
	}
}
