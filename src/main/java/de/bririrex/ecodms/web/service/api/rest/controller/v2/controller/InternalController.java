/*
 * Serves share data under /internal, keyed by a string id. One endpoint returns the service's
 * response entity; the other streams a download by writing straight into the servlet response.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.controller;

import de.bririrex.ecodms.web.service.api.rest.controller.v2.service.InternalService;

import io.swagger.v3.oas.annotations.Hidden;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Hidden
@RestController()
@RequestMapping("/internal")
public class InternalController {

    /**
     * Final and constructor-injected; the controller holds no other state.
     */
    private final InternalService internalService;

    public InternalController(InternalService internalService){
        this.internalService = internalService;
    }

    @GetMapping("/{did}")
    public ResponseEntity<?> getShare(@PathVariable String did){
        return this.internalService.getShareData(did);
    }

    /**
     * Returns void because the service writes the body to the servlet response itself; password is
     * optional and arrives as null when absent.
     */
    @GetMapping("/{did}/download")
    public void download(@PathVariable String did, @RequestParam(required = false) String password,
                         HttpServletResponse response) throws IOException {
        this.internalService.downloadShareZipSync(did, password, response);
    }
}
