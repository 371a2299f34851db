// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.api.types.ackappr;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Where a stamp goes on a page; rotation in radians when handed to the client.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EcoDmsAckApprStampCoordinates {
    private float x;
    private float y;
    private float rotation;
    private int page;
}
