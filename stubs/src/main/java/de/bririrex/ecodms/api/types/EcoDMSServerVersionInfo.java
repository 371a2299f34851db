// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.api.types;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Version of the DMS server.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EcoDMSServerVersionInfo {
    private String version;
}
