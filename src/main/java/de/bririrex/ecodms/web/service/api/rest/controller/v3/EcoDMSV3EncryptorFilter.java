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

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Requires the X-ECODMS-PUB header on every request and answers with a fresh nonce in two response
 * headers before the chain runs. Any exception before the chain runs becomes a 401 JSON error.
 */
public class EcoDMSV3EncryptorFilter extends OncePerRequestFilter {


	private EcoDMSSecureKeyPair secKeyPair;
	private final Gson gson = new Gson(); // Gson Instanz für JSON-Serialisierung

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
																							throws ServletException, IOException {
		boolean chainStarted = false;
		try {
			byte[] nonce = WSCryptor2.getNonce();
			//Set the Base64 nonce as the value of the X-ECODMS-ID header
			String base64Nonce = Base64.getEncoder().encodeToString(nonce);
			//Get the clients public key from the request header so we can encrypt the response
			String clientPub = request.getHeader("X-ECODMS-PUB");
			String encryptedNonce;
			if(clientPub == null) {
				throw new EcoDMSRestExceptionV2(HttpStatus.UNAUTHORIZED, "AUTH_ERROR", "Access denied.");
			}else{
				//send encrypted ID to client: (${base64Nonce};${notBefore})
				// we also send the notBefore time to the client, so it knows when the key was created
				long notBefore = System.currentTimeMillis(); // now, when the encryption is started
				this.secKeyPair.setNotBefore(notBefore);
				// The plaintext is the Base64 nonce, a semicolon, then notBefore in epoch
				// milliseconds; the same raw nonce is passed to the cipher.
				encryptedNonce = encryptResponse(clientPub, nonce, base64Nonce + ";" + notBefore);
				// Both headers are set before the chain runs, because headers added after the
				// response is committed are dropped.
				response.setHeader("X-ECODMS-ID", base64Nonce);
				response.setHeader("X-ECODMS-ID-2", encryptedNonce);
			}
			chainStarted = true;
			filterChain.doFilter(request,response);
		} catch (Exception e) {
			if (chainStarted) {
				EcoDMSBearerAuthenticationFilter.rethrowFromChain(e);
			}
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			response.setContentType(MediaType.APPLICATION_JSON_VALUE);
			response.setCharacterEncoding(StandardCharsets.UTF_8.name());
			ErrorResponse.ErrorDetail errorDetail = new ErrorResponse.ErrorDetail(
					"ECO_DMS_REST_ERROR",
					"Access denied",
					HttpServletResponse.SC_UNAUTHORIZED,
					e.getMessage(),
					request.getRequestURI()
			);
			response.getWriter().write(gson.toJson(
					new ErrorResponse(new ErrorResponse.Meta(), errorDetail)
			));
		}
	}
	private String encryptResponse(String clientPub, byte[] nonce, String text) throws Exception {
		return WSCryptor2.encrypt(text,this.secKeyPair.getPrivateKey(), clientPub,nonce);
	}
	/**
	 * Must be called before the first request; without a key pair every request ends in the 401
	 * branch.
	 */
	public void setSecKeyPair(EcoDMSSecureKeyPair keyPair){
		this.secKeyPair = keyPair;
	}
}
