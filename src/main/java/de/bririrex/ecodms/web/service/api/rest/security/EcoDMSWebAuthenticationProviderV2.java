/*
 * Logs web users into ecoDMS in the same way as EcoDMSWebAuthenticationProvider, but marks the
 * result as a web login and throws on a failed check. It also offers token-based helpers for MFA
 * codes, mobile device records, the server version and user roles. Each helper opens its own
 * EcoClassifyClient to the manager's host and port with the user name and an existing auth token,
 * runs one call, then disconnects in a finally block and ignores disconnect errors. authenticate
 * and all helpers are synchronized on the provider, so they run one at a time.
 */
package de.bririrex.ecodms.web.service.api.rest.security;

import de.bririrex.ecodms.api.types.EcoDMSMobileDevice;
import de.bririrex.ecodms.ecodmsjavaclient.ecoclassify.EcoClassifyClient;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.integration.dmsconnection.EcoDMSConnectionManager;
import de.bririrex.ecodms.web.service.api.rest.controller.v3.EcoDMSRefreshRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;

public class EcoDMSWebAuthenticationProviderV2 implements AuthenticationProvider {

	/**
	 * Supplies the host, port and login state. While it is null, authenticate returns null and
	 * each helper returns its default without contacting the server.
	 */
	EcoDMSConnectionManager ecoDMSConnectionManager = null;
	protected static Logger logger = LoggerFactory.getLogger(EcoDMSWebAuthenticationProviderV2.class);



	/**
	 * Validates the MFA Code
	 * @param username  (String) the username
	 * @param code 		(String) the MFA code
	 * @param authToken (String) the token in session
	 * @return true if the code is valid, false otherwise or if no connection could be made
	 */
	public synchronized boolean checkMFACode(String username, String code, String authToken) {
		if (ecoDMSConnectionManager != null) {
			EcoClassifyClient client = new EcoClassifyClient();
			try {
				// The code is checked only over a session opened with the caller's token. If that
				// token login is refused, the result is false.
				if (client.connectToEcoSIMSWithToken(this.ecoDMSConnectionManager.getEcoDMSHostname(), this.ecoDMSConnectionManager.getPort(),
																				username, authToken)) {
					return client.checkMfaCode(code);
				}else{
					return false;
				}

			}finally {
				try {
					// Disconnect errors are swallowed so they replace neither the value being
					// returned nor an exception already thrown.
					client.disconnectFromEcoSIMS();
				} catch (EcoDMSException ignored) {}
			}
		}
		return false;
	}

	/**
	 *  Saves the Access to Mobil App Device into database
	 * @param device
	 * @param username
	 * @param authToken
	 */
	public synchronized void saveDeviceAccess(EcoDMSRefreshRequest device, String username, String authToken) {
		if (ecoDMSConnectionManager != null) {
			EcoClassifyClient client = new EcoClassifyClient();
			try {
				if (client.connectToEcoSIMSWithToken(this.ecoDMSConnectionManager.getEcoDMSHostname(), this.ecoDMSConnectionManager.getPort(),
																					username, authToken)) {
					// Builds the device record from the request fields, sets the user name as user
					// id and passes null as the third constructor argument, then updates the
					// record on the server. Nothing is saved if the token login fails.
					EcoDMSMobileDevice mobileDevice = new EcoDMSMobileDevice(device.getDeviceName(),device.getDeviceId(), null);
					mobileDevice.setUserId(username);
					mobileDevice.setDeviceModel(device.getDeviceModel());
					mobileDevice.setAppType(device.getAppType());
					mobileDevice.setAppVersion(device.getAppVersion());
					mobileDevice.setOsVersion(device.getOsVersion());
					mobileDevice.setArchive(device.getArchive());
					mobileDevice.setProfileName(device.getProfileName());
					client.updateMobileDevice(mobileDevice);

				}
			}finally {
				try {
					client.disconnectFromEcoSIMS();
				} catch (EcoDMSException ignored) {}
			}
		}
	}



	/**
	 * get Mobil App Device information by deviceId
	 * @param deviceId
	 * @param username
	 * @return the Mobile Device information
	 */
	public synchronized EcoDMSMobileDevice getMobileDeviceByDeviceId(String username,String deviceId, String authToken) {
		if (ecoDMSConnectionManager != null) {
			EcoClassifyClient client = new EcoClassifyClient();
			try {
				if (client.connectToEcoSIMSWithToken(this.ecoDMSConnectionManager.getEcoDMSHostname(), this.ecoDMSConnectionManager.getPort(),
																			username, authToken)) {
					// Looks the device up by its id together with the caller's user name. The
					// result is null when no manager is set or the login fails.
					return client.getMobileDeviceByDeviceIdAndUserId(deviceId,username);
				}
			}

			finally {
				try {
					client.disconnectFromEcoSIMS();
				} catch (EcoDMSException ignored) {}
			}
		}
		return null;
	}


