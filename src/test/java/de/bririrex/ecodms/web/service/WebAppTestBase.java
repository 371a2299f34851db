/*
 * Starts one embedded Jetty server in a static initializer, shared by every test class that
 * extends this base, and exposes its base URL and WebAppContext to subclasses. Tests talk to the
 * server through Client, which wraps a java.net.http client with its own cookie store, so each
 * Client acts as a separate browser session. Every request helper goes through send and gets back
 * a Reply. Static helpers on top log in, build unique PDFs, upload them and unpack zip downloads.
 */
package de.bririrex.ecodms.web.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.bririrex.ecodms.web.service.api.rest.controller.EcoDMSWebAppInitializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.jetty.ee10.webapp.WebAppContext;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.springframework.web.SpringServletContainerInitializer;

/**
 * Starts the web application once, from src/main/webapp with its web.xml and jetty-web.xml, on a
 * free port, and gives HTTP clients that keep their own cookies.
 */
public abstract class WebAppTestBase {

    /**
     * Shared by Reply and Client to read and write JSON bodies.
     */
    protected static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Static so subclasses can reach the servlet context and the Spring contexts stored in it.
     */
    protected static final WebAppContext CONTEXT = new WebAppContext();
    protected static final String BASE;

    static {
        // Runs once per JVM, when the first subclass is loaded, so all test classes use the same
        // server; nothing here stops it.
        try {
            // Port 0 lets the operating system pick a free port; the real port is read after
            // start.
            Server server = new Server(0);
            CONTEXT.setContextPath("/");
            CONTEXT.setBaseResourceAsString("src/main/webapp");
            // Parent-first class loading lets the webapp use the test classpath's classes, so
            // classes such as DownloadService are the same objects in tests and app, which getBean
            // by class in the tests relies on.
            CONTEXT.setParentLoaderPriority(true);
            // what the container's annotation scan would find: Spring's initializer and ours
            CONTEXT.addServletContainerInitializer(new SpringServletContainerInitializer(), EcoDMSWebAppInitializer.class);
            server.setHandler(CONTEXT);
            server.start();
            // Server(int) creates a single connector; getLocalPort gives the port actually bound,
            // not the 0 that was requested.
            BASE = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        } catch (Exception e) {
            // A failed startup makes this class fail to initialize, so every test that extends it
            // fails too.
            throw new ExceptionInInitializerError(e);
        }
    }

    /** A response: status, headers and body. */
    public record Reply(int status, HttpResponse<byte[]> raw) {
        /**
         * Decodes the body as UTF-8, whatever charset the response declares.
         */
        public String text() {
            return new String(raw.body(), StandardCharsets.UTF_8);
        }

        public JsonNode json() throws Exception {
            return JSON.readTree(raw.body());
        }

        /**
         * The payload under the top-level data field, or null when the JSON has no such field.
         */
        public JsonNode data() throws Exception {
            return json().get("data");
        }

        public String header(String name) {
            // Returns only the first value of a repeated header, and null when the header is
            // absent.
            return raw.headers().firstValue(name).orElse(null);
        }
    }

    /** A client with its own cookies and optional headers on every request. */
    public static class Client {
        /**
         * Each Client has its own CookieManager, so a session cookie from one login is sent back
         * only by that client.
         */
        private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        /**
         * Flat name, value pairs in the form HttpRequest.Builder.headers expects; an empty array
         * means no extra headers.
         */
        private String[] headers = new String[0];

        /**
         * Replaces the earlier headers rather than adding to them, so with() with no arguments
         * clears them, as connected does after login.
         */
        public Client with(String... nameValues) {
            headers = nameValues;
            return this;
        }

        /**
         * Sets only the Authorization header and drops any set before; for user a and password b
         * it sends Basic followed by the Base64 of a:b.
         */
        public Client basic(String user, String password) {
            return with("Authorization", "Basic " + Base64.getEncoder()
                    .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        }

        public Reply send(String method, String path, HttpRequest.BodyPublisher body, String contentType) throws Exception {
            HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(BASE + path)).method(method, body);
            // The configured headers go on every request this client sends; an odd count makes the
            // builder throw.
            if (headers.length > 0) {
                b.headers(headers);
            }
            if (contentType != null) {
                b.header("Content-Type", contentType);
            }
            // The whole body is buffered as bytes, so Reply can read it as text, as JSON or as raw
            // binary.
            HttpResponse<byte[]> r = http.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
            return new Reply(r.statusCode(), r);
        }

