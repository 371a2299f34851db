// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.api.types;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An archive folder.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EcoDMSFolder {
    private String oid;
    private String foldername;
    private String externalKey;
    private String buzzwords;
    private boolean mainFolder;
    private String parentOid;
}
