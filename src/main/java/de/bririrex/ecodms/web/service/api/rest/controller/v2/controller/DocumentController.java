/*
 * Exposes document operations under /documents: uploads, thumbnails, template lookup and
 * classification, new versions, downloads, metadata reads, duplicate checks, trash and links. Each
 * handler binds its path, query, multipart or JSON values and passes them to the injected
 * DocumentService, adding little logic of its own. The status and body therefore come from the
 * ResponseEntity or byte entity the service returns. Three handlers return void and write to the
 * servlet response: getDocument, getDocumentVersion and downloadZip. The first two hand the
 * response to the service, while downloadZip sets the headers itself before the service streams
 * the archive. The service reference is the only state.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.controller;

import de.bririrex.ecodms.api.types.EcoDMSDocumentInformation;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.EcoDMSRestException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.service.DocumentService;

import io.swagger.v3.oas.annotations.Hidden;

import jakarta.servlet.http.HttpServletResponse;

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
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Hidden
@RestController
@RequestMapping("/documents")
public class DocumentController {

    /**
     * Set once by the constructor and never reassigned; every handler delegates through it.
     */
    private final DocumentService documentService;

    /**
     * Spring supplies the DocumentService bean when it builds this controller.
     */
    public DocumentController(@Autowired DocumentService documentService) {
        this.documentService = documentService;
    }

    //
    // -------------------------UPLOADING START---------------------------
    //

    @PostMapping(value = "/upload/pdf", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<?> uploadFileWithPdf(@RequestParam("file") MultipartFile multipartFile,
                                               @RequestParam("pdfFile") MultipartFile pdfFile,
                                               @RequestParam(name = "versionControl", defaultValue = "false") boolean versionControl,
                                               @RequestParam(name = "checkDuplicates", defaultValue = "false") boolean checkDuplicates)
            throws EcoDMSException, EcoDMSRestException, IOException {
        // Both multipart parts, file and pdfFile, are required, so Spring rejects a request
        // missing either one before the service is called. When versionControl and checkDuplicates
        // are omitted, both default to false.
        return documentService.uploadFileWithPdf(multipartFile, pdfFile, versionControl, checkDuplicates);
    }

    @PostMapping(value = "/upload", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<?> uploadFile(@RequestParam("file") MultipartFile multipartFile,
                                        @RequestParam(name = "versionControl", defaultValue = "false") boolean versionControl,
                                        @RequestParam(name = "checkDuplicates", defaultValue = "false") boolean checkDuplicates)
            throws EcoDMSException, EcoDMSRestException, IOException {
        // Same as the PDF upload but without the second part. A request that sends neither flag
        // reaches the service as uploadFile(file, false, false).
        return documentService.uploadFile(multipartFile, versionControl, checkDuplicates);
    }

    @GetMapping("/uploadWebDAV")
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<?> uploadFileWebDav(@RequestParam("uuid") String uuid,
                                              @RequestParam(name = "versionControl", defaultValue = "false") boolean versionControl,
                                              @RequestParam(name = "checkDuplicates", defaultValue = "false") boolean checkDuplicates)
            throws EcoDMSException, EcoDMSRestException, IOException {
        // Mapped as GET with no file in the request; only the uuid query value is passed on,
        // together with the same flag defaults as the multipart uploads.
        return documentService.uploadFileWebDAV(uuid, versionControl, checkDuplicates);
    }

    //
    // -------------------------REQUESTING THUMBNAILS START---------------------------
    //

    @GetMapping("/{docId}/thumbnails/pages/{page}/height/{height}")
    public ResponseEntity<?> getThumbnail(@PathVariable long docId,
                                          @PathVariable Integer page,
                                          @PathVariable Integer height) throws EcoDMSException, EcoDMSRestException {
        // page and height are bound as Integer from the path. A non-numeric segment fails
        // conversion and is rejected before the service is reached.
        return documentService.getThumbnail(docId, page, height);
    }

    @GetMapping("/{docId}/versions/{version}/thumbnails/pages/{page}/height/{height}")
    public ResponseEntity<?> getThumbnail(@PathVariable long docId, @PathVariable Integer page,
                                          @PathVariable Integer height, @PathVariable Integer version) throws EcoDMSException, EcoDMSRestException {
        // Path variables bind by name, so the parameter order (page, height, version) need not
        // follow the URL order. For example, /7/versions/2/thumbnails/pages/1/height/300 calls
        // getThumbnail(7, 1, 300, 2).
        return documentService.getThumbnail(docId, page, height, version);
    }

    //
    // -------------------------REQUESTING TEMPLATES START---------------------------
    //

    @GetMapping("/templates/{docId}")
    public ResponseEntity<?> getTemplatesForDocId(@PathVariable long docId) throws EcoDMSException {
        // GET /documents/templates/5 also matches /{docId}/{clDocId}. Spring picks this pattern
        // because its literal segment makes it more specific, so the request is handled here.
        return documentService.getTemplateForDocument(docId);
    }

    @PostMapping(value = "/templates", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    @ResponseStatus(HttpStatus.ACCEPTED)
    public ResponseEntity<?> getTemplatesForFile(@RequestParam("file") MultipartFile multipartFile) throws EcoDMSException {
        // Same lookup for an uploaded file instead of a stored id; the argument type selects the
        // MultipartFile overload of the service method.
        return documentService.getTemplateForDocument(multipartFile);
    }

    //
    // -------------------------REQUESTING CLASSIFICATIONS START------------------------
    //

    @GetMapping("/{docId}/templates/classification")
    public ResponseEntity<?> classifyExistingWithTemplate(@PathVariable Long docId,
                                                          @RequestParam("templateName") String templateName) throws EcoDMSException {
        // Exactly one of the two Optionals is filled: the file slot stays empty and the stored
        // document id is given. classifyFileWithTemplate below does the reverse. templateName is a
        // required query parameter.
        return documentService.getClassificationForTemplate(templateName, Optional.empty(), Optional.of(docId));
    }

    @GetMapping("/{docId}/pages/{page}/pagebox")
    public ResponseEntity<?> getDocumentPagebox(@PathVariable Long docId, @PathVariable int page) {
        // page is a primitive int, so a missing or non-numeric segment cannot arrive as null; it
        // fails binding instead.
        return documentService.getDocumentPageBox(docId, page);
    }

    @PostMapping(value = "/templates/{templateName}/classification", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    @ResponseStatus(HttpStatus.ACCEPTED)
    public ResponseEntity<?> classifyFileWithTemplate(@PathVariable String templateName, @RequestParam("file") MultipartFile file) throws EcoDMSException {
        // Mirror of classifyExistingWithTemplate: the uploaded file fills the first Optional and
        // the document id stays empty.
        return documentService.getClassificationForTemplate(templateName, Optional.of(file), Optional.empty());
    }

    @RequestMapping(value = "/classification", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<?> createNewClassify(@RequestBody EcoDMSDocumentInformation documentInformation) {
        // The JSON body is deserialized into EcoDMSDocumentInformation and passed on as is.
        // /classify further down takes the same type but declares no 201 status.
        return documentService.createNewClassification(documentInformation);
    }


    //
    // -------------------------VERSION START---------------------------
    //

    @PostMapping(value = "/{docId}/versions/pdf", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<?> addVersionWithPdfToDocument(@PathVariable(value = "docId") Long docId,
                                                         @RequestParam("file") MultipartFile multipartFile,
                                                         @RequestParam("pdfFile") MultipartFile pdfFile,
                                                         @RequestParam(name = "fixed", defaultValue = "false") boolean fixed,
                                                         @RequestParam(name = "checkDuplicates", defaultValue = "true") boolean checkDuplicates) throws EcoDMSRestException, EcoDMSException, IOException {
        // For versions, checkDuplicates defaults to true, unlike the uploads above, and fixed
        // defaults to false. The service takes docId third, after both files.
        return documentService.addVersionWithPdfToDocument(multipartFile, pdfFile, docId, fixed, checkDuplicates);
    }

    @PostMapping(value = "/{docId}/versions", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<?> addVersionToDocument(@PathVariable(value = "docId") Long docId,
                                                  @RequestParam("file") MultipartFile multipartFile,
                                                  @RequestParam(name = "fixed", defaultValue = "false") boolean fixed,
                                                  @RequestParam(name = "checkDuplicates", defaultValue = "true") boolean checkDuplicates) throws EcoDMSRestException, EcoDMSException, IOException {
        // Same defaults as the PDF variant; docId is bound from the path by its explicit name.
        return documentService.addVersionToDocument(multipartFile, docId, fixed, checkDuplicates);
    }

    //
    // -------------------------DOWNLOAD START---------------------------
    //

    @GetMapping("/{docId}")
    public void getDocument(@PathVariable Long docId, HttpServletResponse response) throws EcoDMSRestException {
        // Spring treats a void handler that takes HttpServletResponse as having handled the reply
        // itself, so whatever the service writes to the response is the whole answer.
        documentService.getDocument( docId, response);
    }

    @PostMapping(value = "/download-zip", produces = "application/octet-stream")
    public void downloadZip(@RequestBody List<String> docIds, HttpServletResponse response)
            throws IOException {

        // Status and headers are set before any byte is streamed, because once output starts the
        // response is committed and its headers can no longer change.
        response.setStatus(HttpStatus.OK.value());
        response.setContentType("application/zip");
        // filename* repeats the name in the RFC 5987 UTF-8 form, next to the plain quoted
        // filename.
        response.setHeader("Content-Disposition",
                "attachment; filename=\"ecodms-documents.zip\"; filename*=UTF-8''ecodms-documents.zip");

        // docIds arrive as a JSON array of strings. The archive is written straight to the servlet
        // stream, so an exception after bytes have been flushed can no longer change the
        // already-sent status.
        documentService.streamZipTo( response.getOutputStream(), docIds);

        // Pushes out whatever is still buffered once the service returns.
        response.flushBuffer();
    }

    @GetMapping("/{docId}/{clDocId}")
    public HttpEntity<byte[]> getDocumentWithClassification(@PathVariable Long docId, @PathVariable Long clDocId)
            throws EcoDMSException, EcoDMSRestException {
        // Spring prefers literal suffixes such as versions, barcodes, classifications, pagecount
        // and linked, so those requests never reach this handler. GET /documents/5/abc does match
        // here but fails Long conversion on clDocId.
        return documentService.getDocumentWithClassification( docId, clDocId);
    }

    @GetMapping("/{docId}/{clDocId}/versions/{version}")
    public HttpEntity<byte[]> getDocumentVersionWithClassification(@PathVariable Long docId, @PathVariable Long clDocId, @PathVariable Long version)
            throws EcoDMSException, EcoDMSRestException, IOException {
        // The content comes back as a byte array inside the entity, while getDocumentVersion below
        // writes it to the response instead.
        return documentService.getDocumentVersionWithClassification( docId, clDocId, version);
    }

    @GetMapping("/{docId}/versions/{version}")
    public void getDocumentVersion(@PathVariable Long docId, @PathVariable Long version, HttpServletResponse response)
            throws EcoDMSException, EcoDMSRestException, IOException {
        // Counterpart of the method above: like getDocument, the service writes directly onto the
        // response.
        documentService.getDocumentVersionStreamed( docId, version, response);
    }

    //
    // -------------------------GET START---------------------------
    //

    @GetMapping("/{docId}/versions")
    public ResponseEntity<?> readDocumentVersions(@PathVariable Long docId) throws EcoDMSException, EcoDMSRestException {
        // The literal versions segment wins over /{docId}/{clDocId}, so GET /documents/5/versions
        // lands here.
        return documentService.readDocumentVersions(docId);
    }

    @GetMapping("/{docId}/barcodes")
    public ResponseEntity<?> readDocumentBarcodes(@PathVariable Long docId) {
        // Declares no checked exceptions, so a failure from the service can only surface as an
        // unchecked exception.
        return documentService.readDocumentBarcodes(docId);
    }

    @GetMapping("/{docId}/classifications")
    public ResponseEntity<?> getClassifications(@PathVariable Long docId) throws EcoDMSRestException {
        return documentService.getClassifications(docId);
    }

    @GetMapping("/{docId}/pagecount")
    public ResponseEntity<?> getDocumentPageCount(@PathVariable long docId) {
        // docId is a primitive long here while most siblings use Long; both reject a missing or
        // non-numeric segment at binding.
        return documentService.getDocumentPageCount(docId);
    }

    @PutMapping("/{clDocId}/restore")
    public ResponseEntity<?> removeFromTrash(@PathVariable Long clDocId) throws EcoDMSException, EcoDMSRestException {
        // The path names this id clDocId, the same id that moveDocumentToTrash below takes, not
        // docId.
        return documentService.removeFromTrash( clDocId);
    }

    @GetMapping("/{clDocId}/linked")
    public ResponseEntity<?> readLinkedDocuments(@PathVariable Long clDocId) throws EcoDMSException, EcoDMSRestException {
        return documentService.readLinkedDocuments( clDocId);
    }

    @PostMapping("/classify")
    public ResponseEntity<?> classifyDocument(@RequestBody EcoDMSDocumentInformation ecoDocInfo)
            throws EcoDMSException, EcoDMSRestException {
        // Unlike createNewClassify, no status annotation is declared, so the status comes entirely
        // from the returned entity.
        return documentService.classifyDocument( ecoDocInfo);
    }

    @PostMapping(value = "/check-duplicates/{maxMatchValue}", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<?> checkDuplicatesWithMaxMatchValue(@RequestParam("file") MultipartFile multipartFile,
                                                              @PathVariable("maxMatchValue") Integer maxMatchValue)
            throws EcoDMSException, EcoDMSRestException, IOException {
        // maxMatchValue is an Integer path segment passed on with no range check in this class.
        return documentService.checkDuplicatesWithMaxMatchValue( multipartFile, maxMatchValue);
    }

    @PostMapping(value = "/check-duplicates", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ResponseEntity<?> checkDuplicates(@RequestParam("file") MultipartFile multipartFile)
            throws EcoDMSException, EcoDMSRestException, IOException {
        // Same check without a maxMatchValue segment; only the file is passed.
        return documentService.checkDuplicates( multipartFile);
    }

    //
    // -------------------------DELETE START---------------------------
    //

    @DeleteMapping("/{clDocId}")
    public ResponseEntity<?> moveDocumentToTrash(@PathVariable Long clDocId) throws EcoDMSException, EcoDMSRestException {
        // Maps HTTP DELETE on the id to the service's moveDocumentToTrash. PUT /{clDocId}/restore
        // passes the same id to removeFromTrash.
        return documentService.moveDocumentToTrash( clDocId);
    }

    @DeleteMapping("/{clDocId}/links")
    public ResponseEntity<?> removeDocumentLink(@PathVariable Long clDocId, @RequestBody List<Long> linkedDocumentIds)
            throws EcoDMSException, EcoDMSRestException {
        // DELETE with a JSON body listing the linked ids. @RequestBody is required by default, so
        // a request without a body fails binding.
        return documentService.removeDocumentLink( clDocId, linkedDocumentIds);
    }

    @PutMapping("/{clDocId}/links")
    public ResponseEntity<?> addDocumentLinks(@PathVariable Long clDocId, @RequestBody List<Long> linkedDocumentIds) {
        // PUT on the same path takes the same body shape as the DELETE above; these are the two
        // link-changing handlers in this class.
        return documentService.addDocumentLinks( clDocId, linkedDocumentIds);
    }


}
