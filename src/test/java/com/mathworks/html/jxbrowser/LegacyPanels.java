/*
 * Holds the plumbing the engine tests share: one temp directory for page files per class load, a
 * per-instance list of panels that an @After hook disposes, and blocking helpers that turn
 * listener callbacks into queue reads with a ten-second limit. Tests call panel() or showing() for
 * a tracked panel, pages() to subscribe, and next() or await() to wait. pages() must be called
 * before a load starts, since events posted before the listener is added never reach the queue.
 * serve() and tls() start loopback HTTP or HTTPS servers.
 */
package com.mathworks.html.jxbrowser;

import static org.junit.Assert.*;

import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.PageChangedEvent;
import com.sun.net.httpserver.*;

import java.awt.Component;
import java.awt.Container;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.*;
import java.util.function.Consumer;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.swing.SwingUtilities;

import org.junit.After;

/** Shared set-up of the engine tests: panels disposed after each test, pages as files, waiting helpers, loopback servers. */
public abstract class LegacyPanels {
    /**
     * Created once when the class loads and shared by every test; nothing here deletes it, and
     * file() overwrites any file with the same name.
     */
    static final File DIR = mkdir();
    private final List<HtmlPanel> fPanels = new ArrayList<>();

    private static File mkdir() {
        try {
            return Files.createTempDirectory("legacy-html").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void disposePanels() {
        // Every tracked panel is disposed, including ones a test disposed already, which the tests
        // show is allowed.
        for (HtmlPanel p : fPanels) p.dispose();
    }

    HtmlPanel panel() {
        return keep(new HtmlPanel());
    }

    /** A new panel once it shows the given page. */
    HtmlPanel showing(String title, String body) throws InterruptedException {
        HtmlPanel p = panel();
        BlockingQueue<PageChangedEvent> q = pages(p);
        p.setHtmlText(page(title, body));
        next(q);
        return p;
    }

    HtmlPanel keep(HtmlPanel p) {
        fPanels.add(p);
        return p;
    }

    /** The engine panel behind an HtmlPanel on the default engine. */
    static JxBrowserPanel engine(HtmlPanel p) throws ReflectiveOperationException {
        // Reads HtmlPanel's private field fSupport by reflection; the cast holds only when the
        // panel uses the default engine.
        java.lang.reflect.Field support = HtmlPanel.class.getDeclaredField("fSupport");
        support.setAccessible(true);
        return (JxBrowserPanel) support.get(p);
    }

    static File file(String name, String content) throws IOException {
        File f = new File(DIR, name);
        // Missing parent folders are created so names like j05/a.html work; the content is written
        // as UTF-8 and replaces any earlier file.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    static String page(String title, String body) {
        // Title and body are inserted as they are, without escaping.
        return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    static BlockingQueue<PageChangedEvent> pages(HtmlPanel p) {
        BlockingQueue<PageChangedEvent> q = new LinkedBlockingQueue<>();
        // add on an unbounded LinkedBlockingQueue never blocks the thread that delivers the event.
        p.addPageChangedListener(q::add);
        return q;
    }

    static PageChangedEvent next(BlockingQueue<PageChangedEvent> q) throws InterruptedException {
        // Waits up to ten seconds and then fails with "no page change" instead of hanging.
        PageChangedEvent e = q.poll(10, TimeUnit.SECONDS);
        assertNotNull("no page change", e);
        return e;
    }

    /** Calls an asynchronous getter and waits for its value. */
    public static <T> T await(Consumer<HtmlDataListener<T>> call) throws InterruptedException {
        BlockingQueue<Object[]> q = new LinkedBlockingQueue<>();
        // The value goes into a one-element array because the queue rejects null and a callback
        // may deliver null.
        call.accept(v -> q.add(new Object[] {v}));
        Object[] r = q.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback", r);
        @SuppressWarnings("unchecked") T t = (T) r[0];
        return t;
    }

    public static void until(String what, Callable<Boolean> condition) throws Exception {
        // Checks every 20 ms until the condition holds and fails after ten seconds; exceptions
        // from the condition propagate.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.call()) {
            assertTrue("timed out: " + what, System.nanoTime() < end);
            Thread.sleep(20);
        }
    }

    static void edt() throws Exception {
        // The empty task returns only after everything queued before it on the Swing event thread
        // has run; invokeAndWait must not be called from that thread itself.
        SwingUtilities.invokeAndWait(() -> {});
    }

    public static <T extends Component> T find(Component root, Class<T> type) {
        // Depth-first search that returns the first match in component order, or null.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof Container)
            for (Component c : ((Container) root).getComponents()) {
                T t = find(c, type);
                if (t != null) return t;
            }
        return null;
    }

    /** A loopback HTTP server, or HTTPS with the given TLS context. */
    public static HttpServer serve(SSLContext tls, HttpHandler h) throws IOException {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local.
        InetSocketAddress at = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        HttpServer s = tls == null ? HttpServer.create(at, 0) : HttpsServer.create(at, 0);
        if (tls != null) ((HttpsServer) s).setHttpsConfigurator(new HttpsConfigurator(tls));
        s.createContext("/", h);
        s.start();
        return s;
    }

    /** A TLS context with a fresh self-signed certificate made by the JDK's keytool. */
    public static SSLContext tls() throws Exception {
        File ks = new File(DIR, "tls-" + System.nanoTime() + ".p12");
        Process k = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", ks.getPath(),
                "-storetype", "PKCS12", "-storepass", "secret", "-alias", "s", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2")
                .redirectErrorStream(true).start();
        k.getInputStream().readAllBytes();
        assertEquals(0, k.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        SSLContext c = SSLContext.getInstance("TLS");
        // With null trust managers and random source the JDK defaults apply; the context presents
        // the self-signed key to clients.
        c.init(kmf.getKeyManagers(), null, null);
        return c;
    }
}
