/*
 * Holds the multipart upload limits that EcoDMSWebAppInitializer reads from the global Spring
 * context and applies to the two API servlets. Every limit stays 0 unless the bean definition sets
 * it.
 */
package de.bririrex.ecodms.web.service.api.rest.controller;

public class EcoDMSFileUploadConfiguration {
	
	/**
	 * Request-wide limit for the first API servlet, passed as maxRequestSize; the PerFile field
	 * below becomes maxFileSize.
	 */
	private long maxUploadSize = 0;
	private long maxUploadSizePerFile = 0;
	/**
	 * This V2 pair applies only to the servlet named "ecoDMS Api Service V2".
	 */
	private long maxUploadSizeV2 = 0;
	private long maxUploadSizePerFileV2 = 0;
	/**
	 * Shared by both servlets as fileSizeThreshold, an int because the MultipartConfigElement
	 * constructor takes an int there.
	 */
	private int maxUploadSizeThreshold = 0;
	

	public long getMaxUploadSize() {
		return maxUploadSize;
	}

	public void setMaxUploadSize(long maxUploadSize) {
		this.maxUploadSize = maxUploadSize;
	}

	public long getMaxUploadSizePerFile() {
		return maxUploadSizePerFile;
	}

	public void setMaxUploadSizePerFile(long maxUploadSizePerFile) {
		this.maxUploadSizePerFile = maxUploadSizePerFile;
	}

	public int getMaxUploadSizeThreshold() {
		return maxUploadSizeThreshold;
	}

	public void setMaxUploadSizeThreshold(int maxUploadSizeThreshold) {
		this.maxUploadSizeThreshold = maxUploadSizeThreshold;
	}

	public long getMaxUploadSizeV2() {
		return maxUploadSizeV2;
	}

	public void setMaxUploadSizeV2(long maxUploadSizeV2) {
		this.maxUploadSizeV2 = maxUploadSizeV2;
	}

	public long getMaxUploadSizePerFileV2() {
		return maxUploadSizePerFileV2;
	}

	public void setMaxUploadSizePerFileV2(long maxUploadSizePerFileV2) {
		this.maxUploadSizePerFileV2 = maxUploadSizePerFileV2;
	}
	
}
