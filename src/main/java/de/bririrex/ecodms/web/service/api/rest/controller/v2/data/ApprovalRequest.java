/*
 * Request body giving the stamp's position and content when approving or acknowledging a workz
 * job.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.data;

import de.bririrex.ecodms.api.types.ackappr.EcoDmsAckApprStampCoordinates;

import lombok.Data;

@Data
public class ApprovalRequest {
    private EcoDmsAckApprStampCoordinates stampCoordinates;
    private String stampData;
}
