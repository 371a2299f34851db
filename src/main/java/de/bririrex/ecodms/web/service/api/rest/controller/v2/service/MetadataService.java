/*
 * Reads ecoDMS metadata (document types, document states and classify attributes) and returns it
 * in a SuccessResponse with status 200. Every read goes through
 * EcoDMSAuthService.executeWithApiHandler with a method reference or lambda on EcoDMSMiniApi. Only
 * getDocumentTypeDetails validates its input: it checks the type id against the list of available
 * types before asking for that type's classifications.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.service;

import de.bririrex.ecodms.api.EcoDMSMiniApi;
import de.bririrex.ecodms.api.types.EcoDMSClassifyField;
import de.bririrex.ecodms.api.types.EcoDMSDocState;
import de.bririrex.ecodms.api.types.EcoDMSDocType;
import de.bririrex.ecodms.api.types.EcoDMSDocTypeClassification;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.exception.EcoDMSRestExceptionV2;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.response.SuccessResponse;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.util.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class MetadataService {

	/**
	 * Source of the api handler for every read in this service.
	 */
	private final EcoDMSAuthService ecoDMSAuthService;

    public MetadataService(@Autowired EcoDMSAuthService ecoDMSAuthService) {
        this.ecoDMSAuthService = ecoDMSAuthService;
    }
        
	public ResponseEntity<?> getDocumentTypes() throws EcoDMSException {
		List<EcoDMSDocType> retval = ecoDMSAuthService.executeWithApiHandler(EcoDMSMiniApi::getAvailableDocumentTypes);
		
		var response = SuccessResponse.of(HttpStatus.OK.value(), "Successfully retrieved document types from ecoDMS.",
                retval);
		return ResponseEntity.ok(response);
	}

	public ResponseEntity<?> getDocumentStatuses() throws EcoDMSException {
		List<EcoDMSDocState> retval = ecoDMSAuthService.executeWithApiHandler(EcoDMSMiniApi::getAvailableDocumentStates);
		
		var response = SuccessResponse.of(HttpStatus.OK.value(), "Successfully retrieved document statuses in ecoDMS.",
                retval);
		return ResponseEntity.ok(response);
	}

	/**
	 * Reduces the classify attributes to a map from column name to field name, dropping the other
	 * details that getClassifyAttributeDetails returns.
	 */
	public ResponseEntity<?> getClassifyAttributes() throws EcoDMSException {
		Map<String, String> retval = new HashMap<>();
		Map<String, EcoDMSClassifyField> allinfo = ecoDMSAuthService.executeWithApiHandler(EcoDMSMiniApi::getClassifyAttributes);
		
		for (String columnName : allinfo.keySet()) {
			retval.put(columnName, allinfo.get(columnName).getFieldName());
		}
		
		var response = SuccessResponse.of(HttpStatus.OK.value(), "Successfully retrieved classify attributes in ecoDMS.",
                retval);
		return ResponseEntity.ok(response);
	}
	
	/**
	 * Returns the full classify attribute objects keyed by column name, unchanged.
	 */
	public ResponseEntity<?> getClassifyAttributeDetails() throws EcoDMSException {
		Map<String, EcoDMSClassifyField> retval = ecoDMSAuthService.executeWithApiHandler(EcoDMSMiniApi::getClassifyAttributes);
		
        var response = SuccessResponse.of(HttpStatus.OK.value(),
    			"Successfully retrieved detailed classify attributes in ecoDMS.", retval); 
                      	
        return ResponseEntity.ok(response);
	}
	
	/**
	 * Makes two separate handler calls: one to list the types for validation and one to fetch the
	 * classifications of the chosen type.
	 */
	public ResponseEntity<?> getDocumentTypeDetails(long docTypeId) throws EcoDMSException {
		//validate docTypeId
		List<EcoDMSDocType> types = ecoDMSAuthService.executeWithApiHandler(EcoDMSMiniApi::getAvailableDocumentTypes);
		boolean doctypeExists = false;
		
		// The whole list is scanned; for example, ids 1, 2 and 5 with docTypeId 3 leave the flag
		// false, which leads to a 404 with code built from "TYPE".
		for (EcoDMSDocType type: types) {
			if (type.getId() == docTypeId) {
				doctypeExists = true;
			}
		}
		
		if (doctypeExists) {
			List<EcoDMSDocTypeClassification> retval = ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
	            return apiHandler.getDocumentTypeClassifications(docTypeId);
	        });
			
			var response = SuccessResponse.of(HttpStatus.OK.value(), "Successfully retrieved document type details from ecoDMS.",
	                retval);
			return ResponseEntity.ok(response);
		} else {
			throw new EcoDMSRestExceptionV2(
            HttpStatus.NOT_FOUND,
            String.format(Constants.NOT_FOUND, "TYPE"),
            String.format(Constants.NOT_FOUND_MESSAGE, "Type", docTypeId));
		}       
        
	}
}
