// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.bririrex.ecodms.api;

import de.bririrex.ecodms.api.types.EcoDMSClassifyField;
import de.bririrex.ecodms.api.types.EcoDMSDocState;
import de.bririrex.ecodms.api.types.EcoDMSDocType;
import de.bririrex.ecodms.api.types.EcoDMSDocTypeClassification;
import de.bririrex.ecodms.api.types.EcoDMSDocumentInformation;
import de.bririrex.ecodms.api.types.EcoDMSDuplicates;
import de.bririrex.ecodms.api.types.EcoDMSFolder;
import de.bririrex.ecodms.api.types.EcoDMSSearchFilter;
import de.bririrex.ecodms.api.types.EcoDMSServerVersionInfo;
import de.bririrex.ecodms.api.types.EcoDMSVersion;
import de.bririrex.ecodms.api.types.ecoDMSTemplate;
import de.bririrex.ecodms.api.types.internal.EcoDMSSearchData;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoDMSStandInServer;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoDMSStandInServer.Archive;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoDMSStandInServer.Classification;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoDMSStandInServer.Doc;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoDMSStandInServer.InboxDoc;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoDMSStandInServer.Version;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoDocFile;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoUserData;
import de.bririrex.ecodms.ecodmsjavaclient.ecopreview.EcoThumbnail;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.integration.dmsconnection.EcoDMSConnectionManager;
import de.ecodms.tools.getbarcode.EcoDMSBarcodeSearchResult;
import de.ecodms.tools.getbarcode.EcoDMSBarcodeTypes;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The API of the DMS server for one user session and archive. Instances are pooled: setAuthToken
 * binds one to a user's session and setCurrentArchive to an archive.
 */
public class EcoDMSMiniApi {

    private static final List<String> OPERATORS = List.of("=", "!=", "<", ">", "<=", ">=", "like", "ilike");
    private static final float DEFAULT_DUPLICATE_MATCH = 90f;

    private final EcoDMSConnectionManager connectionManager;

    public EcoDMSMiniApi(String host, int port) {
        this.connectionManager = new EcoDMSConnectionManager(host, port);
    }

    public EcoDMSConnectionManager getConnectionManager() {
        return connectionManager;
    }

    private EcoDMSStandInServer server() {
        return EcoDMSStandInServer.at(connectionManager.getEcoDMSHostname(), connectionManager.getPort());
    }

    private String user() throws EcoDMSException {
        return server().session(connectionManager.getUsername(), connectionManager.getAuthToken()).user();
    }

    private Archive archive() throws EcoDMSException {
        user();
        return server().archive(connectionManager.getArchive());
    }

    // ------------------------------------------------------------------ session

    /** Binds this handler to the session token of a user; the server keeps the user's roles itself. */
    public void setAuthToken(String username, String authToken, List<String> roles) {
        connectionManager.setUsername(username);
        connectionManager.setAuthToken(authToken);
        connectionManager.setArchive(null);
    }

    public boolean setCurrentArchive(String archiveId) {
        if (!server().archives().containsKey(archiveId)) {
            return false;
        }
        connectionManager.setArchive(archiveId);
        return true;
    }

    /** The stand-in reads everything from the server on each call, so it holds no cache to reset. */
    public void resetCachedData() {
    }

    /** Ends the session of this handler's token. */
    public boolean disconnectFromEcoDMS() {
        return server().logout(connectionManager.getAuthToken());
    }

    public Map<String, String> listArchives() {
        return server().archives();
    }

    public void getApiStats(AtomicInteger maxCount, AtomicInteger downloadCount, AtomicInteger uploadCount)
            throws EcoDMSException {
        user();
        int[] stats = server().apiStats();
        maxCount.set(stats[0]);
        downloadCount.set(stats[1]);
        uploadCount.set(stats[2]);
    }

    public EcoDMSServerVersionInfo getServerVersion() throws EcoDMSException {
        user();
        return new EcoDMSServerVersionInfo(server().seed.serverVersion);
    }

