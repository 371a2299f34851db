// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.api.types.ackappr;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Result of the permission check of a job.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EcoDmsAckApprPermissions {
    private Boolean hasWritePermission;
}
