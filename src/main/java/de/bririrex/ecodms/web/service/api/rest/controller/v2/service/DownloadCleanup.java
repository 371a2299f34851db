/*
 * When the bean starts, deletes every file matching download_job_*.zip in the JVM temp directory.
 * Errors while listing the directory or deleting a single file are swallowed, so one failing file
 * does not stop the sweep and startup never fails here.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.service;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.stereotype.Service;

@Service
public class DownloadCleanup {
    private static final Path TMP = Paths.get(System.getProperty("java.io.tmpdir"));

    @PostConstruct
    public void startupSweep() {
        // Delete any previous download ZIPs left in temp dir after restart
        try (DirectoryStream<Path> s = Files.newDirectoryStream(TMP, "download_job_*.zip")) {
            for (Path p : s) {
                try {
                    Files.deleteIfExists(p);
                } catch (Exception ignored) {
                }
            }
        } catch (IOException ignored) {
        }
    }
}
