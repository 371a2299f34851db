/*
 * Base class for WebDAV resources that guards access with one shared access string given to the
 * constructor. authenticate accepts any user name paired with that string, and authorise repeats
 * the same comparison on the Auth that milton passes in for each request. Subclasses inherit a
 * fixed realm and never redirect.
 */
package de.bririrex.ecodms.web.service.api.webdav;

import de.bririrex.ecodms.web.service.api.rest.security.EcoDMSWebAuthenticationProviderV2;
import de.ecodms.web.controller.JwtUtil;

import io.milton.http.Auth;
import io.milton.http.Request;
import io.milton.http.exceptions.BadRequestException;
import io.milton.http.exceptions.NotAuthorizedException;
import io.milton.resource.Resource;

public abstract class ProtectedResource implements Resource {

	private final EcoDMSWebAuthenticationProviderV2 authProvider;
	private final JwtUtil jwtUtil;
	private final String webDavAccess;

	public ProtectedResource(EcoDMSWebAuthenticationProviderV2 authProvider, JwtUtil jwtUtil, String webDavAccess) {
		this.webDavAccess = webDavAccess;
		this.authProvider = authProvider;
		this.jwtUtil = jwtUtil;
	}
	
	@Override
	public Object authenticate(String user, String password) {
        // The user name is not checked, and a null access string lets no login through. Returning
        // null tells milton the login failed. On success the Auth carries the access string as its
        // password, so authorise accepts it.
        if (password == null || !password.equals(this.webDavAccess))
            return null;
        return new Auth(user, this.webDavAccess);
    }

    @Override
    public boolean authorise(Request request, Request.Method method, Auth auth) {
        if (auth == null || auth.getPassword() == null) {
            return false;
        }
        String password = auth.getPassword();
        if (password == null || !password.equals(this.webDavAccess)){
        	return false;
        }
        return true;
    }

	@Override
	public String getRealm() {
		return "ecoDMS WebDav Service";
	}

	@Override
	public String checkRedirect(Request request) throws NotAuthorizedException, BadRequestException {
		return null;
	}
	
}
