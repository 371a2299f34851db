/*
 * Mutable holder for one job over document ids: state, processed-of-total progress, timestamps, a
 * local zip file and error text. activeDownloads is an AtomicInteger counter, left null by the
 * no-args constructor.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.data.job;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Job {
    private String id;
    private List<Long> docIds;
    private JobState state;
    private int processed;
    private int total;
    private Date createdAt;
    private Date finishedAt;
    private File zipFile; // lokaler Pfad
    private String fileName;
    private String errorMessage;

    private long lastAccessed;
    private AtomicInteger activeDownloads;      // Anzahl laufender Downloads
}
