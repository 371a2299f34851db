/*
 * Runs document searches under /search. Filters arrive as a JSON list in the request body; the
 * advanced variant adds query-parameter switches with defaults, and the v2 variant takes a single
 * search object instead. Each handler returns the SearchService response unchanged.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.controller;

import de.bririrex.ecodms.api.types.EcoDMSSearchFilter;
import de.bririrex.ecodms.api.types.internal.EcoDMSSearchData;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.EcoDMSRestException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.service.SearchService;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The base path has no leading slash; Spring resolves it the same as /search.
 */
@RestController
@RequestMapping("search")
@Slf4j
@Hidden
public class SearchController {

	private SearchService searchService;

	public SearchController(@Autowired SearchService searchService){
		this.searchService=searchService;
	}


	/**
	 * Plain search with only the filter list and none of the advanced switches.
	 */
	@PostMapping("/")
	public ResponseEntity<?> searchDocuments(@RequestBody List<EcoDMSSearchFilter> filter) throws EcoDMSException, EcoDMSRestException {
		return searchService.searchDocuments(filter);
	}

	/**
	 * Omitted parameters take defaults: personal documents only false, trashed documents false, at
	 * most 100 documents, read roles true. A request with only a body therefore searches
	 * non-trashed documents of all users, returning up to 100 hits.
	 */
	@PostMapping("/advanced")
	public ResponseEntity<?> searchDocumentsAdvanced(@RequestBody List<EcoDMSSearchFilter> filter,
													 @RequestParam(value = "personalDocumentsOnly", required = false, defaultValue = "false") Boolean personalDocumentsOnly,
													 @RequestParam(value = "trashedDocuments", required = false, defaultValue = "false") Boolean trashedDocuments,
													 @RequestParam(value = "maxDocumentCount", required = false, defaultValue = "100") Integer maxDocumentCount,
													 @RequestParam(value = "readRoles", required = false, defaultValue = "true") Boolean readRoles) throws EcoDMSException, EcoDMSRestException {
		return searchService.searchDocumentsAdvanced(filter, personalDocumentsOnly, trashedDocuments, maxDocumentCount, readRoles);
	}

	/**
	 * Everything arrives in one EcoDMSSearchData body, so there are no query parameters to
	 * default.
	 */
	@PostMapping("/advanced/v2")
	public ResponseEntity<?> searchDocumentsAdvancedV2(@RequestBody EcoDMSSearchData searchData) throws EcoDMSException, EcoDMSRestException {
		return searchService.searchDocumentsAdvancedV2(searchData);
	}
}
