/*
 * Data record for one workz job: the document it refers to, its assigned role, type and document
 * version, and who created it and last changed it, and when.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.data;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class WorkzJob {
    private String id;
    private String clDocId;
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
}
