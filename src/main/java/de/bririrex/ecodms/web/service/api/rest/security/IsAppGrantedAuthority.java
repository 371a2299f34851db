/*
 * Wraps one key string as an authority; the providers read it as the app key for the connected id.
 */
package de.bririrex.ecodms.web.service.api.rest.security;

import org.springframework.security.core.GrantedAuthority;

public class IsAppGrantedAuthority implements GrantedAuthority {

	private static final long serialVersionUID = 1L;
	private String appKey;

	public IsAppGrantedAuthority(String key) {
		appKey = key;
	}

	@Override
	public String getAuthority() {
		return appKey;
	}

}
