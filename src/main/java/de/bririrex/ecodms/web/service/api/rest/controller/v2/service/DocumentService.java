/*
 * Spring service that carries out document requests against a document archive API: uploads with
 * optional PDF renditions, new versions, buffered and streamed downloads, ZIP bundles, version
 * lists, barcodes, trash, links, classifications, page counts, thumbnails, PDF page sizes and
 * template recognition. Every archive call runs as a lambda passed to
 * ecoDMSAuthService.executeWithApiHandler, which hands it an API handler and returns the lambda's
 * result. Uploaded multipart parts are first copied into a fresh temporary directory through
 * multipartToFile, and most flows remove that directory in a finally block; files the archive
 * downloads to disk are deleted once read. Successful results are wrapped in SuccessResponse
 * inside a ResponseEntity. Archive failures are mostly turned into EcoDMSRestExceptionV2 with 404,
 * and bad input into 400.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.service;

import de.bririrex.ecodms.api.types.EcoDMSDocumentInformation;
import de.bririrex.ecodms.api.types.EcoDMSDuplicates;
import de.bririrex.ecodms.api.types.EcoDMSVersion;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoDocFile;
import de.bririrex.ecodms.ecodmsjavaclient.ecopreview.EcoThumbnail;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.EcoDMSRestException;
import de.bririrex.ecodms.web.service.api.rest.controller.formatter.EcoDMSVersionFormatter;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.data.PageBox;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.exception.EcoDMSRestExceptionV2;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.response.SuccessResponse;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.util.Constants;
import de.bririrex.ecodms.web.service.api.webdav.EcoDMSWebDavFileHolder;
import de.ecodms.tools.getbarcode.EcoDMSBarcodeSearchResult;
import de.ecodms.tools.getbarcode.EcoDMSBarcodeTypes;

import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring creates one instance under the default singleton scope and shares it across requests, so
 * all per-request state lives in locals, lambdas and per-call temporary directories; the two
 * injected fields are only read.
 */
@Slf4j
@Service
public class DocumentService {

    /**
     * Gateway for every archive call in this class; each use passes a lambda that receives the API
     * handler and whose return value (or exception) comes back to the caller.
     */
    private EcoDMSAuthService ecoDMSAuthService;
    /**
     * Holds multipart files under a UUID key; uploadFileWebDAV looks a file up here and removes it
     * once the upload has returned a response.
     */
    private EcoDMSWebDavFileHolder webDavFiles;

    /**
     * Constructor injection sets both collaborators; nothing else in the class assigns them.
     */
    public DocumentService(@Autowired EcoDMSAuthService ecoDMSAuthService, @Autowired EcoDMSWebDavFileHolder webDavFiles) {
        this.ecoDMSAuthService = ecoDMSAuthService;
        this.webDavFiles = webDavFiles;
    }

    /**
     * Archives a file, optionally with a separate PDF rendition, and answers 201 with the new
     * document id; with checkDuplicates set, any duplicate found answers 409 with the duplicate
     * list and nothing is uploaded.
     */
    public ResponseEntity<?> uploadFileWithPdf(final MultipartFile multipartFile, final MultipartFile pdfFile, final boolean versionControl, final boolean checkDuplicates) throws EcoDMSException, IOException, EcoDMSRestException {

        // The duplicate check runs before anything is written here, and internalCheckDuplicates
        // rejects a null or empty file itself, so with checkDuplicates true a missing file fails
        // there with its own 400 message rather than at the check below.
        if (checkDuplicates) {
            final EcoDMSDuplicates duplicates = internalCheckDuplicates(multipartFile, null);
            if (!duplicates.getDuplicates().isEmpty()) {
                SuccessResponse<EcoDMSDuplicates> dupResponse = SuccessResponse.of(HttpStatus.CONFLICT.value(),
                        "Duplicates found — upload aborted.", duplicates);
                return ResponseEntity.status(HttpStatus.CONFLICT).body(dupResponse);
            }
        }

        // Each call gets its own directory with a generated unique name, so parallel uploads of
        // files with the same original name cannot collide.
        final File uploadTempDir = Files.createTempDirectory("uploadFileWithPdf_").toFile();
        File inputFile = null;
        File inputPdfFile = null;
        try {
            // The main file is required, while the PDF part is optional: a null or empty pdfFile
            // leaves inputPdfFile null, and the archive is then called with null for the
            // rendition.
            if (multipartFile == null || multipartFile.isEmpty()) {
                throw new EcoDMSRestExceptionV2(
                        HttpStatus.BAD_REQUEST,
                        Constants.MISSING_REQUIRED_FIELD,
                        String.format(Constants.CANNOT_BE_NULL_MESSAGE, "File"));
            }
            inputFile = this.multipartToFile(multipartFile, uploadTempDir);
            if (pdfFile != null && !pdfFile.isEmpty()) {
                inputPdfFile = this.multipartToFile(pdfFile, uploadTempDir);
            }
            // The lambda can only capture effectively final locals, and inputFile and inputPdfFile
            // are reassigned above, so their values are copied into these final variables first.
            File finalInputFile = inputFile;
            File finalInputPdfFile = inputPdfFile;
            final Long docID = ecoDMSAuthService.executeWithApiHandler(api ->
                    api.uploadFileToArchive(finalInputFile, finalInputPdfFile, versionControl));

            // The message reflects whether a PDF part was actually stored, not whether one was
            // sent; an empty PDF part counts as absent.
            String msg = (inputPdfFile != null) ? "File and PDF uploaded successfully." : "File uploaded successfully.";
            SuccessResponse<Long> response = SuccessResponse.of(HttpStatus.CREATED.value(), msg, docID);
            return ResponseEntity.status(HttpStatus.CREATED).body(response);
        } finally {
            // Runs on success and on every exception; deleteQuietly accepts null for files never
            // created, and deleting the directory last also removes anything still inside it.
            FileUtils.deleteQuietly(inputFile);
            FileUtils.deleteQuietly(inputPdfFile);
            FileUtils.deleteQuietly(uploadTempDir);
        }
    }

