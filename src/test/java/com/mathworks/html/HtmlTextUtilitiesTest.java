/*
 * Exercises the HTML text helpers against real temporary files and a loopback HTTP server. Each
 * test writes its inputs with write or puts them in fServed, drives the class under test, then
 * reads output back with read in an explicit charset, so an encoding mistake shows up as a
 * mismatch. The temporary-folder rule gives each test a fresh root, and stopServer stops only the
 * server that serve last started, so each test should call serve at most once. RecordingNavigator
 * is also used by the request handler tests.
 */
package com.mathworks.html;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.mathworks.html.AbstractStreamingTextHandler.HtmlWriteStatus;
import com.sun.net.httpserver.HttpServer;

/** Streaming text URLs (J07), charset detection (J45), reading sources (J46), saving with resources (J47). */
public class HtmlTextUtilitiesTest {

    /**
     * Single-byte charset in which é is one byte, which is not valid UTF-8 on its own, so the
     * charset a reader picks shows in the result.
     */
    private static final Charset LATIN1 = StandardCharsets.ISO_8859_1;

    /**
     * A fresh folder for each test that holds every written file and output folder; JUnit deletes
     * it afterwards.
     */
    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    /**
     * Maps a request path to its response body. The handler looks the path up on every request, so
     * entries can be added before or after serve.
     */
    private final Map<String, byte[]> fServed = new HashMap<String, byte[]>();
    /**
     * Set by serve and stopped after each test; it stays null when a test never serves.
     */
    private HttpServer fServer;

    @After
    public void stopServer() {
        // Most tests never call serve, so the field can still be null here.
        if (fServer != null) {
            fServer.stop(0);
        }
    }

