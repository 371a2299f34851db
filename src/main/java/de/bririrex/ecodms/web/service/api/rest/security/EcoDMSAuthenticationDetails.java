/*
 * Extends the standard web details with an API key taken from the apiKey query parameter. The key
 * is read only for the /api/startDebug and /swagger-ui.html servlet paths; every other path, and
 * any parse failure, leaves it null.
 */
package de.bririrex.ecodms.web.service.api.rest.security;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.security.web.authentication.WebAuthenticationDetails;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriUtils;

public class EcoDMSAuthenticationDetails extends WebAuthenticationDetails {



	private static final long serialVersionUID = 1L;
	private String apiKey = null;
    
	public EcoDMSAuthenticationDetails(HttpServletRequest request) {
        super(request);
		String path = request.getServletPath();
		
		if( (path.compareTo("/api/startDebug") == 0) || (path.compareTo("/swagger-ui.html") == 0)) {
			String queryString = request.getRequestURL().toString();
			queryString += "?";
			queryString += request.getQueryString();
			try {
				// Rebuilds the full URL with its query so Spring can split out the parameters. The
				// first apiKey value is then percent-decoded, so apiKey=a%20b gives "a b".
				UriComponents result = UriComponentsBuilder.fromUriString(queryString).build();
				MultiValueMap<String, String> parameters = result.getQueryParams();
				if(parameters.containsKey("apiKey")) {
					apiKey = UriUtils.decode(parameters.getFirst("apiKey"), "UTF-8");
				}
			} catch(Exception e) {
				apiKey = null;
			}
		} else {
			apiKey = null;
		}
	}

	public String getApiKey() {
		return apiKey;
	}

	 

}
