/*
 * Checks a user name and password against ecoDMS through one shared connection manager and turns a
 * successful login into an EcoDMSAuthentication. It first takes an API key and an app key from
 * special authorities on the incoming token, or the API key from the request details. These go
 * into the manager before the connection check, and the manager is disconnected afterwards with
 * its session left open. Without a manager, or when the check fails, the result is null.
 */
package de.bririrex.ecodms.web.service.api.rest.security;

import de.bririrex.ecodms.integration.dmsconnection.EcoDMSConnectionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

public class EcoDMSWebAuthenticationProvider implements AuthenticationProvider {

	EcoDMSConnectionManager ecoDMSConnectionManager = null;
	protected static Logger logger = LoggerFactory.getLogger(EcoDMSWebAuthenticationProvider.class);

	@Override
	public synchronized Authentication authenticate(Authentication authentication) throws AuthenticationException {
		EcoDMSAuthentication retval = null;
		String username = authentication.getName();
		String password = (String) authentication.getCredentials();
		EcoDMSAuthenticationDetails details;
		Map<String,String> authorities = new HashMap<>();

		if (authentication.getAuthorities() != null && !authentication.getAuthorities().isEmpty()) {
			authentication.getAuthorities().forEach(authority -> {
				if (authority instanceof MFAGrantedAuthority){
					authorities.put("apiKey", authority.getAuthority());
				} else if (authority instanceof IsAppGrantedAuthority) {
					authorities.put("appKey", authority.getAuthority());
				}
			});
		}

		// The key from the details is used only when no key-bearing authority was found, and it
		// may itself be null.
		if (authorities.isEmpty() && authentication.getDetails() instanceof EcoDMSAuthenticationDetails) {
			details = (EcoDMSAuthenticationDetails) authentication.getDetails();
			authorities.put("apiKey", details.getApiKey());
		}
		if (ecoDMSConnectionManager != null) {
			try {
				ecoDMSConnectionManager.setUsername(username);
				ecoDMSConnectionManager.setPassword(password);
				if (authorities.containsKey("appKey")) {
					// An app key k gives the connected id ecoDMSWeb_k. Otherwise each login gets
					// ecoApi followed by a fresh random UUID.
					ecoDMSConnectionManager.setConnectedId("ecoDMSWeb_" + authorities.get("appKey"));
				} else {
					ecoDMSConnectionManager.setConnectedId("ecoApi" + UUID.randomUUID().toString());
				}
				ecoDMSConnectionManager.setApiKey(authorities.get("apiKey"));
				if (ecoDMSConnectionManager.checkValidConnection()) {
					logger.debug(String.format("Login mit user [%s] erfolgreich.", username));
					retval = new EcoDMSAuthentication(username, ecoDMSConnectionManager.getAuthToken());
					retval.setDetails(authentication.getDetails());
					List<String> ecoDMSRoles = ecoDMSConnectionManager.getClassifyClient().getUserRoles();
					retval.setRoles(ecoDMSRoles);
					retval.setLicInfo(ecoDMSConnectionManager.getClassifyClient().getLicenceInfo());
					retval.setPlugins(ecoDMSConnectionManager.getClassifyClient().getAvailablePlugins());
					logger.debug(String.format("Rollen des Benutzers [%s] [%s]", username, ecoDMSRoles));
				}

			} finally {
				ecoDMSConnectionManager.disconnectFromEcoDMSLetSessionOpen();
			}
		}

		return retval;
	}

	@Override
	public boolean supports(Class<?> authentication) {
		return true;
	}

	public void setEcoDMSConnectionManager(EcoDMSConnectionManager ecoDMSConnectionManager) {
		this.ecoDMSConnectionManager = ecoDMSConnectionManager;
	}

}
