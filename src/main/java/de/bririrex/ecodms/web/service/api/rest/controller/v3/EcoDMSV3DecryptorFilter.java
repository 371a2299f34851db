/*
 * Lets a non-OPTIONS request through only if three headers check out: a client public key, a
 * Base64 nonce, and a ciphertext that decrypts with the server private key to
 * "<nonce>;<timestamp>". The nonce inside must equal the header nonce and must not have been used
 * recently, and the timestamp must lie in the accepted window. The nonce is then recorded.
 * Failures here produce a 401 JSON error, while exceptions from later in the chain are rethrown.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v3;

import com.google.gson.Gson;

import de.bririrex.ecodms.web.service.api.rest.controller.v2.exception.EcoDMSRestExceptionV2;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.response.ErrorResponse;
import de.ecodms.web.controller.chat.WSCryptor2;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.mina.util.ExpiringMap;
import org.springframework.http.HttpStatus;
import org.springframework.web.filter.OncePerRequestFilter;

public class EcoDMSV3DecryptorFilter extends OncePerRequestFilter {
	private EcoDMSSecureKeyPair secKeyPair;
	private final Gson gson = new Gson();
	private final ExpiringMap<String, Long> usedNonces = new ExpiringMap<String, Long>(360); // 6 min, covers the whole accepted timestamp window

	public EcoDMSV3DecryptorFilter() {
		// Starts the map's expirer so recorded nonces are dropped after their lifetime instead of
		// piling up.
		usedNonces.getExpirer().startExpiring();
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
		boolean chainStarted = false;
		try {

			String clientPub = request.getHeader("X-ECODMS-PUB");
			String clientNonce = request.getHeader("X-ECODMS-ID");
			String clientNonce2 = request.getHeader("X-ECODMS-ID-2");
			// OPTIONS requests, such as CORS preflights, skip every check.
			if (!request.getMethod().toUpperCase().equals("OPTIONS")) {
				if (clientNonce == null || clientNonce2 == null || clientPub == null) {
					throw new EcoDMSRestExceptionV2(HttpStatus.UNAUTHORIZED, "AUTH_ERROR", "Access denied.");
				} else {
					// the decrypted payload must be "<nonce>;<timestamp>"
					String decryptedNonce = this.decryptRequest(clientPub, clientNonce, clientNonce2);
					String[] parts = decryptedNonce.split(";");
					if (parts.length != 2) {
						throw new EcoDMSRestExceptionV2(HttpStatus.UNAUTHORIZED, "AUTH_ERROR", "Access denied.");
					}

					// The check uses the nonce header, which is recorded only after all checks
					// pass.
					if (usedNonces.containsKey(clientNonce)) {
						throw new EcoDMSRestExceptionV2(HttpStatus.UNAUTHORIZED, "AUTH_ERROR", "Access denied.");
					}

					// reject timestamps more than 3 minutes before the key pair's notBefore
					// or more than 3 minutes away from the current time
					long timestamp = Long.parseLong(parts[1]);
					long now = System.currentTimeMillis();
					// Example: with notBefore 1,000,000 ms and now 2,000,000 ms, only timestamps
					// from 1,820,000 to 2,180,000 pass. A timestamp that is not a number makes
					// parseLong throw, which also ends as a 401.
					if (timestamp < secKeyPair.getNotBefore() - 180000L || timestamp < now - 180000L || timestamp > now + 180000L) {
						throw new EcoDMSRestExceptionV2(HttpStatus.UNAUTHORIZED, "AUTH_ERROR", "Access denied.");
					}

					// Ties the ciphertext to this nonce header, so a ciphertext cannot be reused
					// under a new nonce.
					if (!parts[0].equals(clientNonce)) {
						throw new EcoDMSRestExceptionV2(HttpStatus.UNAUTHORIZED, "AUTH_ERROR", "Access denied.");
					}

					usedNonces.put(clientNonce, 0L);
					System.out.println("Nonces count: " + usedNonces.size());
				}
			}

			chainStarted = true;
			filterChain.doFilter(request, response);
		} catch (Exception e) {
			if (chainStarted) {
				EcoDMSBearerAuthenticationFilter.rethrowFromChain(e);
			}
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			response.setContentType("application/json");
			response.setCharacterEncoding("UTF-8");
			ErrorResponse.ErrorDetail d = new ErrorResponse.ErrorDetail("ECO_DMS_REST_ERROR", "Access denied", HttpServletResponse.SC_UNAUTHORIZED, e.getMessage(), request.getRequestURI());
			response.getWriter().write(gson.toJson(new ErrorResponse(new ErrorResponse.Meta(), d)));
		}
	}

	/**
	 * The nonce header is Base64-decoded and passed as the decryption nonce; the client public key
	 * is passed as the raw header string.
	 */
	private String decryptRequest(String clientPub, String nonce, String encodedText) throws Exception {
		return 	WSCryptor2.decrypt(encodedText, secKeyPair.getPrivateKey(), clientPub, Base64.getDecoder().decode((nonce.getBytes(StandardCharsets.UTF_8))));

	}

	/**
	 * Must be called before the first request, since the filter reads the private key and
	 * notBefore from it.
	 */
	public void setSecKeyPair(EcoDMSSecureKeyPair keyPair) {
		this.secKeyPair = keyPair;
	}
	
}
