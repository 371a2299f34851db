/*
 * Holds the result of an ecoDMS login as a Spring Security Authentication: the user name, the
 * server's auth token as credentials, and roles mapped to authorities. After login, the providers
 * also fill in the archive, licence and plugin data. Whether it counts as authenticated depends
 * only on the token being non-null.
 */
package de.bririrex.ecodms.web.service.api.rest.security;

import de.bririrex.ecodms.ecodmsjavaclient.ecoclassify.EcoLicInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

public class EcoDMSAuthentication implements Authentication, Serializable {
	private static final long serialVersionUID = 8595019689355463368L;
	private String username;
	private String authToken;
	private Object details;
	private String selectedArchive;
	private List<String> userRoles;
	private EcoLicInfo licInfo;
	private List<String> plugins;
	/**
	 * Set only by the constructors. EcoDMSWebAuthenticationProviderV2 passes true, while
	 * EcoDMSWebAuthenticationProvider uses the two-argument form, which leaves it false.
	 */
	private boolean isWeb;

	/**
	 * Returned by getAuthorities. setRoles appends to this list, so entries added by earlier calls
	 * stay in it.
	 */
	List<SimpleGrantedAuthority> auth = new ArrayList<>();

	public EcoDMSAuthentication() {
		this.authToken = null;
		this.details = null;
		this.isWeb = false;
	}

	public EcoDMSAuthentication(String username, String authToken) {
		this.username = username;
		this.authToken = authToken;
		this.isWeb = false;
	}

	public EcoDMSAuthentication(String username, String authToken, boolean isWeb) {
		this.username = username;
		this.authToken = authToken;
		this.isWeb = isWeb;
	}



	public boolean isWeb() {
		return isWeb;
	}


	@Override
	public Object getDetails() {
		return details;
	}

	@Override
	public String getName() {
		return username;
	}

	@Override
	public Collection<? extends GrantedAuthority> getAuthorities() {
		return auth;
	}

	@Override
	public Object getCredentials() {
		return authToken;
	}

	@Override
	public Object getPrincipal() {
		return null;
	}

	@Override
	public boolean isAuthenticated() {
		return authToken != null;
	}

	@Override
	public void setAuthenticated(boolean isAuthenticated) throws IllegalArgumentException {
		if (!isAuthenticated) {
			authToken = null;
		}
	}

	public void setDetails(Object details) {
		this.details = details;
	}

	public List<String> getUserRoles() {
		return userRoles;
	}

	/**
	 * Replaces userRoles with the given names and adds each one as an authority with a ROLE_
	 * prefix, so role admin becomes ROLE_admin. A null list throws NullPointerException.
	 */
	public void setRoles(List<String> ecoDMSRoles) {
		userRoles = new ArrayList<>();
		for (String actRole : ecoDMSRoles) {
			auth.add(new SimpleGrantedAuthority("ROLE_" + actRole));
			userRoles.add(actRole);
		}

	}

	public String getSelectedArchive() {
		return selectedArchive;
	}

	public void setSelectedArchive(String selectedArchive) {
		this.selectedArchive = selectedArchive;
	}

	public EcoLicInfo getLicInfo() {
		return licInfo;
	}

	public void setLicInfo(EcoLicInfo licInfo) {
		this.licInfo = licInfo;
	}

	public List<String> getPlugins() {
		return plugins;
	}

	public void setPlugins(List<String> plugins) {
		this.plugins = plugins;
	}



}
