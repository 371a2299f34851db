/*
 * Parses one share record into an immutable value and checks passwords against it. fromShareList
 * splits the first list entry on the byte order mark string and maps positions 0 to 6, 8 and 9 to
 * fields, skipping position 7; absent positions become "" or an empty list. The password field
 * holds Base64 of a SHA-512 digest, which hashPassword produces and passwordMatches verifies, and
 * an empty password means the share is open.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v2.data.internal;

import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import lombok.Builder;
import lombok.Data;

import org.apache.commons.codec.digest.DigestUtils;

@Data
@Builder
public final class ShareData {
    private final List<String> docIds;
    private final String password;      // Base64(SHA-512(UTF-8))
    private final String validUntil;
    private final String maxDownloads;
    private final String flags;
    private final String token;
    private final String shareName;
    private final String archiveId;
    private final List<String> docsIds;

    /**
     * Only shareRaw.get(0) is read, so an empty list throws IndexOutOfBoundsException. Because
     * split drops trailing empty fields, a record whose first field is "5,7" followed only by
     * separators gives docIds ["5","7"] and "" for every later field.
     */
    public static ShareData fromShareList(List<String> shareRaw) {
        String[] sd = shareRaw.get(0).split(EcoHelper.getByteOrderMark());
        return ShareData.builder()
                .docIds(splitCsv(sd, 0))
                .password(get(sd, 1))
                .validUntil(get(sd, 2))
                .maxDownloads(get(sd, 3))
                .flags(get(sd, 4))
                .token(get(sd, 5))
                .shareName(get(sd, 6))
                .archiveId(get(sd, 8))
                .docsIds(splitCsv(sd, 9))
                .build();
    }

    public boolean requiresPassword() {
        return password != null && !password.isEmpty();
    }

    public boolean passwordMatches(String providedPlain) {
        // With no stored hash any input passes, null included; with a stored hash, null or empty
        // input fails.
        if (!requiresPassword()) return true;
        if (providedPlain == null || providedPlain.isEmpty()) return false;

        // Gespeicherten Hash Base64-dekodieren und mit SHA-512 der Eingabe (UTF-8) byteweise vergleichen
        byte[] stored = Base64.getDecoder().decode(password);
        byte[] computed = DigestUtils.sha512(providedPlain.getBytes(StandardCharsets.UTF_8));
        return MessageDigest.isEqual(stored, computed);
    }

    public static String hashPassword(String plainOrNull) {
        // Returns "" so that requiresPassword is false for the stored result.
        if (plainOrNull == null || plainOrNull.isEmpty()) return "";
        byte[] digest = DigestUtils.sha512(plainOrNull.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(digest);
    }

    // Helfer
    private static String get(String[] sd, int i) {
        return (i < sd.length && sd[i] != null) ? sd[i] : "";
    }

    private static List<String> splitCsv(String[] sd, int i) {
        String s = get(sd, i);
        return s.isEmpty() ? Collections.emptyList() : Arrays.asList(s.split(","));
    }

}