    // ------------------------------------------------------------------ users and roles

    public List<String> getUserRoles() throws EcoDMSException {
        return server().rolesOf(user());
    }

    public List<String> getAllRoles() throws EcoDMSException {
        user();
        return new ArrayList<>(server().seed.roles);
    }

    public List<String> getUsersForRole(String role) throws EcoDMSException {
        user();
        return server().seed.users.stream().filter(u -> u.roles.contains(role)).map(u -> u.name).toList();
    }

    public void checkRoles(List<String> roles) throws EcoDMSException {
        user();
        server().checkRoles(roles);
    }

    public boolean isUserExisting(String username) throws EcoDMSException {
        user();
        return server().user(username) != null;
    }

    public List<String> getRolesForUser(String username) throws EcoDMSException {
        user();
        return server().rolesOf(username);
    }

    // ------------------------------------------------------------------ metadata and templates

    public List<EcoDMSDocType> getAvailableDocumentTypes() throws EcoDMSException {
        user();
        return server().seed.docTypes.stream().map(t -> new EcoDMSDocType(t.id, t.name)).toList();
    }

    public List<EcoDMSDocTypeClassification> getDocumentTypeClassifications(long docTypeId) throws EcoDMSException {
        user();
        EcoDMSStandInServer.DocType type = server().seed.docTypes.stream().filter(t -> t.id == docTypeId)
                .findFirst().orElseThrow(() -> new EcoDMSException("Document type not found: " + docTypeId));
        return type.classification.entrySet().stream()
                .map(e -> new EcoDMSDocTypeClassification(e.getKey(), e.getValue())).toList();
    }

    public List<EcoDMSDocState> getAvailableDocumentStates() throws EcoDMSException {
        user();
        return new ArrayList<>(server().seed.docStates);
    }

    public Map<String, EcoDMSClassifyField> getClassifyAttributes() throws EcoDMSException {
        user();
        return new LinkedHashMap<>(server().seed.classifyFields);
    }

    public List<ecoDMSTemplate> getTemplates() throws EcoDMSException {
        user();
        return new ArrayList<>(server().seed.templates);
    }

    /** The templates whose keywords occur in the text of the file. */
    public List<ecoDMSTemplate> getTemplateForFile(File file) throws EcoDMSException, IOException {
        user();
        return server().matchingTemplates(Files.readAllBytes(file.toPath()));
    }

    /** The classifications of all templates that match the file, by template name. */
    public Map<String, EcoDMSDocumentInformation> getClassificationWithTemplateRecognition(File file)
            throws EcoDMSException, IOException {
        return EcoDMSStandInServer.classificationsOf(getTemplateForFile(file));
    }

    /** The classification the named template gives. */
    public Map<String, EcoDMSDocumentInformation> getClassificationForTemplate(String templateName, File file)
            throws EcoDMSException {
        user();
        return EcoDMSStandInServer.classificationsOf(List.of(server().template(templateName)));
    }

    // ------------------------------------------------------------------ folders

    private EcoDMSFolder folder(String oid) throws EcoDMSException {
        return archive().folders.stream().filter(f -> f.getOid().equals(oid)).findFirst().orElse(null);
    }

    public boolean isFolderExisting(String oid) throws EcoDMSException {
        synchronized (server()) {
            return folder(oid) != null;
        }
    }

    public List<EcoDMSFolder> getAvailableSystemFolders() throws EcoDMSException {
        synchronized (server()) {
            return new ArrayList<>(archive().folders);
        }
    }

    /** Creates a folder, under parentOid when one is given; its oid is the next free number on that level. */
    public String createNewFolder(String name, String externalKey, String buzzwords, String parentOid, boolean mainFolder)
            throws EcoDMSException {
        synchronized (server()) {
            boolean top = parentOid == null || parentOid.isEmpty();
            if (!top && folder(parentOid) == null) {
                throw new EcoDMSException("Folder not found: " + parentOid);
            }
            String prefix = top ? "" : parentOid + ".";
            int next = 1;
            while (folder(prefix + next) != null) {
                next++;
            }
            String oid = prefix + next;
            archive().folders.add(new EcoDMSFolder(oid, name, externalKey, buzzwords, mainFolder, top ? null : parentOid));
            return oid;
        }
    }

