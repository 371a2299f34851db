// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.ecodmsjavaclient.connector;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import de.bririrex.ecodms.api.types.EcoDMSClassifyField;
import de.bririrex.ecodms.api.types.EcoDMSDocState;
import de.bririrex.ecodms.api.types.EcoDMSDocumentInformation;
import de.bririrex.ecodms.api.types.EcoDMSFolder;
import de.bririrex.ecodms.api.types.EcoDMSMobileDevice;
import de.bririrex.ecodms.api.types.EcoDMSVersion;
import de.bririrex.ecodms.api.types.ackappr.EcoDmsAckApprJob;
import de.bririrex.ecodms.api.types.ecoDMSTemplate;
import de.bririrex.ecodms.ecodmsjavaclient.ecoclassify.EcoLicInfo;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * The in-memory DMS server of the stand-in: one instance per host and port, filled at first use
 * from ecodms-standin-seed.json. The client classes of the stand-in work on its state.
 */
public final class EcoDMSStandInServer {

    /**
     * All servers and their documents, sessions and counters live only in this JVM's memory. Each
     * one starts from the bundled seed, and nothing written to it outlasts the process, whereas a
     * real DMS server keeps its archive.
     */
    private static final Map<String, EcoDMSStandInServer> SERVERS = new ConcurrentHashMap<>();

    /** A seed user. */
    public static class User {
        public String name;
        public String password;
        public String fullName;
        public String apiKey;
        public String mfaCode;
        public List<String> roles = new ArrayList<>();
    }

    /** A seed share: documents reachable through a link, optionally with a password hash. */
    public static class Share {
        public String did;
        public List<String> docIds = new ArrayList<>();
        public List<String> docsIds = new ArrayList<>();
        public String password;
        public String validUntil;
        public int maxDownloads;
        public int downloads;
        public String flags = "";
        public String token = "";
        public String shareName;
        public String archiveId;
    }

    /** A seed document type with its default classification. */
    public static class DocType {
        public long id;
        public String name;
        public Map<String, String> classification = new LinkedHashMap<>();
    }

    /** The seed file's content. */
    public static class Seed {
        public String serverVersion;
        int apiConnects;
        public EcoLicInfo licence;
        public List<String> plugins;
        public Map<String, String> archives;
        public List<String> roles;
        public List<User> users;
        public List<DocType> docTypes;
        public List<EcoDMSDocState> docStates;
        public LinkedHashMap<String, EcoDMSClassifyField> classifyFields;
        public List<EcoDMSFolder> folders;
        public Map<String, List<String>> folderRoles;
        public List<ecoDMSTemplate> templates;
        public List<EcoDMSMobileDevice> devices;
        public List<EcoDmsAckApprJob> jobs;
        public List<Share> shares;
    }

    /** A logged-in session. */
    public record Session(String user, String token) {
    }

    /** One archive's documents and folders. */
    public static class Archive {
        public final Map<Long, Doc> docs = new LinkedHashMap<>();
        public final List<EcoDMSFolder> folders = new ArrayList<>();
        public final Map<String, List<String>> folderRoles = new HashMap<>();
        public long nextId = 1;
        public long lastModified = System.currentTimeMillis();
    }

    /** An archived document with its versions and classifications. */
    public static class Doc {
        public long id;
        public final List<Version> versions = new ArrayList<>();
        public final List<Classification> classifications = new ArrayList<>();

        public Version latest() {
            return versions.get(versions.size() - 1);
        }

        public boolean isFixed() {
            return versions.stream().anyMatch(v -> Boolean.TRUE.equals(v.info.getFixed()));
        }
    }

    /** A stored version: its data, the optional PDF rendition and what the server reports. */
    public static class Version {
        public EcoDMSVersion info;
        public byte[] data;
        public byte[] pdf;

