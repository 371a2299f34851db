// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.api.types;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A version of an archived document.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EcoDMSVersion {
    private Long id;
    private String user;
    private String file;
    private Boolean fixed;
    private String fixUser;
    private String comment;
    private String pdfFile;
    private String checkOutUser;
    private Date date;
    private Date fixDate;
    private Date checkOutDate;
}
