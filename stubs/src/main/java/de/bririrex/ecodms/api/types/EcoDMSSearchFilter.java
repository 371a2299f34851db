// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.api.types;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One search condition: attribute, operator (=, !=, <, >, <=, >=, like, ilike) and value.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EcoDMSSearchFilter {
    private String classifyAttribute;
    private String searchOperator;
    private String searchValue;
}