    /**
     * Upload without a PDF rendition; an empty file fails with 400 here before delegating to
     * uploadFileWithPdf with a null PDF.
     */
    public ResponseEntity<?> uploadFile(MultipartFile multipartFile, boolean versionControl, boolean checkDuplicates) throws EcoDMSException, EcoDMSRestException, IOException {

        if (multipartFile.isEmpty()) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.BAD_REQUEST,
                    Constants.MISSING_REQUIRED_FIELD,
                    String.format(Constants.CANNOT_BE_NULL_MESSAGE, "File"));
        }

        return uploadFileWithPdf(multipartFile, null, versionControl, checkDuplicates);
    }

    /**
     * Uploads a file that was stored earlier in the file holder under the given UUID; an unknown
     * UUID or an empty stored file gives 400.
     */
    public ResponseEntity<?> uploadFileWebDAV(String uuid, boolean versionControl, boolean checkDuplicates) throws EcoDMSException, EcoDMSRestException, IOException {

        MultipartFile multipartFile = webDavFiles.getFileByUUid(uuid);
        if (multipartFile == null || multipartFile.isEmpty()) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.BAD_REQUEST,
                    String.format(Constants.NOT_FOUND_MESSAGE, "File with uuid", uuid),
                    String.format(Constants.CANNOT_BE_NULL_MESSAGE, "File"));
        }

        ResponseEntity<?> entity = uploadFileWithPdf(multipartFile, null, versionControl, checkDuplicates);
        // The held file is removed only after uploadFileWithPdf returns, which includes the 409
        // duplicate response; if the upload throws, this line is skipped and the file stays in the
        // holder.
        webDavFiles.removeByUUid(uuid);

        return entity;
    }

    /**
     * Adds the uploaded file as a new version of docId, passing the fixed flag on to the archive,
     * and answers 201 with true; a duplicate check, when requested, can answer 409 first.
     */
    public ResponseEntity<?> addVersionToDocument(final MultipartFile multipartFile, Long docId, boolean fixed, boolean checkDuplicates) throws EcoDMSRestException, EcoDMSException, IOException {

        // A non-null response means duplicates were found and must be returned unchanged; null
        // means continue.
        ResponseEntity<?> resp = uploadDuplicateCheck(multipartFile, checkDuplicates);
        if (resp != null) return resp;

        File uploadTempDir = null;
        try {
            if (multipartFile == null || multipartFile.isEmpty()) {
                throw new EcoDMSRestExceptionV2(HttpStatus.BAD_REQUEST, String.valueOf(HttpStatus.BAD_REQUEST.value()), "Nothing to write to upload file!! MultipartFile is NULL!!");
            }

            // The temporary directory is created only after the file has been checked, so the
            // finally block sees null on that early failure and skips the delete.
            uploadTempDir = Files.createTempDirectory("addVersionToDocument_").toFile();

            log.debug("##### REST Controller has got MultipartFile. ByteSize: {}", multipartFile.getBytes().length);
            File inputFile = this.multipartToFile(multipartFile, uploadTempDir);

            log.debug("ContentType: {} OriginalFileName: {}", multipartFile.getContentType(), inputFile.getName());
            // The archive reports success as a boolean, and false is turned into 400 below rather
            // than a success response.
            final boolean updateStatus = ecoDMSAuthService.executeWithApiHandler(api ->
                    api.addFileVersionToDocument(docId, inputFile, fixed));
            // The input file is deleted right after the archive call; the directory itself is
            // removed in finally.
            FileUtils.deleteQuietly(inputFile);

            if (!updateStatus) {
                throw new EcoDMSRestExceptionV2(HttpStatus.BAD_REQUEST,
                        String.valueOf(HttpStatus.BAD_REQUEST.value()),"Failed to add new version to document.");
            }

            log.debug("New file version has been added to docid: {}", docId);
            SuccessResponse<Boolean> response = SuccessResponse.of(HttpStatus.CREATED.value(), "New version added to document.", true);
            return ResponseEntity.status(HttpStatus.CREATED).body(response);
        } catch (EcoDMSException e) {
            // Archive errors are split by message text: a message containing "abgeschlossen"
            // becomes 400 CANNOT_ADD_VERSION for docId, and any other archive error is reported as
            // 404 for the document.
            if (e.getMessage().contains("abgeschlossen")) {
                throw new EcoDMSRestExceptionV2(HttpStatus.BAD_REQUEST, Constants.CANNOT_ADD_VERSION,
                        String.format(Constants.CANNOT_ADD_VERSION_MESSAGE, docId));
            }
            throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Document", docId));
        } finally {
            // uploadDuplicateCheck and the empty-file check run before the directory exists, so it
            // can still be null here.
            if (uploadTempDir != null) {
                FileUtils.deleteQuietly(uploadTempDir);
            }

        }
    }

    /**
     * Shared by the two version-adding methods: returns null when checking is off or no duplicates
     * exist, otherwise a ready 409 response carrying the duplicates that the caller returns as is.
     */
    @Nullable
    private ResponseEntity<?> uploadDuplicateCheck(MultipartFile multipartFile, boolean checkDuplicates) throws EcoDMSRestException, EcoDMSException, IOException {
        if (checkDuplicates) {
            final EcoDMSDuplicates dup = internalCheckDuplicates(multipartFile, null);
            if (!dup.getDuplicates().isEmpty()) {
                SuccessResponse<EcoDMSDuplicates> resp = SuccessResponse.of(HttpStatus.CONFLICT.value(),
                        "Duplicates found — version add aborted.", dup);
                return ResponseEntity.status(HttpStatus.CONFLICT).body(resp);
            }
        }
        return null;
    }

    /**
     * Writes the multipart content to a file inside tmpDir under its original base name and
     * returns that file; the caller owns the file and must delete it or its directory.
     */
    private File multipartToFile(MultipartFile multipart, File tmpDir) throws IOException {
        // only the base name of the client supplied file name is used, so the file stays inside tmpDir
        File tmpFile = new File(tmpDir, new File(multipart.getOriginalFilename()).getName());
        // Both streams are closed when the copy ends or fails; a failing copy leaves a partial
        // file that the caller's directory cleanup removes.
        try (InputStream in = multipart.getInputStream();
             OutputStream out = Files.newOutputStream(tmpFile.toPath())) {
            FileCopyUtils.copy(in, out);
        }
        return tmpFile;
    }

    /**
     * Like addVersionToDocument, but the new version carries a PDF rendition; here both the file
     * and the PDF are required, each missing one giving its own 400 message.
     */
    public ResponseEntity<?> addVersionWithPdfToDocument(final MultipartFile multipartFile, final MultipartFile pdfFile, Long docId, boolean fixed, boolean checkDuplicates) throws EcoDMSRestException, EcoDMSException, IOException {
        ResponseEntity<?> resp = this.uploadDuplicateCheck(multipartFile, checkDuplicates);
        if (resp != null) return resp;
        File uploadTempDir = null;
        try {
            if (multipartFile == null || multipartFile.isEmpty()) {
                throw new EcoDMSRestExceptionV2(HttpStatus.BAD_REQUEST, String.valueOf(HttpStatus.BAD_REQUEST.value()),
                        "Nothing to write to upload file!! MultipartFile is NULL!!");
            }

            // Unlike uploadFileWithPdf, where the PDF is optional, a missing PDF is rejected
            // before any temporary directory is created.
            if (pdfFile == null || pdfFile.isEmpty()) {
                throw new EcoDMSRestExceptionV2(HttpStatus.BAD_REQUEST, String.valueOf(HttpStatus.BAD_REQUEST.value()),
                        "Nothing to write to upload file!! PdfFile is NULL!!");
            }

            uploadTempDir = Files.createTempDirectory("addVersionWithPdfToDocument_").toFile();

            log.debug("##### REST Controller has got MultipartFile. ByteSize: {}", multipartFile.getBytes().length);
            log.debug("##### REST Controller has got Pdf MultipartFile. ByteSize: {}", pdfFile.getBytes().length);

            File inputFile = this.multipartToFile(multipartFile, uploadTempDir);
            File versionPdfFile = this.multipartToFile(pdfFile, uploadTempDir);

            log.debug("ContentType: {} OriginalFileName: {}", multipartFile.getContentType(), inputFile.getName());
            log.debug("ContentType: {} PDF-FileName: {}", pdfFile.getContentType(), versionPdfFile.getName());

            // Both files are handed to the archive in one call; they are deleted right afterwards,
            // before the success flag is checked.
            final boolean updateStatus = ecoDMSAuthService.executeWithApiHandler(api ->
                    api.addFileVersionWithPdfToDocument(docId, inputFile, versionPdfFile, fixed));
            FileUtils.deleteQuietly(inputFile);
            FileUtils.deleteQuietly(versionPdfFile);

            if (!updateStatus) {
                throw new EcoDMSRestExceptionV2(HttpStatus.BAD_REQUEST, String.valueOf(HttpStatus.BAD_REQUEST.value()),
                        "Failed to add new version to document.");
            }

            log.debug("New file version has been added to docid: {}", docId);
            SuccessResponse<Boolean> response = SuccessResponse.of(HttpStatus.CREATED.value(),
                    "New version with PDF added to document.", true);
            return ResponseEntity.status(HttpStatus.CREATED).body(response);
        } catch (EcoDMSException e) {
            // Same error mapping as addVersionToDocument: "abgeschlossen" in the message gives 400
            // CANNOT_ADD_VERSION, every other archive error gives 404 for the document.
            if (e.getMessage().contains("abgeschlossen")) {
                throw new EcoDMSRestExceptionV2(HttpStatus.BAD_REQUEST, Constants.CANNOT_ADD_VERSION,
                        String.format(Constants.CANNOT_ADD_VERSION_MESSAGE, docId));
            }
            throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Document", docId));
        } finally {
            if (uploadTempDir != null) {
                FileUtils.deleteQuietly(uploadTempDir);
            }
        }
    }

    /**
     * Streams the current document straight into the servlet response without a classification id.
     */
    public void getDocument(Long docId, HttpServletResponse response) throws EcoDMSRestException {
        internalDownloadFile(docId, null, response);
    }

    /**
     * Returns the whole document in memory for the given classification id; clDocId may be null.
     */
    public HttpEntity<byte[]> getDocumentWithClassification(Long docId, Long clDocId) throws EcoDMSRestException, EcoDMSException {
        return internalDownloadFileDirect(docId, clDocId);
    }

    /**
     * Downloads to a temporary file, reads it fully into a byte array, deletes the file and
     * returns the bytes with content type, attachment name and length headers; the whole body is
     * held in memory.
     */
    private HttpEntity<byte[]> internalDownloadFileDirect(final Long docId, final Long clDocId) throws EcoDMSRestException {

        try {
            return ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
                byte[] documentBody = null;
                final HttpHeaders header = new HttpHeaders();
                // A null clDocId is passed to the archive as -1.
                Long classifyId = -1L;
                if (clDocId != null) {
                    classifyId = clDocId;
                }
                final EcoDocFile fileData = apiHandler.download(docId, classifyId);
                // A download whose file does not exist on disk is reported as 404 for the
                // document.
                if (fileData.getDocumentFile().exists()) {
                    FileInputStream fs = new FileInputStream(fileData.getDocumentFile());
                    documentBody = IOUtils.toByteArray(fs);
                    fs.close();
                    // The temporary download is deleted as soon as its bytes are in memory, and
                    // the reference is cleared on the returned object.
                    FileUtils.deleteQuietly(fileData.getDocumentFile());
                    fileData.setDocumentFile(null);
                } else {
                    throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "DOCUMENT"),
                            String.format(Constants.NOT_FOUND_MESSAGE, "Document", docId));
                }
                // The type is always built as application/<documentType>; for example a
                // documentType of "pdf" gives application/pdf, and a null or empty type gives
                // application/octet-stream.
                if (fileData.getDocumentType() == null || fileData.getDocumentType().isEmpty()) {
                    header.setContentType(new MediaType("application", "octet-stream"));
                } else {
                    header.setContentType(new MediaType("application", fileData.getDocumentType()));
                }
                // Spaces in the file name become underscores, so "my scan.pdf" is sent as
                // attachment; filename=my_scan.pdf.
                header.set(HttpHeaders.CONTENT_DISPOSITION,
                        "attachment; filename=" + fileData.getDocumentName().replace(" ", "_"));
                header.setContentLength(documentBody.length);
                return new HttpEntity<>(documentBody, header);
            });
        } catch (EcoDMSException e) {
            log.error(e.getMessage(), e);
            throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Document", docId));
        }
    }

    /**
     * Streams a document into the servlet response: the file name is fetched first, headers are
     * derived from it, then the archive writes the content directly to the response output stream.
     */
    private void internalDownloadFile(final Long docId, final Long clDocId, HttpServletResponse response) throws EcoDMSRestException {

        try {
            ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
                // This lookup takes the ids as strings, so a missing clDocId becomes "-1"; a
                // failure here is outside the inner try and reaches the outer catch.
                final String fileName = apiHandler.getConnectionManager().getEcoArchiveClient().getFileNameForDocId(docId.toString(), clDocId != null ? clDocId.toString() : "-1");
                Long classifyId = -1L;
                try {
                    if (clDocId != null) {
                        classifyId = clDocId;
                    }
                    // The content type is guessed from the file name's extension, for example
                    // "a.png" gives image/png; an unknown or missing extension falls back to
                    // application/octet-stream.
                    String contentType = URLConnection.guessContentTypeFromName(fileName);
                    if (contentType != null) {
                        response.setContentType(contentType);
                    } else {
                        response.setContentType("application/octet-stream");
                    }
                    // Headers must be set before the body is written, because the servlet response
                    // is committed once output starts and later header changes are ignored.
                    response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + fileName.replace(" ", "_"));
                    apiHandler.downloadDocumentStreamed(docId, classifyId, response.getOutputStream());
                } catch (Exception e) {
                    throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "DOCUMENT"),
                            String.format(Constants.NOT_FOUND_MESSAGE, "Document", docId));
                }
                // The result is ignored; a value is returned only because the lambda must return
                // one.
                return "";
            });
        } catch (EcoDMSException e) {
            log.error(e.getMessage(), e);
            throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Document", docId));
        }
    }

    /**
     * Writes all requested documents as one ZIP archive to out, one entry per id in list order;
     * names already used in this archive are tracked so each entry name is unique.
     */
    public void streamZipTo(OutputStream out, List<String> docIds) throws IOException {
        // All ids are parsed before the archive is opened, so one bad id fails the whole request
        // with 400 before any entry is written.
        final List<Long> parsed = parseDocIds(docIds);

        // Closing the ZipOutputStream also closes out, so the caller's stream is closed when this
        // method returns or throws.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            final Set<String> usedNames = new HashSet<>();

            for (Long id : parsed) {
                this.writeDocumentEntry(zip, id, usedNames);
                // Passes the finished entry's bytes on to out after each document instead of
                // holding them until the end.
                zip.flush();
            }
            // Writes the ZIP central directory after the last entry, before the try block closes
            // the stream.
            zip.finish();
        }
    }

    /**
     * The ids of a zip request as numbers; a missing list or an id that is no number gives 400.
     * The download jobs check their ids with it too.
     */
    List<Long> parseDocIds(List<String> docIds) {
        // A null or empty list fails with MISSING_REQUIRED_FIELD rather than producing an empty
        // archive.
        if (docIds == null || docIds.isEmpty()) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.BAD_REQUEST,
                    Constants.MISSING_REQUIRED_FIELD,
                    String.format(Constants.CANNOT_BE_NULL_MESSAGE, "docIds")
            );
        }

        final List<Long> parsed = new ArrayList<>(docIds.size());
        // Ids are parsed in order and the first bad one stops the loop: ["12", "x"] fails with
        // "Invalid docId: x", and so do values with spaces such as " 12" or values beyond the long
        // range, since Long.parseLong rejects them.
        for (String s : docIds) {
            try {
                parsed.add(Long.parseLong(s));
            }catch (NumberFormatException e) {
                throw new EcoDMSRestExceptionV2(
                        HttpStatus.BAD_REQUEST,
                        String.valueOf(HttpStatus.BAD_REQUEST.value()),
                        String.format("Invalid docId: %s", s)
                );
            }
        }
        return parsed;
    }

    /**
     * Downloads one document, derives a safe and unique entry name, copies the file into the
     * archive and deletes the temporary download; usedNames is shared across all calls for the
     * same archive and is updated here.
     */
    void writeDocumentEntry(ZipOutputStream zip,
                                    Long docId,
                                    Set<String> usedNames) throws IOException {

        final EcoDocFile df;
        try {
            // The archive is always asked for the document with -1 as classification id, so no
            // classification is selected.
            df = ecoDMSAuthService.executeWithApiHandler(api -> api.download(docId, -1L));
        } catch (EcoDMSException e) {
            // Archive failures are wrapped in IOException because this method, and streamZipTo
            // above it, only declare IOException.
            throw new IOException(e);
        }

        String base = df.getDocumentName();
        // A missing or empty name falls back to the id, for example "document_42" for document 42.
        if (base == null || base.isEmpty()) {
            base = "document_" + docId;
        }
        // Backslash, slash, colon, asterisk, question mark, double quote, angle brackets, pipe,
        // CR, LF and tab each become an underscore, so "a/b:c.pdf" becomes "a_b_c.pdf".
        base = base.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_");

        // A name already used in this archive gets "_<docId>" appended after the full name,
        // extension included. For example, a second "scan.pdf" from document 17 becomes
        // "scan.pdf_17", and a third one "scan.pdf_17_2".
        String name = base;
        for (int n = 1; usedNames.contains(name); n++) {
            name = base + "_" + docId + (n > 1 ? "_" + n : "");
        }
        // The chosen name is recorded before the entry is written, so later documents in the same
        // archive avoid it even if this copy fails.
        usedNames.add(name);

        ZipEntry entry = new ZipEntry(name);
        zip.putNextEntry(entry);

        // The file content is streamed into the open entry without loading it into memory.
        try (FileInputStream fis = new FileInputStream(df.getDocumentFile())) {
            IOUtils.copy(fis, zip);
        } finally {
            // The downloaded temporary file is removed, also when copying it into the archive fails.
            if (df.getDocumentFile() != null) df.getDocumentFile().delete();
        }

        // Reached only when the copy succeeded; a failed copy throws out of the method with the
        // entry still open.
        zip.closeEntry();
    }

    /**
     * Buffered download of one version for a given classification id.
     */
    public HttpEntity<byte[]> getDocumentVersionWithClassification(Long docId, Long clDocId, Long version) throws EcoDMSException, EcoDMSRestException, IOException {
        return this.internalDownloadFileVersion(docId, clDocId, version);
    }

    /**
     * Buffered download of one version; the classification id is passed as null and becomes -1
     * below.
     */
    public HttpEntity<byte[]> getDocumentVersion(Long docId, Long version) throws EcoDMSException, EcoDMSRestException, IOException {
        return this.internalDownloadFileVersion(docId, null, version);
    }

    /**
     * Streams one version into the servlet response without a classification id.
     */
    public void getDocumentVersionStreamed(Long docId, Long version, HttpServletResponse response) throws EcoDMSException, EcoDMSRestException, IOException {
        this.internalDownloadFileVersionStreamed(docId, null, version, response);
    }

    /**
     * Lists the versions of a document, each wrapped in EcoDMSVersionFormatter in the order the
     * archive returns them; any archive error gives 404 for the document.
     */
    public ResponseEntity<?> readDocumentVersions(final Long docId) throws EcoDMSRestException, EcoDMSException {

        try {
            List<EcoDMSVersionFormatter> versions = new ArrayList<>();
            // The archive call runs once, and the formatting loop runs on its returned list
            // outside the lambda.
            for (EcoDMSVersion act : ecoDMSAuthService.executeWithApiHandler(apiHandler -> apiHandler.getVersions(docId))) {
                versions.add(new EcoDMSVersionFormatter(act));
            }
            SuccessResponse<List<EcoDMSVersionFormatter>> response = SuccessResponse.of(HttpStatus.OK.value(),
                    "Document versions retrieved.", versions);
            return ResponseEntity.ok(response);
        } catch (EcoDMSException e) {
            throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Document", docId));
        }
    }

    /**
     * Buffered version download: checks that the version id occurs among the document's versions,
     * downloads it to a temporary file, reads it into memory, deletes the file and returns bytes
     * with headers built as in internalDownloadFileDirect.
     */
    private HttpEntity<byte[]> internalDownloadFileVersion(final Long docId, final Long clDocId, final Long version) throws EcoDMSRestException, EcoDMSException {

        try {
            return ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
                byte[] documentBody = null;
                final HttpHeaders header = new HttpHeaders();
                Long classifyId = -1L;
                if (clDocId != null) {
                    classifyId = clDocId;
                }

                boolean versionExists = false;
                // Each version is compared to the requested id; a missing version gives 404
                // VERSION before any download is started.
                for (EcoDMSVersion docVersion : apiHandler.getVersions(docId)) {
                    if (docVersion.getId().equals(version)) {
                        versionExists = true;
                    }
                }
                if (!versionExists) {
                    throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "VERSION"),
                            String.format(Constants.NOT_FOUND_MESSAGE, "Version", version));
                }
                // The document id, version and classification id (-1 when none was given) select
                // the file to download.
                final EcoDocFile fileData = apiHandler.downloadVersion(docId, version, classifyId);
                if (fileData.getDocumentFile().exists()) {
                    FileInputStream fs = new FileInputStream(fileData.getDocumentFile());
                    documentBody = IOUtils.toByteArray(fs);
                    fs.close();
                    FileUtils.deleteQuietly(fileData.getDocumentFile());
                    fileData.setDocumentFile(null);
                } else {
                    throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "DOCUMENT"),
                            String.format(Constants.NOT_FOUND_MESSAGE, "Document", docId));
                }
                if (fileData.getDocumentType() == null || fileData.getDocumentType().isEmpty()) {
                    header.setContentType(new MediaType("application", "octet-stream"));
                } else {
                    header.setContentType(new MediaType("application", fileData.getDocumentType()));
                }
                header.set(HttpHeaders.CONTENT_DISPOSITION,
                        "attachment; filename=" + fileData.getDocumentName().replace(" ", "_"));
                header.setContentLength(documentBody.length);
                return new HttpEntity<>(documentBody, header);
            });
        } catch (EcoDMSException e) {
            log.error(e.getMessage(), e);
            throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Document", docId));
        }
    }

    /**
     * Streamed version download: the requested version is looked up first, its file name drives
     * the headers, then the archive writes the content straight to the response.
     */
    private void internalDownloadFileVersionStreamed(final Long docId, final Long clDocId, final Long version, HttpServletResponse response) throws EcoDMSRestException, EcoDMSException {

        try {
            ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
                Long classifyId = -1L;
                if (clDocId != null) {
                    classifyId = clDocId;
                }
                EcoDMSVersion selVersion = null;
                boolean versionExists = false;
                // The loop stops at the first matching version, whose data is needed below for the
                // file name.
                for (EcoDMSVersion docVersion : apiHandler.getVersions(docId)) {
                    if (docVersion.getId().equals(version)) {
                        selVersion = docVersion;
                        versionExists = true;
                        break;
                    }
                }
                if (!versionExists) {
                    throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "VERSION"),
                            String.format(Constants.NOT_FOUND_MESSAGE, "Version", version));
                }
                // Unlike internalDownloadFile, the file name comes from the version entry itself
                // rather than from a separate lookup.
                String fileName = selVersion.getFile();
                String contentType = URLConnection.guessContentTypeFromName(fileName);
                if (contentType != null) {
                    response.setContentType(contentType);
                } else {
                    response.setContentType("application/octet-stream");
                }
                response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + fileName.replace(" ", "_"));
                // Headers are already set at this point, which the servlet needs before the body
                // is written.
                apiHandler.downloadVersionStreamed(docId, version, classifyId, response.getOutputStream());
                // Nothing is returned to the caller; the lambda only needs a value.
                return null;
            });
        } catch (EcoDMSException e) {
            log.error(e.getMessage(), e);
            throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Document", docId));
        }
    }

    /**
     * Reads every barcode type found in the document, passing fixed values for the remaining
     * search arguments; any archive error gives 404 for the document.
     */
    public ResponseEntity<?> readDocumentBarcodes(final Long docId) {

        try {
            EcoDMSBarcodeSearchResult barcodeResult = ecoDMSAuthService.executeWithApiHandler(apiHandler ->
                    apiHandler.readDocumentBarcodes(docId, EcoDMSBarcodeTypes.ALL, -1, "", -1));
            SuccessResponse<EcoDMSBarcodeSearchResult> response = SuccessResponse.of(HttpStatus.OK.value(),
                    "Document barcodes retrieved.", barcodeResult);
            return ResponseEntity.ok(response);
        } catch (EcoDMSException e) {
            throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Document", docId));
        }
    }

    /**
     * Calls removeDocumentFromTrash for one classification id and returns the archive's success
     * flag; the response message calls this a restore.
     */
    public ResponseEntity<?> removeFromTrash(Long clDocId) throws EcoDMSException, EcoDMSRestException {

        try {
            if (clDocId == null) {
                throw new EcoDMSRestExceptionV2(
                        HttpStatus.BAD_REQUEST,
                        String.valueOf(HttpStatus.BAD_REQUEST.value()),
                        "Unable to restore document from trash. clDocId is null!");
            }
            // The archive takes a list of ids, so the single id is wrapped in a one-element list.
            final List<Long> docs = new ArrayList<>();
            docs.add(clDocId);

            Boolean success = ecoDMSAuthService.executeWithApiHandler(apiHandler ->
                    apiHandler.removeDocumentFromTrash(docs));

            SuccessResponse<Boolean> response = SuccessResponse.of(HttpStatus.OK.value(),
                    "Document restored from trash.", success);
            return ResponseEntity.ok(response);
        } catch (EcoDMSException e) {
            throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Document", clDocId));
        }
    }

    /**
     * Returns the ids of the documents linked to the given classification id; a null id gives 400
     * before the archive is asked.
     */
    public ResponseEntity<?> readLinkedDocuments(Long clDocId) throws EcoDMSException, EcoDMSRestException {
        if (clDocId == null) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.BAD_REQUEST,
                    Constants.MISSING_REQUIRED_FIELD,
                    String.format(Constants.CANNOT_BE_NULL_MESSAGE, "clDocId"));
        }

        try {
            List<Long> linkedDocuments = ecoDMSAuthService.executeWithApiHandler(apiHandler ->
                    apiHandler.readLinkedDocuments(clDocId));
            SuccessResponse<List<Long>> response = SuccessResponse.of(HttpStatus.OK.value(),
                    "Linked documents retrieved.", linkedDocuments);
            return ResponseEntity.ok(response);
        } catch (EcoDMSException e) {
            throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Document", clDocId));
        }
    }

    /**
     * Sends the classification data to the archive and answers 201 with the document id the
     * archive returns; a null argument gives 400.
     */
    public ResponseEntity<?> classifyDocument(EcoDMSDocumentInformation ecoDocInfo) throws EcoDMSException, EcoDMSRestException {

        if (ecoDocInfo == null) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.BAD_REQUEST,
                    Constants.MISSING_REQUIRED_FIELD,
                    String.format(Constants.CANNOT_BE_NULL_MESSAGE, "EcoDMSDocumentInformation"));
        }

        try {
            Long docId = ecoDMSAuthService.executeWithApiHandler(apiHandler ->
                    apiHandler.classifyDocument(ecoDocInfo));

            SuccessResponse<Long> response = SuccessResponse.of(HttpStatus.CREATED.value(),
                    "Document classified.", docId);
            return ResponseEntity.status(HttpStatus.CREATED).body(response);
        } catch (EcoDMSException e) {
            // An archive message containing "permission" is reported as 404 for the document id in
            // the request; every other archive error becomes 400 carrying the archive's own
            // message.
            if (e.getMessage().contains("permission")) {
                throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "DOCUMENT"),
                        String.format(Constants.NOT_FOUND_MESSAGE, "Document", ecoDocInfo.getDocId()));
            }
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.BAD_REQUEST,
                    Constants.MISSING_REQUIRED_FIELD,
                    e.getMessage());
        }
    }

    /**
     * Duplicate check with a caller-chosen match threshold; always answers 200 with the result,
     * even when duplicates were found.
     */
    public ResponseEntity<?> checkDuplicatesWithMaxMatchValue(final MultipartFile multipartFile, Integer maxMatchValue) throws EcoDMSException, EcoDMSRestException, IOException {
        final EcoDMSDuplicates duplicates = internalCheckDuplicates(multipartFile, maxMatchValue);
        SuccessResponse<EcoDMSDuplicates> response = SuccessResponse.of(HttpStatus.OK.value(),
                "Duplicates check completed.", duplicates);
        return ResponseEntity.ok(response);
    }

    /**
     * Duplicate check with no threshold, which passes null on to the archive.
     */
    public ResponseEntity<?> checkDuplicates(final MultipartFile multipartFile) throws EcoDMSException, EcoDMSRestException, IOException {
        final EcoDMSDuplicates duplicates = internalCheckDuplicates(multipartFile, null);
        SuccessResponse<EcoDMSDuplicates> response = SuccessResponse.of(HttpStatus.OK.value(),
                "Duplicates check completed.", duplicates);
        return ResponseEntity.ok(response);
    }

    /**
     * Validates the threshold and the file, copies the file into a temporary directory, asks the
     * archive for duplicates and removes the directory afterwards; shared by the two check
     * endpoints and the upload and version flows.
     */
    private EcoDMSDuplicates internalCheckDuplicates(final MultipartFile multipartFile, Integer maxMatchValue) throws EcoDMSRestException, EcoDMSException, IOException {

        File uploadTempDir = null;
        EcoDMSDuplicates retval;
        Float matchValueFloat = null;
        try {
            // Only 1 to 100 inclusive are accepted: 0 or 101 give 400, 100 passes, and null skips
            // this check; this check runs before the file check.
            if (maxMatchValue != null && (maxMatchValue < 1 || maxMatchValue > 100)) {
                throw new EcoDMSRestExceptionV2(HttpStatus.BAD_REQUEST,
                        String.valueOf(HttpStatus.BAD_REQUEST.value()),
                        String.format("Invalid maxMatchValue (%s). Only values between/equal 1 and 100 are allowed!", maxMatchValue));
            }
            if (multipartFile == null || multipartFile.isEmpty()) {
                throw new EcoDMSRestExceptionV2(HttpStatus.BAD_REQUEST,
                        String.valueOf(HttpStatus.BAD_REQUEST.value()),
                        "Nothing to write to upload file!! MultipartFile is NULL!!");
            }
            uploadTempDir = Files.createTempDirectory("checkDup_").toFile();

            File inputFile = this.multipartToFile(multipartFile, uploadTempDir);

            // The archive takes the threshold as a float, so 85 becomes 85.0f; null stays null.
            if (maxMatchValue != null) {
                matchValueFloat = (float) maxMatchValue;
            }
            Float finalMatchValueFloat = matchValueFloat;
            retval = ecoDMSAuthService.executeWithApiHandler(apiHandler ->
                    apiHandler.checkDuplicates(inputFile, finalMatchValueFloat));
        } finally {
            if (uploadTempDir != null) {
                try {
                    // forceDelete throws when the directory cannot be removed, unlike
                    // deleteQuietly; the catch logs that error so a cleanup failure neither hides
                    // the duplicate result nor replaces an earlier exception.
                    FileUtils.forceDelete(uploadTempDir);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            }
        }
        return retval;
    }

    /**
     * Moves one document to the trash; a null id gives 400 and any archive error gives 404 for the
     * document.
     */
    public ResponseEntity<?> moveDocumentToTrash(Long clDocId) throws EcoDMSException, EcoDMSRestException {
        if (clDocId == null) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.BAD_REQUEST,
                    Constants.MISSING_REQUIRED_FIELD,
                    String.format(Constants.CANNOT_BE_NULL_MESSAGE, "clDocId"));
        }

        final List<Long> docs = new ArrayList<>();
        docs.add(clDocId);
        try {
            Boolean success = ecoDMSAuthService.executeWithApiHandler(apiHandler ->
                    apiHandler.moveDocumentToTrash(docs));
            SuccessResponse<Boolean> response = SuccessResponse.of(HttpStatus.OK.value(),
                    "Document moved to trash.", success);
            return ResponseEntity.ok(response);
        } catch (EcoDMSException e) {
            throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Document", clDocId));
        }
    }

    /**
     * Removes links from clDocId to each listed document after validating every id; a null clDocId
     * gives 400.
     */
    public ResponseEntity<?> removeDocumentLink(Long clDocId, List<Long> linkedDocumentIds) throws EcoDMSException, EcoDMSRestException {
        if (clDocId == null) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.BAD_REQUEST,
                    String.valueOf(HttpStatus.BAD_REQUEST.value()),
                    "Unable to remove document links. clDocId is null!");
        }

        // Validation runs before the archive call, so one bad id stops the request before any link
        // is removed.
        checkIfLinkedDocumentExists(linkedDocumentIds, clDocId);

        try {
            Boolean success = ecoDMSAuthService.executeWithApiHandler(apiHandler ->
                    apiHandler.removeLinkedDocuments(clDocId, linkedDocumentIds));
            SuccessResponse<Boolean> response = SuccessResponse.of(HttpStatus.OK.value(),
                    "Document links removed.", success);
            return ResponseEntity.ok(response);
        } catch (EcoDMSException e) {
            throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Document", clDocId));
        }
    }

    /**
     * Checks each listed id in order: an id equal to docId gives 400 CANNOT_LINK_DOCUMENT, and
     * every other id must exist, which is probed by asking the archive for its versions; an empty
     * list passes without any call.
     */
    private void checkIfLinkedDocumentExists(List<Long> linkedDocumentIds, Long docId) {
        Long currentDoc = 0L;
        try {
            for (Long doc : linkedDocumentIds) {
                // For example, with docId 7 and the list [5, 7, 9], id 5 is probed first, then 7
                // stops the loop with 400 and 9 is never checked.
                if (Objects.equals(docId, doc)) {
                    throw new EcoDMSRestExceptionV2(HttpStatus.BAD_REQUEST,
                            Constants.CANNOT_LINK_DOCUMENT,
                            String.format(Constants.CANNOT_LINK_DOCUMENT_MESSAGE, docId));
                }

                // The id is recorded before the probe so that the 404 below names the document
                // whose lookup failed.
                currentDoc = doc;
                ecoDMSAuthService.executeWithApiHandler(apiHandler -> apiHandler.getVersions(doc));
            }
        } catch (EcoDMSException e) {
            // Any archive error while probing becomes 404 DOCUMENT_TO_LINK for the last id
            // recorded above.
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.NOT_FOUND,
                    String.format(Constants.NOT_FOUND, "DOCUMENT_TO_LINK"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Document to link", currentDoc)
            );
        }
    }

    /**
     * Links clDocId to each listed document after the same validation as removeDocumentLink; a
     * null clDocId gives 400.
     */
    public ResponseEntity<?> addDocumentLinks(Long clDocId, List<Long> linkedDocumentIds) {
        if (clDocId == null) {
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.BAD_REQUEST,
                    String.valueOf(HttpStatus.BAD_REQUEST.value()),
                    "Unable to link documents. clDocId is null!");
        }

        checkIfLinkedDocumentExists(linkedDocumentIds, clDocId);

        try {
            Boolean success = ecoDMSAuthService.executeWithApiHandler(apiHandler ->
                    apiHandler.addLinkedDocuments(clDocId, linkedDocumentIds));
            SuccessResponse<Boolean> response = SuccessResponse.of(HttpStatus.OK.value(),
                    "Documents linked successfully.", success);
            return ResponseEntity.ok(response);
        } catch (EcoDMSException e) {
            throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Document", clDocId));
        }
    }

    /**
     * Returns every classification record the archive holds for docId, as a list; any archive
     * error gives 404 for the document.
     */
    public ResponseEntity<?> getClassifications(Long docId) {

        try {
            List<EcoDMSDocumentInformation> docInfoResult = ecoDMSAuthService.executeWithApiHandler(apiHandler ->
                    apiHandler.getDocumentInfo(docId));
            SuccessResponse<List<EcoDMSDocumentInformation>> response = SuccessResponse.of(HttpStatus.OK.value(),
                    "Document classifications retrieved.", docInfoResult);
            return ResponseEntity.ok(response);
        } catch (EcoDMSException e) {
            throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Document", docId));
        }
    }

    /**
     * Answers with the archive's page count for the document; an archive error gives 404 PAGES
     * saying the document has no pages.
     */
    public ResponseEntity<?> getDocumentPageCount(long docId) {
        try {
            int pageCount = ecoDMSAuthService.executeWithApiHandler(apiHandler ->
                    apiHandler.getDocumentPagecount(docId));
            SuccessResponse<Integer> response = SuccessResponse.of(HttpStatus.OK.value(),
                    "Page count retrieved.", pageCount);
            return ResponseEntity.ok(response);
        } catch (EcoDMSException e) {
            throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "PAGES"),
                    String.format("Document %s has no pages", docId));
        }
    }

    /**
     * Thumbnail without a chosen version, passing -1 as the version.
     */
    public ResponseEntity<?> getThumbnail(long docId, Integer page, Integer height) throws EcoDMSException {
        return getThumbnail(docId, page, height, -1);
    }

    /**
     * Checks the requested page against the page count of the given version, then returns the
     * preview as JPEG bytes with attachment and length headers.
     */
    public ResponseEntity<?> getThumbnail(long docId, Integer page, Integer height, Integer version) throws EcoDMSException {
        // This check runs outside the try below, so its archive errors propagate as thrown instead
        // of becoming 404.
        checkPagecount(docId, page, version);

        try {
            final EcoThumbnail documentBody = ecoDMSAuthService.executeWithApiHandler(apiHandler ->
                    apiHandler.getPreviewImage(docId, page, height, version));
            final HttpHeaders headers = new HttpHeaders();
            headers.setContentType(new MediaType("image", "jpeg"));
            // The download name is built from the ids, for example document 42, page 1 gives
            // "thumbnail_inbox_42_1.jpg".
            headers.set(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=thumbnail_inbox_" + docId + "_" + page + ".jpg");
            headers.setContentLength(documentBody.getIconData().length);
            return new ResponseEntity<>(documentBody.getIconData(), headers, HttpStatus.OK);
        } catch (EcoDMSException e) {
            throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Document", docId));
        }
    }

    /**
     * Returns the displayed size of a PDF page (zero-based index): the crop box, or the media box
     * as fallback, scaled by the page's user unit and swapped for 90/270 degree rotation.
     */
    public ResponseEntity<?> getDocumentPageBox(Long docId, int docPage) {
        // Both references start as null so the finally block can tell what was actually created
        // before a failure.
        File tmpDir = null;
        EcoDocFile df = null;
        try {
            tmpDir = Files.createTempDirectory("pagebox_").toFile();
            final EcoDocFile finalDf = ecoDMSAuthService.executeWithApiHandler(api ->
                    api.download(docId, -1L));
            df = finalDf;
            // The whole downloaded PDF is read into memory and parsed; try-with-resources closes
            // the parsed document before the finally block deletes the file.
            try (PDDocument doc = Loader.loadPDF(Files.readAllBytes(finalDf.getDocumentFile().toPath()))) {
                // An index outside the document's pages makes PDFBox throw, which the catch below
                // reports as 404 PAGEBOX_NOT_FOUND.
                PDPage page = doc.getPage(docPage);

                PDRectangle base = page.getCropBox() != null ? page.getCropBox() : page.getMediaBox();
                // A user unit of zero or less is treated as 1, so the sizes stay in plain PDF
                // units.
                float userUnit = page.getUserUnit() > 0 ? page.getUserUnit() : 1.0f;

                float w = Math.abs(base.getWidth()) * userUnit;
                float h = Math.abs(base.getHeight()) * userUnit;

                // Brings any rotation into the range 0 to 359, including negative values: -90
                // becomes ((-90 % 360) + 360) % 360 = 270.
                int rot = ((page.getRotation() % 360) + 360) % 360;
                // For example a 612 by 792 page rotated 90 degrees is reported as 792 wide and 612
                // high.
                if (rot == 90 || rot == 270) {
                    float t = w;
                    w = h;
                    h = t;
                }

                PageBox dto = new PageBox(w, h);
                SuccessResponse<PageBox> response = SuccessResponse.of(HttpStatus.OK.value(),
                        "Page box retrieved.", dto);
                return ResponseEntity.ok(response);
            }
        } catch (Exception e) {
            // Every failure in this method, from the download, parsing or page lookup, gives the
            // same 404 PAGEBOX_NOT_FOUND.
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.NOT_FOUND,
                    "PAGEBOX_NOT_FOUND",
                    "Unable to read page box for document " + docId);
        } finally {
            // The downloaded file is deleted on success and on failure, whenever the download got
            // far enough to return one.
            if (df != null && df.getDocumentFile() != null) FileUtils.deleteQuietly(df.getDocumentFile());
            if (tmpDir != null) FileUtils.deleteQuietly(tmpDir);
        }
    }

    /**
     * Rejects a page outside the document: -1 from the archive means the document is unknown, and
     * a page above the count is unknown; with 3 pages, page 3 passes and page 4 gives 404 PAGE.
     */
    private void checkPagecount(long docId, int page, int version) throws EcoDMSException {
        int pageCount = ecoDMSAuthService.executeWithApiHandler(apiHandler ->
                apiHandler.getDocumentPagecount(docId, version));
        // The page count is asked for the specific version passed in, which is -1 for the
        // thumbnail call without a version.
        if (pageCount == -1) {
            throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "DOCUMENT"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Document", docId));
        } else if (pageCount < page) {
            throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "PAGE"),
                    String.format(Constants.NOT_FOUND_MESSAGE, "Page", page));
        }
    }

    /**
     * Asks the archive to create a new classification and answers 200 with the id it returns; any
     * exception is logged and becomes 400 with that exception's message.
     */
    public ResponseEntity<?> createNewClassification(EcoDMSDocumentInformation documentInformation) {
        try {
            Long retval = ecoDMSAuthService.executeWithApiHandler(apiHandler ->
                    apiHandler.createNewClassify(documentInformation));
            SuccessResponse<Long> response = SuccessResponse.of(HttpStatus.OK.value(),
                    String.format("New classification added to document %s", documentInformation.getClDocId()), retval);
            return ResponseEntity.ok(response);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new EcoDMSRestExceptionV2(
                    HttpStatus.BAD_REQUEST,
                    Constants.MISSING_REQUIRED_FIELD,
                    e.getMessage());
        }
    }

    /**
     * Downloads the document, runs template recognition on the downloaded file and returns the map
     * the archive produces; both calls run inside one handler lambda.
     */
    public ResponseEntity<?> getTemplateForDocument(long docId) throws EcoDMSException {
        return ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
            EcoDocFile file = null;
            try {
                file = apiHandler.download(docId, -1L);
                // Recognition needs a file on disk, which is why the document is downloaded first
                // instead of referenced by id.
                final Map<String, EcoDMSDocumentInformation> retval = apiHandler.getClassificationWithTemplateRecognition(file.getDocumentFile());
                SuccessResponse<Map<String, EcoDMSDocumentInformation>> response = SuccessResponse.of(HttpStatus.OK.value(),
                        String.format("Templates for document: %s", docId), retval);
                return ResponseEntity.ok(response);
            } catch (EcoDMSException e) {
                throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "DOCUMENT"),
                        String.format(Constants.NOT_FOUND_MESSAGE, "Document", docId));
            } finally {
                // The download is deleted whether recognition succeeds or fails; file stays null
                // if the download itself failed.
                if (file != null) {
                    FileUtils.deleteQuietly(file.getDocumentFile());
                }
            }
        });
    }

    /**
     * Classifies either an uploaded file or an archived document against the named template;
     * exactly one source must be given, and every archive error, including the two input errors
     * thrown here, ends as 404 naming the template.
     */
    public ResponseEntity<?> getClassificationForTemplate(String templateName, Optional<MultipartFile> multipartFile, Optional<Long> docId) throws EcoDMSException {

        return ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
            File uploadTempDir = null;
            SuccessResponse<Map<String, EcoDMSDocumentInformation>> response = null;
            try {
                // Both sources present is rejected before either is used.
                if (multipartFile.isPresent() && docId.isPresent()) {
                    throw new EcoDMSException("please define file OR docid");
                }

                // An empty uploaded part counts as absent, so with no docId the request falls
                // through to the "docid or file required" error.
                if (multipartFile.isPresent() && !multipartFile.get().isEmpty()) {
                    uploadTempDir = Files.createTempDirectory("classfortemplate_").toFile();
                    response = SuccessResponse.of(HttpStatus.OK.value(),
                            String.format("Template classification for document: %s", multipartFile.get().getOriginalFilename()),
                            apiHandler.getClassificationForTemplate(templateName, this.multipartToFile(multipartFile.get(), uploadTempDir)));
                } else if (docId.isPresent()) {
                    // The archived document is downloaded to a temporary file, and the inner
                    // finally deletes it after classification.
                    EcoDocFile file = null;
                    try {
                        file = apiHandler.download(docId.get(), -1L);
                        response = SuccessResponse.of(HttpStatus.OK.value(),
                                String.format("Template classification for document: %s", file.getDocumentName()),
                                apiHandler.getClassificationForTemplate(templateName, file.getDocumentFile()));
                    } finally {
                        if (file != null) {
                            FileUtils.deleteQuietly(file.getDocumentFile());
                        }
                    }
                } else {
                    // Raised as an archive exception so that the catch below turns it into the
                    // same 404 as the other failures.
                    throw new EcoDMSException("docid or file required");
                }
                return ResponseEntity.ok(response);
            } catch (EcoDMSException e) {
                // The 404 names the template, not the document, whichever source was used.
                throw new EcoDMSRestExceptionV2(HttpStatus.NOT_FOUND, String.format(Constants.NOT_FOUND, "DOCUMENT"),
                        String.format(Constants.NOT_FOUND_MESSAGE, "Template", templateName));
            } finally {
                if (uploadTempDir != null) {
                    try {
                        FileUtils.forceDelete(uploadTempDir);
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                    }
                }
            }
        });
    }

    /**
     * Same template recognition as the docId overload, but on an uploaded file that is copied into
     * a temporary directory first.
     */
    public ResponseEntity<?> getTemplateForDocument(MultipartFile file) throws EcoDMSException {
        return ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
            File uploadTempDir = null;
            try {
                uploadTempDir = Files.createTempDirectory("templateForFile_").toFile();
                File inputFile = this.multipartToFile(file, uploadTempDir);

                final Map<String, EcoDMSDocumentInformation> retval = apiHandler.getClassificationWithTemplateRecognition(inputFile);
                SuccessResponse<Map<String, EcoDMSDocumentInformation>> response = SuccessResponse.of(HttpStatus.OK.value(),
                        "Templates for document uploaded document", retval);
                return ResponseEntity.ok(response);
            } finally {
                if (uploadTempDir != null) {
                    try {
                        // Cleanup errors are logged rather than thrown, so they do not replace the
                        // response or an earlier exception.
                        FileUtils.forceDelete(uploadTempDir);
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                    }
                }
            }
        });
    }


}
