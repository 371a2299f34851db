/*
 * Publishes the inbox as REST endpoints under /inbox/documents for listing, download, page edits,
 * thumbnails, classification, archiving, upload and locking. Each handler binds path, query,
 * multipart or JSON values and passes them to InboxService, returning the response entity it
 * builds unchanged. The controller keeps no state beyond that service, so the endpoints can be
 * called in any order, and declared checked exceptions propagate to Spring's exception handling.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.controller;

import de.bririrex.ecodms.api.types.EcoDMSDocumentInformation;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.EcoDMSRestException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.service.InboxService;

import io.swagger.v3.oas.annotations.Hidden;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Inbox related api endpoints.
 */
@Hidden
@RestController
@RequestMapping("/inbox/documents")
@Slf4j
public class InboxController {

	/**
	 * Sole collaborator, set once by constructor injection; all endpoint behaviour lives behind
	 * it.
	 */
	private InboxService inboxService;

	public InboxController(@Autowired InboxService inboxService){
		this.inboxService = inboxService;
	}

    /**
     * docId binds as a primitive long, so a non-numeric segment fails conversion before the
     * service is called.
     */
    @DeleteMapping("/{docId}")
    public ResponseEntity<?> removeInboxDocument(@PathVariable long docId) throws EcoDMSException {
		return inboxService.removeInboxDocument(docId);
    }

    @DeleteMapping("/{docId}/pages/{page}")
    public ResponseEntity<?> removeInboxDocumentPage(@PathVariable long docId, @PathVariable int page) throws EcoDMSException {
		return inboxService.removeInboxDocumentPage(docId, page);
    }

    @GetMapping("/{docId}/pagecount")
    public ResponseEntity<?> getInboxDocumentPageCount(@PathVariable long docId) {
		return inboxService.getInboxDocumentPageCount(docId);
    }

    /**
     * page and factor are boxed Integers from the path; the literal factor segment is what
     * separates this route from the maxheight variant below.
     */
    @GetMapping("/{docId}/thumbnails/pages/{page}/factor/{factor}")
    public ResponseEntity<?> getInboxThumbnail(@PathVariable long docId, @PathVariable Integer page, @PathVariable Integer factor) throws EcoDMSException{
		return inboxService.getInboxThumbnail(docId, page, factor);
    }

    /**
     * Same prefix as the factor route; here the last value bounds thumbnail height instead of
     * scaling.
     */
    @GetMapping("/{docId}/thumbnails/pages/{page}/maxheight/{maxheight}")
    public ResponseEntity<?> getInboxThumbnailNew(@PathVariable long docId, @PathVariable Integer page, @PathVariable Integer maxheight) throws EcoDMSException {
		return inboxService.getInboxThumbnailNew(docId, page, maxheight);
    }

    /**
     * degrees is forwarded without range checks, so validation rests with the service.
     */
    @PostMapping("/{docId}/pages/{page}/rotate/{degrees}")
    public ResponseEntity<?> rotateInboxDocumentPage(@PathVariable long docId, @PathVariable int page, @PathVariable int degrees) throws EcoDMSException {
		return inboxService.rotateInboxDocumentPage(docId, page, degrees);
    }

    @GetMapping
    public ResponseEntity<?> getInboxDocuments() throws EcoDMSException {
		return inboxService.getInboxDocuments();
    }

    /**
     * Returns raw bytes in an HttpEntity, so headers such as content type come from the service.
     */
    @GetMapping("/{docId}/download")
    public HttpEntity<byte[]> downloadInboxDocument(@PathVariable long docId) throws EcoDMSRestException {
		return inboxService.getInboxDocument(docId);
    }

    /**
     * templateName is a required query parameter; the service takes the template name first and
     * docId second, the reverse of this handler's order.
     */
    @GetMapping("/{docId}/templates/classification")
    public ResponseEntity<?> classifyExistingWithTemplate(@PathVariable Long docId,
                                                                          @RequestParam(value = "templateName") String templateName) throws EcoDMSException {

		return inboxService.getInboxClassificationForTemplate(templateName, docId);
    }

    @GetMapping("/{docId}/template")
    public ResponseEntity<?> getTemplateForInboxDocument(@PathVariable Long docId) throws EcoDMSException {
		return inboxService.getTemplateForInboxDocument(docId);
    }

    /**
     * Bound to the bare /{docId} path but delegates to the rights lookup; docId is an Integer
     * here.
     */
    @GetMapping("/{docId}")
    public ResponseEntity<?> getInboxDocumentRights(@PathVariable Integer docId) throws EcoDMSException, EcoDMSRestException {
		return inboxService.getInboxDocumentRights(docId);
    }

    /**
     * A GET that moves the document; when archiveId arrives null the target is archive 1, while a
     * given value such as 3 is forwarded as is.
     */
    @GetMapping("/{docId}/archive/{archiveId}")
    public ResponseEntity<?> moveInboxDocumentToArchive(@PathVariable Long docId, @PathVariable(required = false) Integer archiveId) {
		if(archiveId != null){
			return inboxService.moveDocumentToArchive(docId, archiveId);
		}else {
			return inboxService.moveDocumentToArchive(docId,1);
		}
    }

    @GetMapping("/{docId}/classifications")
    public ResponseEntity<?> getInboxDocumentClassifications(@PathVariable Integer docId) {
		return inboxService.getInboxDocumentClassifications(docId);
    }

    /**
     * The rights parameter is optional, so a request without it reaches the service as
     * Optional.empty(), while rights=a&rights=b yields a two-element list.
     */
    @PostMapping(value="/upload", consumes = { MediaType.MULTIPART_FORM_DATA_VALUE})
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<?> uploadFileToInbox(@RequestParam("file") MultipartFile multipartFile, @RequestParam("rights") Optional<List<String>> rights) throws EcoDMSRestException, EcoDMSException, IOException {
		return inboxService.uploadFileToInbox(multipartFile, rights);
    }

	/**
	 * Overload told apart by its path: it takes only a uuid string, with the same optional rights
	 * handling.
	 */
	@PostMapping(value="/uploadWebDAV", consumes = { MediaType.MULTIPART_FORM_DATA_VALUE})
	@ResponseStatus(HttpStatus.CREATED)
	public ResponseEntity<?> uploadFileToInbox(@RequestParam("uuid") String uuid, @RequestParam("rights") Optional<List<String>> rights) throws EcoDMSRestException, EcoDMSException, IOException {
		return inboxService.uploadWebDAVFileToInbox(uuid, rights);
	}

    /**
     * No id appears in the path, so the target document comes from the JSON body.
     */
    @PostMapping("/classify")
    public ResponseEntity<?> classifyInboxDocument(@RequestBody EcoDMSDocumentInformation ecoDocInfo) throws EcoDMSException, EcoDMSRestException {
    	return inboxService.classifyInboxDocument(ecoDocInfo);
    }

	/**
	 * Lock and unlock are POSTs because they change state; the locked endpoint below only queries
	 * it.
	 */
	@Hidden
	@PostMapping("/{docId}/lock")
	public ResponseEntity<?> lockInboxDocument(@PathVariable Long docId){
		return inboxService.lockInboxDocument(docId);
	}
	@Hidden
	@PostMapping("/{docId}/unlock")
	public ResponseEntity<?> unlockInboxDocument(@PathVariable Long docId){
		return inboxService.unlockInboxDocument(docId);
	}
	/**
	 * Read-only GET reporting the lock state for docId.
	 */
	@GetMapping("/{docId}/locked")
	public ResponseEntity<?> isDocumentLocked(@PathVariable Long docId){
		return inboxService.isDocumentLocked(docId);
	}
}
