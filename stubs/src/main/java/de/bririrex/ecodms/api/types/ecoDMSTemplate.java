// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.api.types;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A classification template: the keywords that select it and the classification it gives.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ecoDMSTemplate {
    private long id;
    private String name;
    private List<String> keywords;
    private Map<String, String> classification;
}
