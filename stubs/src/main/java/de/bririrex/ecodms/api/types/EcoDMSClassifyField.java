// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.api.types;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A classify attribute: its column name, the name users see, its type and whether it must be set.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EcoDMSClassifyField {
    private String columnName;
    private String fieldName;
    private String fieldType;
    private boolean mandatory;
}