        public Reply get(String path) throws Exception {
            return send("GET", path, HttpRequest.BodyPublishers.noBody(), null);
        }

        public Reply delete(String path) throws Exception {
            return send("DELETE", path, HttpRequest.BodyPublishers.noBody(), null);
        }

        public Reply json(String method, String path, Object body) throws Exception {
            return send(method, path, HttpRequest.BodyPublishers.ofByteArray(JSON.writeValueAsBytes(body)), "application/json");
        }

        public Reply form(String path, String form) throws Exception {
            return send("POST", path, HttpRequest.BodyPublishers.ofString(form), "application/x-www-form-urlencoded");
        }

        /**
         * A multipart POST; parts are given as name, value pairs, where a value of type Part is a
         * file.
         */
        public Reply multipart(String path, Object... nameValues) throws Exception {
            // A random UUID as boundary makes a clash with the part contents very unlikely.
            String boundary = UUID.randomUUID().toString();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Arguments are read in pairs, so an odd count makes nameValues[i + 1] throw
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < nameValues.length; i += 2) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + nameValues[i] + "\"")
                        .getBytes(StandardCharsets.UTF_8));
                // A Part adds a filename and its own Content-Type; any other value is sent as text
                // through its toString.
                if (nameValues[i + 1] instanceof Part p) {
                    out.write(("; filename=\"" + p.name() + "\"\r\nContent-Type: " + p.type() + "\r\n\r\n")
                            .getBytes(StandardCharsets.UTF_8));
                    out.write(p.data());
                } else {
                    // The blank line ends the part headers, and the value follows in UTF-8.
                    out.write(("\r\n\r\n" + nameValues[i + 1]).getBytes(StandardCharsets.UTF_8));
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // The closing delimiter carries two trailing dashes and ends the body.
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            return send("POST", path, HttpRequest.BodyPublishers.ofByteArray(out.toByteArray()),
                    "multipart/form-data; boundary=" + boundary);
        }
    }

    /** A file part of a multipart request. */
    public record Part(String name, String type, byte[] data) {
        public static Part pdf(String name, byte[] data) {
            return new Part(name, "application/pdf", data);
        }
    }

    /** A client logged in with Basic auth into archive 1; its session cookie carries the login. */
    protected static Client connected(String user, String password) throws Exception {
        // The Basic credentials are sent once, when connecting to archive 1; after that the
        // server's session cookie, kept by this client's CookieManager, carries the login.
        Client c = new Client().basic(user, password);
        Reply r = c.get("/api/v2/connect/1");
        if (r.status() != 200) {
            throw new IllegalStateException("connect failed: " + r.text());
        }
        // with() drops the Authorization header, so later requests through this client
        // authenticate by the session cookie alone.
        return c.with();
    }

    protected static byte[] uniquePdf(String... extraPages) throws Exception {
        String[] pages = new String[extraPages.length + 1];
        // A random UUID on the first page makes each PDF's bytes unique, so downloaded bytes can
        // be matched to exactly one upload.
        pages[0] = "Document " + UUID.randomUUID();
        System.arraycopy(extraPages, 0, pages, 1, extraPages.length);
        return TestPdfs.pdf(null, pages);
    }

    protected static long upload(Client c, String name, byte[] data) throws Exception {
        // The file travels in a multipart part named file; a 201 reply's data field holds the new
        // document id.
        Reply r = c.multipart("/api/v2/documents/upload", "file", Part.pdf(name, data));
        // The reply text serves as the failure message, so a failed upload shows the server's
        // error.
        assertEquals(201, r.status(), r.text());
        return r.data().asLong();
    }

    protected static Map<String, byte[]> unzip(byte[] data) throws Exception {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(data))) {
            // Entries are read in stream order; a later entry with the same name replaces the
            // earlier one in the map.
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                // readAllBytes stops at the end of the current entry, not at the end of the
                // archive.
                entries.put(e.getName(), in.readAllBytes());
            }
        }
        return entries;
    }

}
