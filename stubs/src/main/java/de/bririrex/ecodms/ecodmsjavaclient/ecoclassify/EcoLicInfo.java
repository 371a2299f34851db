// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.ecodmsjavaclient.ecoclassify;

import java.io.Serializable;
import java.util.Date;

/**
 * Licence data the DMS server reports.
 */
public class EcoLicInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String companyName;
    public String licenceNumber;
    public int maxUserCount;
    public Date validUntil;
}
