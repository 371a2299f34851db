/*
 * Makes Spring Security build EcoDMSAuthenticationDetails for each request, so the details carry
 * the API key read from the debug and Swagger query.
 */
package de.bririrex.ecodms.web.service.api.rest.security;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.security.web.authentication.WebAuthenticationDetails;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.stereotype.Component;

@Component
public class EcoDMSAuthenticationDetailsSource extends WebAuthenticationDetailsSource {

	@Override
	public WebAuthenticationDetails buildDetails(HttpServletRequest context) {
		return new EcoDMSAuthenticationDetails(context);
	}

}
