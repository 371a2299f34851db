// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.ecodmsjavaclient.connector;

import java.io.File;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A downloaded document: its name, its type (the file extension) and a temporary file.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EcoDocFile {
    private String documentName;
    private String documentType;
    private File documentFile;
}
