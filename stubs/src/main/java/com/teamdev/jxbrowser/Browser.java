// Stand-in for JxBrowser's com.teamdev.jxbrowser.Browser: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.events.*;
import com.teamdev.jxbrowser.print.PrintSettings;
import com.teamdev.jxbrowser.prompt.ScriptErrorParams;
import com.teamdev.jxbrowser.proxy.ProxyConfig;
import com.teamdev.jxbrowser.security.*;
import standin.*;

import java.awt.*;
import java.awt.event.*;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.*;
import java.util.function.Consumer;
import java.util.logging.Logger;
import javax.swing.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.mozilla.javascript.Context;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Every load asks the global WebPolicyDelegate once, on the calling thread (so the library's pending request is the
 * one it set just before), then, on a serial engine thread, reads the content and fires navigationStarted,
 * titleChanged and navigationFinished with location, title and history already updated.
 */
public abstract class Browser {
    private static final Logger LOG = Logger.getLogger("com.teamdev.jxbrowser");
    private static final int RELOAD = 2; // a load's history move: 0 new entry, -1 back, 1 forward
    private final BrowserType type;
    private final Engine engine = new Engine("JxBrowser engine", LOG);
    private final History<String> history = new History<>();
    private final List<NavigationListener> navigationListeners = new CopyOnWriteArrayList<>();
    private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private final List<TitleListener> titleListeners = new CopyOnWriteArrayList<>();
    private final PageView view = new PageView(new ViewListener());
    private final JScrollPane component = new JScrollPane(view);
    private final Configurable configurable = new Configurable();
    private volatile Page page = Page.of("about:blank", "");
    private volatile ContextMenuHandler contextMenuHandler;
    private volatile HttpSecurityHandler securityHandler;
    private volatile boolean disposed;
    private volatile int epoch;

    protected Browser(BrowserType type) {
        this.type = type;
        Forwarder f = new Forwarder();
        view.addKeyListener(f);
        view.addMouseListener(f);
        view.addFocusListener(f);
        configurable.apply();
    }

    public BrowserType getType() { return type; }

    public Component getComponent() { return component; }

    public void navigate(String url) { load(url, 0); }

    public void refresh() { load(history.current(), RELOAD); }

    public void goBack() { if (canGoBack()) load(history.get(history.index() - 1), -1); }

    public void goForward() { if (canGoForward()) load(history.get(history.index() + 1), 1); }

    public boolean canGoBack() { return history.canMove(-1); }

    public boolean canGoForward() { return history.canMove(1); }

    /** Drops the loads queued so far. */
    public void stop() { epoch++; }

    public String getCurrentLocation() { return page.url; }

    public String getTitle() {
        String t = page.title();
        return t == null ? "" : t;
    }

    public String getContent() { return page.html; }

    public void setContent(String html) {
        engine.post(() -> show(Page.of("about:blank", html)));
    }

    public String executeScript(String script) {
        Object r;
        try {
            r = page.eval(script);
        } catch (Page.ScriptError e) {
            scriptError(e.getMessage(), e.source, e.line);
            return "";
        }
        if (r == null || r == Page.UNDEFINED) return "";
        Context.enter();
        try {
            return Context.toString(r);
        } finally {
            Context.exit();
        }
    }

    /** Printing the rendered page needs a real engine; the library prints getContent() instead. */
    public void print() { LOG.fine("print() not rendered by the stand-in"); }

    /**
     * Both the settings and the listener are ignored here, and nothing is printed. The library
     * class prints with the given settings.
     */
    public void print(PrintSettings settings, Object listener) { print(); }

    public void addNavigationListener(NavigationListener l) { navigationListeners.add(l); }

    public void addStatusListener(StatusListener l) { statusListeners.add(l); }

    public void addTitleListener(TitleListener l) { titleListeners.add(l); }

    public void setContextMenuHandler(ContextMenuHandler h) { contextMenuHandler = h; }

    public void setHttpSecurityHandler(HttpSecurityHandler h) { securityHandler = h; }

    public boolean isDisposed() { return disposed; }