    /** Starts a 127.0.0.1 server answering the paths in fServed (404 otherwise); returns its root URL. */
    private String serve() throws IOException {
        // Port 0 lets the OS choose a free port, and a backlog of 0 keeps the system default.
        fServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fServer.createContext("/", exchange -> {
            // Only the path is matched, so any query string is ignored; an unknown path gives null
            // and then a 404.
            byte[] body = fServed.get(exchange.getRequestURI().getPath());
            // For HttpServer, a length of -1 means no body, which the 404 needs; otherwise the
            // exact byte count is declared.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            // Closing the body stream completes the exchange, including the empty 404 reply.
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        fServer.start();
        // The port is read back after start because the OS chose it.
        return "http://127.0.0.1:" + fServer.getAddress().getPort();
    }

    /**
     * Creates name under the temporary root, making parent folders for paths such as
     * site/sub/b.gif. The text is encoded in charset, so the caller controls the exact bytes on
     * disk.
     */
    private File write(String name, String text, Charset charset) throws IOException {
        File file = new File(fTemp.getRoot(), name);
        // The result of mkdirs is ignored because it returns false when the folder already exists,
        // as it does for every site/ file after the first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(charset));
        return file;
    }

    /**
     * Minimal concrete handler that records, rather than reports, each html text whose write
     * failed, so a test can assert on what was passed.
     */
    static class TextHandler extends AbstractStreamingTextHandler {
        final List<String> fFailed = new ArrayList<String>();

        @Override protected void handleWriteException(String htmlText) { fFailed.add(htmlText); }
    }

    /**
     * Navigator stub that logs each setter call with a prefix naming the overload used (html:,
     * string: or url:). Query methods return null or false, and the other methods do nothing.
     */
    static class RecordingNavigator implements BrowserNavigator {
        final List<String> fCalls = new ArrayList<String>();

        public void setHtmlText(String htmlText) { fCalls.add("html:" + htmlText); }
        public void setCurrentLocation(String url) { fCalls.add("string:" + url); }
        public void setCurrentLocation(Url url) { fCalls.add("url:" + url); }
        public Url getCurrentLocation() { return null; }
        public boolean canGoBack() { return false; }
        public void goBack() { }
        public boolean canGoForward() { return false; }
        public void goForward() { }
        public void reload() { }
        public void addLoadFailureHandlers(LoadFailureHandlerMap handlers) { }
    }

    /**
     * Decodes the whole file in the given charset; reading with the wrong one is how the tests
     * catch encoding errors.
     */
    private static String read(File file, Charset charset) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), charset);
    }

    @Test
    public void textUrlsShowStoredOrGivenHtml() throws Exception {
        TextHandler handler = new TextHandler();
        File dir = fTemp.newFolder("texts");
        handler.setFileDir(dir);
        // beforeSetHtmlText is expected to create the backing file inside the configured folder,
        // so setFileDir must be called first.
        handler.beforeSetHtmlText();
        File file = handler.getHtmlTextWriter().getHtmlTextFile();
        assertEquals(dir, file.getParentFile());
        assertTrue(file.exists());

        // Each stored text gets the next index, starting at 0. The first text declares no charset,
        // while the second declares ISO-8859-1.
        Url first = handler.getHtmlTextUrl("<html><head></head><body>caf\u00e9</body></html>");
        Url second = handler.getHtmlTextUrl("<html><head><meta charset=\"ISO-8859-1\"></head>\u00e9</html>");
        assertEquals(0, handler.getIndexFromUrl(first));
        assertEquals(1, handler.getIndexFromUrl(second));
        assertEquals(1, handler.getLastIndex());
        assertEquals(second, handler.getUrlForIndex(1));

        RecordingNavigator navigator = new RecordingNavigator();
        TextUrlRequestHandler textHandler = new TextUrlRequestHandler(navigator, handler);
        // A text: URL with an index, with or without a trailing slash, is routed to the stored
        // url. Any other text: payload is shown as html after percent-decoding, so
        // %3Cb%3Ehi%3C/b%3E becomes <b>hi</b>.
        for (String url : new String[] {"text:0", "text:1/", "text:%3Cb%3Ehi%3C/b%3E", "text:<i>x</i>"}) {
            assertTrue(url, textHandler.handleRequest(new BrowserRequest(BrowserRequest.Origin.USER_INTERACTION, Url.parse(url), null)));
        }
        // Only the text: protocol is claimed; an http URL whose path merely contains text is
        // declined and records nothing.
        assertFalse(textHandler.handleRequest(new BrowserRequest(BrowserRequest.Origin.USER_INTERACTION, Url.parse("http://x.com/text"), null)));
        // Index lookups go through setCurrentLocation(Url), and literal html goes through
        // setHtmlText.
        assertEquals(Arrays.asList("url:" + first, "url:" + second, "html:<b>hi</b>", "html:<i>x</i>"), navigator.fCalls);

        // The first text had no charset, so the written file gains a UTF-8 declaration and is
        // encoded so that é round-trips as UTF-8.
        assertEquals(HtmlWriteStatus.SUCCESS, handler.writeHtmlForUrl(first));
        String written = read(file, StandardCharsets.UTF_8);
        assertTrue(written, written.contains("charset=UTF-8") && written.contains("caf\u00e9"));
        // Writing first again, while it is still the text in the file, yields NOT_HTML_URL instead
        // of SUCCESS.
        assertEquals(HtmlWriteStatus.NOT_HTML_URL, handler.writeHtmlForUrl(first));
        assertEquals(HtmlWriteStatus.SUCCESS, handler.writeHtmlForUrl(second));
        // Text that already declares a charset is written unchanged in that charset, so reading it
        // as Latin-1 returns it byte for byte.
        assertEquals("<html><head><meta charset=\"ISO-8859-1\"></head>\u00e9</html>", read(file, LATIN1));
        // Index 7 was never stored (the last index is 1), and an http URL with a numeric query is
        // not a text URL, so neither is written.
        assertEquals(HtmlWriteStatus.NOT_HTML_URL, handler.writeHtmlForUrl(handler.getUrlForIndex(7)));
        assertEquals(HtmlWriteStatus.NOT_HTML_URL, handler.writeHtmlForUrl(Url.parse("http://x.com/a?0")));
        assertEquals(-1, handler.getIndexFromUrl(null));
        // A file URL in the same folder that is not the handler's file gives -1, just as null
        // does.
        assertEquals(-1, handler.getIndexFromUrl(new FileUrl(new File(dir, "other.html"))));

        // Pointing the handler at a folder that does not exist keeps the existing backing file.
        handler.setFileDir(new File(dir, "missing"));
        assertEquals(file, handler.getHtmlTextWriter().getHtmlTextFile());
        // dispose deletes the backing file.
        handler.dispose();
        assertFalse(file.exists());
    }

    @Test
    public void failedTextWriteFallsBackAndRetries() throws Exception {
        TextHandler handler = new TextHandler();
        File dir = fTemp.newFolder("gone");
        handler.setFileDir(dir);
        Url url = handler.getHtmlTextUrl("<p>x</p>");
        // Removing the folder makes the next write fail.
        assertTrue(dir.delete());
        // On FAILURE the text goes to handleWriteException; the check uses endsWith, so the
        // recorded text may carry content before the original html.
        assertEquals(HtmlWriteStatus.FAILURE, handler.writeHtmlForUrl(url));
        assertEquals(1, handler.fFailed.size());
        assertTrue(handler.fFailed.get(0).endsWith("<p>x</p>"));
        // Once the folder is back, the same url writes successfully, so the failed attempt did not
        // mark it as written.
        assertTrue(dir.mkdir());
        assertEquals(HtmlWriteStatus.SUCCESS, handler.writeHtmlForUrl(url));
    }

    @Test
    public void charsetDetection() throws Exception {
        // The http-equiv tag is split across lines, so detection has to handle newlines inside the
        // tag.
        File latin = write("latin.html", "<html><head>\n<meta http-equiv=\"Content-Type\"\n content=\"text/html; charset=ISO-8859-1\">\n</head>\u00e9", LATIN1);
        // The declaration sits after </head>, and detection is expected to ignore it, so this file
        // falls back to the strategy's default.
        File late = write("late.html", "<html><head></head>\n<meta charset=\"ISO-8859-1\">", LATIN1);
        CharsetDetectionStrategy auto = CharsetDetectionStrategy.getAutoDetectStrategy(StandardCharsets.US_ASCII);
        // A File and its file URL string give the same answer.
        assertEquals(LATIN1, auto.getCharset(latin));
        assertEquals(LATIN1, auto.getCharset(new FileUrl(latin).toString()));
        assertEquals(StandardCharsets.US_ASCII, auto.getCharset(late));
        // A missing file and an unparseable URL string both fall back to the default rather than
        // throwing.
        assertEquals(StandardCharsets.US_ASCII, auto.getCharset(new File(fTemp.getRoot(), "missing.html")));
        assertEquals(StandardCharsets.US_ASCII, auto.getCharset("not a url"));
        // The no-argument auto strategy defaults to UTF-8.
        assertEquals(StandardCharsets.UTF_8, CharsetDetectionStrategy.getAutoDetectStrategy().getCharset(late));
        // A fixed-charset strategy ignores what the file declares.
        assertEquals(StandardCharsets.UTF_16, CharsetDetectionStrategy.getCharsetStrategy("UTF-16").getCharset(latin));
        assertEquals(Charset.defaultCharset(), CharsetDetectionStrategy.getDefaultCharsetStrategy().getCharset("x"));

        // Tag and attribute names match in any case, and the name after charset= is resolved to a
        // Charset, with lower-case utf-8 accepted too.
        assertEquals(Charset.forName("Shift_JIS"), HtmlUtils.getCharsetFromHtml("<META http-equiv=\"Content-Type\" content=\"text/html; charset=Shift_JIS\">"));
        assertEquals(StandardCharsets.UTF_8, HtmlUtils.getCharsetFromHtml("<meta charset=\"utf-8\">"));
        // An unknown name, charset= text outside a meta tag, and null input all give null.
        assertNull(HtmlUtils.getCharsetFromHtml("<meta charset=\"no-such-charset\">"));
        assertNull(HtmlUtils.getCharsetFromHtml("<p>charset=\"UTF-8\"</p>"));
        assertNull(HtmlUtils.getCharsetFromHtml(null));
        // The tag that addCharsetMetaTag is expected to insert for UTF-8.
        String tag = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />";
        // The tag goes right after the first head tag, keeping that tag's case and attributes.
        // Without a head tag it follows html, and with neither it goes at the very start.
        assertEquals("<HEAD id=1>" + tag + "<p>", HtmlUtils.addCharsetMetaTag("UTF-8", "<HEAD id=1><p>"));
        assertEquals("<html>" + tag + "<p>", HtmlUtils.addCharsetMetaTag("UTF-8", "<html><p>"));
        assertEquals(tag + "<p>", HtmlUtils.addCharsetMetaTag("UTF-8", "<p>"));
        // addBaseTag returns null when given null html.
        assertNull(HtmlUtils.addBaseTag("x", null));
    }

    @Test
    public void unknownCharsetNameThrowsDeclaredException() throws Exception {
        File page = write("p.html", "<p>x</p>", StandardCharsets.UTF_8);
        try {
            // An unrecognised charset name makes the String overload throw
            // UnsupportedEncodingException, unlike other failures, which return null.
            HtmlSourceReader.getSource(new FileUrl(page).toString(), "no-such-charset");
            fail();
        } catch (UnsupportedEncodingException expected) {
        }
    }

    @Test
    public void sourceReaderReadsFilesAndWebPages() throws Exception {
        // CRLF and no final newline test how line endings are normalised.
        File latin = write("latin.html", "<meta charset=\"ISO-8859-1\">\r\n\u00e9", LATIN1);
        String url = new FileUrl(latin).toString();
        // Lines are rejoined with \n and a trailing \n is added. The meta declaration selects
        // Latin-1, so é decodes correctly.
        assertEquals("<meta charset=\"ISO-8859-1\">\n\u00e9\n", HtmlSourceReader.getSource(url));
        // The plain-path overload with an explicit Charset gives the same result.
        assertEquals("<meta charset=\"ISO-8859-1\">\n\u00e9\n", HtmlSourceReader.getSource(latin.getPath(), LATIN1));
        // Forcing UTF-8 turns the lone Latin-1 byte for é into U+FFFD rather than failing.
        assertEquals("<meta charset=\"ISO-8859-1\">\n\ufffd\n", HtmlSourceReader.getSource(url, "UTF-8"));
        // A missing file, an unparseable string and a custom-protocol URL all give null.
        assertNull(HtmlSourceReader.getSource(new FileUrl(new File(fTemp.getRoot(), "missing.html")).toString()));
        assertNull(HtmlSourceReader.getSource("not a url"));
        assertNull(HtmlSourceReader.getSource("myapp:cmd"));

        // The same bytes served over HTTP with no Content-Type header, so the charset can only
        // come from the meta tag.
        fServed.put("/p.html", "<meta charset=\"ISO-8859-1\">\n\u00e9".getBytes(LATIN1));
        String root = serve();
        assertEquals("<meta charset=\"ISO-8859-1\">\n\u00e9\n", HtmlSourceReader.getSource(root + "/p.html"));
        // A 404 reply gives null.
        assertNull(HtmlSourceReader.getSource(root + "/missing.html"));
    }

    @Test
    public void fileWriterCopiesResourcesOrAddsBaseTag() throws Exception {
        // The page's own content does not matter; its location is the base for resolving relative
        // resource paths.
        File page = write("site/page.html", "", LATIN1);
        write("site/img.png", "PNG", LATIN1);
        write("site/style.css", "CSS", LATIN1);
        write("site/sub/b.gif", "GIF", LATIN1);
        write("site/b.gif", "GIF2", LATIN1);
        // Mixes double-quoted, single-quoted and unquoted attributes, a resource that does not
        // exist, bare img.png text and a link to another page.
        String html = "<html><head><link href=\"style.css\" rel=\"stylesheet\"></head>"
                + "<body><img src=\"img.png\"><img src=\"gone.gif\"><img src='sub/b.gif'><img src=b.gif alt=\"b\">img.png"
                + "<a href=\"other.html\">o</a></body></html>";
        File saved = new File(fTemp.newFolder("out"), "saved.html");
        // true asks for resources to be copied into a folder named after the saved file
        // (saved.html gives saved_files) beside it.
        new HtmlFileWriter(saved, html, new FileUrl(page).toString(), true).saveFile();
        // The page is written in the platform default charset.
        String result = read(saved, Charset.defaultCharset());
        // Every src and stylesheet href is rewritten into saved_files, including gone.gif, whose
        // source does not exist; the bare text and the anchor href are unchanged. sub/b.gif and
        // b.gif collide on the name b.gif, so the second becomes 1_b.gif.
        assertEquals(html.replace("\"style.css", "\"saved_files/style.css").replace("\"img.png", "\"saved_files/img.png")
                .replace("\"gone.gif", "\"saved_files/gone.gif").replace("'sub/b.gif", "'saved_files/b.gif")
                .replace("=b.gif", "=saved_files/1_b.gif"), result);
        File resources = new File(saved.getParentFile(), "saved_files");
        assertEquals("PNG", read(new File(resources, "img.png"), LATIN1));
        assertEquals("CSS", read(new File(resources, "style.css"), LATIN1));
        assertEquals("GIF", read(new File(resources, "b.gif"), LATIN1));
        assertEquals("GIF2", read(new File(resources, "1_b.gif"), LATIN1));
        // Saving into a folder that does not exist raises IOException.
        try {
            new HtmlFileWriter(new File(resources, "no/such.html"), "<p>x</p>", "http://x.com/", false).saveFile();
            fail();
        } catch (IOException expected) {
        }

        fServed.put("/img/a.png", "WEBPNG".getBytes(LATIN1));
        String root = serve();
        File webSaved = new File(saved.getParentFile(), "web");
        // A root-relative src resolves against the server root rather than /dir/, and the copy
        // keeps only the file name.
        new HtmlFileWriter(webSaved, "<img src=\"/img/a.png\">", root + "/dir/page.html", true).saveFile();
        assertEquals("<img src=\"web_files/a.png\">", read(webSaved, Charset.defaultCharset()));
        assertEquals("WEBPNG", read(new File(saved.getParentFile(), "web_files/a.png"), LATIN1));

        File plain = new File(saved.getParentFile(), "plain.html");
        // Without copying, a BASE tag with the page URL is inserted after head, on its own line.
        new HtmlFileWriter(plain, "<html><head><title>t</title></head></html>", "http://x.com/d/p.html", false).saveFile();
        assertEquals("<html><head>\n<BASE href=\"http://x.com/d/p.html\" />\n<title>t</title></head></html>", read(plain, Charset.defaultCharset()));
        // With no resources to copy, no _files folder is created.
        new HtmlFileWriter(new File(saved.getParentFile(), "none.html"), "<p>no resources</p>", "http://x.com/", true).saveFile();
        assertFalse(new File(saved.getParentFile(), "none_files").exists());

        // /x resolves against the host root, a bare name against the page's folder, and an
        // absolute URL stays as it is.
        CopyResourceHandler.ResourceResolver resolver = new CopyResourceHandler.ResourceResolver("http://x.com/dir/p.html");
        assertEquals("http://x.com/img/a.png", resolver.resolveResource("/img/a.png"));
        assertEquals("http://x.com/dir/b.png", resolver.resolveResource("b.png"));
        assertEquals("https://y.com/c.png", resolver.resolveResource("https://y.com/c.png"));
    }
}
