// Stand-in helper shared by both JxBrowser stand-ins (page model): written from the library's call sites; not the vendor's code.
// Public API (stable): Page.load(url, proxy, net) -> Page or throws Page.LoadFailure{kind}; Page.of(url, html);
// url, html (mutable), title(), text() (visible text), decode(s) (entities); find(q, matchCase, forward, wrap, wholeWord)
// -> number of matches, the active match (-1 if stepped past an end without wrap) becomes selection(); select(s);
// elements(tag) -> Element get/set(attr) editing html; host (Host callbacks of scripts); runScripts() (inline <script>s);
// eval(js) -> null, UNDEFINED, String, Boolean, Double or a Rhino object; throws ScriptError. Also Engine, History, PageView.
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.regex.*;
import javax.net.ssl.*;
import org.mozilla.javascript.*;

public class Page {
    public enum Kind { FILE_NOT_FOUND, NAME_NOT_RESOLVED, CONNECTION_FAILED, PROXY_FAILED, PROXY_AUTH_FAILED, CERTIFICATE, UNKNOWN_SCHEME }
    public static final Object UNDEFINED = Undefined.instance;

    public static class LoadFailure extends IOException {
        public final Kind kind;
        public LoadFailure(Kind kind, String msg) { super(kind + ": " + msg); this.kind = kind; }
    }
    public static class ScriptError extends RuntimeException {
        public final String source; public final int line;
        public ScriptError(String msg, String source, int line) { super(msg); this.source = source; this.line = line; }
    }
    /** Network hooks, called on the loading thread. */
    public interface Net {
        /** 407 from the proxy: {user, password} to retry once, or null to give up. */
        default String[] proxyAuth(String url) { return null; }
        /** TLS failure: true = go on trusting that host for this load. */
        default boolean certificateError(String url) { return false; }
    }
    /** Callbacks of the script prelude. level: "log", "warn", "error". */
    public interface Host {
        default void console(String level, String message, String source, int line) {}
        default void open(String url) {}
        default void error(String message, String source, int line) {}
    }

    public volatile String url;
    public volatile String html;
    public volatile Host host = new Host() {};
    private String titleSet, selection, findKey, textOf, text;
    private int active = -1;
    private Scriptable scope;

    public Page(String url, String html) { this.url = url; this.html = html == null ? "" : html; }
    public static Page of(String url, String html) { return new Page(url, html); }

    /** An href of this page made absolute; an anchor-only href keeps this page's address as written. */
    public String resolve(String href) {
        try { return href.startsWith("#") ? url.replaceFirst("#.*", "") + href : new URI(url).resolve(href).toString(); }
        catch (Exception e) { return href; }
    }

    public static Page load(String url, Proxy proxy, Net net) throws LoadFailure {
        if (url == null || url.startsWith("about:")) return new Page(url == null ? "about:blank" : url, "");
        String low = url.toLowerCase(Locale.ROOT);
        if (low.startsWith("file:")) return new Page(url, readFile(url));
        if (low.startsWith("http:") || low.startsWith("https:")) return new Page(url, http(url, proxy == null ? Proxy.NO_PROXY : proxy, net == null ? new Net() {} : net));
        // A data: URL also fails here as UNKNOWN_SCHEME, though browser engines load such URLs.
        throw new LoadFailure(Kind.UNKNOWN_SCHEME, url);
    }

    public static File file(String url) {
        String u = url.replaceFirst("[?#].*$", "");
        try { return Paths.get(new URI(u)).toFile(); } catch (Exception e) {
            try { return new File(URLDecoder.decode(u.replaceFirst("^(?i)file:(//)?", "").replace("+", "%2B"), "UTF-8")); }
            catch (Exception e2) { return new File(u.substring(5)); }
        }
    }

    private static String readFile(String url) throws LoadFailure {
        File f = file(url);
        try { return decodeBytes(Files.readAllBytes(f.toPath()), null); }
        catch (IOException e) { throw new LoadFailure(Kind.FILE_NOT_FOUND, f.getPath()); }
    }

