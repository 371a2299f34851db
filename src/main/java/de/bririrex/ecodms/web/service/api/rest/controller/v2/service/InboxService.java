/*
 * Serves the inbox side of a REST API by turning each request into calls on an EcoDMSMiniApi
 * handler obtained through EcoDMSAuthService, then wrapping the result in an HTTP response. Most
 * methods pass a lambda to executeWithApiHandler and return a SuccessResponse body, or raw bytes
 * with download headers, or they throw EcoDMSRestExceptionV2 carrying a status, an error code and
 * a message. Page-addressed operations first call checkPagecount, which costs an extra page-count
 * round trip before the real request. The two upload paths instead take a handler from logincheck,
 * stage the file in a fresh temporary directory, and release the handler and delete the directory
 * in a finally block. Classification and archiving probe the inbox lock before acting.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.service;

import de.bririrex.ecodms.api.EcoDMSMiniApi;
import de.bririrex.ecodms.api.types.EcoDMSDocumentInformation;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoDocFile;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.EcoDMSRestException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.data.LockStatusResponse;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.exception.EcoDMSRestExceptionV2;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.response.SuccessResponse;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.util.Constants;
import de.bririrex.ecodms.web.service.api.webdav.EcoDMSWebDavFileHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring service with a Lombok-generated slf4j logger named log, used for debug traces of uploads
 * and for logging failed temp-file deletions.
 */
@Slf4j
@Service
public class InboxService {

    /**
     * Source of every API handler here: either it runs a callback via executeWithApiHandler, or it
     * hands one out via logincheck, which both upload methods pair with releaseApiTarget.
     */
    private final EcoDMSAuthService ecoDMSAuthService;
    /**
     * Holds files staged by UUID; only uploadWebDAVFileToInbox reads or removes entries from it.
     */
    private EcoDMSWebDavFileHolder webDavFiles;

    /**
     * Both collaborators arrive through the constructor and are not null-checked here.
     */
    public InboxService(@Autowired EcoDMSAuthService ecoDMSAuthService, @Autowired EcoDMSWebDavFileHolder webDavFiles) {
        this.ecoDMSAuthService = ecoDMSAuthService;
        this.webDavFiles = webDavFiles;
    }

