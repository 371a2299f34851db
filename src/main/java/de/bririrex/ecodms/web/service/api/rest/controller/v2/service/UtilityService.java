/*
 * Serves assorted read-only ecoDMS information to the REST layer: server version, license data,
 * highlight colors, templates, archives and the templates that match an uploaded file. Most
 * methods pass one EcoDMSMiniApi method reference to EcoDMSAuthService.executeWithApiHandler and
 * wrap the result in a 200 SuccessResponse. getLicenseInfo instead reads the license from the
 * security token held by EcoDMSAuthService, and getArchives goes through executeWithoutLogin.
 * getTemplateForFile writes the upload into a temporary directory, hands that file to the API and
 * removes the directory afterwards.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.service;

import de.bririrex.ecodms.api.EcoDMSMiniApi;
import de.bririrex.ecodms.api.types.EcoDMSServerVersionInfo;
import de.bririrex.ecodms.api.types.ecoDMSTemplate;
import de.bririrex.ecodms.ecodmsjavaclient.ecoclassify.EcoLicInfo;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.service.api.rest.controller.EcoDMSRestException;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.exception.EcoDMSRestExceptionV2;
import de.bririrex.ecodms.web.service.api.rest.controller.v2.response.SuccessResponse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
@Slf4j
public class UtilityService {

    private final EcoDMSAuthService ecoDMSAuthService;

    public UtilityService(@Autowired EcoDMSAuthService ecoDMSAuthService) {
        this.ecoDMSAuthService = ecoDMSAuthService;
    }

    public ResponseEntity<?> getDmsServerVersion() throws EcoDMSRestException, EcoDMSException {
        EcoDMSServerVersionInfo version = ecoDMSAuthService.executeWithApiHandler(EcoDMSMiniApi::getServerVersion);

        SuccessResponse<EcoDMSServerVersionInfo> response = SuccessResponse.of(
                HttpStatus.OK.value(),
                "ecoDMS server version.",
                version);
        return ResponseEntity.ok(response);
    }

    /**
     * Builds a positional list rather than an object. The entries are, in order: company name,
     * licence number, maximum user count as text, the expiry date as yyyy-MM-dd or null, then
     * every plugin name from the security token. For example, a licence for 5 users gives "5" as
     * the third entry.
     */
    public ResponseEntity<?> getLicenseInfo() {
        EcoLicInfo info = ecoDMSAuthService.getSecurityToken().getLicInfo();
        List<String> licenseData = new ArrayList<>();
        licenseData.add(info.companyName);
        licenseData.add(info.licenceNumber);
        licenseData.add(String.valueOf(info.maxUserCount));
        String validUntilStr = null;
        if (info.validUntil != null) {
            // A new SimpleDateFormat is created on each call, because that class is not
            // thread-safe and this singleton service bean is shared between requests.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            validUntilStr = sdf.format(info.validUntil);
        }
        // This entry is added even when it is null, so the plugin names always start at the fifth
        // position.
        licenseData.add(validUntilStr);
        licenseData.addAll(ecoDMSAuthService.getSecurityToken().getPlugins());
        SuccessResponse<List<String>> response = SuccessResponse.of(
                HttpStatus.OK.value(),
                "ecoDMS license information.",
                licenseData);
        return ResponseEntity.ok(response);
    }

    public ResponseEntity<?> getHighlightColors() throws EcoDMSRestException, EcoDMSException {
        // Returns a fixed list of six six-digit hex colour codes, written without a leading '#'.
        return ecoDMSAuthService.executeWithApiHandler(apiHandler -> {
            List<String> highlightColors = new ArrayList<>();
            highlightColors.add("0000ff");
            highlightColors.add("008000");
            highlightColors.add("00ffff");
            highlightColors.add("800080");
            highlightColors.add("ff0000");
            highlightColors.add("ffff00");

            SuccessResponse<List<String>> response = SuccessResponse.of(
                    HttpStatus.OK.value(),
                    "Available highlight colors.",
                    highlightColors);
            return ResponseEntity.ok(response);
        });
    }

    public ResponseEntity<?> getTemplates() throws EcoDMSRestException, EcoDMSException {
        List<ecoDMSTemplate> templates = ecoDMSAuthService.executeWithApiHandler(EcoDMSMiniApi::getTemplates);

        SuccessResponse<List<ecoDMSTemplate>> response = SuccessResponse.of(
                HttpStatus.OK.value(),
                "Available templates.",
                templates);
        return ResponseEntity.ok(response);
    }

    /**
     * A null or empty upload is rejected with 400 before any temporary directory exists. Otherwise
     * the file is copied into a fresh directory whose name starts with templatesForFile_ and is
     * passed to getTemplateForFile. The result is returned with status CREATED (201).
     */
    public ResponseEntity<?> getTemplateForFile(MultipartFile multipartFile)
            throws EcoDMSRestException, EcoDMSException, IOException {
        File uploadTempDir = null;
        try {
            if (multipartFile == null || multipartFile.isEmpty()) {
                throw new EcoDMSRestExceptionV2(
                        HttpStatus.BAD_REQUEST,
                        String.valueOf(HttpStatus.BAD_REQUEST.value()),
                        "Nothing to write to upload file!! MultipartFile is NULL!!");
            } else {
                uploadTempDir = Files.createTempDirectory("templatesForFile_").toFile();
                // getBytes reads the whole upload into memory to obtain the size that is logged.
                log.debug(String.format("##### REST Controller has got MultipartFile. ByteSize: %d",
                        multipartFile.getBytes().length));
                File inputFile = multipartToFile(multipartFile, uploadTempDir);

                log.debug("ContentType: {} OriginalFileName: {}", multipartFile.getContentType(), inputFile.getName());

                List<ecoDMSTemplate> templatesForFile =
                        ecoDMSAuthService.executeWithApiHandler(apiHandler ->
                                apiHandler.getTemplateForFile(inputFile));

                // The input file is removed as soon as the API call returns. The finally block
                // below still deletes the whole directory, which also covers the case where the
                // call throws.
                FileUtils.deleteQuietly(inputFile);

                log.debug("Finding templates for file");
                SuccessResponse<List<ecoDMSTemplate>> response = SuccessResponse.of(
                        HttpStatus.CREATED.value(),
                        "Templates for file",
                        templatesForFile);
                return ResponseEntity.status(HttpStatus.CREATED).body(response);
            }
        } finally {
            // uploadTempDir stays null when the upload was rejected, so there is nothing to delete
            // in that case. deleteQuietly swallows its own errors, so cleanup never replaces the
            // exception the method is already throwing.
            if (uploadTempDir != null) {
                FileUtils.deleteQuietly(uploadTempDir);
            }
        }
    }

    /**
     * Writes the upload into tmpDir under its client-side base name; for example, an original name
     * of "scans/invoice.pdf" becomes tmpDir/invoice.pdf.
     */
    private File multipartToFile(MultipartFile multipart, File tmpDir) throws IllegalStateException, IOException {
        // only the base name of the client-supplied file name, so the file stays inside tmpDir
        File tmpFile = new File(
                tmpDir + System.getProperty("file.separator") +
                        FilenameUtils.getName(multipart.getOriginalFilename()));
        multipart.transferTo(tmpFile);
        return tmpFile;
    }

    public ResponseEntity<?> getArchives() throws EcoDMSException {
        // Uses executeWithoutLogin rather than executeWithApiHandler, and returns the map from
        // listArchives unchanged.
        Map<String, String> archives = ecoDMSAuthService.executeWithoutLogin(EcoDMSMiniApi::listArchives);

        SuccessResponse<Map<String, String>> response = SuccessResponse.of(
                HttpStatus.OK.value(),
                "Available archives.",
                archives);
        return ResponseEntity.ok(response);
    }
}
