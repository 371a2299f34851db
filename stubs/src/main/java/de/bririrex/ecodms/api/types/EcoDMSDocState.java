// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.api.types;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A document status.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EcoDMSDocState {
    private long id;
    private String name;
}
