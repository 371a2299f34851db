/*
 * Wraps one key string as an authority; the providers read it as the API key for the connection
 * manager.
 */
package de.bririrex.ecodms.web.service.api.rest.security;

import org.springframework.security.core.GrantedAuthority;

public class MFAGrantedAuthority implements GrantedAuthority{


	private static final long serialVersionUID = 1L;
	private String apiKey;
	  
	  public MFAGrantedAuthority(String key) {
		    apiKey = key;
	 }
	  
	@Override
	public String getAuthority() {
		return apiKey;
	}

}
