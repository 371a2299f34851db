/*
 * Rejection request body that inherits the stamp fields of ApprovalRequest and adds the reason for
 * rejecting.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.data;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false) // equality ignores the inherited fields
public class RejectApprovalRequest extends ApprovalRequest {
    private String rejectReason;
}
