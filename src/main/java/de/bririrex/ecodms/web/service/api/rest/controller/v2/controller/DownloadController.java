/*
 * Serves a job-based download flow under /downloads. A client POSTs document ids to start a job
 * (declared 202), polls its status, fetches the finished file and then deletes the job. Each
 * request carries the job id string, and the job data is kept and looked up in DownloadService.
 * This controller only checks the job state before the download and writes that response's
 * headers.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.controller;

import de.bririrex.ecodms.web.service.api.rest.controller.v2.data.job.JobDescriptor;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.exception.EcoDMSRestExceptionV2;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.service.DownloadService;

import io.swagger.v3.oas.annotations.Hidden;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@Hidden
@RestController
@RequestMapping("/downloads")
public class DownloadController {

    /**
     * Set once by the constructor; all job data is read through it.
     */
    private final DownloadService downloadService;

    public DownloadController(@Autowired DownloadService downloadService) {
        this.downloadService = downloadService;
    }

    @PostMapping(value = "/jobs", consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseStatus(HttpStatus.ACCEPTED)
    public ResponseEntity<?> startJob(@RequestBody List<String> docIds) {
        return downloadService.startDownloadJob(docIds);
    }

    @GetMapping("/jobs/{jobId}/status")
    public ResponseEntity<?> getJobStatus(@PathVariable String jobId) {
        return downloadService.getJobStatus(jobId);
    }

    @GetMapping(value = "/jobs/{jobId}/download", produces = "application/octet-stream")
    public void download(@PathVariable String jobId, HttpServletResponse response) throws IOException {
        JobDescriptor jobDescriptor = downloadService.getJobDescriptor(jobId);
        // The download is allowed only when the state enum's name is DONE. Any other state ends in
        // a 409 with code JOB_NOT_READY before any header is written.
        if (!"DONE".equals(jobDescriptor.getState().name())) {
            throw new EcoDMSRestExceptionV2(HttpStatus.CONFLICT, "JOB_NOT_READY", "Job is not finished");
        }

        response.setStatus(HttpStatus.OK.value());
        response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);
        response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + jobDescriptor.getFileName() + "\"");
        response.setHeader("X-Job-Id", jobDescriptor.getJobId());
        // A size of 0 or less is treated as unknown, so Content-Length is left out. For example,
        // zipSize 1048576 sends Content-Length: 1048576.
        if (jobDescriptor.getZipSize() > 0) {
            response.setHeader(HttpHeaders.CONTENT_LENGTH, String.valueOf(jobDescriptor.getZipSize()));
        }

        // The headers above must be set before this call, because writing to the output stream
        // commits the response.
        downloadService.streamResult(jobId, response.getOutputStream());
        response.flushBuffer();
    }

    @DeleteMapping("/jobs/{jobId}")
    public ResponseEntity<?> deleteJob(@PathVariable String jobId) {
        // Removes the job by id; the service builds the response entity.
        return downloadService.deleteJob(jobId);
    }
}