    public boolean editFolder(EcoDMSFolder changed) throws EcoDMSException {
        synchronized (server()) {
            EcoDMSFolder f = folder(changed.getOid());
            if (f == null) {
                return false;
            }
            if (changed.getFoldername() != null) {
                f.setFoldername(changed.getFoldername());
            }
            f.setExternalKey(changed.getExternalKey());
            f.setBuzzwords(changed.getBuzzwords());
            f.setMainFolder(changed.isMainFolder());
            return true;
        }
    }

    public boolean setFolderRoles(String oid, List<String> roles) throws EcoDMSException {
        synchronized (server()) {
            if (folder(oid) == null) {
                return false;
            }
            archive().folderRoles.put(oid, new ArrayList<>(roles));
            return true;
        }
    }

    public List<String> getFolderRoles(String oid) throws EcoDMSException {
        synchronized (server()) {
            return new ArrayList<>(archive().folderRoles.getOrDefault(oid, List.of()));
        }
    }

    public void updateLastModified() throws EcoDMSException {
        archive().lastModified = System.currentTimeMillis();
    }

    // ------------------------------------------------------------------ user data

    private String userDataKey(String category, String name, String username) throws EcoDMSException {
        return (username == null ? user() : username) + '\u0000' + category + '\u0000' + name;
    }

    /** A value the user (the session's user when null) stored, or null. */
    public EcoUserData loadUserData(String category, String name, String username) throws EcoDMSException {
        synchronized (server()) {
            String value = server().userData.get(userDataKey(category, name, username));
            return value == null ? null : new EcoUserData(category, name, value);
        }
    }

    public boolean saveUserData(String category, String name, String value, String username) throws EcoDMSException {
        synchronized (server()) {
            server().userData.put(userDataKey(category, name, username), value);
            return true;
        }
    }

    // ------------------------------------------------------------------ archived documents

    /** Archives a file (and its PDF rendition); counted as an API upload. */
    public Long uploadFileToArchive(File file, File pdfFile, boolean versionControl) throws EcoDMSException, IOException {
        synchronized (server()) {
            long docId = server().addDocument(archive(), user(), file.getName(), Files.readAllBytes(file.toPath()),
                    pdfFile == null ? null : pdfFile.getName(), pdfFile == null ? null : Files.readAllBytes(pdfFile.toPath()));
            server().countUpload();
            return docId;
        }
    }

    public boolean addFileVersionToDocument(long docId, File file, boolean fixed) throws EcoDMSException, IOException {
        return addFileVersionWithPdfToDocument(docId, file, null, fixed);
    }

    public boolean addFileVersionWithPdfToDocument(long docId, File file, File pdfFile, boolean fixed)
            throws EcoDMSException, IOException {
        synchronized (server()) {
            server().addVersion(archive(), docId, user(), file.getName(), Files.readAllBytes(file.toPath()),
                    pdfFile == null ? null : pdfFile.getName(), pdfFile == null ? null : Files.readAllBytes(pdfFile.toPath()), fixed);
            return true;
        }
    }

    public List<EcoDMSVersion> getVersions(long docId) throws EcoDMSException {
        synchronized (server()) {
            return server().doc(archive(), docId).versions.stream().map(v -> v.info).toList();
        }
    }

    /** The version (-1 for the newest) of a document, checking that clDocId (unless -1) belongs to it. */
    private Version version(long docId, long version, long clDocId) throws EcoDMSException {
        Doc d = server().doc(archive(), docId);
        if (clDocId != -1 && d.classifications.stream().noneMatch(c -> c.info.getClDocId() == clDocId)) {
            throw new EcoDMSException("Classification " + clDocId + " not found for document " + docId);
        }
        if (version == -1) {
            return d.latest();
        }
        return d.versions.stream().filter(v -> v.info.getId() == version).findFirst()
                .orElseThrow(() -> new EcoDMSException("Version " + version + " not found for document " + docId));
    }

