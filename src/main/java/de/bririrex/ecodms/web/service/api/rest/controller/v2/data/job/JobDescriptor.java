/*
 * Mutable value with Job's progress fields, keyed by jobId, holding a long zipSize instead of the
 * File and omitting docIds, lastAccessed and activeDownloads.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.data.job;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class JobDescriptor {

    private String jobId;
    private JobState state;
    private int processed;
    private int total;
    private Date createdAt;
    private Date finishedAt;
    private long zipSize;
    private String fileName;
    private String error;
}
