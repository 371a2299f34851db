/*
 * Exposes the workz job, approval and acknowledgement endpoints under /workz. Every handler passes
 * its path variable and parsed JSON body straight to the injected WorkzService and returns that
 * service's ResponseEntity unchanged, so status codes and response bodies are decided there. The
 * controller holds no state beyond the service, and any EcoDMSException thrown by the service
 * propagates out of the handler uncaught.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.controller;

import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.data.ApprovalRequest;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.data.RejectApprovalRequest;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.service.WorkzService;

import io.swagger.v3.oas.annotations.Hidden;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/workz")
@Hidden
public class WorkzController {

    private final WorkzService workzService;

    /**
     * Constructor injection lets the service field stay final.
     */
    public WorkzController(
            @Autowired WorkzService workzService
    ) {
        this.workzService = workzService;
    }


    @GetMapping("/jobs")
    public ResponseEntity<?> getWorkzJobs() throws EcoDMSException {
        return workzService.getWorkzJobs();
    }

    /**
     * Returns what the service reports about the job's acknowledgement or approval changes and the
     * caller's permissions; jobId is passed on as the raw path string.
     */
    @GetMapping("/jobs/{jobId}/permissions")
    public ResponseEntity<?> checkJobPermissions(@PathVariable String jobId) throws EcoDMSException {
        return workzService.checkAcknowledgementApprovalJobChangesAndPermissions(jobId);
    }


    /**
     * The reject body extends ApprovalRequest, so it can carry stamp coordinates and stamp data
     * along with the rejection reason.
     */
    @PostMapping("/approvals/{jobId}/reject")
    public ResponseEntity<?> rejectApproval(@PathVariable String jobId, @RequestBody RejectApprovalRequest rejectApprovalRequest) throws EcoDMSException {
        return workzService.rejectWorkzApproval(jobId, rejectApprovalRequest);
    }

    @PostMapping("/approvals/{jobId}/approve")
    public ResponseEntity<?> approveApproval(@PathVariable String jobId, @RequestBody ApprovalRequest approvalRequest) throws EcoDMSException {
        return workzService.approveWorkzApproval(jobId, approvalRequest);
    }

    /**
     * An acknowledgement reuses the ApprovalRequest body, so it takes the same stamp fields as an
     * approval.
     */
    @PostMapping("/acknowledgement/{jobId}")
    public ResponseEntity<?> acknowledgeAcknowledgement(@PathVariable String jobId, @RequestBody ApprovalRequest approvalRequest) throws EcoDMSException {
        return workzService.acknowledgeAcknowledgement(jobId, approvalRequest);
    }


}
