/*
 * Runs document searches in three forms (a filter list, a filter list with options, and a single
 * search-data object) through the api handler supplied by EcoDMSAuthService. Each form turns an
 * EcoDMSException from the search into a 400 EcoDMSRestExceptionV2 with code INVALID_INPUT_DATA
 * and the client's message. All three then pass the document list to handleSearch, which wraps it
 * in a SuccessResponse with status 200.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.service;

import de.bririrex.ecodms.api.types.EcoDMSDocumentInformation;
import de.bririrex.ecodms.api.types.EcoDMSSearchFilter;
import de.bririrex.ecodms.api.types.internal.EcoDMSSearchData;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.EcoDMSRestException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.exception.EcoDMSRestExceptionV2;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.response.SuccessResponse;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class SearchService {

    /**
     * Source of the api handler used by every search.
     */
    private final EcoDMSAuthService ecoDMSAuthService;

    public SearchService(@Autowired EcoDMSAuthService ecoDMSAuthService) {
        this.ecoDMSAuthService = ecoDMSAuthService;
    }


    /**
     * Searches for documents based on the provided filter.
     *
     * @return response containing the found documents.
     * @throws EcoDMSRestExceptionV2 if an error occurs during the search
     */
    public ResponseEntity<?> searchDocuments(List<EcoDMSSearchFilter> filter) throws EcoDMSException, EcoDMSRestException {
        // Only EcoDMSException is mapped to 400; other exceptions propagate as they are.
        try {
            List<EcoDMSDocumentInformation> documents = ecoDMSAuthService.executeWithApiHandler(apiHandler ->
                    apiHandler.searchDocuments(filter));
            return handleSearch(documents);
        } catch (EcoDMSException ex) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.BAD_REQUEST,
                    "INVALID_INPUT_DATA",
                    ex.getMessage());
        }
    }

    /**
     * The optional flags and the maximum count are passed to the handler as given, so null values
     * reach the client's searchDocuments unchanged.
     */
    public ResponseEntity<?> searchDocumentsAdvanced(
            List<EcoDMSSearchFilter> filter,
            Boolean personalDocumentsOnly,
            Boolean trashedDocuments,
            Integer maxDocumentCount,
            Boolean readRoles
    ) throws EcoDMSRestException {

        try {
            List<EcoDMSDocumentInformation> documents = ecoDMSAuthService.executeWithApiHandler((apiHandler) -> apiHandler.searchDocuments(
                    filter,
                    personalDocumentsOnly,
                    trashedDocuments,
                    maxDocumentCount,
                    readRoles));
            return handleSearch(documents);
        } catch (EcoDMSException ex) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.BAD_REQUEST,
                    "INVALID_INPUT_DATA",
                    ex.getMessage());
        }

    }

    /**
     * Takes all search parameters bundled in one EcoDMSSearchData object and reports client
     * failures as 400.
     */
    public ResponseEntity<?> searchDocumentsAdvancedV2(EcoDMSSearchData searchData) throws EcoDMSRestException {
        try {
            List<EcoDMSDocumentInformation> documents = ecoDMSAuthService.executeWithApiHandler(apiHandler ->
                    apiHandler.searchDocuments(searchData));
            return handleSearch(documents);
        } catch (EcoDMSException ex) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.BAD_REQUEST,
                    "INVALID_INPUT_DATA",
                    ex.getMessage());
        }
    }

    /**
     * Chooses the message from the list size: an empty list still returns 200 but with "No
     * documents found."; documents must not be null because isEmpty is called on it.
     */
    public ResponseEntity<?> handleSearch(List<EcoDMSDocumentInformation> documents) {
        String message = "Documents found.";
        if (documents.isEmpty()) {
            message = "No documents found.";
        }

        var response = SuccessResponse.of(HttpStatus.OK.value(), message,
                documents);
        return ResponseEntity.ok(response);
    }
}