	public synchronized String getServerVersion(String username,String authToken) {
		if (ecoDMSConnectionManager != null) {
			EcoClassifyClient client = new EcoClassifyClient();
			try {
				if (client.connectToEcoSIMSWithToken(this.ecoDMSConnectionManager.getEcoDMSHostname(), this.ecoDMSConnectionManager.getPort(),
																			username, authToken)) {
					// Returns null when no manager is set or the token login fails.
					return client.getServerVersion();
				}
			}

			finally {
				try {
					client.disconnectFromEcoSIMS();
				} catch (EcoDMSException ignored) {}
			}
		}
		return null;
	}


	public synchronized List<String> getUserRoles(String username,String authToken) {
		if (ecoDMSConnectionManager != null) {
			EcoClassifyClient client = new EcoClassifyClient();
			try {
				if (client.connectToEcoSIMSWithToken(this.ecoDMSConnectionManager.getEcoDMSHostname(), this.ecoDMSConnectionManager.getPort(),
																					username, authToken)) {
					// A missing manager or a failed token login yields a new empty list instead of
					// null.
					return client.getUserRoles();
				}
			}

			finally {
				try {
					client.disconnectFromEcoSIMS();
				} catch (EcoDMSException ignored) {}
			}
		}
		return new ArrayList<>();
	}

	public synchronized boolean deleteMobileDevice(String username,int id, String authToken ) {
		if (ecoDMSConnectionManager != null) {
			EcoClassifyClient client = new EcoClassifyClient();
			try {
				if (client.connectToEcoSIMSWithToken(this.ecoDMSConnectionManager.getEcoDMSHostname(), this.ecoDMSConnectionManager.getPort(),
																					username, authToken)) {
					// Deletes by the numeric record id, not by the device id string that
					// getMobileDeviceByDeviceId takes. Returns false when no manager is set or the
					// login fails.
					return client.deleteMobileDevice(id);
				}
			}

			finally {
				try {
					client.disconnectFromEcoSIMS();
				} catch (EcoDMSException ignored) {}
			}
		}
		return false;
	}

	@Override
	public synchronized Authentication authenticate(Authentication authentication) throws AuthenticationException {
		EcoDMSAuthentication retval = null;
		String username = authentication.getName();
		String password = (String) authentication.getCredentials();
		EcoDMSAuthenticationDetails details;
		Map<String,String> authorities = new HashMap<>();

		if (authentication.getAuthorities() != null ) {
            for (GrantedAuthority authority : authentication.getAuthorities()) {
                if (authority instanceof MFAGrantedAuthority){
                    authorities.put("apiKey", authority.getAuthority());
                } else if (authority instanceof IsAppGrantedAuthority) {
                    authorities.put("appKey", authority.getAuthority());
                }
            }
		}

		if (authorities.isEmpty() && authentication.getDetails() instanceof EcoDMSAuthenticationDetails) {
			details = (EcoDMSAuthenticationDetails) authentication.getDetails();
			authorities.put("apiKey", details.getApiKey());
		}
		if (ecoDMSConnectionManager != null) {
			try {
				ecoDMSConnectionManager.setUsername(username);
				ecoDMSConnectionManager.setPassword(password);
				// An app key k becomes the connected id ecoDMSWeb_k. Without one, each login gets
				// ecoApi plus a fresh random UUID.
				if (authorities.containsKey("appKey")) {
					ecoDMSConnectionManager.setConnectedId("ecoDMSWeb_" + authorities.get("appKey"));
				} else {
					ecoDMSConnectionManager.setConnectedId("ecoApi" + UUID.randomUUID().toString());
				}
				ecoDMSConnectionManager.setApiKey(authorities.get("apiKey"));
				if (ecoDMSConnectionManager.checkValidConnection()) {
					logger.debug(String.format("Login mit user [%s] erfolgreich.", username));
					// The third argument marks this result as a web login, which isWeb reports.
					retval = new EcoDMSAuthentication(username, ecoDMSConnectionManager.getAuthToken(), true);
					retval.setDetails(authentication.getDetails());
					List<String> ecoDMSRoles = ecoDMSConnectionManager.getClassifyClient().getUserRoles();
					retval.setRoles(ecoDMSRoles);
					retval.setLicInfo(ecoDMSConnectionManager.getClassifyClient().getLicenceInfo());
					retval.setPlugins(ecoDMSConnectionManager.getClassifyClient().getAvailablePlugins());
					logger.debug(String.format("Rollen des Benutzers [%s] [%s]", username, ecoDMSRoles));
				}else {
					// A failed check raises BadCredentialsException carrying the manager's last
					// error instead of returning null. The finally block still disconnects the
					// manager.
					throw new BadCredentialsException(ecoDMSConnectionManager.getLastError());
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