    /**
     * Deletes a whole inbox document. The API reports the outcome only as a boolean, and false is
     * mapped to 404 NOT_FOUND as if the document were absent; an EcoDMSException from the handler
     * is not caught and propagates to the caller.
     */
    public ResponseEntity<?> removeInboxDocument(long docId) throws EcoDMSException {
        boolean success = ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
            return apiHandler.deleteInboxDocument(docId);
        });

        if (success) {
            SuccessResponse<String> response = SuccessResponse.of(
                    HttpStatus.OK.value(),
                    "Document deleted.",
                    "Document " + docId + " has been deleted from the inbox."
            );
            return ResponseEntity.ok(response);
        } else {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.NOT_FOUND,
                    String.format(Constants.NOT_FOUND, "INBOX_DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Inbox document", docId));
        }
    }

    /**
     * The page is validated against the page count before deleting, so a page past the end yields
     * a PAGE 404 without touching the document, and an unknown document yields the INBOX_DOCUMENT
     * 404 from checkPagecount.
     */
    public ResponseEntity<?> removeInboxDocumentPage(long docId, int page) throws EcoDMSException {
        checkPagecount(docId, page);

        boolean success = ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
            return apiHandler.deleteInboxDocumentPage(docId, page);
        });

        if (success) {
            SuccessResponse<String> response = SuccessResponse.of(
                    HttpStatus.OK.value(),
                    "Document page deleted.",
                    "Page " + page + " of document " + docId + " has been deleted from the inbox."
            );
            return ResponseEntity.ok(response);
        } else {
            // Reached when the server refuses the deletion even though the page passed
            // checkPagecount; it is still reported as a missing inbox document.
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.NOT_FOUND,
                    String.format(Constants.NOT_FOUND, "INBOX_DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Inbox document", docId));
        }
    }

    /**
     * Returns the page count in a SuccessResponse. Two different 404s are possible: a count of -1
     * means the inbox document is unknown, while an EcoDMSException from the handler is reported
     * under the PAGES code with a "has no pages" message.
     */
    public ResponseEntity<?> getInboxDocumentPageCount(long docId) {
        try {
            int pageCount = ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
                return apiHandler.getInboxDocumentPagecount(docId);
            });

            // -1 is the API's marker for an unknown inbox document; checkPagecount applies the
            // same test.
            if (pageCount == -1) {
                throw new EcoDMSRestExceptionV2(
                        HttpStatus.NOT_FOUND,
                        String.format(Constants.NOT_FOUND, "INBOX_DOCUMENT"),
                        String.format(Constants.NOT_FOUND_MESSAGE, "Inbox document", docId));
            }

            SuccessResponse<Integer> response = SuccessResponse.of(
                    HttpStatus.OK.value(),
                    "Page count retrieved.",
                    pageCount
            );
            return ResponseEntity.ok(response);
        } catch (EcoDMSException e) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.NOT_FOUND,
                    String.format(Constants.NOT_FOUND, "PAGES"),
                    String.format("Document %s has no pages", docId));
        }
    }

    /**
     * Fetches one page thumbnail as JPEG bytes, with factor passed through to the API unchanged.
     * pageNr is unboxed for checkPagecount, so a null pageNr throws NullPointerException before
     * any thumbnail request. Failures in checkPagecount happen outside the try and propagate as
     * thrown.
     */
    public ResponseEntity<?> getInboxThumbnail(long docId, Integer pageNr, Integer factor) throws EcoDMSException {
        checkPagecount(docId, pageNr);

        try {
            byte[] documentBody = ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
                return apiHandler.getInboxDocumentThumbnail(docId, pageNr, factor);
            });

            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(new MediaType("image", "jpeg"));
            // The filename embeds document id and page, e.g. docId 17 and page 2 give
            // thumbnail_inbox_17_2.jpg; attachment asks browsers to download rather than display.
            headers.set(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=thumbnail_inbox_" + docId + "_" + pageNr + ".jpg");
            // Content-Length comes from the byte array returned by the handler, so the whole image
            // is held in memory.
            headers.setContentLength(documentBody.length);

            return new ResponseEntity<>(documentBody, headers, HttpStatus.OK);
        } catch (EcoDMSException e) {
            // Any EcoDMSException while rendering is reported as a missing document, whatever its
            // actual cause.
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.NOT_FOUND,
                    String.format(Constants.NOT_FOUND, "INBOX_DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Inbox document", docId));
        }
    }

    /**
     * Same flow and headers as getInboxThumbnail, but calls getInboxDocumentThumbnailNew with
     * maxheight in place of factor; both endpoints produce the same filename for the same document
     * and page.
     */
    public ResponseEntity<?> getInboxThumbnailNew(long docId, Integer pageNr, Integer maxheight) throws EcoDMSException {
        checkPagecount(docId, pageNr);

        try {
            byte[] documentBody = ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
                return apiHandler.getInboxDocumentThumbnailNew(docId, pageNr, maxheight);
            });

            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(new MediaType("image", "jpeg"));
            headers.set(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=thumbnail_inbox_" + docId + "_" + pageNr + ".jpg");
            headers.setContentLength(documentBody.length);

            return new ResponseEntity<>(documentBody, headers, HttpStatus.OK);
        } catch (EcoDMSException e) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.NOT_FOUND,
                    String.format(Constants.NOT_FOUND, "INBOX_DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Inbox document", docId));
        }
    }

    /**
     * Rotates one page after the page check; degrees is passed on without validation, so the
     * server decides which values are accepted, and a false result is reported as 404.
     */
    public ResponseEntity<?> rotateInboxDocumentPage(long docId, int page, int degrees) throws EcoDMSException {
        checkPagecount(docId, page);

        boolean success = ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
            return apiHandler.rotateInboxDocument(docId, page, degrees);
        });

        if (success) {
            SuccessResponse<String> response = SuccessResponse.of(
                    HttpStatus.OK.value(),
                    "Document page rotated.",
                    "Page " + page + " of document " + docId + " has been rotated by " + degrees + " degrees."
            );
            return ResponseEntity.ok(response);
        } else {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.NOT_FOUND,
                    String.format(Constants.NOT_FOUND, "INBOX_DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Inbox document", docId));
        }
    }

    /**
     * Shared guard for page-addressed operations, issuing its own page-count call through the auth
     * service. It throws 404 INBOX_DOCUMENT when the count is -1 and 404 PAGE when the page
     * exceeds the count; an EcoDMSException from the count call is not caught here and reaches the
     * caller's throws clause.
     */
    private void checkPagecount(long docId, int page) throws EcoDMSException {
        int pageCount = ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
            return apiHandler.getInboxDocumentPagecount(docId);
        });

        if (pageCount == -1) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.NOT_FOUND,
                    String.format(Constants.NOT_FOUND, "INBOX_DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Inbox document", docId));
        }

        // Only the upper bound is tested: with 3 pages, page 3 passes and page 4 fails.
        if (pageCount < page) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.NOT_FOUND,
                    String.format(Constants.NOT_FOUND, "PAGE"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Page", page));
        }
    }

    /**
     * Returns the inbox listing as a list of strings in a SuccessResponse, with no mapping of API
     * errors, so an EcoDMSException propagates.
     */
    public ResponseEntity<?> getInboxDocuments() throws EcoDMSException {
        List<String> documents = ecoDMSAuthService.executeWithApiHandler(EcoDMSMiniApi::getInboxDocuments);
        SuccessResponse<List<String>> response = SuccessResponse.of(
                HttpStatus.OK.value(),
                "Documents retrieved.",
                documents
        );
        return ResponseEntity.ok(response);
    }

    /**
     * A null docId is rejected with 400 before any API call; otherwise the rights are fetched and
     * any EcoDMSException is mapped to 404.
     */
    public ResponseEntity<?> getInboxDocumentRights(Integer docId) throws EcoDMSException, EcoDMSRestException {

        if (docId == null) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.BAD_REQUEST,
                    Constants.MISSING_REQUIRED_FIELD,
                    String.format(Constants.CANNOT_BE_NULL_MESSAGE, "docId"));
        }

        try {
            List<String> rights = ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
                return apiHandler.getInboxDocumentRights(docId);
            });
            SuccessResponse<List<String>> response = SuccessResponse.of(
                    HttpStatus.OK.value(),
                    "Document rights retrieved.",
                    rights
            );
            return ResponseEntity.ok(response);
        } catch (EcoDMSException e) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.NOT_FOUND,
                    String.format(Constants.NOT_FOUND, "INBOX_DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Inbox document", docId));
        }
    }

    /**
     * Same pattern as the rights lookup, returning the document's classification records as
     * EcoDMSDocumentInformation objects.
     */
    public ResponseEntity<?> getInboxDocumentClassifications(Integer docId) {

        if (docId == null) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.BAD_REQUEST,
                    Constants.MISSING_REQUIRED_FIELD,
                    String.format(Constants.CANNOT_BE_NULL_MESSAGE, "docId"));
        }

        try {
            List<EcoDMSDocumentInformation> classifications = ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
                return apiHandler.getInboxClassifications(docId);
            });

            SuccessResponse<List<EcoDMSDocumentInformation>> response = SuccessResponse.of(
                    HttpStatus.OK.value(),
                    "Document classifications retrieved.",
                    classifications
            );

            return ResponseEntity.ok(response);
        } catch (EcoDMSException e) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.NOT_FOUND,
                    String.format(Constants.NOT_FOUND, "INBOX_DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Inbox document", docId));
        }
    }

    /**
     * Uploads a client-submitted PDF to the inbox and answers 201 with the new document id. A
     * handler is taken from logincheck before any validation, so even rejected requests obtain one
     * and then release it in the finally block.
     */
    public ResponseEntity<?> uploadFileToInbox(MultipartFile multipartFile, Optional<List<String>> rights) throws EcoDMSException, EcoDMSRestException, IOException {
        // Declared outside the try so the finally block can release it; it is still null if
        // logincheck throws.
        EcoDMSMiniApi apiHandler = null;
        // Null until the directory is created, so failures before that point skip the directory
        // cleanup.
        File uploadTempDir = null;
        try {
            apiHandler = ecoDMSAuthService.logincheck();

            if (multipartFile == null || multipartFile.isEmpty()) {
                throw new EcoDMSRestExceptionV2(HttpStatus.BAD_REQUEST, Constants.MISSING_REQUIRED_FIELD, String.format(Constants.CANNOT_BE_NULL_MESSAGE, "Multipart file"));
            }

            // The test uses the client-declared content type, compared case-insensitively; the
            // file bytes are not inspected, and a missing content type fails the test.
            if (!"application/pdf".equalsIgnoreCase(multipartFile.getContentType())) {
                throw new EcoDMSRestExceptionV2(HttpStatus.BAD_REQUEST, "WRONG_FILE_FORMAT", "Only PDF format allowed.");
            }

            // Each request gets its own directory, prefixed uploadFileWithPdf_, under the default
            // temp location, so concurrent uploads with the same file name do not overwrite each
            // other.
            uploadTempDir = Files.createTempDirectory("uploadFileWithPdf_").toFile();
            log.debug(String.format("##### REST Controller has got MultipartFile. ByteSize: %d", multipartFile.getBytes().length));
            File inputFile = multipartToFile(multipartFile, uploadTempDir);
            log.debug(String.format("ContentType: %s; original FileName: %s", multipartFile.getContentType(), inputFile.getName()));
            // Stays null when no rights are given, and null is then passed to the upload call.
            List<String> userRights = null;
            if (rights.isPresent()) {
                try {
                    // Roles are validated before the upload, so an unknown role fails with 404
                    // ROLE and no inbox document is created.
                    apiHandler.checkRoles(rights.get());
                } catch (EcoDMSException e) {
                    throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "ROLE"), String.format(Constants.NOT_FOUND_MESSAGE, "Roles", rights.get()));
                }
                userRights = rights.get();
            }
            // The id assigned by the server becomes the data of the 201 response.
            Long docID = apiHandler.uploadFileToInbox(inputFile, userRights);
            // Removes the staged file right after the upload; the finally block still deletes the
            // whole directory, which also covers the failure paths.
            FileUtils.deleteQuietly(inputFile);
            log.debug(String.format("Upload OK docid: %s", docID));
            SuccessResponse<Long> response = SuccessResponse.of(
                    HttpStatus.CREATED.value(),
                    "File uploaded to inbox.",
                    docID
            );
            return ResponseEntity.status(HttpStatus.CREATED).body(response);
        } finally {
            // Runs on success and on every exception, returning the handler from logincheck; the
            // temp directory is then removed recursively by deleteQuietly, which ignores deletion
            // errors.
            ecoDMSAuthService.releaseApiTarget(apiHandler);
            if (uploadTempDir != null) {
                FileUtils.deleteQuietly(uploadTempDir);
            }
        }
    }

    /**
     * Same upload pipeline as uploadFileToInbox, but the PDF comes from the WebDAV holder under
     * the given UUID. An unknown UUID or an empty held file answers 400. The held entry is removed
     * only after a successful upload, so any failure before that leaves it in place for another
     * attempt.
     */
    public ResponseEntity<?> uploadWebDAVFileToInbox(String uuid, Optional<List<String>> rights) throws EcoDMSException, EcoDMSRestException, IOException {
        EcoDMSMiniApi apiHandler = null;
        File uploadTempDir = null;
        try {
            apiHandler = ecoDMSAuthService.logincheck();
            MultipartFile multipartFile = webDavFiles.getFileByUUid(uuid);

            // A missing or empty holder entry is rejected with 400 before any temp directory is
            // created.
            if (multipartFile == null || multipartFile.isEmpty()) {
                throw new EcoDMSRestExceptionV2(HttpStatus.BAD_REQUEST, String.format(Constants.NOT_FOUND_MESSAGE, "File with uuid", uuid), String.format(Constants.CANNOT_BE_NULL_MESSAGE, "File"));
            }

            if (multipartFile == null || multipartFile.isEmpty()) {
                throw new EcoDMSRestExceptionV2(HttpStatus.BAD_REQUEST, Constants.MISSING_REQUIRED_FIELD, String.format(Constants.CANNOT_BE_NULL_MESSAGE, "Multipart file"));
            }

            // The held file's declared content type must be application/pdf, as for direct
            // uploads.
            if (!"application/pdf".equalsIgnoreCase(multipartFile.getContentType())) {
                throw new EcoDMSRestExceptionV2(HttpStatus.BAD_REQUEST, "WRONG_FILE_FORMAT", "Only PDF format allowed.");
            }

            uploadTempDir = Files.createTempDirectory("uploadFileWithPdf_").toFile();
            log.debug(String.format("##### REST Controller has got MultipartFile. ByteSize: %d", multipartFile.getBytes().length));
            File inputFile = multipartToFile(multipartFile, uploadTempDir);
            log.debug(String.format("ContentType: %s; original FileName: %s", multipartFile.getContentType(), inputFile.getName()));
            List<String> userRights = null;
            if (rights.isPresent()) {
                try {
                    apiHandler.checkRoles(rights.get());
                } catch (EcoDMSException e) {
                    throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "ROLE"), String.format(Constants.NOT_FOUND_MESSAGE, "Roles", rights.get()));
                }
                userRights = rights.get();
            }
            Long docID = apiHandler.uploadFileToInbox(inputFile, userRights);
            FileUtils.deleteQuietly(inputFile);
            log.debug(String.format("Upload OK docid: %s", docID));

            SuccessResponse<Long> response = SuccessResponse.of(
                    HttpStatus.CREATED.value(),
                    "File uploaded to inbox.",
                    docID
            );

            // Reaching this line means the server accepted the upload; the entry is dropped before
            // the 201 response is returned.
            webDavFiles.removeByUUid(uuid);

            return ResponseEntity.status(HttpStatus.CREATED).body(response);
        } finally {
            // As in uploadFileToInbox, the handler is released and the temp directory deleted
            // whether or not the upload succeeded.
            ecoDMSAuthService.releaseApiTarget(apiHandler);
            if (uploadTempDir != null) {
                FileUtils.deleteQuietly(uploadTempDir);
            }
        }
    }

    /**
     * Writes the multipart content into tmpDir under the client's file name and returns that file
     * for the upload call.
     */
    private File multipartToFile(MultipartFile multipart, File tmpDir)
            throws IllegalStateException, IOException {
        // only the last path element of the client-supplied name is used, so the file stays inside tmpDir
        String originalFilename = multipart.getOriginalFilename();
        String fileName = originalFilename == null ? null : new File(originalFilename).getName();
        // The path is built by concatenation with the platform separator, with tmpDir's string
        // form supplying the directory part.
        File tmpFile = new File(tmpDir + FileSystems.getDefault().getSeparator() + fileName);
        // Spring writes the received content to the target file, which the upload call then reads.
        multipart.transferTo(tmpFile);
        return tmpFile;
    }

    /**
     * Classifies an inbox document from the given description after validating its edit and read
     * roles and checking that no one else holds the inbox lock. The handler's Long result is sent
     * back as the data of a 200 response. API errors are split by message text: "Document not
     * found" gives 404, anything else gives 400 MISSING_REQUIRED_FIELD.
     */
    public ResponseEntity<?> classifyInboxDocument(EcoDMSDocumentInformation ecoDocInfo) throws EcoDMSException, EcoDMSRestException {
        try {
            return this.ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
                // The null check runs inside the callback, so a null description is rejected only
                // after the auth service has supplied a handler.
                if (ecoDocInfo == null) {
                    throw new EcoDMSRestExceptionV2(
                            HttpStatus.BAD_REQUEST,
                            String.valueOf(HttpStatus.BAD_REQUEST.value()),
                            "Unable to classify document. EcoDMSDocumentInformation is empty!"
                    );
                }
                // An EcoDMSException from checkRoles lands in the outer catch and becomes a 400
                // carrying the API's message.
                apiHandler.checkRoles(ecoDocInfo.getEditRoles());
                apiHandler.checkRoles(ecoDocInfo.getReadRoles());
                // Taking the lock works as a probe: a non-null result names the current holder and
                // produces 409 DOCUMENT_LOCKED, while null means the lock was obtained.
                String lockedBy = apiHandler.lockInboxDocument(ecoDocInfo.getDocId());
                if (lockedBy != null) {
                    throw new EcoDMSRestExceptionV2(
                            HttpStatus.CONFLICT,
                            "DOCUMENT_LOCKED",
                            String.format("Inbox document %s is locked by %s", ecoDocInfo.getDocId(), lockedBy)
                    );
                }
                // The lock just taken is released before classifying, so the classification runs
                // without this request holding the lock.
                apiHandler.unlockInboxDocument(ecoDocInfo.getDocId(), false);
                // The flag is derived from clDocId: -1 gives false, any other value such as 42
                // gives true.
                Long retval = apiHandler.classifyInboxDocument(ecoDocInfo, ecoDocInfo.getClDocId() != -1);
                SuccessResponse<Long> response = SuccessResponse.of(
                        HttpStatus.OK.value(),
                        "Document classified.",
                        retval
                );
                return ResponseEntity.ok(response);
            });
        } catch (EcoDMSException e) {
            // Only a message containing "Document not found" yields 404; every other message falls
            // through to the 400 branch.
            if (e.getMessage().contains("Document not found")) {
                throw new EcoDMSRestExceptionV2(
                        HttpStatus.NOT_FOUND,
                        String.format(Constants.NOT_FOUND, "INBOX_DOCUMENT"),
                        String.format(Constants.NOT_FOUND_MESSAGE, "Inbox document", ecoDocInfo.getDocId())
                );
            } else {
                // Strips the suffix " not set.", so a message "Subject not set." becomes "Subject"
                // inside CANNOT_BE_NULL_MESSAGE.
                throw new EcoDMSRestExceptionV2(
                        HttpStatus.BAD_REQUEST,
                        Constants.MISSING_REQUIRED_FIELD,
                        String.format(Constants.CANNOT_BE_NULL_MESSAGE, e.getMessage().replace(" not set.", ""))
                );
            }
        }
    }

    /**
     * Moves an inbox document into an archive using the same lock probe as classification, and
     * returns the handler's Long in a 200 response. docId and archiveId are not null-checked here
     * and go straight to the API.
     */
    public ResponseEntity<?> moveDocumentToArchive(Long docId, Integer archiveId) {
        try {
            return this.ecoDMSAuthService.executeWithApiHandler(apiHandler -> {

                String lockedBy = apiHandler.lockInboxDocument(docId);
                if (lockedBy != null) {
                    throw new EcoDMSRestExceptionV2(
                            HttpStatus.CONFLICT,
                            "DOCUMENT_LOCKED",
                            String.format("Inbox document %s is locked by %s", docId, lockedBy)
                    );
                }
                // Releases the probe lock before the move, as in classifyInboxDocument.
                apiHandler.unlockInboxDocument(docId, false);

                Long retval = apiHandler.moveInboxFileToArchive(docId, archiveId);
                SuccessResponse<Long> response = SuccessResponse.of(
                        HttpStatus.OK.value(),
                        String.format("Inbox document %s successfully archived", docId),
                        retval
                );
                return ResponseEntity.ok(response);
            });
        } catch (EcoDMSException e) {
            // Same message-based split as in classification, but the full message is embedded
            // without stripping any suffix.
            if (e.getMessage().contains("Document not found")) {
                throw new EcoDMSRestExceptionV2(
                        HttpStatus.NOT_FOUND,
                        String.format(Constants.NOT_FOUND, "INBOX_DOCUMENT"),
                        String.format(Constants.NOT_FOUND_MESSAGE, "Inbox document", docId)
                );
            } else {
                throw new EcoDMSRestExceptionV2(
                        HttpStatus.BAD_REQUEST,
                        Constants.MISSING_REQUIRED_FIELD,
                        String.format(Constants.CANNOT_BE_NULL_MESSAGE, e.getMessage())
                );
            }
        }
    }

    /**
     * Tries to take the inbox lock; a null docId gives 400. A holder name returned by the API
     * yields 409 DOCUMENT_ALREADY_LOCKED, and any EcoDMSException yields 404.
     */
    public ResponseEntity<?> lockInboxDocument(Long docId) {
        if (docId == null) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.BAD_REQUEST,
                    Constants.MISSING_REQUIRED_FIELD,
                    String.format(Constants.CANNOT_BE_NULL_MESSAGE, "docId"));
        }

        try {
            return this.ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
                String lockedBy = apiHandler.lockInboxDocument(docId);
                if (lockedBy == null) {
                    SuccessResponse<Boolean> response = SuccessResponse.of(
                            HttpStatus.OK.value(),
                            "Document locked.",
                            true
                    );
                    // Only the data of the SuccessResponse is sent, so clients receive a bare true
                    // instead of the wrapper.
                    return ResponseEntity.ok(response.getData());
                } else {
                    throw new EcoDMSRestExceptionV2(
                            HttpStatus.CONFLICT,
                            "DOCUMENT_ALREADY_LOCKED",
                            String.format("Inbox document %s is locked by %s", docId, lockedBy)
                    );
                }
            });
        } catch (EcoDMSException e) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.NOT_FOUND,
                    String.format(Constants.NOT_FOUND, "INBOX_DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Inbox document", docId)
            );
        }
    }

    /**
     * Releases the inbox lock with the same false flag used by the probe paths; a false result
     * becomes 409 DOCUMENT_NOT_UNLOCKED and an EcoDMSException becomes 404. As with locking, the
     * success body is a bare true.
     */
    public ResponseEntity<?> unlockInboxDocument(Long docId) {
        if (docId == null) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.BAD_REQUEST,
                    Constants.MISSING_REQUIRED_FIELD,
                    String.format(Constants.CANNOT_BE_NULL_MESSAGE, "docId"));
        }

        try {
            return this.ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
                boolean success = apiHandler.unlockInboxDocument(docId, false);
                if (success) {
                    SuccessResponse<Boolean> response = SuccessResponse.of(
                            HttpStatus.OK.value(),
                            "Document unlocked.",
                            true
                    );
                    return ResponseEntity.ok(response.getData());
                } else {
                    throw new EcoDMSRestExceptionV2(
                            HttpStatus.CONFLICT,
                            "DOCUMENT_NOT_UNLOCKED",
                            String.format("Inbox document %s could not be unlocked", docId)
                    );
                }
            });
        } catch (EcoDMSException e) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.NOT_FOUND,
                    String.format(Constants.NOT_FOUND, "INBOX_DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Inbox document", docId)
            );
        }
    }

    /**
     * Reads the lock holder without taking the lock. Null maps to a LockStatusResponse of false
     * with no holder, and any name maps to true with that name; both answer 200.
     */
    public ResponseEntity<?> isDocumentLocked(Long docId) {
        if (docId == null) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.BAD_REQUEST,
                    Constants.MISSING_REQUIRED_FIELD,
                    String.format(Constants.CANNOT_BE_NULL_MESSAGE, "docId"));
        }

        try {
            return this.ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
                String lockedBy = apiHandler.getInboxDocumentLockedBy(docId);
                if (lockedBy == null) {
                    LockStatusResponse response = new LockStatusResponse(false, null);
                    return ResponseEntity.ok(response);
                } else {
                    LockStatusResponse response = new LockStatusResponse(true, lockedBy);
                    return ResponseEntity.ok(response);
                }
            });
        } catch (EcoDMSException e) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.NOT_FOUND,
                    String.format(Constants.NOT_FOUND, "INBOX_DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Inbox document", docId)
            );
        }
    }

    /**
     * Downloads the inbox document to a local file, runs template classification for templateName
     * against that file, and returns the resulting map. The downloaded file is deleted in finally
     * whether or not classification succeeded.
     */
    public ResponseEntity<?> getInboxClassificationForTemplate(String templateName, Long inboxDocId) throws EcoDMSException {
        return this.ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
            EcoDocFile file = null;
            try {
                // EcoDocFile carries the local file plus its name and type; the name only feeds
                // the response message.
                file = apiHandler.downloadInboxDocument(inboxDocId);

                SuccessResponse<Map<String, EcoDMSDocumentInformation>> response = SuccessResponse.of(
                        HttpStatus.OK.value(),
                        String.format("Template classification for inbox document: %s", file.getDocumentName()),
                        apiHandler.getClassificationForTemplate(templateName, file.getDocumentFile())
                );
                return ResponseEntity.ok(response);
            } catch (EcoDMSException e) {
                // Any EcoDMSException from the download or the classification is mapped to 404
                // here, inside the callback.
                throw new EcoDMSRestExceptionV2(
                        HttpStatus.NOT_FOUND,
                        String.format(Constants.NOT_FOUND, "INBOX_DOCUMENT"),
                        String.format(Constants.NOT_FOUND_MESSAGE, "Inbox document", inboxDocId));
            } finally {
                // file stays null if the download threw, so there is nothing to delete in that
                // case.
                if (file != null) {
                    FileUtils.deleteQuietly(file.getDocumentFile());
                }
            }
        });
    }

    /**
     * Downloads the inbox document and returns the map from
     * getClassificationWithTemplateRecognition. Unlike the template-specific variant, API errors
     * are not mapped and propagate.
     */
    public ResponseEntity<?> getTemplateForInboxDocument(long docId) throws EcoDMSException {
        return this.ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
            File file = null;
            try {
                file = apiHandler.downloadInboxDocument(docId).getDocumentFile();
                Map<String, EcoDMSDocumentInformation> retval = apiHandler.getClassificationWithTemplateRecognition(file);
                SuccessResponse<Map<String, EcoDMSDocumentInformation>> response = SuccessResponse.of(
                        HttpStatus.OK.value(),
                        "Templates for document uploaded document",
                        retval
                );
                return ResponseEntity.ok(response);
            } finally {
                if (file != null) {
                    try {
                        // forceDelete throws when deletion fails; catching and logging keeps that
                        // from replacing the response or an exception already leaving the try
                        // block.
                        FileUtils.forceDelete(file);
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                    }
                }
            }
        });
    }

    /**
     * Returns an inbox document as a download. The file is read fully into memory, the temporary
     * copy is deleted, and headers are set from the document's type and name. Any failure while
     * downloading or reading becomes 404.
     */
    public HttpEntity<byte[]> getInboxDocument(Long docId) {
        try {
            return this.ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
                HttpHeaders header = new HttpHeaders();
                EcoDocFile fileData;
                byte[] documentBody;
                try {
                    fileData = apiHandler.downloadInboxDocument(docId);
                    // try-with-resources closes the stream before the file is deleted below.
                    try (FileInputStream fs = new FileInputStream(fileData.getDocumentFile())) {
                        documentBody = IOUtils.toByteArray(fs);
                    }
                    FileUtils.deleteQuietly(fileData.getDocumentFile());
                    // Clears the reference so the EcoDocFile no longer points at the deleted file.
                    fileData.setDocumentFile(null);
                } catch (Exception e1) {
                    // The catch covers I/O errors as well as API errors, and all are reported as a
                    // missing document.
                    throw new EcoDMSRestExceptionV2(
                            HttpStatus.NOT_FOUND,
                            String.format(Constants.NOT_FOUND, "INBOX_DOCUMENT"),
                            String.format(Constants.NOT_FOUND_MESSAGE, "Inbox document", docId));
                }
                // The stored type becomes the subtype, e.g. "pdf" gives application/pdf; a null or
                // empty type falls back to application/octet-stream.
                if (fileData.getDocumentType() != null && !fileData.getDocumentType().isEmpty()) {
                    header.setContentType(new MediaType("application", fileData.getDocumentType()));
                } else {
                    header.setContentType(new MediaType("application", "octet-stream"));
                }
                String name = fileData.getDocumentName();
                // Spaces in the name become underscores, e.g. "Scan 01.pdf" becomes Scan_01.pdf,
                // since the filename is written unquoted.
                header.set(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + name.replace(" ", "_"));
                header.setContentLength(documentBody.length);
                // Unlike the other methods, this returns an HttpEntity, which carries headers and
                // body but no status.
                return new HttpEntity<byte[]>(documentBody, header);
            });
        } catch (EcoDMSException e) {
            // Errors raised while obtaining the handler, outside the inner try, get the same 404.
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.NOT_FOUND,
                    String.format(Constants.NOT_FOUND, "INBOX_DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Inbox document", docId));
        }
    }

}
