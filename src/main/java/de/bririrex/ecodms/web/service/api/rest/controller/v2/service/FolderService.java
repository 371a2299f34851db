/*
 * Exposes folder operations (listing, creating, editing and reading or replacing role assignments)
 * as HTTP responses built on an ecoDMS api handler. Every operation except getFolders runs its
 * checks and calls inside one lambda passed to EcoDMSAuthService.executeWithApiHandler, so all of
 * them use the same handler. Each such lambda validates its input and checks that any referenced
 * folder exists before it changes anything. Failures are thrown as EcoDMSRestExceptionV2 with an
 * HTTP status and error code. Successes are wrapped in a SuccessResponse with status 200.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.service;

import de.bririrex.ecodms.api.EcoDMSMiniApi;
import de.bririrex.ecodms.api.types.EcoDMSFolder;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.EcoDMSRestException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.exception.EcoDMSRestExceptionV2;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.response.SuccessResponse;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.util.Constants;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class FolderService {
	
	/**
	 * Supplies the api handler for every operation; it is the only state this service holds and is
	 * set once in the constructor.
	 */
	private final EcoDMSAuthService ecoDMSAuthService;
	
    public FolderService(@Autowired EcoDMSAuthService ecoDMSAuthService) {
        this.ecoDMSAuthService = ecoDMSAuthService;
    }
    
	/**
	 * Replaces the role list of an existing folder and answers with the roles read back from
	 * ecoDMS after the update, not with the list the caller sent.
	 */
	public ResponseEntity<?> setFolderRoles(String folderId, List<String> roleList) throws EcoDMSRestException, EcoDMSException {
		return ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
            // An unknown folder is rejected with 404 before any role lookup, so a bad folder id is
            // never reported as a role problem.
            if (!apiHandler.isFolderExisting(folderId)) {
            	throw new EcoDMSRestExceptionV2(
            		    HttpStatus.NOT_FOUND,
            		    String.format(Constants.NOT_FOUND, "FOLDER"),
            		    String.format(Constants.NOT_FOUND_MESSAGE, "Folder", folderId));
            }
            // Any EcoDMSException raised by the role check, the update or the read-back becomes a
            // 404 with code built from "ROLE" and the client's own message.
            try {
            	// Check if roles exist
            	apiHandler.checkRoles(roleList);
            	
            	//Set roles
            	boolean ret = apiHandler.setFolderRoles(folderId, roleList);
                // A false return means ecoDMS refused the change without raising an exception, so
                // it is reported as 400 rather than 404.
                if (!ret) {
                	throw new EcoDMSRestExceptionV2(HttpStatus.BAD_REQUEST,
                            String.format(Constants.UPDATE_FAILED, "FOLDER_ROLE"),
                            String.format("Failed to set roles: %s for folder %s.", roleList, folderId));
                } else {
                	// The last-modified marker is only touched after a successful role update.
                	apiHandler.updateLastModified();
                	
                	// The payload is a fresh getFolderRoles call, so the caller sees the roles as
                	// ecoDMS stored them.
                	var response = SuccessResponse.of(
                            HttpStatus.OK.value(),
                            String.format("Roles for folder %s have been updated.", folderId),
                            apiHandler.getFolderRoles(folderId));
                	
                	return ResponseEntity.ok(response);
                }
            } catch (EcoDMSException e) {
            	throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND,
                        String.format(Constants.NOT_FOUND, "ROLE"),
                        e.getMessage());
            }
        });
	}

	/**
	 * Lists system folders; unlike the other operations it makes no existence checks and builds
	 * the response outside the handler lambda.
	 */
	public ResponseEntity<?> getFolders() throws EcoDMSException {
		var folders = ecoDMSAuthService.executeWithApiHandler((EcoDMSMiniApi api) -> api.getAvailableSystemFolders());
		
		var response = SuccessResponse.of(HttpStatus.OK.value(), "Folders retrieved.",
                folders);
		return ResponseEntity.ok(response);
	}
	
	/**
	 * Returns the role names of one folder, or 404 when the folder id is unknown.
	 */
	public ResponseEntity<?> getFolderRoles(String folderId) throws EcoDMSException {
		return ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
            if (!apiHandler.isFolderExisting(folderId)) {
            	throw new EcoDMSRestExceptionV2(
            		    HttpStatus.NOT_FOUND,
            		    String.format(Constants.NOT_FOUND, "FOLDER"),
            		    String.format(Constants.NOT_FOUND_MESSAGE, "Folder", folderId));
            }
            List<String> roles = apiHandler.getFolderRoles(folderId);
            
            var response = SuccessResponse.of(HttpStatus.OK.value(),
            			"Folder roles retrieved.", roles); 
                          	
            return ResponseEntity.ok(response);
        });
	}
	
	/**
	 * Edits an existing folder identified by its oid and echoes the request object back on
	 * success.
	 */
	public ResponseEntity<?> editDMSFolder(EcoDMSFolder dmsFolder) throws EcoDMSException {
		return ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
            // A null body or missing oid is a 400 missing-field error; the folder is only looked
            // up after this check passes.
            if (dmsFolder == null || dmsFolder.getOid() == null) {
            	throw new EcoDMSRestExceptionV2(
            		    HttpStatus.BAD_REQUEST,
            		    Constants.MISSING_REQUIRED_FIELD,
            		    String.format(Constants.CANNOT_BE_NULL_MESSAGE, "oId"));
            }
            if (!apiHandler.isFolderExisting(dmsFolder.getOid())){
            	throw new EcoDMSRestExceptionV2(
            		    HttpStatus.NOT_FOUND,
            		    String.format(Constants.NOT_FOUND, "FOLDER"),
            		    String.format(Constants.NOT_FOUND_MESSAGE, "Folder", dmsFolder.getOid()));
            }
            
                // The payload on success is the same dmsFolder the caller sent, not a copy re-read
                // from ecoDMS.
                boolean retval = apiHandler.editFolder(dmsFolder);
                
                if (retval) {
                	var response = SuccessResponse.of(HttpStatus.OK.value(), String.format("Folder %s has been edited.", dmsFolder.getOid()),
                			      dmsFolder);
                  return ResponseEntity.ok(response);
                } 
                
                throw new EcoDMSRestExceptionV2(HttpStatus.BAD_REQUEST, String.format(Constants.UPDATE_FAILED, "FOLDER"),
                		String.format("Failed to edit folder %s", dmsFolder.getOid()));
            
        });
	}
	
	/**
	 * Creates a folder, optionally under a parent, and returns the request object with its new oid
	 * filled in.
	 */
	public ResponseEntity<?> createFolder(EcoDMSFolder dmsFolder, String parentOid) throws EcoDMSException, EcoDMSRestException {
		try {
			return ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
	            if (dmsFolder == null) {
	            	throw new EcoDMSRestExceptionV2(
            		    HttpStatus.BAD_REQUEST,
            		    Constants.MISSING_REQUIRED_FIELD,
            		    String.format(Constants.CANNOT_BE_NULL_MESSAGE, "EcoDMSFolder"));
	            }
	            
	            // The name must be non-null and non-empty; other fields are optional.
	            if (dmsFolder.getFoldername() == null || dmsFolder.getFoldername().isEmpty()) {
	            	throw new EcoDMSRestExceptionV2(
                		    HttpStatus.BAD_REQUEST,
                		    Constants.MISSING_REQUIRED_FIELD,
                		    String.format(Constants.CANNOT_BE_NULL_MESSAGE, "Foldername"));
	            }
	           		
	           // A null or empty parentOid skips the existence check and is passed on as it is;
	           // only a non-empty, unknown parent gives 404.
	           if (parentOid != null && !parentOid.isEmpty() && !apiHandler.isFolderExisting(parentOid)) {
	            	throw new EcoDMSRestExceptionV2(
            		    HttpStatus.NOT_FOUND,
            		    String.format(Constants.NOT_FOUND, "FOLDER"),
            		    String.format(Constants.NOT_FOUND_MESSAGE, "Parent folder", parentOid));
	            }
	            
	            // A null external key or buzzwords value is replaced with an empty string before
	            // the create call.
	            String folderId = apiHandler.createNewFolder(
	            		dmsFolder.getFoldername(), 
	            		dmsFolder.getExternalKey()==null? "": dmsFolder.getExternalKey(),
						dmsFolder.getBuzzwords()==null? "": dmsFolder.getBuzzwords(),
						parentOid,
						dmsFolder.isMainFolder()); 
	            
	            // This mutates the caller's object so that the response payload carries the id
	            // ecoDMS assigned.
	            dmsFolder.setOid(folderId);
	            log.debug("A new ecoDMS folder has been created. FolderID: {}", folderId);
	            // With parentOid "42" the message reads "Folder under parent 42 has been
	            // created."; with a null parent it reads "Folder  has been created."
	            var response = SuccessResponse.of(HttpStatus.OK.value(), String.format("Folder %s has been created.", parentOid!= null? "under parent "+ parentOid : ""),
	            		dmsFolder);
				return ResponseEntity.ok(response);
			});
		} catch (Exception ex) {
			// Every exception, including the validation errors above, is logged with its stack
			// trace and then rethrown unchanged.
			log.error(ex.getMessage(), ex);
			throw ex;
		}
	}
}