    /** The newest version as a temporary file; counted as an API download. */
    public EcoDocFile download(long docId, long clDocId) throws EcoDMSException, IOException {
        return downloadVersion(docId, -1, clDocId);
    }

    public EcoDocFile downloadVersion(long docId, long version, long clDocId) throws EcoDMSException, IOException {
        synchronized (server()) {
            Version v = version(docId, version, clDocId);
            server().countDownload();
            return EcoDMSStandInServer.docFile(v.info.getFile(), v.data);
        }
    }

    public void downloadDocumentStreamed(long docId, long clDocId, OutputStream out) throws EcoDMSException, IOException {
        downloadVersionStreamed(docId, -1, clDocId, out);
    }

    public void downloadVersionStreamed(long docId, long version, long clDocId, OutputStream out)
            throws EcoDMSException, IOException {
        byte[] data;
        synchronized (server()) {
            data = version(docId, version, clDocId).data;
            server().countDownload();
        }
        out.write(data);
    }

    public int getDocumentPagecount(long docId) throws EcoDMSException {
        synchronized (server()) {
            return EcoDMSStandInServer.pageCount(version(docId, -1, -1).pdfData());
        }
    }

    /** Pages of a version (-1 for the newest), or -1 when the document or version does not exist. */
    public int getDocumentPagecount(long docId, int version) throws EcoDMSException {
        synchronized (server()) {
            Doc d = archive().docs.get(docId);
            if (d == null || (version != -1 && d.versions.stream().noneMatch(v -> v.info.getId() == version))) {
                return -1;
            }
            return EcoDMSStandInServer.pageCount(version(docId, version, -1).pdfData());
        }
    }

    public EcoThumbnail getPreviewImage(long docId, int page, int height, int version) throws EcoDMSException {
        byte[] pdf;
        synchronized (server()) {
            pdf = version(docId, version, -1).pdfData();
        }
        if (pdf == null) {
            throw new EcoDMSException("Document " + docId + " has no PDF to preview.");
        }
        return new EcoThumbnail(EcoDMSStandInServer.jpeg(pdf, page, height, null));
    }

    public EcoDMSBarcodeSearchResult readDocumentBarcodes(long docId, EcoDMSBarcodeTypes types, int page, String pattern,
            int version) throws EcoDMSException {
        byte[] pdf;
        synchronized (server()) {
            pdf = version(docId, version, -1).pdfData();
        }
        List<String> found = EcoDMSStandInServer.barcodes(pdf);
        return new EcoDMSBarcodeSearchResult(found.size(), found);
    }

