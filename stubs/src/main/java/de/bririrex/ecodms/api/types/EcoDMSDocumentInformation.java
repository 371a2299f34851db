// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.api.types;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A classification of a document: its classify attributes by column name and its edit and read roles. clDocId -1 stands for none.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EcoDMSDocumentInformation {
    private long docId;
    private long clDocId = -1;
    private Map<String, String> classifyAttributes = new LinkedHashMap<>();
    private List<String> editRoles = new ArrayList<>();
    private List<String> readRoles = new ArrayList<>();
}
