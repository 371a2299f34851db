/*
 * Builds zip archives of documents on a small worker pool and lets clients poll, download and
 * delete them by job id. startDownloadJob registers a Job in the shared concurrent map and queues
 * buildZip, which writes one entry per document through DocumentService and counts progress on the
 * job. Status, download and delete calls find the job with job(), which turns an unknown id into a
 * 404, and refresh its last-access time. A scheduled sweep drops finished jobs that have sat idle
 * with no download running, deleting their zips.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.service;

import de.bririrex.ecodms.web.service.api.rest.controller.v2.data.job.Job;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.data.job.JobDescriptor;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.data.job.JobState;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.exception.EcoDMSRestExceptionV2;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.response.SuccessResponse;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.util.Constants;

import jakarta.annotation.PreDestroy;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipOutputStream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.security.concurrent.DelegatingSecurityContextRunnable;
import org.springframework.stereotype.Service;

/**
 * Builds zips of archived documents in the background. Each job writes download_job_<id>.zip to
 * the temp folder; a job left idle with no download running is removed with its zip.
 */
@Slf4j
@Service
public class DownloadService {

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, so a finished job stays until half an hour passes with no
     * status call or download.
     */
    static final long MAX_IDLE_MILLIS = 30 * 60 * 1000L;

    private final DocumentService documentService;
    /**
     * Jobs live only in memory, keyed by their UUID string; the map is concurrent because request
     * threads, workers and the sweep all read and change it.
     */
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    /**
     * Two threads, so at most two zips are built at once and further jobs wait in the pool's
     * queue.
     */
    private final ExecutorService workers = Executors.newFixedThreadPool(2);

    public DownloadService(@Autowired DocumentService documentService) {
        this.documentService = documentService;
    }

    @PreDestroy
    void shutdown() {
        // Interrupts builds still running at shutdown; a build that fails that way is marked
        // FAILED and its zip deleted in buildZip.
        workers.shutdownNow();
    }

    public ResponseEntity<?> startDownloadJob(List<String> docIds) {
        // The ids are parsed before anything is registered, so input that parseDocIds rejects
        // creates no job and no file.
        List<Long> ids = documentService.parseDocIds(docIds);
        String id = UUID.randomUUID().toString();
        String fileName = "download_job_" + id + ".zip";
        // The job starts PENDING with zero processed out of ids.size() documents, and its zip path
        // in java.io.tmpdir is fixed here, before the worker opens it.
        Job job = new Job(id, ids, JobState.PENDING, 0, ids.size(), new Date(), null,
                new File(System.getProperty("java.io.tmpdir"), fileName), fileName, null,
                System.currentTimeMillis(), new AtomicInteger());
        jobs.put(id, job);
        // The worker runs as the calling user: the security context is bound to this thread.
        workers.submit(new DelegatingSecurityContextRunnable(() -> buildZip(job)));
        // Answers 202 at once with the job's first descriptor; clients poll getJobStatus until the
        // state is DONE or FAILED.
        return ResponseEntity.status(HttpStatus.ACCEPTED)
                .body(SuccessResponse.of(HttpStatus.ACCEPTED.value(), "Download job started.", describe(job)));
    }

    private void buildZip(Job job) {
        job.setState(JobState.RUNNING);
        // try-with-resources closes the zip stream on both success and failure, which must happen
        // before the file is deleted in the catch.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(job.getZipFile().toPath()))) {
            // Shared across all entries of one zip so writeDocumentEntry can keep entry names
            // distinct within it.
            Set<String> usedNames = new HashSet<>();
            for (Long docId : job.getDocIds()) {
                documentService.writeDocumentEntry(zip, docId, usedNames);
                // Progress rises by one per written document, so a status poll mid-build shows for
                // example 3 of 10.
                job.setProcessed(job.getProcessed() + 1);
            }
            zip.finish();
            job.setState(JobState.DONE);
        } catch (Exception e) {
            log.error("Download job {} failed", job.getId(), e);
            job.setErrorMessage(e.getMessage());
            job.setState(JobState.FAILED);
            FileUtils.deleteQuietly(job.getZipFile());
        } finally {
            // Set on both outcomes; removeIdleJobs only considers jobs with a finish time, so a
            // job still building is never swept.
            job.setFinishedAt(new Date());
            // Starts the idle clock at the moment the build ends rather than when the job was
            // created.
            job.setLastAccessed(System.currentTimeMillis());
        }
    }

    public ResponseEntity<?> getJobStatus(String jobId) {
        return ResponseEntity.ok(SuccessResponse.of(HttpStatus.OK.value(), "Download job status.", getJobDescriptor(jobId)));
    }

    public JobDescriptor getJobDescriptor(String jobId) {
        Job job = job(jobId);
        // A status poll counts as use and postpones the sweep by another full idle period.
        job.setLastAccessed(System.currentTimeMillis());
        return describe(job);
    }

    /**
     * Copies the finished zip to out; the job counts as in use while this runs.
     */
    public void streamResult(String jobId, OutputStream out) throws IOException {
        Job job = job(jobId);
        // While the count is above zero the sweep leaves the job and its zip alone, even if the
        // last access is old.
        job.getActiveDownloads().incrementAndGet();
        try {
            Files.copy(job.getZipFile().toPath(), out);
        } finally {
            // Undone in finally so a broken client connection cannot leave the job pinned forever.
            job.getActiveDownloads().decrementAndGet();
            // Stamped after the copy, so a long download restarts the idle period from its end.
            job.setLastAccessed(System.currentTimeMillis());
        }
    }

    public ResponseEntity<?> deleteJob(String jobId) {
        Job job = job(jobId);
        // Removes the job from the map before deleting its file.
        jobs.remove(jobId);
        FileUtils.deleteQuietly(job.getZipFile());
        return ResponseEntity.ok(SuccessResponse.of(HttpStatus.OK.value(), "Download job deleted.", jobId));
    }

    @Scheduled(fixedDelay = 60_000L)
    public void sweep() {
        // Runs one minute after the previous sweep has ended, so an idle job goes between 30 and
        // about 31 minutes after its last access.
        removeIdleJobs(System.currentTimeMillis());
    }

    /**
     * Removes finished jobs that nobody has touched for MAX_IDLE_MILLIS before now and that have no
     * download running, with their zips.
     */
    void removeIdleJobs(long now) {
        // removeIf on the map's values view removes the map entries themselves.
        jobs.values().removeIf(job -> {
            // The comparison is strict: with lastAccessed at 0 and now at exactly 1,800,000 the
            // job stays, at 1,800,001 it goes.
            boolean idle = job.getFinishedAt() != null && job.getActiveDownloads().get() == 0
                    && now - job.getLastAccessed() > MAX_IDLE_MILLIS;
            if (idle) {
                // The file is deleted in the same step that drops the job, so no entry points at a
                // removed zip.
                FileUtils.deleteQuietly(job.getZipFile());
            }
            return idle;
        });
    }

    private Job job(String jobId) {
        Job job = jobs.get(jobId);
        if (job == null) {
            // Error code and message come from the Constants format strings filled with "JOB" and
            // the id.
            throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "JOB"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Job", jobId));
        }
        return job;
    }

    private static JobDescriptor describe(Job job) {
        File zip = job.getZipFile();
        // The size is read from disk only when DONE; a running job's file is still growing and a
        // failed job's file is deleted, so both report 0.
        return new JobDescriptor(job.getId(), job.getState(), job.getProcessed(), job.getTotal(), job.getCreatedAt(),
                job.getFinishedAt(), job.getState() == JobState.DONE ? zip.length() : 0, job.getFileName(),
                job.getErrorMessage());
    }
}
