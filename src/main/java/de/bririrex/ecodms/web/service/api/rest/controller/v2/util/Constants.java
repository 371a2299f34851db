/*
 * Collects string constants shared by the REST layer: a default archive name, error codes and
 * user-facing messages. The entries containing %s are String.format templates whose placeholders
 * callers fill; NOT_FOUND_MESSAGE takes two arguments and the others take one.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.util;

public class Constants {
	public static final String DEFAULT_ARCHIVE_NAME = "1";
	
	public static final String NOT_FOUND = "%s_NOT_FOUND";
	
	public static final String UPDATE_FAILED = "%s_UPDATE_FAILED";
	
	public static final String MISSING_REQUIRED_FIELD = "MISSING_REQUIRED_FIELD";
	
	public static final String CANNOT_LINK_DOCUMENT = "CANNOT_LINK_DOCUMENT_WITH_ITSELF";
	
	public static final String CANNOT_ADD_VERSION = "CANNOT_ADD_VERSION";
	
	public static final String NOT_FOUND_MESSAGE = "%s %s was not found!";

	public static final String CANNOT_BE_NULL_MESSAGE = "%s cannot be null!";

	public static final String CANNOT_LINK_DOCUMENT_MESSAGE = "Cannot link a document %s with itself!";

	public static final String CANNOT_ADD_VERSION_MESSAGE = "Cannot add version because document %s is finalized";

}
