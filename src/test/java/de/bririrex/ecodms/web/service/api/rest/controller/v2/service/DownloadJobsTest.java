/*
 * Tests the asynchronous download jobs. A POST with a JSON list of document ids returns 202 and a
 * job id. The job is polled until its status shows finishedAt, and its zip is then downloaded,
 * deleted, or left for the idle sweep. start and finished are the shared helpers; finished polls
 * at most 100 times, 50 ms apart, so it waits about five seconds before failing. Each zip is
 * checked against the uploaded bytes and against the file the job keeps in java.io.tmpdir.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import de.bririrex.ecodms.web.service.WebAppTestBase;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.FrameworkServlet;

/**
 * J15 download jobs.
 */
class DownloadJobsTest extends WebAppTestBase {

    static JsonNode finished(Client c, String jobId) throws Exception {
        for (int i = 0; i < 100; i++) {
            JsonNode status = c.get("/api/v2/downloads/jobs/" + jobId + "/status").data();
            // While the job runs, finishedAt is either absent or JSON null; both count as not
            // finished.
            if (status.get("finishedAt") != null && !status.get("finishedAt").isNull()) {
                return status;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("job did not finish");
    }

    static String start(Client c, List<String> docIds) throws Exception {
        Reply r = c.json("POST", "/api/v2/downloads/jobs", docIds);
        assertEquals(202, r.status(), r.text());
        return r.data().get("jobId").asText();
    }

    @Test
    void jobBuildsAZipThatIsDownloadedAndDeleted() throws Exception {
        Client c = connected("ecodms", "ecodms");
        byte[] a = uniquePdf();
        byte[] b = uniquePdf();
        long idA = upload(c, "a.pdf", a);
        long idB = upload(c, "b.pdf", b);
        // The ids are sent as strings in a JSON array.
        String jobId = start(c, List.of(String.valueOf(idA), String.valueOf(idB)));

        JsonNode status = finished(c, jobId);
        assertEquals("DONE", status.get("state").asText());
        // processed and total both count documents, here the two uploaded.
        assertEquals(2, status.get("processed").asInt());
        assertEquals(2, status.get("total").asInt());
        Reply zip = c.get("/api/v2/downloads/jobs/" + jobId + "/download");
        assertEquals(200, zip.status());
        // Content-Length must equal the zipSize the status reported, compared as a decimal string.
        assertEquals(String.valueOf(status.get("zipSize").asLong()), zip.header("Content-Length"));
        assertTrue(zip.header("Content-Disposition").contains(status.get("fileName").asText()));
        Map<String, byte[]> entries = unzip(zip.raw().body());
        // Zip entries are named after the uploaded file names.
        assertArrayEquals(a, entries.get("a.pdf"));
        assertArrayEquals(b, entries.get("b.pdf"));

        // The job's zip lies in the JVM's temp directory under fileName, which lets the delete
        // below be checked on disk.
        File file = new File(System.getProperty("java.io.tmpdir"), status.get("fileName").asText());
        assertTrue(file.exists());
        // Deleting the job removes both its zip file and its status, which then answers 404.
        assertEquals(200, c.delete("/api/v2/downloads/jobs/" + jobId).status());
        assertFalse(file.exists());
        assertEquals(404, c.get("/api/v2/downloads/jobs/" + jobId + "/status").status());
    }

    @Test
    void failedUnknownAndUnfinishedJobsAreReported() throws Exception {
        Client c = connected("ecodms", "ecodms");
        // No document 999999 is expected to exist, so the job ends as FAILED and its error names
        // that id.
        String jobId = start(c, List.of("999999"));
        JsonNode status = finished(c, jobId);
        assertEquals("FAILED", status.get("state").asText());
        assertTrue(status.get("error").asText().contains("999999"));
        Reply notReady = c.get("/api/v2/downloads/jobs/" + jobId + "/download");
        // A failed job has no zip, so download answers 409 with the error code JOB_NOT_READY
        // rather than 404.
        assertEquals(409, notReady.status());
        assertEquals("JOB_NOT_READY", notReady.json().get("error").get("code").asText());
        // An unknown job id gives 404, while a non-numeric document id is rejected with 400 when
        // the job is started.
        assertEquals(404, c.get("/api/v2/downloads/jobs/nope/download").status());
        assertEquals(400, c.json("POST", "/api/v2/downloads/jobs", List.of("x")).status());
    }

    @Test
    void idleJobsAreSweptWithTheirZip() throws Exception {
        Client c = connected("ecodms", "ecodms");
        String jobId = start(c, List.of(String.valueOf(upload(c, "idle.pdf", uniquePdf()))));
        File file = new File(System.getProperty("java.io.tmpdir"), finished(c, jobId).get("fileName").asText());
        // Spring stores each FrameworkServlet's context in the servlet context under its prefix
        // plus the servlet name, here ecoDMS Api Service V2.
        WebApplicationContext v2 = (WebApplicationContext) CONTEXT.getServletContext()
                .getAttribute(FrameworkServlet.SERVLET_CONTEXT_PREFIX + "ecoDMS Api Service V2");
        DownloadService service = v2.getBean(DownloadService.class);

        // A sweep at the current time leaves the just-finished job and its zip alone, because the
        // job has not been idle long enough.
        service.removeIdleJobs(System.currentTimeMillis());
        assertTrue(file.exists());
        // A time of now plus MAX_IDLE_MILLIS plus one second makes the job count as idle, so its
        // zip and its status both go.
        service.removeIdleJobs(System.currentTimeMillis() + DownloadService.MAX_IDLE_MILLIS + 1000);
        assertFalse(file.exists());
        assertEquals(404, c.get("/api/v2/downloads/jobs/" + jobId + "/status").status());
    }
}
