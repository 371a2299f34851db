/*
 * Serves the single WebDAV drop folder: listing and child lookups read EcoDMSWebDavFileHolder, and
 * each PUT reads the body into memory, wraps it as a FileResource and registers it in the holder
 * under the name the client sent. Access checks come from ProtectedResource, and the auth
 * provider, JWT utility and access setting are kept so every new file gets the same checks.
 */
package de.bririrex.ecodms.web.service.api.webdav;

import de.bririrex.ecodms.web.service.api.rest.security.EcoDMSWebAuthenticationProviderV2;
import de.ecodms.web.controller.JwtUtil;

import io.milton.resource.PropFindableResource;
import io.milton.resource.PutableResource;
import io.milton.resource.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The WebDAV drop folder: lists the held files and stores each PUT as a new FileResource.
 */
public class RootResource extends ProtectedResource implements PutableResource, PropFindableResource {

	/**
	 * Kept separately from the superclass because each FileResource built in createNew needs these
	 * same values.
	 */
	private final EcoDMSWebAuthenticationProviderV2 authProvider;
	private final EcoDMSWebDavFileHolder fileHolder;
	private final JwtUtil jwtUtil;
	private final String webDavAccess;
	private final Date created = new Date();

	public RootResource(EcoDMSWebAuthenticationProviderV2 authProvider, EcoDMSWebDavFileHolder fileHolder,
			JwtUtil jwtUtil, String webDavAccess) {
		super(authProvider, jwtUtil, webDavAccess);
		this.authProvider = authProvider;
		this.fileHolder = fileHolder;
		this.jwtUtil = jwtUtil;
		this.webDavAccess = webDavAccess;
	}

	@Override
	public Resource child(String childName) {
		// A name not held by the holder yields whatever getFile returns for it, which WebDAV
		// treats as the child lookup result.
		return fileHolder.getFile(childName);
	}

	@Override
	public List<? extends Resource> getChildren() {
		// A new list, so the caller iterates a snapshot even if files are added or removed
		// meanwhile.
		return new ArrayList<>(fileHolder.getFiles().values());
	}

	@Override
	public Resource createNew(String newName, InputStream inputStream, Long length, String contentType)
			throws IOException {
		// The whole body is read into memory whatever length says; the name is stored as sent, so
		// clients are expected to prefix it with "<uuid>_".
		FileResource file = new FileResource(authProvider, jwtUtil, webDavAccess, fileHolder, newName, contentType,
				inputStream.readAllBytes());
		// Registered under the full name, which is the key child() later looks up.
		fileHolder.addFile(newName, file);
		return file;
	}

	@Override
	public String getUniqueId() {
		return "webdav-root";
	}

	@Override
	public String getName() {
		return "webdav";
	}

	@Override
	public Date getModifiedDate() {
		return created;
	}

	@Override
	public Date getCreateDate() {
		return created;
	}
}
