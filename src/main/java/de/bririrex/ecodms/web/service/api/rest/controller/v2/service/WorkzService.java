/*
 * Lists and acts on the open acknowledgement and approval jobs of the current ecoDMS user through
 * the classify client. Each action first looks the job up again by id via findJob, which fetches
 * the full open-job list in its own executeWithApiHandler call. It then checks the job's type and
 * runs the approve, reject or acknowledge call in a second callback. A job that is not in the open
 * list, or that has the wrong type, yields a 404 EcoDMSRestExceptionV2. Stamp rotation arrives in
 * degrees and is converted to radians on the request's coordinates object before it is passed on.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.service;

import de.bririrex.ecodms.api.types.ackappr.EcoDmsAckApprJob;
import de.bririrex.ecodms.api.types.ackappr.EcoDmsAckApprStampCoordinates;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.data.ApprovalRequest;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.data.RejectApprovalRequest;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.data.WorkzJob;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.exception.EcoDMSRestExceptionV2;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.response.SuccessResponse;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.util.Constants;

import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class WorkzService {

    private final EcoDMSAuthService ecoDMSAuthService;

    public WorkzService(@Autowired EcoDMSAuthService ecoDMSAuthService) {
        this.ecoDMSAuthService = ecoDMSAuthService;
    }

    /**
     * Maps each open job to the WorkzJob shape. An empty job list gives an empty list with status
     * 200.
     */
    public ResponseEntity<?> getWorkzJobs() throws EcoDMSException {
        List<EcoDmsAckApprJob> ecoDmsJobs = ecoDMSAuthService.executeWithApiHandler(api ->
                api.getConnectionManager().getClassifyClient().getOpenAcknowledgementApprovalJobs());
        List<WorkzJob> workzJobs = ecoDmsJobs.stream()
                .map(this::convertToWorkzJob)
                .collect(Collectors.toList());
        return ResponseEntity.ok(SuccessResponse.of(
                HttpStatus.OK.value(), "Workz jobs retrieved.",
                workzJobs));
    }

    public ResponseEntity<?> approveWorkzApproval(String jobId, ApprovalRequest req) throws EcoDMSException {
        EcoDmsAckApprJob job = findJob(jobId);
        // An unknown id and a job whose type is not "APPROVAL" both fall through to the same 404
        // below.
        if (job != null && job.getType().equals("APPROVAL")) {
            EcoDmsAckApprStampCoordinates coords = req.getStampCoordinates();
            if (coords != null) {
                // The conversion changes the request's coordinates object in place; for example,
                // 90 degrees becomes about 1.5708 radians.
                coords.setRotation(degreesToRadians(coords.getRotation()));
            }
            SuccessResponse<Boolean> result = ecoDMSAuthService.executeWithApiHandler(api -> {
                api.getConnectionManager()
                        .getClassifyClient()
                        .approveApprovalJob(job, coords, req.getStampData());
                // Reaching this line means approveApprovalJob did not throw; the payload is the
                // literal true.
                return SuccessResponse.of(HttpStatus.OK.value(), "Approval approved", true);
            });
            return ResponseEntity.ok(result);
        }
        throw new EcoDMSRestExceptionV2(
                HttpStatus.NOT_FOUND,
                String.format(Constants.NOT_FOUND, "APPROVAL"),
                String.format(Constants.NOT_FOUND_MESSAGE, "Approval", jobId));
    }

    /**
     * Uses the same lookup, type check and rotation conversion as approveWorkzApproval, but the
     * reject call also receives the reason from the request.
     */
    public ResponseEntity<?> rejectWorkzApproval(String jobId, RejectApprovalRequest req) throws EcoDMSException {
        EcoDmsAckApprJob job = findJob(jobId);
        if (job != null && job.getType().equals("APPROVAL")) {
            EcoDmsAckApprStampCoordinates coords = req.getStampCoordinates();
            if (coords != null) {
                coords.setRotation(degreesToRadians(coords.getRotation()));
            }
            SuccessResponse<Boolean> result = ecoDMSAuthService.executeWithApiHandler(api -> {
                api.getConnectionManager()
                        .getClassifyClient()
                        .rejectApprovalJob(job, coords, req.getStampData(), req.getRejectReason());
                return SuccessResponse.of(HttpStatus.OK.value(), "Approval rejected", true);
            });
            return ResponseEntity.ok(result);
        }
        throw new EcoDMSRestExceptionV2(
                HttpStatus.NOT_FOUND,
                String.format(Constants.NOT_FOUND, "APPROVAL"),
                String.format(Constants.NOT_FOUND_MESSAGE, "Approval", jobId));
    }

    /**
     * Mirrors approveWorkzApproval for jobs of type "ACKNOWLEDGEMENT". A job of the other type is
     * reported as a missing acknowledgement.
     */
    public ResponseEntity<?> acknowledgeAcknowledgement(String jobId, ApprovalRequest req) throws EcoDMSException {
        EcoDmsAckApprJob job = findJob(jobId);
        if (job != null && job.getType().equals("ACKNOWLEDGEMENT")) {
            EcoDmsAckApprStampCoordinates coords = req.getStampCoordinates();
            if (coords != null) {
                coords.setRotation(degreesToRadians(coords.getRotation()));
            }
            SuccessResponse<Boolean> result = ecoDMSAuthService.executeWithApiHandler(api -> {
                api.getConnectionManager()
                        .getClassifyClient()
                        .acknowledgeAcknowledgementJob(job, coords, req.getStampData());
                return SuccessResponse.of(HttpStatus.OK.value(), "Job acknowledged", true);
            });
            return ResponseEntity.ok(result);
        }
        throw new EcoDMSRestExceptionV2(
                HttpStatus.NOT_FOUND,
                String.format(Constants.NOT_FOUND, "ACKNOWLEDGEMENT"),
                String.format(Constants.NOT_FOUND_MESSAGE, "Acknowledgement", jobId));
    }

    /**
     * Unlike the actions above, any open job qualifies regardless of its type. From the permission
     * check's result, only the write-permission flag is returned, as the payload of a 200
     * response.
     */
    public ResponseEntity<?> checkAcknowledgementApprovalJobChangesAndPermissions(String jobId) throws EcoDMSException {
        EcoDmsAckApprJob job = findJob(jobId);
        if (job == null) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.NOT_FOUND,
                    String.format(Constants.NOT_FOUND, "JOB"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Job", jobId));
        }

        SuccessResponse<Boolean> result = ecoDMSAuthService.executeWithApiHandler(api -> {
            var permissions = api.getConnectionManager()
                    .getClassifyClient()
                    .checkAcknowledgementApprovalJobChangesAndPermissions(job);
            boolean hasWritePermission = permissions.getHasWritePermission();
            return SuccessResponse.of(
                    HttpStatus.OK.value(),
                    "Check acknowledgement of approval job changes and permissions",
                    hasWritePermission);
        });
        return ResponseEntity.ok(result);
    }

    /**
     * Fetches the whole open-job list on every call and returns the first job whose id equals
     * jobId, or null when none matches. Callers turn null into a 404.
     */
    private EcoDmsAckApprJob findJob(String jobId) throws EcoDMSException {
        List<EcoDmsAckApprJob> jobs = ecoDMSAuthService.executeWithApiHandler(api ->
                api.getConnectionManager().getClassifyClient().getOpenAcknowledgementApprovalJobs());
        return jobs.stream()
                .filter(j -> jobId.equals(j.getId()))
                .findFirst()
                .orElse(null);
    }

    private float degreesToRadians(float degrees) {
        // PI is cast to float before multiplying, so the whole computation stays in float; for
        // example, 180 gives about 3.1415927.
        return degrees * (float) Math.PI / 180.0F;
    }

    /**
     * Copies the job field by field into a new WorkzJob. Note that docs_id goes to clDocId, while
     * docId goes to docId.
     */
    private WorkzJob convertToWorkzJob(EcoDmsAckApprJob job) {
        WorkzJob w = new WorkzJob();
        w.setId(job.getId());
        w.setClDocId(job.getDocs_id());
        w.setDocId(job.getDocId());
        w.setRoleId(job.getRoleId());
        w.setType(job.getType());
        w.setDocumentVersion(job.getDocumentVersion());
        w.setTaskNameForOverview(job.getTaskNameForOverview());
        w.setAssignmentType(job.getAssignmentType());
        w.setCreatedBy(job.getCreatedBy());
        w.setLastChangedBy(job.getLastChangedBy());
        w.setLastChangedAt(job.getLastChangedAt());
        w.setCreatedAt(job.getCreatedAt());
        return w;
    }
}