    static String decodeBytes(byte[] b, String cs) {
        if (cs == null) {
            Matcher m = Pattern.compile("(?i)<meta[^>]*charset\\s*=\\s*[\"']?([\\w.:-]+)").matcher(new String(b, 0, Math.min(b.length, 2048), StandardCharsets.ISO_8859_1));
            if (m.find()) cs = m.group(1);
        }
        try { return new String(b, cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs)); }
        catch (Exception e) { return new String(b, StandardCharsets.UTF_8); }
    }

    /**
     * Redirects are left to HttpURLConnection, which does not follow one that switches between
     * http and https, where a browser engine would follow it.
     */
    private static String http(String url, Proxy proxy, Net net) throws LoadFailure {
        boolean trust = false; String auth = null;
        for (int attempt = 0; ; attempt++) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
                c.setAuthenticator(new Authenticator() {});
                c.setConnectTimeout(10000); c.setReadTimeout(20000);
                if (auth != null) c.setRequestProperty("Proxy-Authorization", auth);
                if (trust && c instanceof HttpsURLConnection) trustAll((HttpsURLConnection) c);
                int code = c.getResponseCode();
                if (code == 407) {
                    String[] up = auth == null ? net.proxyAuth(url) : null;
                    if (up == null) throw new LoadFailure(Kind.PROXY_AUTH_FAILED, url);
                    auth = "Basic " + Base64.getEncoder().encodeToString((up[0] + ":" + up[1]).getBytes(StandardCharsets.UTF_8));
                    continue;
                }
                InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
                byte[] b = in == null ? new byte[0] : in.readAllBytes();
                String ct = c.getContentType();
                Matcher m = Pattern.compile("(?i)charset=\"?([\\w.:-]+)").matcher(ct == null ? "" : ct);
                return decodeBytes(b, m.find() ? m.group(1) : null);
            } catch (LoadFailure e) {
                throw e;
            } catch (SSLException e) {
                if (trust || !net.certificateError(url)) throw new LoadFailure(Kind.CERTIFICATE, url);
                trust = true;
            } catch (IOException e) {
                if (proxy.type() != Proxy.Type.DIRECT) throw new LoadFailure(Kind.PROXY_FAILED, url);
                throw new LoadFailure(e instanceof UnknownHostException ? Kind.NAME_NOT_RESOLVED : Kind.CONNECTION_FAILED, url);
            }
        }
    }

    private static void trustAll(HttpsURLConnection c) throws IOException {
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[] {new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] a, String s) {}
                public void checkServerTrusted(X509Certificate[] a, String s) {}
                public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
            }}, null);
            c.setSSLSocketFactory(ctx.getSocketFactory());
            c.setHostnameVerifier((h, s) -> true);
        } catch (Exception e) { throw new IOException(e); }
    }

    // ---- text, title, find ----
    private static final Pattern ENTITY = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|[a-zA-Z]+);");
    /**
     * Only these ten named entities are decoded, besides numeric ones; any other entity name stays
     * as written, where a browser decodes the whole HTML entity set.
     */
    private static final Map<String, String> NAMED = Map.of("amp", "&", "lt", "<", "gt", ">", "quot", "\"", "apos", "'", "nbsp", "\u00a0", "copy", "\u00a9", "reg", "\u00ae", "mdash", "\u2014", "ndash", "\u2013");

    public static String decode(String s) {
        Matcher m = ENTITY.matcher(s); StringBuilder b = new StringBuilder();
        while (m.find()) {
            String e = m.group(1), r;
            try { r = e.startsWith("#x") ? new String(Character.toChars(Integer.parseInt(e.substring(2), 16)))
                    : e.startsWith("#") ? new String(Character.toChars(Integer.parseInt(e.substring(1)))) : NAMED.getOrDefault(e, m.group()); }
            catch (RuntimeException x) { r = m.group(); }
            m.appendReplacement(b, Matcher.quoteReplacement(r));
        }
        return m.appendTail(b).toString();
    }

    private static String collapse(String s) { return s.replaceAll("\\s+", " ").trim(); }

    public String title() {
        if (titleSet != null) return titleSet;
        Matcher m = Pattern.compile("(?is)<title[^>]*>(.*?)</title>").matcher(html);
        return m.find() ? collapse(decode(m.group(1))) : null;
    }

    public synchronized String text() {
        String h = html;
        if (!h.equals(textOf)) {
            textOf = h;
            text = collapse(decode(h.replaceAll("(?is)<!--.*?-->|<(script|style|title)\\b.*?</\\1\\s*>|<[^>]*>", " ")));
        }
        return text;
    }

    /**
     * Matches are searched in text stripped of tags, scripts, styles and comments, with no layout
     * applied, so text hidden by CSS is found too, unlike a browser's own find.
     */
    public synchronized int find(String q, boolean matchCase, boolean forward, boolean wrap, boolean wholeWord) {
        String t = text(), s = t.replace('\u00a0', ' '), k = q == null ? null : q.replace('\u00a0', ' '); // a space finds a no-break space
        List<Integer> at = new ArrayList<>();
        if (q != null && !q.isEmpty())
            for (int i = next(s, k, 0, matchCase); i >= 0; i = next(s, k, i + 1, matchCase))
                if (!wholeWord || (!word(t, i - 1) && !word(t, i + q.length()))) at.add(i);
        String key = q + matchCase + wholeWord + t;
        if (!key.equals(findKey) || active < 0) active = forward ? 0 : at.size() - 1;
        else {
            active += forward ? 1 : -1;
            if (active < 0 || active >= at.size()) active = !wrap ? -1 : forward ? 0 : at.size() - 1;
        }
        findKey = key;
        if (at.isEmpty()) active = -1;
        selection = active < 0 ? null : t.substring(at.get(active), at.get(active) + q.length());
        return at.size();
    }

    static int next(String t, String q, int from, boolean matchCase) {
        for (int i = from; i + q.length() <= t.length(); i++) if (t.regionMatches(!matchCase, i, q, 0, q.length())) return i;
        return -1;
    }
    private static boolean word(String t, int i) { return i >= 0 && i < t.length() && Character.isLetterOrDigit(t.charAt(i)); }

    public synchronized int activeMatch() { return active; }
    public synchronized String selection() { return selection; }
    public synchronized void select(String s) { selection = s == null || s.isEmpty() ? null : s; active = -1; findKey = null; }

    // ---- elements ----
    public List<Element> elements(String tag) {
        List<Element> r = new ArrayList<>();
        Matcher m = tagPattern(tag).matcher(html);
        for (int n = 0; m.find(); n++) r.add(new Element(tag.toLowerCase(Locale.ROOT), n));
        return r;
    }
    private static Pattern tagPattern(String tag) { return Pattern.compile("(?i)<" + Pattern.quote(tag) + "(\\s[^>]*)?/?>"); }
    private static final Pattern ATTR = Pattern.compile("([^\\s=/>\"']+)(?:\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+))?");

    public class Element {
        public final String tag; private final int n;
        Element(String tag, int n) { this.tag = tag; this.n = n; }
        private Matcher locate() {
            Matcher m = tagPattern(tag).matcher(html);
            for (int i = 0; i <= n; i++) if (!m.find()) return null;
            return m;
        }
        private Matcher attr(Matcher t, String name) {
            String a = t.group(1) == null ? "" : t.group(1);
            Matcher m = ATTR.matcher(a);
            while (m.find()) if (m.group(1).equalsIgnoreCase(name)) return m;
            return null;
        }
        public String get(String name) {
            synchronized (Page.this) {
                Matcher t = locate(), a = t == null ? null : attr(t, name);
                if (a == null) return null;
                String v = a.group(2) == null ? "" : a.group(2);
                return decode(v.startsWith("\"") || v.startsWith("'") ? v.substring(1, v.length() - 1) : v);
            }
        }
        public void set(String name, String value) {
            synchronized (Page.this) {
                Matcher t = locate();
                if (t == null) return;
                String nv = name + "=\"" + value.replace("&", "&amp;").replace("\"", "&quot;") + "\"";
                Matcher a = attr(t, name);
                int s = t.start(1) < 0 ? t.start() + 1 + tag.length() : t.start(1);
                String h = html;
                html = a == null ? h.substring(0, s) + " " + nv + h.substring(s)
                        : h.substring(0, s + a.start()) + nv + h.substring(s + a.end());
            }
        }
    }

    // ---- scripts ----
    private static final String PRELUDE = "var window = this, self = this;\n"
            + "var document = {}; Object.defineProperty(document, 'title', {get: function() { return String(__p.title() || ''); }, set: function(v) { __p.setTitle(String(v)); }});\n"
            + "Object.defineProperty(document, 'URL', {get: function() { return String(__p.url); }});\n"
            + "window.getSelection = function() { var s = __p.selection(); s = s == null ? '' : String(s);"
            + " return {rangeCount: s ? 1 : 0, toString: function() { return s; }, getRangeAt: function(i) {"
            + " if (!s || i != 0) throw new Error('IndexSizeError: no range ' + i); return {toString: function() { return s; }}; }}; };\n"
            + "window.find = function(q, c, b, w, ww) { return __p.jsFind(String(q), !!c, !!b, !!w, !!ww); };\n"
            + "window.open = function(u) { __p.jsOpen(u == null ? 'about:blank' : String(u)); return null; };\n"
            + "var console = {}; ['log', 'warn', 'error', 'info', 'debug'].forEach(function(l) { console[l] = function() {"
            + " __p.jsConsole(l, Array.prototype.map.call(arguments, String).join(' '), String(new Error().stack)); }; });\n";

    public void setTitle(String t) { titleSet = t; }
    public boolean jsFind(String q, boolean c, boolean b, boolean w, boolean ww) { return find(q, c, !b, w, ww) > 0 && selection() != null; }
    /**
     * window.open from the prelude passes the URL to host.open and gives the script null, where a
     * browser gives back the newly opened window.
     */
    public void jsOpen(String u) { host.open(u); }
    public void jsConsole(String level, String msg, String stack) {
        Matcher m = Pattern.compile("at (?!prelude:)(.*):(\\d+)").matcher(stack);
        host.console(level, msg, url, m.find() ? Integer.parseInt(m.group(2)) : 0);
    }

    public Object eval(String js) { return eval(js, url, 1); }

    public Object eval(String js, String source, int line) {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            cx.setLanguageVersion(Context.VERSION_ES6);
            cx.getWrapFactory().setJavaPrimitiveWrap(false);
            synchronized (this) {
                if (scope == null) {
                    scope = cx.initStandardObjects();
                    ScriptableObject.putProperty(scope, "__p", Context.javaToJS(this, scope));
                    cx.evaluateString(scope, PRELUDE, "prelude", 1, null);
                }
            }
            Object r = js == null || js.isEmpty() ? Undefined.instance : cx.evaluateString(scope, js, source, line, null);
            if (r instanceof CharSequence) return r.toString();
            if (r instanceof Number) return ((Number) r).doubleValue();
            if (r instanceof Wrapper) r = ((Wrapper) r).unwrap();
            return r;
        } catch (RhinoException e) {
            throw new ScriptError(e.details(), e.sourceName(), e.lineNumber());
        } finally {
            Context.exit();
        }
    }

    /** Runs the inline &lt;script&gt; blocks in order; an error goes to host.error and the next block runs. */
    public void runScripts() {
        // Only inline scripts run: a block with a src attribute is skipped without being fetched,
        // and scripts see only the prelude's document title and URL rather than the full DOM a
        // browser engine provides.
        Matcher m = Pattern.compile("(?is)<script\\b([^>]*)>(.*?)</script\\s*>").matcher(html);
        while (m.find()) {
            String attrs = m.group(1).toLowerCase(Locale.ROOT);
            if (attrs.contains("src=") || (attrs.contains("type=") && !attrs.contains("javascript"))) continue;
            int line = 1 + (int) html.substring(0, m.start(2)).chars().filter(c -> c == '\n').count();
            try { eval(m.group(2), url, line); }
            catch (ScriptError e) { host.error(e.getMessage(), e.source, e.line); }
        }
    }
}