        /** The PDF of this version: the rendition, or the file itself when that is a PDF. */
        public byte[] pdfData() {
            return pdf != null ? pdf : isPdf(data) ? data : null;
        }
    }

    /** A classification of a document. */
    public static class Classification {
        public EcoDMSDocumentInformation info;
        public String owner;
        public boolean trashed;
        public final Set<Long> links = new LinkedHashSet<>();
    }

    /** A document in the inbox. */
    public static class InboxDoc {
        public long id;
        public String name;
        public byte[] data;
        public List<String> rights;
        public String owner;
        public String lockedBy;
    }

    public final Seed seed;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Archive> archives = new LinkedHashMap<>();
    public final Map<Long, InboxDoc> inbox = new LinkedHashMap<>();
    public final Map<String, String> userData = new HashMap<>();
    public final List<EcoDMSMobileDevice> devices;
    public final List<EcoDmsAckApprJob> jobs;
    public final Map<String, Share> shares = new LinkedHashMap<>();
    public long nextInboxId = 1;
    private int uploads;
    private int downloads;

    private EcoDMSStandInServer(Seed seed) {
        this.seed = seed;
        for (String id : seed.archives.keySet()) {
            Archive archive = new Archive();
            for (EcoDMSFolder f : seed.folders) {
                archive.folders.add(new EcoDMSFolder(f.getOid(), f.getFoldername(), f.getExternalKey(),
                        f.getBuzzwords(), f.isMainFolder(), f.getParentOid()));
            }
            seed.folderRoles.forEach((oid, roles) -> archive.folderRoles.put(oid, new ArrayList<>(roles)));
            archives.put(id, archive);
        }
        devices = new ArrayList<>(seed.devices);
        jobs = new ArrayList<>(seed.jobs);
        seed.shares.forEach(s -> shares.put(s.did, s));
    }

    /** The server at host and port, created from the seed at first use. */
    public static EcoDMSStandInServer at(String host, int port) {
        // Host and port only pick the key of an in-memory instance, such as "localhost:8180". No
        // network connection is opened and nothing is checked about the address, so any host and
        // port give a working server, unlike a real one, which must be reachable.
        return SERVERS.computeIfAbsent(host + ":" + port, k -> new EcoDMSStandInServer(loadSeed()));
    }

    private static Seed loadSeed() {
        try (InputStream in = EcoDMSStandInServer.class.getResourceAsStream("/ecodms-standin-seed.json")) {
            return new GsonBuilder().setDateFormat("yyyy-MM-dd")
                    .registerTypeAdapter(Timestamp.class,
                            (JsonDeserializer<Timestamp>) (json, type, ctx) -> Timestamp.valueOf(json.getAsString()))
                    .create().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("Seed of the DMS stand-in not readable", e);
        }
    }

    // ------------------------------------------------------------------ users and sessions

    public synchronized User user(String name) {
        return seed.users.stream().filter(u -> u.name.equals(name)).findFirst().orElse(null);
    }

    /** Checks user, password and apiKey and opens a session; the exception says why it failed. */
    public synchronized String login(String username, String password, String apiKey) throws EcoDMSException {
        User u = user(username);
        if (u == null || password == null || !u.password.equals(password)) {
            throw new EcoDMSException("Invalid user name or password.");
        }
        if (u.apiKey != null && !u.apiKey.equals(apiKey)) {
            throw new EcoDMSException("A valid API key is required for user " + username + ".");
        }
        return openSession(username);
    }

