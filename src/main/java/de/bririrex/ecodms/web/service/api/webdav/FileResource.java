/*
 * Keeps an uploaded WebDAV file fully in memory and serves it both to WebDAV clients and, as a
 * Spring MultipartFile, to upload code that fetches it from EcoDMSWebDavFileHolder. The name's
 * part before the first underscore is the key in the holder; the rest is reported as the original
 * file name. Access checks come from ProtectedResource, and deleting the resource only removes it
 * from the holder.
 */
package de.bririrex.ecodms.web.service.api.webdav;

import de.bririrex.ecodms.web.service.api.rest.security.EcoDMSWebAuthenticationProviderV2;
import de.ecodms.web.controller.JwtUtil;

import io.milton.http.Auth;
import io.milton.http.Range;
import io.milton.resource.DeletableResource;
import io.milton.resource.GetableResource;
import io.milton.resource.PropFindableResource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * A file dropped into the WebDAV folder, named "<uuid>_<file name>". It is also the MultipartFile
 * that the document and inbox uploads take by uuid.
 */
public class FileResource extends ProtectedResource implements MultipartFile, GetableResource, DeletableResource,
		PropFindableResource {

	private final EcoDMSWebDavFileHolder fileHolder;
	private final String name;
	private final String contentType;
	private final byte[] data;
	/**
	 * One timestamp taken at construction serves as both creation and modification date, since the
	 * content never changes.
	 */
	private final Date created = new Date();

	public FileResource(EcoDMSWebAuthenticationProviderV2 authProvider, JwtUtil jwtUtil, String webDavAccess,
			EcoDMSWebDavFileHolder fileHolder, String name, String contentType, byte[] data) {
		super(authProvider, jwtUtil, webDavAccess);
		this.fileHolder = fileHolder;
		this.name = name;
		this.contentType = contentType;
		this.data = data;
	}

	@Override
	public String getUniqueId() {
		// The full "<uuid>_<name>" string doubles as the WebDAV unique id, so two uploads of the
		// same file name stay distinct.
		return name;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * The file's own name, without the "<uuid>_" prefix.
	 */
	@Override
	public String getOriginalFilename() {
		// Splits at the first underscore: "abc_my_file.pdf" gives "my_file.pdf"; a name with no
		// underscore is returned whole.
		int sep = name.indexOf('_');
		return sep < 0 ? name : name.substring(sep + 1);
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public String getContentType(String accepts) {
		return contentType;
	}

	@Override
	public boolean isEmpty() {
		return data.length == 0;
	}

	@Override
	public long getSize() {
		return data.length;
	}

	@Override
	public byte[] getBytes() {
		// A copy, so a caller changing the array cannot alter what later readers and WebDAV
		// downloads get.
		return data.clone();
	}

	@Override
	public InputStream getInputStream() {
		// Each call gets a fresh stream over the held bytes, so the content can be read any number
		// of times.
		return new ByteArrayInputStream(data);
	}

	@Override
	public void transferTo(File dest) throws IOException {
		Files.write(dest.toPath(), data);
	}

	@Override
	public Date getModifiedDate() {
		return created;
	}

	@Override
	public Date getCreateDate() {
		return created;
	}

	@Override
	public void sendContent(OutputStream out, Range range, Map<String, String> params, String contentType)
			throws IOException {
		// The requested range is not applied; the whole content is always written.
		out.write(data);
	}

	@Override
	public Long getMaxAgeSeconds(Auth auth) {
		return null;
	}

	@Override
	public Long getContentLength() {
		return (long) data.length;
	}

	@Override
	public void delete() {
		// Takes the text before the first underscore as the uuid; a name with no underscore uses
		// the whole name as the key.
		fileHolder.removeByUUid(name.split("_")[0]);
	}
}
