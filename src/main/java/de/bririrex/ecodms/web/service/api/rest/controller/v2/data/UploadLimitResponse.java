package de.bririrex.ecodms.web.service.api.rest.controller.v2.data;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Represents the response for the upload limit.
 * This class holds information about the maximum upload size and the maximum upload size per file.
 * It provides getter and setter methods for both properties, as well as equals, hashCode, and toString methods.
 */
@Data
@AllArgsConstructor
public class UploadLimitResponse {
    /**
     * Long fields allow sizes beyond int range; with no no-args constructor, both limits are set
     * at creation.
     */
    private long maxUploadSize;
    private long maxUploadSizePerFile;

}
