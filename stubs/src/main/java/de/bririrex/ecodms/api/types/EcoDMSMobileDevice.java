// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.api.types;

import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A mobile app device of a user; a locked device is not active.
 */
@Data
@NoArgsConstructor
public class EcoDMSMobileDevice {
    private int id;
    private String name;
    private String deviceId;
    private Date lastAccess;
    private String userId;
    private String deviceModel;
    private String appType;
    private String appVersion;
    private String osVersion;
    private String archive;
    private String profileName;
    private boolean active = true;

    public EcoDMSMobileDevice(String name, String deviceId, Date lastAccess) {
        this.name = name;
        this.deviceId = deviceId;
        this.lastAccess = lastAccess;
    }
}
