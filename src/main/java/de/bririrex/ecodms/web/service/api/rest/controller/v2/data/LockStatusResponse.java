package de.bririrex.ecodms.web.service.api.rest.controller.v2.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Represents the response indicating whether a resource is locked and by whom.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class LockStatusResponse {
    /**
     * A primitive boolean, so it reads false when not set.
     */
    private boolean locked;
    private String lockedBy;
}
