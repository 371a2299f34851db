// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.api.types;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A default classify value of a document type.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EcoDMSDocTypeClassification {
    private String columnName;
    private String value;
}
