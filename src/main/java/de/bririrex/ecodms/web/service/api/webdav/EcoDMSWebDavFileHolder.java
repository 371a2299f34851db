/*
 * Keeps WebDAV file resources in memory by file name, plus a second map from each name's prefix
 * before the first underscore to the full name, so one file can be found or removed by either key.
 */
package de.bririrex.ecodms.web.service.api.webdav;

import java.util.HashMap;
import java.util.Map;

public class EcoDMSWebDavFileHolder {
	
	//Key = Filename, Value = file resource
	private Map<String, FileResource> files;
	// Key = UUID (file name part before the first "_"), Value = Filename
	private Map<String, String> filesUUid;
	public EcoDMSWebDavFileHolder() {
		this.files = new HashMap<String, FileResource>();
		this.filesUUid = new HashMap<String, String>();
	}
	public void addFile(String name, FileResource data){
		this.files.put(name, data);
		// "abc_report.pdf" is indexed under "abc", and a name without "_" is indexed under itself.
		// A later name with the same prefix replaces the earlier index entry.
		this.filesUUid.put(name.split("_")[0], name);
	}
	public FileResource getFile(String name){
		return this.files.get(name);
	}
	public FileResource getFileByUUid(String uuid){
		return this.files.get(this.filesUUid.get(uuid));
	}
	public void remove(String name) {
		this.files.remove(name);
	}
	public void removeByUUid(String uuid) {
		this.files.remove(this.filesUUid.get(uuid));
		this.filesUUid.remove(uuid);
	}

	public Map<String, FileResource> getFiles() {
		return files;
	}
}
