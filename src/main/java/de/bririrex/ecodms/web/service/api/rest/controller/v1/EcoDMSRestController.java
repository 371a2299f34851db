package de.bririrex.ecodms.web.service.api.rest.controller.v1;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Root of the V1 API package that MySwaggerConfig scans.
 */
@RestController
@RequestMapping("/api")
public class EcoDMSRestController {
}
