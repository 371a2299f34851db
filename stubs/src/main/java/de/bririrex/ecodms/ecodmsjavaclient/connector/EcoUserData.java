// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.ecodmsjavaclient.connector;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A value a user stored under category and name.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EcoUserData {
    private String category;
    private String name;
    private String value;
}
