/*
 * Tests the request-handling pieces one at a time: the load-failure handler map, origin tracking
 * in the request manager, the handler chain, getdata:, routing by file extension, the
 * system-browser strategy and certificate URL filters. The request helper builds requests with
 * USER_INTERACTION origin and no previous URL. Collaborators are replaced by recorders, such as
 * RecordingNavigator, ScriptRecorder and plain lists, so each test asserts exactly what was called
 * and in what order. The getdata: test starts its own loopback HTTP server and stops it in
 * finally.
 */
package com.mathworks.html;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.mathworks.html.BrowserRequest.Origin;
import com.sun.net.httpserver.HttpServer;

/** Load-failure handlers (J10), request chain (J26, J27), getdata: (J29), file extensions (J30), system browser (J31), certificate rules (J36). */
public class RequestHandlersTest {

    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    /**
     * Builds a user-interaction request with no previous URL.
     */
    private static BrowserRequest request(String url) throws Exception {
        return new BrowserRequest(Origin.USER_INTERACTION, Url.parse(url), null);
    }

    @Test
    public void loadFailureHandlersLastAddedFirst() throws Exception {
        // A fresh map serves built-in handlers that show an error page through setHtmlText, naming
        // the failure and the URL.
        HtmlPanelLoadFailureHandlerMap map = new HtmlPanelLoadFailureHandlerMap();
        HtmlTextUtilitiesTest.RecordingNavigator navigator = new HtmlTextUtilitiesTest.RecordingNavigator();
        Url url = Url.parse("http://x.com/missing.html");
        map.getHandler(LoadFailure.PAGE_NOT_FOUND).handleLoadFailure(LoadFailure.PAGE_NOT_FOUND, navigator, url);
        map.getHandler(LoadFailure.PROXY_CONNECTION_FAILED).handleLoadFailure(LoadFailure.PROXY_CONNECTION_FAILED, navigator, url);
        assertEquals(2, navigator.fCalls.size());
        assertTrue(navigator.fCalls.get(0), navigator.fCalls.get(0).matches("html:.*Page not found.*The page http://x.com/missing.html could not.*"));
        assertTrue(navigator.fCalls.get(1), navigator.fCalls.get(1).matches("html:.*Proxy connection failed.*http://x.com/missing.html.*"));

        PageLoadFailureHandler any = (type, nav, failed) -> { };
        PageLoadFailureHandler notFound = (type, nav, failed) -> { };
        // Overrides added later are consulted first, and a provider that returns null defers to
        // earlier ones. PAGE_NOT_FOUND is answered by the later provider, and other types fall
        // through to the catch-all.
        map.addOverrides(type -> any);
        map.addOverrides(type -> type == LoadFailure.PAGE_NOT_FOUND ? notFound : null);
        assertSame(notFound, map.getHandler(LoadFailure.PAGE_NOT_FOUND));
        assertSame(any, map.getHandler(LoadFailure.PROXY_CONNECTION_FAILED));

        HtmlPanelLoadFailureHandlerMap partial = new HtmlPanelLoadFailureHandlerMap();
        // If every override returns null, a built-in handler is still returned.
        partial.addOverrides(type -> null);
        assertNotNull(partial.getHandler(LoadFailure.PROXY_CONNECTION_FAILED));
    }

    @Test
    public void requestManagerTracksOrigins() throws Exception {
        BrowserRequestManager manager = new BrowserRequestManager();
        Url page = Url.parse("http://x.com/a");
        Url other = Url.parse("http://x.com/b");
        // With nothing pending, a request counts as user interaction and has no previous URL.
        BrowserRequest first = manager.getRequestForUrl(page);
        assertEquals(Origin.USER_INTERACTION, first.getOrigin());
        assertNull(first.getPreviousUrl());

        // A pending origin applies once to its URL, ignoring the #t target, and the next request
        // falls back to user interaction.
        manager.setPendingRequest(page, Origin.SET_LOCATION);
        assertEquals(Origin.SET_LOCATION, manager.getRequestForUrl(Url.parse("http://x.com/a#t")).getOrigin());
        assertEquals(Origin.USER_INTERACTION, manager.getRequestForUrl(page).getOrigin());
        // A pending origin set for one URL does not apply to a different URL.
        manager.setPendingRequest(page, Origin.SET_LOCATION);
        assertEquals(Origin.USER_INTERACTION, manager.getRequestForUrl(other).getOrigin());
        // A null pending URL makes the origin apply to whatever URL comes next.
        manager.setPendingRequest(null, Origin.GO_BACK);
        assertEquals(Origin.GO_BACK, manager.getRequestForUrl(other).getOrigin());

        manager.setPendingRequest(other, Origin.SET_HTML_TEXT);
        Url blank = Url.parse("about:blank");
        // about:blank, javascript: and null URLs produce no request.
        assertNull(manager.getRequestForUrl(blank));
        assertNull(manager.getRequestForUrl(Url.parse("javascript:void(0)")));
        assertNull(manager.getRequestForUrl(null));
        // Completing about:blank keeps the pending origin and records blank as the previous URL.
        manager.requestCompleted(blank);
        assertEquals(Origin.SET_HTML_TEXT, manager.getPendingOrigin());
        BrowserRequest afterBlank = manager.getRequestForUrl(other);
        assertEquals(Origin.SET_HTML_TEXT, afterBlank.getOrigin());
        assertEquals(blank, afterBlank.getPreviousUrl());

        manager.setPendingRequest(other, Origin.REFRESH);
        // Completing page clears an origin pending for a different URL and makes page the previous
        // URL.
        manager.requestCompleted(page);
        assertNull(manager.getPendingOrigin());
        BrowserRequest anchor = manager.getRequestForUrl(Url.parse("http://x.com/a#t"));
        assertEquals(Origin.USER_INTERACTION, anchor.getOrigin());
        // Only the #t target differs from page, so TARGET is the sole changed part.
        assertTrue(anchor.isChangeOfUrlParts(Url.UrlPart.TARGET));
        assertEquals(Arrays.asList(Url.UrlPart.TARGET), new ArrayList<Url.UrlPart>(anchor.getChangedUrlParts()));
    }

