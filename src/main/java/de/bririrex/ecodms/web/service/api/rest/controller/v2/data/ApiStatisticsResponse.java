package de.bririrex.ecodms.web.service.api.rest.controller.v2.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Represents the response for API statistics.
 *
 *
 *The ApiStatisticsResponse class encapsulates information about the current usage statistics of an API.
 *It includes the number of uploads, downloads, and a maximum count.
 *This class provides getter and setter methods to access and modify the statistics.
 *It also includes methods for equals, hashCode, and toString operations.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ApiStatisticsResponse {

    /**
     * The number of uploads made.
     */
    private int uploadCount;

    /**
     * The number of downloads made.
     */
    private int downloadCount;

    /**
     * The maximum count.
     */
    private int maxCount;
}