    /** Archived documents whose text is at least maxMatchValue percent alike (90 when null). */
    public EcoDMSDuplicates checkDuplicates(File file, Float maxMatchValue) throws EcoDMSException, IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        float limit = maxMatchValue == null ? DEFAULT_DUPLICATE_MATCH : maxMatchValue;
        EcoDMSDuplicates result = new EcoDMSDuplicates();
        synchronized (server()) {
            for (Doc d : archive().docs.values()) {
                int match = EcoDMSStandInServer.similarity(data, d.latest().data);
                if (match >= limit) {
                    result.getDuplicates().put(d.id, match);
                }
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ classifications, trash and links

    public List<EcoDMSDocumentInformation> getDocumentInfo(long docId) throws EcoDMSException {
        synchronized (server()) {
            return server().doc(archive(), docId).classifications.stream()
                    .map(c -> EcoDMSStandInServer.copy(c.info)).toList();
        }
    }

    /** Sets the classification named by clDocId, or the document's first one. */
    public Long classifyDocument(EcoDMSDocumentInformation info) throws EcoDMSException {
        synchronized (server()) {
            return server().updateClassification(archive(), info);
        }
    }

    public Long createNewClassify(EcoDMSDocumentInformation info) throws EcoDMSException {
        synchronized (server()) {
            return server().addClassification(archive(), user(), info);
        }
    }

    private Boolean setTrashed(List<Long> clDocIds, boolean trashed) throws EcoDMSException {
        synchronized (server()) {
            List<Classification> found = new ArrayList<>();
            for (Long id : clDocIds) {
                found.add(server().classification(archive(), id));
            }
            found.forEach(c -> c.trashed = trashed);
            return true;
        }
    }

    public Boolean moveDocumentToTrash(List<Long> clDocIds) throws EcoDMSException {
        return setTrashed(clDocIds, true);
    }

    public Boolean removeDocumentFromTrash(List<Long> clDocIds) throws EcoDMSException {
        return setTrashed(clDocIds, false);
    }

    public List<Long> readLinkedDocuments(long clDocId) throws EcoDMSException {
        synchronized (server()) {
            return new ArrayList<>(server().classification(archive(), clDocId).links);
        }
    }

    /** Links both ways. */
    public Boolean addLinkedDocuments(long clDocId, List<Long> linked) throws EcoDMSException {
        return link(clDocId, linked, true);
    }

    public Boolean removeLinkedDocuments(long clDocId, List<Long> linked) throws EcoDMSException {
        return link(clDocId, linked, false);
    }

    private Boolean link(long clDocId, List<Long> linked, boolean add) throws EcoDMSException {
        synchronized (server()) {
            Classification c = server().classification(archive(), clDocId);
            for (Long other : linked) {
                Classification o = server().classification(archive(), other);
                if (add) {
                    c.links.add(other);
                    o.links.add(clDocId);
                } else {
                    c.links.remove(other);
                    o.links.remove(clDocId);
                }
            }
            return true;
        }
    }

    // ------------------------------------------------------------------ search

    public List<EcoDMSDocumentInformation> searchDocuments(List<EcoDMSSearchFilter> filter) throws EcoDMSException {
        return searchDocuments(filter, false, false, null, true);
    }

    public List<EcoDMSDocumentInformation> searchDocuments(EcoDMSSearchData data) throws EcoDMSException {
        return searchDocuments(data.getSearchFilter(), data.getPersonalDocumentsOnly(), data.getTrashedDocuments(),
                data.getMaxDocumentCount(), data.getReadRoles());
    }

    /**
     * Classifications that meet all filters. Trashed ones count only when asked for; readRoles keeps
     * those the user may read (an edit or read role held, or none set); personalDocumentsOnly keeps
     * the user's own.
     */
    public List<EcoDMSDocumentInformation> searchDocuments(List<EcoDMSSearchFilter> filter, Boolean personalDocumentsOnly,
            Boolean trashedDocuments, Integer maxDocumentCount, Boolean readRoles) throws EcoDMSException {
        if (filter == null) {
            throw new EcoDMSException("List of search filters must not be null");
        }
        synchronized (server()) {
            Map<String, EcoDMSClassifyField> fields = server().seed.classifyFields;
            for (EcoDMSSearchFilter f : filter) {
                if (!fields.containsKey(f.getClassifyAttribute())) {
                    throw new EcoDMSException("Given classify field [" + f.getClassifyAttribute() + "] does not exist");
                }
                if (!OPERATORS.contains(f.getSearchOperator())) {
                    throw new EcoDMSException("Unknown search operator '" + f.getSearchOperator()
                            + "' for classify attribute [" + f.getClassifyAttribute() + "].");
                }
            }
            String user = user();
            List<String> roles = server().rolesOf(user);
            List<EcoDMSDocumentInformation> result = new ArrayList<>();
            for (Doc d : archive().docs.values()) {
                for (Classification c : d.classifications) {
                    boolean readable = c.info.getEditRoles().isEmpty() && c.info.getReadRoles().isEmpty()
                            || c.info.getEditRoles().stream().anyMatch(roles::contains)
                            || c.info.getReadRoles().stream().anyMatch(roles::contains) || user.equals(c.owner);
                    if ((c.trashed && !Boolean.TRUE.equals(trashedDocuments))
                            || (Boolean.TRUE.equals(personalDocumentsOnly) && !user.equals(c.owner))
                            || (Boolean.TRUE.equals(readRoles) && !readable)
                            || !filter.stream().allMatch(f -> matches(c.info.getClassifyAttributes().get(f.getClassifyAttribute()), f))) {
                        continue;
                    }
                    if (maxDocumentCount != null && result.size() >= maxDocumentCount) {
                        return result;
                    }
                    result.add(EcoDMSStandInServer.copy(c.info));
                }
            }
            return result;
        }
    }

    private static boolean matches(String value, EcoDMSSearchFilter f) {
        String wanted = f.getSearchValue() == null ? "" : f.getSearchValue();
        String actual = value == null ? "" : value;
        String op = f.getSearchOperator();
        if (op.endsWith("like")) {
            String regex = Arrays.stream(wanted.split("%", -1)).map(Pattern::quote).collect(Collectors.joining(".*"));
            return Pattern.compile(regex, op.equals("ilike") ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0)
                    .matcher(actual).matches();
        }
        int cmp;
        try {
            cmp = Double.compare(Double.parseDouble(actual), Double.parseDouble(wanted));
        } catch (NumberFormatException e) {
            cmp = actual.compareTo(wanted);
        }
        return switch (op) {
            case "=" -> cmp == 0;
            case "!=" -> cmp != 0;
            case "<" -> cmp < 0;
            case ">" -> cmp > 0;
            case "<=" -> cmp <= 0;
            default -> cmp >= 0;
        };
    }

    // ------------------------------------------------------------------ inbox

    /** An inbox document the user may see (rights held, none set, or own upload). */
    private InboxDoc inboxDoc(long id) throws EcoDMSException {
        String user = user();
        InboxDoc d = server().inbox.get(id);
        if (d == null || !visible(d, user)) {
            throw new EcoDMSException("Document not found: " + id);
        }
        return d;
    }

    private boolean visible(InboxDoc d, String user) {
        List<String> roles = server().rolesOf(user);
        return d.rights == null || d.rights.isEmpty() || user.equals(d.owner) || d.rights.stream().anyMatch(roles::contains);
    }

    /** Puts a file in the inbox with the given rights; counted as an API upload. */
    public Long uploadFileToInbox(File file, List<String> rights) throws EcoDMSException, IOException {
        synchronized (server()) {
            InboxDoc d = new InboxDoc();
            d.id = server().nextInboxId++;
            d.name = file.getName();
            d.data = Files.readAllBytes(file.toPath());
            d.rights = rights == null ? null : new ArrayList<>(rights);
            d.owner = user();
            server().inbox.put(d.id, d);
            server().countUpload();
            return d.id;
        }
    }

    public List<String> getInboxDocuments() throws EcoDMSException {
        synchronized (server()) {
            String user = user();
            return server().inbox.values().stream().filter(d -> visible(d, user)).map(d -> String.valueOf(d.id)).toList();
        }
    }

    public boolean deleteInboxDocument(long id) throws EcoDMSException {
        synchronized (server()) {
            try {
                inboxDoc(id);
            } catch (EcoDMSException e) {
                return false;
            }
            return server().inbox.remove(id) != null;
        }
    }

    /** Pages of an inbox document, or -1 when it does not exist. */
    public int getInboxDocumentPagecount(long id) throws EcoDMSException {
        synchronized (server()) {
            try {
                return EcoDMSStandInServer.pageCount(inboxDoc(id).data);
            } catch (EcoDMSException e) {
                return -1;
            }
        }
    }

    public boolean deleteInboxDocumentPage(long id, int page) throws EcoDMSException {
        synchronized (server()) {
            InboxDoc d = inboxDoc(id);
            d.data = EcoDMSStandInServer.changePage(d.data, page, null);
            return true;
        }
    }

    public boolean rotateInboxDocument(long id, int page, int degrees) throws EcoDMSException {
        synchronized (server()) {
            InboxDoc d = inboxDoc(id);
            d.data = EcoDMSStandInServer.changePage(d.data, page, degrees);
            return true;
        }
    }

    /** A JPEG of a page scaled by factor percent. */
    public byte[] getInboxDocumentThumbnail(long id, int page, int factor) throws EcoDMSException {
        synchronized (server()) {
            return EcoDMSStandInServer.jpeg(inboxDoc(id).data, page, null, factor);
        }
    }

    /** A JPEG of a page at the maximum height in pixels. */
    public byte[] getInboxDocumentThumbnailNew(long id, int page, int maxHeight) throws EcoDMSException {
        synchronized (server()) {
            return EcoDMSStandInServer.jpeg(inboxDoc(id).data, page, maxHeight, null);
        }
    }

    public List<String> getInboxDocumentRights(int id) throws EcoDMSException {
        synchronized (server()) {
            List<String> rights = inboxDoc(id).rights;
            return rights == null ? new ArrayList<>() : new ArrayList<>(rights);
        }
    }

    /** The classifications of the templates that match the inbox document's text. */
    public List<EcoDMSDocumentInformation> getInboxClassifications(int id) throws EcoDMSException {
        synchronized (server()) {
            return new ArrayList<>(EcoDMSStandInServer.classificationsOf(server().matchingTemplates(inboxDoc(id).data)).values());
        }
    }

    public EcoDocFile downloadInboxDocument(long id) throws EcoDMSException, IOException {
        synchronized (server()) {
            InboxDoc d = inboxDoc(id);
            return EcoDMSStandInServer.docFile(d.name, d.data);
        }
    }

    /** Locks an inbox document for the user; returns who else holds it, or null when the user does now. */
    public String lockInboxDocument(long id) throws EcoDMSException {
        synchronized (server()) {
            InboxDoc d = inboxDoc(id);
            String user = user();
            if (d.lockedBy != null && !d.lockedBy.equals(user)) {
                return d.lockedBy;
            }
            d.lockedBy = user;
            return null;
        }
    }

    /** Frees the user's lock; another user's lock only with force. */
    public boolean unlockInboxDocument(long id, boolean force) throws EcoDMSException {
        synchronized (server()) {
            InboxDoc d = inboxDoc(id);
            if (d.lockedBy != null && !d.lockedBy.equals(user()) && !force) {
                return false;
            }
            d.lockedBy = null;
            return true;
        }
    }

    public String getInboxDocumentLockedBy(long id) throws EcoDMSException {
        synchronized (server()) {
            return inboxDoc(id).lockedBy;
        }
    }

    /**
     * Archives an inbox document with the given classification, as a new document or, when
     * asNewVersion is set, as a new version of the document of clDocId; returns the document id.
     */
    public Long classifyInboxDocument(EcoDMSDocumentInformation info, boolean asNewVersion) throws EcoDMSException {
        synchronized (server()) {
            InboxDoc d = inboxDoc(info.getDocId());
            server().checkMandatory(info.getClassifyAttributes());
            EcoDMSDocumentInformation target = EcoDMSStandInServer.copy(info);
            if (asNewVersion) {
                long docId = server().classification(archive(), info.getClDocId()).info.getDocId();
                server().addVersion(archive(), docId, user(), d.name, d.data, null, null, false);
                target.setDocId(docId);
            } else {
                target.setDocId(server().addDocument(archive(), user(), d.name, d.data, null, null));
                target.setClDocId(target.getDocId());
            }
            server().updateClassification(archive(), target);
            server().inbox.remove(d.id);
            return target.getDocId();
        }
    }

    /** Moves an inbox document, unclassified, into an archive; returns its document id there. */
    public Long moveInboxFileToArchive(long id, int archiveId) throws EcoDMSException {
        synchronized (server()) {
            InboxDoc d = inboxDoc(id);
            long docId = server().addDocument(server().archive(String.valueOf(archiveId)), user(), d.name, d.data, null, null);
            server().inbox.remove(d.id);
            return docId;
        }
    }
}
