// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.ecodmsjavaclient.ecopreview;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A JPEG preview of a page.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EcoThumbnail {
    private byte[] iconData;
}
