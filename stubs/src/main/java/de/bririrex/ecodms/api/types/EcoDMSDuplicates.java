// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.api.types;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Archived documents like a file: document id to similarity in percent.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EcoDMSDuplicates {
    private Map<Long, Integer> duplicates = new LinkedHashMap<>();
}