    @Test
    public void handlerChainFirstTrueWins() throws Exception {
        final List<String> calls = new ArrayList<String>();
        AggregateRequestHandler chain = new AggregateRequestHandler();
        // An empty chain declines.
        assertFalse(chain.handleRequest(request("myapp:x")));
        // calls.add returns true, so && false makes this handler log a and then decline, which
        // shows the chain moves on after false.
        chain.addRequestHandler(r -> calls.add("a") && false);
        chain.addRequestHandler(new ProtocolRequestHandler("myapp:", "other://") {
            @Override protected boolean handleMatchedRequest(BrowserRequest r) { return calls.add("protocol:" + r.getUrl().getProtocol()); }
        });
        chain.addRequestHandler(new CustomProtocolRequestHandler("cmd", "http") {
            @Override protected void handleMatchedRequest(BrowserRequest r, CustomProtocolUrl url) {
                calls.add(url.getCommand() + url.getParameters());
            }
        });
        chain.addRequestHandler(r -> calls.add("last"));
        assertTrue(chain.handleRequest(request("myapp:x")));
        assertTrue(chain.handleRequest(request("other:y")));
        assertTrue(chain.handleRequest(request("cmd:doc('x')")));
        assertTrue(chain.handleRequest(request("cmd:open?file=a%20b.m&line=3")));
        assertTrue(chain.handleRequest(request("http://x.com/")));
        // A request with a null URL passes through to the last handler.
        assertTrue(chain.handleRequest(new BrowserRequest(Origin.SET_LOCATION, (Url) null, null)));
        assertEquals(Arrays.asList("a", "protocol:myapp", "a", "protocol:other", "a", "doc('x'){}", "a", "open{file=[a b.m], line=[3]}",
                "a", "last", "a", "last"), calls);
        // A null request is declined.
        assertFalse(new ProtocolRequestHandler("x") {
            @Override protected boolean handleMatchedRequest(BrowserRequest r) { return true; }
        }.handleRequest(null));
    }

    /** An HtmlComponent that records the scripts it is asked to run. */
    static class ScriptRecorder extends DummyHtmlComponent {
        /**
         * Scripts are queued because callbacks are expected asynchronously; next waits up to five
         * seconds for one.
         */
        final BlockingQueue<String> fScripts = new LinkedBlockingQueue<String>();

        ScriptRecorder() { super(new JPanel(), new JTextArea()); }

        @Override public void executeScript(String script) { fScripts.add(script); }

        String next() throws InterruptedException { return fScripts.poll(5, TimeUnit.SECONDS); }
    }

