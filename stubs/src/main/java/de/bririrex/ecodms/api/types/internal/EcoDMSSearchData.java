// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.api.types.internal;

import de.bririrex.ecodms.api.types.EcoDMSSearchFilter;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A search with its filters and flags.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EcoDMSSearchData {
    private List<EcoDMSSearchFilter> searchFilter;
    private Boolean personalDocumentsOnly;
    private Boolean trashedDocuments;
    private Integer maxDocumentCount;
    private Boolean readRoles;
}
