// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.api.types.ackappr;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An acknowledgement or approval job; decision is null while it is open.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EcoDmsAckApprJob {
    private String id;
    private String docs_id;
    private String docId;
    private String roleId;
    private String type;
    private String documentVersion;
    private String taskNameForOverview;
    private String assignmentType;
    private String createdBy;
    private String lastChangedBy;
    private Timestamp lastChangedAt;
    private Timestamp createdAt;
    private String decision;
    private String rejectReason;
    private String stampData;
}