    @Test
    public void getdataRunsCallbackScripts() throws Exception {
        ScriptRecorder component = new ScriptRecorder();
        FileContentsRequestHandler handler = new FileContentsRequestHandler(component);
        File text = fTemp.newFile("data file.txt");
        // Quotes, a newline and a backslash test escaping into a JavaScript string literal.
        Files.write(text.toPath(), "say \"hi\"\n back\\slash".getBytes(StandardCharsets.UTF_8));
        File json = fTemp.newFile("d.json");
        Files.write(json.toPath(), "{\"a\": \"\u00e9\"}".getBytes(StandardCharsets.ISO_8859_1));
        // The path is URL-encoded because the file name contains a space.
        String textPath = URLEncoder.encode(text.getPath(), "UTF-8");

        assertTrue(handler.handleRequest(request("getdata:file?path=" + textPath + "&callback=cb")));
        // Text arrives as a quoted string literal, with \" for quotes, \n for the newline and \\
        // for the backslash.
        assertEquals("cb(\"say \\\"hi\\\"\\n back\\\\slash\")", component.next());
        // With format=JSON the content is passed as a raw object, decoded in the given charset.
        assertTrue(handler.handleRequest(request("getdata:file?path=" + json.getPath() + "&callback=cb&format=JSON&charset=ISO-8859-1")));
        assertEquals("cb({\"a\": \"\u00e9\"})", component.next());
        assertTrue(handler.handleRequest(request("getdata:url?url=" + URLEncoder.encode(new FileUrl(text).toString(), "UTF-8") + "&callback=u")));
        assertEquals("u(\"say \\\"hi\\\"\\n back\\\\slash\")", component.next());
        // A missing file, an unknown charset and an unsupported protocol each call the error
        // callback with no arguments.
        assertTrue(handler.handleRequest(request("getdata:file?path=/no/such/file&callback=cb&errorcallback=err")));
        assertEquals("err()", component.next());
        assertTrue(handler.handleRequest(request("getdata:file?path=" + textPath + "&callback=cb&charset=no-such&errorcallback=bad")));
        assertEquals("bad()", component.next());
        assertTrue(handler.handleRequest(request("getdata:url?url=myapp:x&callback=cb&errorcallback=custom")));
        assertEquals("custom()", component.next());
        // Only the getdata: protocol is handled.
        assertFalse(handler.handleRequest(request("http://x.com/getdata")));

        final List<String> acceptCharset = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            acceptCharset.add(exchange.getRequestHeaders().getFirst("Accept-Charset"));
            byte[] body = "caf\u00e9".getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
            // The requested charset is sent as Accept-Charset and also used to decode the reply.
            assertTrue(handler.handleRequest(request("getdata:url?url=" + URLEncoder.encode(url, "UTF-8") + "&callback=w&charset=ISO-8859-1")));
            assertEquals("w(\"caf\u00e9\")", component.next());
            assertEquals(Arrays.asList("ISO-8859-1"), acceptCharset);
        } finally {
            server.stop(0);
        }
        // Without an errorcallback a failure runs no script at all, which a short 300 ms poll
        // confirms.
        assertTrue(handler.handleRequest(request("getdata:file?path=/no/such/file&callback=cb")));
        assertNull(component.fScripts.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void fileExtensionsGoToTheFileOpener() throws Exception {
        final List<Object> opened = new ArrayList<Object>();
        // Extensions can be given with or without a leading dot.
        FileExtensionHandler handler = new FileExtensionHandler(new FileExtensionHandler.FileOpener() {
            public void openWebUrl(WebUrl url) { opened.add(url.toString()); }
            public void openFile(File file) { opened.add(file); }
        }, "pdf", ".doc");
        File doc = new File(fTemp.getRoot(), "r.doc");
        // The query and fragment are ignored when reading the extension, and web URLs reach
        // openWebUrl unchanged.
        assertTrue(handler.handleRequest(request("http://x.com/a/b.pdf?x=1#p")));
        assertTrue(handler.handleRequest(new BrowserRequest(Origin.SET_LOCATION, new FileUrl(doc), null)));
        // Upper-case .PDF, a path with no extension, a custom protocol and .docx instead of .doc
        // are all declined.
        for (String ignored : new String[] {"http://x.com/a.PDF", "http://x.com/pdf", "myapp:x.pdf", "file:///tmp/x.docx"}) {
            assertFalse(ignored, handler.handleRequest(request(ignored)));
        }
        assertFalse(handler.handleRequest(new BrowserRequest(Origin.SET_LOCATION, (Url) null, null)));
        // File URLs reach openFile as the canonical file.
        assertEquals(Arrays.<Object>asList("http://x.com/a/b.pdf?x=1#p", doc.getCanonicalFile()), opened);
    }

    @Test
    public void systemBrowserUsesTheStrategy() throws Exception {
        final List<Object> seen = new ArrayList<Object>();
        HtmlDataListener<Boolean> listener = seen::add;
        Url url = Url.parse("http://x.com/");
        // The strategy receives the url and the listener; this stub reports success.
        SystemBrowserLauncher.setDefaultStrategy((u, l) -> {
            seen.add(u);
            l.dataRetrieved(true);
        });
        try {
            SystemBrowserLauncher.openSystemBrowser(url);
            SystemBrowserLauncher.openSystemBrowser(url, listener);
        } finally {
            // Reset in finally so the stub does not outlive the test.
            SystemBrowserLauncher.setDefaultStrategy(null);
        }
        // After the reset, a mailto URL reports false to the listener.
        SystemBrowserLauncher.openSystemBrowser(new CustomProtocolUrl("mailto", "a@b.c"), listener);
        // Expected order: url from the call without a listener, then url and true from the second
        // call, then false from the mailto call.
        assertEquals(Arrays.<Object>asList(url, url, true, false), seen);
    }

    @Test
    public void certificateRulesUseFilters() throws Exception {
        // Distinct host names are used because filters are global and are only ever added.
        Url trusted = Url.parse("https://h3-trusted.example/page");
        Url other = Url.parse("https://h3-other.example/page");
        assertFalse(CertificateErrorRules.isUrlAllowed(trusted));
        // The filter matches on a prefix of the base URL.
        CertificateErrorRules.addUrlFilter(u -> u.getBaseUrl().startsWith("https://h3-trusted.example/"));
        assertTrue(CertificateErrorRules.isUrlAllowed(trusted));
        // A URL that passes a filter also allows a security issue, even a null one.
        assertTrue(CertificateErrorRules.isSecurityIssueAllowed(null, trusted));
        assertFalse(CertificateErrorRules.isUrlAllowed(other));
    }
}