    public synchronized String openSession(String username) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(username, token));
        return token;
    }

    /** The live session of token, which must belong to user when one is named. */
    public synchronized Session session(String user, String token) throws EcoDMSException {
        Session s = token == null ? null : sessions.get(token);
        if (s == null || (user != null && !user.equals(s.user()))) {
            throw new EcoDMSException("Not connected to the DMS server.");
        }
        return s;
    }

    public synchronized boolean logout(String token) {
        return token != null && sessions.remove(token) != null;
    }

    public synchronized List<String> rolesOf(String user) {
        User u = user(user);
        return u == null ? new ArrayList<>() : new ArrayList<>(u.roles);
    }

    /** Fails with the roles that are not known. */
    public synchronized void checkRoles(List<String> roles) throws EcoDMSException {
        if (roles == null) {
            return;
        }
        List<String> missing = roles.stream().filter(r -> !seed.roles.contains(r)).toList();
        if (!missing.isEmpty()) {
            throw new EcoDMSException("The following roles were not found: " + String.join(", ", missing));
        }
    }

    // ------------------------------------------------------------------ archives and documents

    public synchronized Map<String, String> archives() {
        return new LinkedHashMap<>(seed.archives);
    }

    public synchronized Archive archive(String id) throws EcoDMSException {
        Archive a = id == null ? null : archives.get(id);
        if (a == null) {
            throw new EcoDMSException("Archive not found: " + id);
        }
        return a;
    }

    public synchronized Doc doc(Archive archive, long docId) throws EcoDMSException {
        Doc d = archive.docs.get(docId);
        if (d == null) {
            throw new EcoDMSException("Document not found: " + docId);
        }
        return d;
    }

    public synchronized Classification classification(Archive archive, long clDocId) throws EcoDMSException {
        for (Doc d : archive.docs.values()) {
            for (Classification c : d.classifications) {
                if (c.info.getClDocId() == clDocId) {
                    return c;
                }
            }
        }
        throw new EcoDMSException("Classification not found: " + clDocId);
    }

    /** Stores a new document with one open classification, whose id is the document id. */
    public synchronized long addDocument(Archive archive, String owner, String name, byte[] data, String pdfName, byte[] pdf) {
        Doc d = new Doc();
        d.id = archive.nextId++;
        d.versions.add(version(1L, owner, name, data, pdfName, pdf, false));
        Classification c = new Classification();
        c.owner = owner;
        c.info = new EcoDMSDocumentInformation();
        c.info.setDocId(d.id);
        c.info.setClDocId(d.id);
        c.info.getClassifyAttributes().put("docid", String.valueOf(d.id));
        c.info.getClassifyAttributes().put("ctimestamp", new Timestamp(System.currentTimeMillis()).toString());
        d.classifications.add(c);
        archive.docs.put(d.id, d);
        return d.id;
    }

    /** Adds a version; a finalised document refuses it. */
    public synchronized void addVersion(Archive archive, long docId, String user, String name, byte[] data,
            String pdfName, byte[] pdf, boolean fixed) throws EcoDMSException {
        Doc d = doc(archive, docId);
        if (d.isFixed()) {
            throw new EcoDMSException("Das Dokument " + docId + " ist abgeschlossen.");
        }
        d.versions.add(version(d.versions.size() + 1L, user, name, data, pdfName, pdf, fixed));
        countUpload();
    }

    private static Version version(long id, String user, String name, byte[] data, String pdfName, byte[] pdf, boolean fixed) {
        Version v = new Version();
        v.data = data;
        v.pdf = pdf;
        v.info = new EcoDMSVersion();
        v.info.setId(id);
        v.info.setUser(user);
        v.info.setFile(name);
        v.info.setPdfFile(pdfName);
        v.info.setDate(new Date());
        v.info.setFixed(fixed);
        v.info.setComment("");
        if (fixed) {
            v.info.setFixUser(user);
            v.info.setFixDate(new Date());
        }
        return v;
    }

    /** Adds a classification of a document after the mandatory fields are checked. */
    public synchronized long addClassification(Archive archive, String owner, EcoDMSDocumentInformation info) throws EcoDMSException {
        Doc d = doc(archive, info.getDocId());
        checkMandatory(info.getClassifyAttributes());
        Classification c = new Classification();
        c.owner = owner;
        c.info = copy(info);
        c.info.setClDocId(archive.nextId++);
        stamp(c.info, d.id);
        d.classifications.add(c);
        return c.info.getClDocId();
    }

    /** Replaces the attributes and roles of a document's classification (its first when none is named). */
    public synchronized long updateClassification(Archive archive, EcoDMSDocumentInformation info) throws EcoDMSException {
        Doc d = doc(archive, info.getDocId());
        checkMandatory(info.getClassifyAttributes());
        Classification c = d.classifications.stream().filter(x -> x.info.getClDocId() == info.getClDocId())
                .findFirst().orElse(d.classifications.get(0));
        long clDocId = c.info.getClDocId();
        c.info = copy(info);
        c.info.setClDocId(clDocId);
        stamp(c.info, d.id);
        return clDocId;
    }

    private static void stamp(EcoDMSDocumentInformation info, long docId) {
        info.setDocId(docId);
        info.getClassifyAttributes().put("docid", String.valueOf(docId));
        info.getClassifyAttributes().put("ctimestamp", new Timestamp(System.currentTimeMillis()).toString());
    }

    public synchronized void checkMandatory(Map<String, String> attributes) throws EcoDMSException {
        for (EcoDMSClassifyField f : seed.classifyFields.values()) {
            String value = attributes == null ? null : attributes.get(f.getColumnName());
            if (f.isMandatory() && (value == null || value.isBlank())) {
                throw new EcoDMSException(f.getFieldName() + " not set.");
            }
        }
    }

    public static EcoDMSDocumentInformation copy(EcoDMSDocumentInformation info) {
        return new EcoDMSDocumentInformation(info.getDocId(), info.getClDocId(),
                new LinkedHashMap<>(info.getClassifyAttributes() == null ? Map.of() : info.getClassifyAttributes()),
                new ArrayList<>(info.getEditRoles() == null ? List.of() : info.getEditRoles()),
                new ArrayList<>(info.getReadRoles() == null ? List.of() : info.getReadRoles()));
    }

    // ------------------------------------------------------------------ templates

    /** Templates whose keywords occur in the text of the file. */
    public synchronized List<ecoDMSTemplate> matchingTemplates(byte[] data) {
        String text = text(data).toLowerCase(Locale.ROOT);
        return seed.templates.stream()
                .filter(t -> t.getKeywords().stream().anyMatch(k -> text.contains(k.toLowerCase(Locale.ROOT))))
                .toList();
    }

    public synchronized ecoDMSTemplate template(String name) throws EcoDMSException {
        return seed.templates.stream().filter(t -> t.getName().equals(name)).findFirst()
                .orElseThrow(() -> new EcoDMSException("Template not found: " + name));
    }

    /** The classification a template gives, keyed by the template name. */
    public static Map<String, EcoDMSDocumentInformation> classificationsOf(List<ecoDMSTemplate> templates) {
        Map<String, EcoDMSDocumentInformation> result = new LinkedHashMap<>();
        for (ecoDMSTemplate t : templates) {
            EcoDMSDocumentInformation info = new EcoDMSDocumentInformation();
            info.getClassifyAttributes().putAll(t.getClassification());
            result.put(t.getName(), info);
        }
        return result;
    }

    // ------------------------------------------------------------------ API counters

    public synchronized void countUpload() {
        uploads++;
    }

    public synchronized void countDownload() {
        downloads++;
    }

    public synchronized int[] apiStats() {
        return new int[] { seed.apiConnects, downloads, uploads };
    }

    // ------------------------------------------------------------------ files and PDFs

    /** Writes data to a fresh temporary file, as a download of the document name from the server. */
    public static EcoDocFile docFile(String name, byte[] data) throws IOException {
        File file = Files.createTempFile("ecodms_download_", ".tmp").toFile();
        Files.write(file.toPath(), data);
        file.deleteOnExit();
        int dot = name.lastIndexOf('.');
        return new EcoDocFile(name, dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT), file);
    }

    public static boolean isPdf(byte[] data) {
        return data != null && data.length > 4 && new String(data, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-");
    }

    /** The text of a PDF, or the bytes read as UTF-8 text for any other file. */
    public static String text(byte[] data) {
        if (!isPdf(data)) {
            return new String(data, StandardCharsets.UTF_8);
        }
        try (PDDocument doc = Loader.loadPDF(data)) {
            return new PDFTextStripper().getText(doc);
        } catch (IOException e) {
            return "";
        }
    }

    /** Similarity of two files in percent: shared words of their texts, or equal bytes when neither has text. */
    public static int similarity(byte[] a, byte[] b) {
        Set<String> wa = words(text(a));
        Set<String> wb = words(text(b));
        if (wa.isEmpty() && wb.isEmpty()) {
            return Arrays.equals(a, b) ? 100 : 0;
        }
        Set<String> shared = new HashSet<>(wa);
        shared.retainAll(wb);
        Set<String> all = new HashSet<>(wa);
        all.addAll(wb);
        return Math.round(100f * shared.size() / all.size());
    }

    private static Set<String> words(String text) {
        Set<String> words = new HashSet<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("\\W+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        return words;
    }

    public static int pageCount(byte[] pdf) throws EcoDMSException {
        if (pdf == null) {
            return 0;
        }
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            return doc.getNumberOfPages();
        } catch (IOException e) {
            throw new EcoDMSException("Unreadable PDF: " + e.getMessage(), e);
        }
    }

    /** A JPEG of page (1-based) at the given height in pixels, or scaled by factor percent when height is null. */
    public static byte[] jpeg(byte[] pdf, int page, Integer height, Integer factor) throws EcoDMSException {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            PDPage p = doc.getPage(page - 1);
            boolean turned = p.getRotation() % 180 != 0;
            float pageHeight = turned ? p.getCropBox().getWidth() : p.getCropBox().getHeight();
            float scale = height != null ? height / pageHeight : factor / 100f;
            BufferedImage image = new PDFRenderer(doc).renderImage(page - 1, scale);
            if (height != null && image.getHeight() != height) {
                BufferedImage exact = new BufferedImage(Math.max(1, Math.round(image.getWidth() * (float) height / image.getHeight())),
                        height, BufferedImage.TYPE_INT_RGB);
                exact.createGraphics().drawImage(image, 0, 0, exact.getWidth(), height, null);
                image = exact;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (IOException | IndexOutOfBoundsException e) {
            throw new EcoDMSException("Page " + page + " not available: " + e.getMessage(), e);
        }
    }

    /** Turns page (1-based) by degrees, or removes it when degrees is null. */
    public static byte[] changePage(byte[] pdf, int page, Integer degrees) throws EcoDMSException {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            if (degrees == null) {
                doc.removePage(page - 1);
            } else {
                PDPage p = doc.getPage(page - 1);
                p.setRotation((((p.getRotation() + degrees) % 360) + 360) % 360);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        } catch (IOException | IndexOutOfBoundsException e) {
            throw new EcoDMSException("Page " + page + " not available: " + e.getMessage(), e);
        }
    }

    /** The texts of all barcodes ZXing finds on the rendered pages. */
    public static List<String> barcodes(byte[] pdf) throws EcoDMSException {
        List<String> found = new ArrayList<>();
        if (pdf == null) {
            return found;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            PDFRenderer renderer = new PDFRenderer(doc);
            for (int i = 0; i < doc.getNumberOfPages(); i++) {
                BufferedImage image = renderer.renderImageWithDPI(i, 150);
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)));
                try {
                    for (Result r : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints)) {
                        found.add(r.getText());
                    }
                } catch (NotFoundException e) {
                    // no barcode on this page
                }
            }
        } catch (IOException e) {
            throw new EcoDMSException("Unreadable PDF: " + e.getMessage(), e);
        }
        return found;
    }
}
