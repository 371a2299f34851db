// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.api.types;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A document type.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EcoDMSDocType {
    private long id;
    private String name;
}
