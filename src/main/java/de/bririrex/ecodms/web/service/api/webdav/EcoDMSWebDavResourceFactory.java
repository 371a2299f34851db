/*
 * Resolves milton WebDAV request paths to resources. The bare base path, with or without a
 * trailing slash, returns the single root resource built in the constructor. Any other path goes
 * to the root's child lookup with the "/api/v2/webdav/" prefix removed.
 */
package de.bririrex.ecodms.web.service.api.webdav;

import de.bririrex.ecodms.web.service.api.rest.security.EcoDMSWebAuthenticationProviderV2;
import de.ecodms.web.controller.JwtUtil;

import io.milton.http.ResourceFactory;
import io.milton.resource.Resource;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class EcoDMSWebDavResourceFactory implements ResourceFactory {

	private static String contextPath = "/api/v2/webdav/";
	
	private RootResource root;
	private EcoDMSWebDavFileHolder fileHolder;
	private JwtUtil jwtUtil;

	public EcoDMSWebDavResourceFactory() {
		// Needs a running Spring web context, because getCurrentWebApplicationContext returns null
		// when there is none and the next line would then throw.
		WebApplicationContext ctx = ContextLoader.getCurrentWebApplicationContext();
		EcoDMSWebAuthenticationProviderV2 authProv = ctx.getBean(EcoDMSWebAuthenticationProviderV2.class);
		String dbID = (String)ctx.getServletContext().getAttribute("dbID");
		String webDavAccess = (String)ctx.getServletContext().getAttribute("ecoWEBDAVACCESS");
		jwtUtil = new JwtUtil();
		jwtUtil.setDBId(dbID);
		fileHolder = ctx.getBean(EcoDMSWebDavFileHolder.class);
		root = new RootResource(authProv, fileHolder, jwtUtil, webDavAccess);
	}

	@Override
	public Resource getResource(String host, String path) {
		if (path.equals("/api/v2/webdav") || path.equals("/api/v2/webdav/")) {
			return root;
		} else {
			// Expects the path to start with the prefix, so "/api/v2/webdav/abc_x.pdf" becomes
			// "abc_x.pdf".
			path = path.substring(contextPath.length());
			return root.child(path);
		}
	}
}