    /** Returns once the loads queued so far are done. */
    public void waitReady() {
        if (disposed || engine.onEngineThread()) return;
        CountDownLatch done = new CountDownLatch(1);
        engine.post(done::countDown);
        try {
            done.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void dispose() {
        if (disposed) return;
        disposed = true;
        engine.stop();
    }

    public Configurable getConfigurable() { return configurable; }

    /** The page find of both Gecko generations: the active match becomes the selection. */
    protected boolean find(String text, boolean backwards, boolean matchCase, boolean wrap, boolean wholeWords) {
        Page p = page;
        boolean found = p.find(text, matchCase, !backwards, wrap, wholeWords) > 0 && p.selection() != null;
        view.highlight(p.selection(), p.activeMatch(), matchCase);
        return found;
    }

    /** Asks the policy; a scheme the engine cannot load (a custom protocol) then starts nothing. */
    private void load(String url, int move) {
        if (url == null || disposed) return;
        NavigationEvent ev = new NavigationEvent(this, url);
        WebPolicyDelegate policy = BrowserServices.getInstance().getWebPolicyDelegate();
        if (policy != null && !policy.allowNavigation(ev) || !url.matches("(?is)(file|https?|about):.*")) return;
        int at = epoch;
        engine.post(() -> {
            if (at != epoch || disposed) return;
            fire(navigationListeners, l -> l.navigationStarted(ev));
            Page p;
            boolean failed = false;
            try {
                Net net = new Net(url);
                p = Page.load(url, net.uri == null ? Proxy.NO_PROXY : proxies().proxyFor(net.uri), net);
            } catch (Page.LoadFailure e) {
                LOG.fine("load failed: " + e.getMessage());
                p = Page.of(url, "");
                failed = true;
            }
            String title = p.title();
            if (title != null) fire(titleListeners, l -> l.titleChanged(new TitleChangedEvent(title)));
            if (move == 0) history.push(url);
            else if (move != RELOAD) history.setIndex(history.index() + move);
            show(p);
            if (!failed) p.runScripts();
            NavigationFinishedEvent done = new NavigationFinishedEvent(this, url, failed);
            fire(navigationListeners, l -> l.navigationFinished(done));
        });
    }

    private void show(Page p) {
        p.host = new Host();
        page = p;
        view.show(p);
    }

    private <L> void fire(List<L> listeners, Consumer<L> call) {
        if (!disposed) engine.fire(listeners, call);
    }

    private void scriptError(String message, String source, int line) {
        BrowserServices.getInstance().getPromptService().scriptErrorRequested(new ScriptErrorParams(source, line, message));
    }

    /** window.open asks the global NewWindowManager; a visual container gets a new blank browser of this kind. */
    private void open(String url) {
        NewWindowManager m = BrowserServices.getInstance().windowManager();
        if (m == null) return;
        String abs = page.resolve(url);
        Rectangle bounds = new Rectangle(100, 100, 800, 600);
        NewWindowContainer c = m.evaluateWindow(new NewWindowParams(this, abs, bounds));
        if (c instanceof VisualWindowContainer) {
            VisualWindowContainer v = (VisualWindowContainer) c;
            v.insertBrowser(BrowserFactory.createBrowser(type));
            v.setVisible(true);
            v.setLocation(bounds.getLocation());
            v.setSize(bounds.getSize());
        }
    }

    private class Host implements Page.Host {
        public void open(String url) { engine.post(() -> Browser.this.open(url)); }

        public void error(String message, String source, int line) { scriptError(message, source, line); }
    }

    private static ProxyConfig proxies() { return BrowserServices.getInstance().getProxyConfig(); }

    private class Net implements Page.Net {
        final URI uri;

        Net(String url) {
            URI u = null;
            try {
                u = new URI(url.replace(" ", "%20"));
            } catch (URISyntaxException e) { /* not a network URL */ }
            uri = u;
        }

        public String[] proxyAuth(String url) { return uri == null ? null : proxies().credentialsFor(uri); }

        public boolean certificateError(String url) {
            HttpSecurityHandler h = securityHandler;
            return h != null && h.onSecurityProblem(EnumSet.of(SecurityProblem.CERTIFICATE_UNTRUSTED)) == HttpSecurityAction.CONTINUE;
        }
    }

    private class ViewListener implements PageView.Listener {
        public void linkClicked(String url, InputEvent click) {
            if (!(click instanceof MouseEvent) || !SwingUtilities.isMiddleMouseButton((MouseEvent) click)) navigate(url);
        }

        public void linkHover(String url) {
            StatusChangedEvent ev = new StatusChangedEvent(url == null ? "" : url);
            engine.post(() -> fire(statusListeners, l -> l.statusChanged(ev)));
        }

        public void rightClick(Point p, String link, String href, String selection) {
            ContextMenuHandler h = contextMenuHandler;
            if (h != null) {
                Element target = target(href);
                engine.post(() -> h.showContextMenu(new ContextMenuEvent(p, target)));
            }
        }

        public void formSubmit(String url, String method) { navigate(url); }

        /** The element under the mouse, as a JDK DOM node: the link, else the body. */
        private Element target(String link) {
            try {
                Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                Element html = d.createElement("html"), body = d.createElement("body");
                d.appendChild(html).appendChild(body);
                if (link == null) return body;
                Element a = d.createElement("a");
                a.setAttribute("href", link);
                return (Element) body.appendChild(a);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Passes what reaches the page view on to the listeners the library put on getComponent(). */
    private class Forwarder implements KeyListener, MouseListener, FocusListener {
        private <L extends java.util.EventListener> void each(Class<L> c, Consumer<L> call) {
            for (L l : component.getListeners(c)) call.accept(l);
        }

        public void keyTyped(KeyEvent e) { each(KeyListener.class, l -> l.keyTyped(e)); }
        public void keyPressed(KeyEvent e) { each(KeyListener.class, l -> l.keyPressed(e)); }
        public void keyReleased(KeyEvent e) { each(KeyListener.class, l -> l.keyReleased(e)); }
        public void mouseClicked(MouseEvent e) { each(MouseListener.class, l -> l.mouseClicked(e)); }
        public void mousePressed(MouseEvent e) { each(MouseListener.class, l -> l.mousePressed(e)); }
        public void mouseReleased(MouseEvent e) { each(MouseListener.class, l -> l.mouseReleased(e)); }
        public void mouseEntered(MouseEvent e) { each(MouseListener.class, l -> l.mouseEntered(e)); }
        public void mouseExited(MouseEvent e) { each(MouseListener.class, l -> l.mouseExited(e)); }
        public void focusGained(FocusEvent e) { each(FocusListener.class, l -> l.focusGained(e)); }
        public void focusLost(FocusEvent e) { each(FocusListener.class, l -> l.focusLost(e)); }
    }

    /** Keeps the zoom value and default font; the view shows the font scaled by the zoom. */
    public class Configurable {
        private volatile int zoom = 100;
        private volatile Font font = new Font(Font.SERIF, Font.PLAIN, 16);

        public void setZoomValue(int zoom) {
            this.zoom = zoom;
            apply();
        }

        public Font getDefaultFont() { return font; }

        public void setDefaultFont(Font font) {
            this.font = font;
            apply();
        }

        private void apply() {
            Font f = font.deriveFont(font.getSize2D() * zoom / 100f);
            SwingUtilities.invokeLater(() -> {
                view.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
                view.setFont(f);
            });
        }
    }
}
