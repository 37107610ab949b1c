// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.Browser: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.LoadParams.*;
import com.teamdev.jxbrowser.chromium.NavigationEntry.PageType;
import com.teamdev.jxbrowser.chromium.dom.*;
import com.teamdev.jxbrowser.chromium.events.*;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;
import java.awt.*;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import javax.print.*;
import javax.print.attribute.*;
import javax.print.attribute.standard.*;
import javax.swing.SwingUtilities;
import standin.*;

public class Browser {
    private static final AtomicLong FRAMES = new AtomicLong();
    private static final double[] ZOOMS = {.25, .33, .5, .67, .75, .8, .9, 1, 1.1, 1.25, 1.5, 1.75, 2, 2.5, 3, 4, 5};
    private final long frame = FRAMES.incrementAndGet() << 8;
    private final String debugURL = Arrays.stream(BrowserPreferences.getChromiumSwitches()).filter(s -> s.startsWith("--remote-debugging-port="))
            .map(s -> s.replace("--remote-debugging-port=", "http://localhost:")).findFirst().orElse("about:blank");
    private final BrowserContext context;
    private final ProxyConfig proxy;
    private final Engine engine = new Engine("Chromium engine " + frame, LoggerProvider.getBrowserLogger());
    private final History<NavigationEntry> history = new History<>();
    private final List<LoadListener> loadListeners = new CopyOnWriteArrayList<>();
    private final List<TitleListener> titleListeners = new CopyOnWriteArrayList<>();
    private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private final List<RenderListener> renderListeners = new CopyOnWriteArrayList<>();
    private final List<DisposeListener<Browser>> disposeListeners = new CopyOnWriteArrayList<>();
    private final List<ConsoleListener> consoleListeners = new CopyOnWriteArrayList<>();
    private final PrintJob printJob = new PrintJob();
    private volatile LoadHandler loadHandler;
    private volatile PopupHandler popupHandler;
    private volatile DialogHandler dialogHandler;
    private volatile PrintHandler printHandler;
    private volatile DownloadHandler downloadHandler;
    private volatile ContextMenuHandler contextMenuHandler;
    private volatile Page page = Page.of("about:blank", "");
    private volatile String url = "about:blank", title = "";
    private volatile double zoom;
    private volatile boolean disposed;
    private volatile BrowserView view;
    private volatile PageView pane;

    public Browser() { this(BrowserContext.defaultContext(), new DirectProxyConfig()); }

    public Browser(BrowserContext context, ProxyConfig proxy) {
        this.context = context == null ? BrowserContext.defaultContext() : context;
        this.proxy = proxy == null ? new DirectProxyConfig() : proxy;
        zoom = this.context.getZoomService().defaultLevel;
        history.push(new NavigationEntry("about:blank", PageType.PAGE_TYPE_NORMAL, null));
        engine.post(() -> fire(renderListeners, l -> l.onRenderCreated(new RenderEvent(this))));
    }

    public BrowserContext getContext() { return context; }

    /** Stand-in plumbing: the view's page pane, created once for the given BrowserView. */
    public synchronized PageView attach(BrowserView v) {
        if (pane == null) {
            view = v;
            pane = new PageView(new PageView.Listener() {
                public void linkClicked(String u, InputEvent e) {
                    boolean tab = e != null && (e.isControlDown() || e instanceof MouseEvent && SwingUtilities.isMiddleMouseButton((MouseEvent) e));
                    navigate(u, LoadType.LinkClicked, 0, e != null && e.isShiftDown() ? LoadPolicy.NewWindow : tab ? LoadPolicy.NewForegroundTab : LoadPolicy.CurrentTab);
                }
                public void linkHover(String u) { engine.post(() -> fire(statusListeners, l -> l.onStatusChange(new StatusEvent(Browser.this, u == null ? "" : u)))); }
                public void formSubmit(String u, String method) { navigate(u, LoadType.FormSubmitted, 0); }
                public void rightClick(Point p, String link, String href, String sel) {
                    ContextMenuHandler h = contextMenuHandler;
                    if (h != null) engine.post(() -> h.showContextMenu(new ContextMenuParams(p, link, sel)));
                }
            });
            pane.show(page);
        }
        return pane;
    }

    public BrowserView getView() { return view; }

    // ---- navigation ----
    public void loadURL(String u) { navigate(u == null ? "about:blank" : u, LoadType.Typed, 0); }
    public void loadHTML(String html) { engine.post(() -> commit("about:blank", true, html == null ? "" : html)); }
    public void reloadIgnoringCache() { navigate(null, LoadType.Reload, 0); }
    public void goBack() { navigate(null, LoadType.BackForward, -1); }
    public void goForward() { navigate(null, LoadType.BackForward, 1); }
    public boolean canGoBack() { return history.canMove(-1); }
    public boolean canGoForward() { return history.canMove(1); }
    public int getCurrentNavigationEntryIndex() { return history.index(); }
    public NavigationEntry getNavigationEntryAtIndex(int i) { return history.get(i); }
    public boolean removeNavigationEntryAtIndex(int i) { return history.remove(i); }
    public String getURL() { return url; }
    public String getTitle() { return title; }
    public String getHTML() { return page.html; }

    private void navigate(String u, LoadType type, int delta) { navigate(u, type, delta, LoadPolicy.CurrentTab); }
    private void navigate(String u, LoadType type, int delta, LoadPolicy policy) { engine.post(() -> run(u, type, delta, policy)); }

    private void run(String u, LoadType type, int delta, LoadPolicy policy) {
        if (disposed) return;
        int before = history.index();
        NavigationEntry target = null;
        if (delta != 0) {
            if (!history.canMove(delta)) return;
            history.setIndex(before + delta);
        }
        if (u == null) { target = history.current(); u = target.url; }
        String html = target == null ? null : target.html;
        if (html == null && !ask(u, type, policy)) { history.setIndex(before); return; }
        String cur = url, v = u;
        if (type != LoadType.Reload && u.contains("#") && u.replaceFirst("#.*", "").equals(cur.replaceFirst("#.*", ""))
                && history.current().type == PageType.PAGE_TYPE_NORMAL && html == null) {
            if (delta == 0) history.push(new NavigationEntry(u, PageType.PAGE_TYPE_NORMAL, null));
            url = u;
            page.url = u;
            fire(loadListeners, l -> l.onProvisionalLoadingFrame(new ProvisionalLoadingEvent(this, frame, true, v)));
            return;
        }
        commit(u, target == null, html);
    }

    private boolean ask(String u, LoadType type, LoadPolicy policy) {
        LoadHandler h = loadHandler;
        if (h == null) return true;
        boolean[] cancel = {false};
        engine.guard(() -> cancel[0] = h.onLoad(new LoadParams(u, type, policy)));
        return !cancel[0];
    }

    private void commit(String u, boolean push, String html) {
        if (disposed) return;
        if (push) history.push(new NavigationEntry(u, PageType.PAGE_TYPE_NORMAL, html));
        url = u;
        title = "";
        fire(loadListeners, l -> l.onStartLoadingFrame(new StartLoadingEvent(this, frame, true, u)));
        fire(loadListeners, l -> l.onProvisionalLoadingFrame(new ProvisionalLoadingEvent(this, frame, true, u)));
        Page p;
        NetError err = null;
        try { p = html != null ? Page.of(u, html) : Page.load(u, proxy.proxyFor(u), net()); }
        catch (Page.LoadFailure f) {
            p = Page.of(u, "");
            err = f.kind == Page.Kind.PROXY_FAILED ? NetError.PROXY_CONNECTION_FAILED : f.kind == Page.Kind.PROXY_AUTH_FAILED ? NetError.PROXY_AUTH_UNSUPPORTED
                    : f.kind == Page.Kind.CERTIFICATE ? NetError.CERT_INVALID : f.kind == Page.Kind.UNKNOWN_SCHEME ? NetError.UNKNOWN_URL_SCHEME : NetError.valueOf(f.kind.name());
        }
        history.replace(new NavigationEntry(u, err == null ? PageType.PAGE_TYPE_NORMAL : PageType.PAGE_TYPE_ERROR, html));
        p.host = host;
        page = p;
        PageView pv = pane;
        if (err != null) {
            if (pv != null) pv.show(p);
            NetError e = err;
            fire(loadListeners, l -> l.onFailLoadingFrame(new FailLoadingEvent(this, frame, true, u, e)));
            return;
        }
        p.runScripts();
        String t = p.title();
        title = t != null ? t : u.startsWith("about:") ? "" : u.startsWith("file:") ? u.replaceFirst("[?#].*", "").replaceFirst(".*/", "") + u.replaceFirst("^[^?#]*", "") : u.replaceFirst("^\\w+://", "");
        if (t != null) fire(titleListeners, l -> l.onTitleChange(new TitleEvent(this, t)));
        fire(loadListeners, l -> l.onDocumentLoadedInFrame(new FrameLoadEvent(this, frame, true)));
        fire(loadListeners, l -> l.onDocumentLoadedInMainFrame(new LoadEvent(this)));
        if (pv != null) pv.show(p);
        fire(loadListeners, l -> l.onFinishLoadingFrame(new FinishLoadingEvent(this, frame, true, u)));
    }

    private Page.Net net() {
        return new Page.Net() {
            public String[] proxyAuth(String u) {
                NetworkDelegate d = context.getNetworkService().getNetworkDelegate();
                AuthRequiredParams a = new AuthRequiredParams(true);
                boolean[] cancel = {true};
                if (d != null) engine.guard(() -> cancel[0] = d.onAuthRequired(a));
                return cancel[0] || a.username == null ? null : new String[] {a.username, a.password == null ? "" : a.password};
            }
            public boolean certificateError(String u) {
                LoadHandler h = loadHandler;
                boolean[] block = {true};
                if (h != null) engine.guard(() -> block[0] = h.onCertificateError(new CertificateErrorParams(u)));
                return !block[0];
            }
        };
    }

    private final Page.Host host = new Page.Host() {
        public void console(String level, String message, String source, int line) {
            ConsoleEvent.Level l = level.equals("warn") ? ConsoleEvent.Level.WARNING : level.equals("error") ? ConsoleEvent.Level.ERROR
                    : level.equals("debug") ? ConsoleEvent.Level.DEBUG : ConsoleEvent.Level.LOG;
            ConsoleEvent e = new ConsoleEvent(l, message, source, line);
            Runnable r = () -> fire(consoleListeners, c -> c.onMessage(e));
            if (engine.onEngineThread()) r.run(); else engine.post(r);
        }
        public void error(String message, String source, int line) { console("error", "Uncaught " + message, source, line); }
        public void open(String u) { engine.post(() -> popup(u)); }
    };

    /** window.open: the popup container gets a new browser of this context, into which the library loads the URL. */
    private void popup(String u) {
        PopupHandler h = popupHandler;
        if (disposed || h == null) return;
        String abs = page.resolve(u);
        engine.guard(() -> {
            PopupContainer c = h.handlePopup(new PopupParams(abs));
            if (c != null) c.insertBrowser(new Browser(context, proxy), null);
        });
    }

    private <L> void fire(List<L> listeners, Consumer<L> call) { if (!disposed) engine.fire(listeners, call); }

    // ---- scripts, find, zoom ----
    public void executeJavaScript(String js) { executeJavaScriptAndReturnValue(js); }

    public JSValue executeJavaScriptAndReturnValue(String js) {
        if (disposed) return new JSValue(Page.UNDEFINED);
        try { return new JSValue(page.eval(js)); }
        catch (Page.ScriptError e) { host.error(e.getMessage(), e.source, e.line); return new JSValue(Page.UNDEFINED); }
    }

    public SearchResult findText(SearchParams p) {
        Page pg = page;
        int n = pg.find(p.text, p.matchCase, p.forward, true, false);
        PageView pv = pane;
        if (pv != null) pv.highlight(pg.selection(), pg.activeMatch(), p.matchCase);
        return new SearchResult(n);
    }

    /**
     * The action is ignored and the selection is always cleared. In JxBrowser the StopFindAction
     * decides whether the selection is kept, cleared or activated.
     */
    public void stopFindingText(StopFindAction action) {
        page.select(null);
        PageView pv = pane;
        if (pv != null) pv.highlight(null, 0, false);
    }

    public void zoomIn() { engine.post(() -> zoomTo(step(1))); }
    public void zoomOut() { engine.post(() -> zoomTo(step(-1))); }
    public void setZoomLevel(double level) { engine.post(() -> zoomTo(level)); }

    private double step(int d) {
        double f = Math.pow(1.2, zoom);
        int i = d > 0 ? 0 : ZOOMS.length - 1;
        while (i >= 0 && i < ZOOMS.length && (d > 0 ? ZOOMS[i] <= f + 1e-6 : ZOOMS[i] >= f - 1e-6)) i += d;
        return i < 0 || i >= ZOOMS.length ? zoom : Math.log(ZOOMS[i]) / Math.log(1.2);
    }

    private void zoomTo(double level) {
        if (level == zoom || disposed) return;
        zoom = level;
        fire(context.getZoomService().listeners, l -> l.onZoomChanged(new ZoomEvent(this, level)));
    }

    // ---- document, commands, print, save ----
    public DOMDocument getDocument() { return new DOMDocument(page); }
    /**
     * The stub has just the one main frame, so any other frame id gives null.
     */
    public DOMDocument getDocument(long frameId) { return frameId == frame ? getDocument() : null; }

    /**
     * Only a link under the point yields a node in this stub, and anything else gives null.
     * JxBrowser returns whatever DOM node is at the point.
     */
    public DOMNodeAtPoint getNodeAtPoint(Point p) {
        PageView pv = pane;
        String link = pv == null ? null : pv.linkAt(p);
        return link == null ? null : new DOMNodeAtPoint(link);
    }

    /**
     * Whatever command is passed, this stub only copies the current selection to the system
     * clipboard, and it returns false when nothing is selected. JxBrowser instead runs the given
     * editor command on the page.
     */
    public boolean executeCommand(EditorCommand command) {
        String sel = page.selection();
        if (sel == null || disposed) return false;
        try { Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(sel), null); return true; }
        catch (Exception e) { return false; }
    }

    /**
     * The command is ignored here, so the result depends only on whether there is a selection.
     * JxBrowser checks whether the given command is enabled.
     */
    public boolean isCommandEnabled(EditorCommand command) { return !disposed && page.selection() != null; }

    public void print() {
        engine.post(() -> {
            PrintHandler h = printHandler;
            PrintStatus[] s = {PrintStatus.CANCEL};
            if (h != null) engine.guard(() -> s[0] = h.onPrint(printJob));
            PrintSettings ps = printJob.getPrintSettings();
            PageView pv = pane;
            if (s[0] != PrintStatus.CONTINUE || pv == null) return;
            for (PrintService svc : PrintServiceLookup.lookupPrintServices(null, null))
                if (ps.printerName == null || svc.getName().equals(ps.printerName)) {
                    PrintRequestAttributeSet a = new HashPrintRequestAttributeSet();
                    a.add(new Copies(Math.max(1, ps.copies)));
                    a.add(ps.landscape ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT);
                    engine.guard(() -> { try { pv.print(null, null, false, svc, a, false); } catch (Exception e) { throw new RuntimeException(e); } });
                    return;
                }
        });
    }

    /**
     * The SavePageType is ignored. Only the current HTML is written to filePath, and dirPath is
     * created empty, whereas JxBrowser saves the page and its resources as the type asks.
     */
    public boolean saveWebPage(String filePath, String dirPath, SavePageType type) {
        try {
            Files.write(Paths.get(filePath), getHTML().getBytes(StandardCharsets.UTF_8));
            Files.createDirectories(Paths.get(dirPath));
            return true;
        } catch (IOException | RuntimeException e) { return false; }
    }

    public String getRemoteDebuggingURL() { return debugURL; }

    public void dispose() {
        synchronized (disposeListeners) { if (disposed) return; disposed = true; }
        DisposeEvent<Browser> e = new DisposeEvent<>(this);
        engine.fire(disposeListeners, l -> l.onDisposed(e));
        engine.stop();
    }

    // ---- handlers and listeners ----
    public void setLoadHandler(LoadHandler h) { loadHandler = h; }
    public void setPopupHandler(PopupHandler h) { popupHandler = h; }
    /**
     * The handler is only stored, and no JavaScript alert, confirm or prompt in this stub ever
     * reaches it. JxBrowser passes such dialogs to the DialogHandler.
     */
    public void setDialogHandler(DialogHandler h) { dialogHandler = h; }
    public void setPrintHandler(PrintHandler h) { printHandler = h; }
    /**
     * The handler is only stored and is never asked about a download here, unlike in JxBrowser.
     */
    public void setDownloadHandler(DownloadHandler h) { downloadHandler = h; }
    public void setContextMenuHandler(ContextMenuHandler h) { contextMenuHandler = h; }
    public void addLoadListener(LoadListener l) { loadListeners.add(l); }
    public void removeLoadListener(LoadListener l) { loadListeners.remove(l); }
    public void addTitleListener(TitleListener l) { titleListeners.add(l); }
    public void addStatusListener(StatusListener l) { statusListeners.add(l); }
    public void addRenderListener(RenderListener l) { renderListeners.add(l); }
    public void addDisposeListener(DisposeListener<Browser> l) { disposeListeners.add(l); }
    public void removeDisposeListener(DisposeListener<Browser> l) { disposeListeners.remove(l); }
    public void addConsoleListener(ConsoleListener l) { consoleListeners.add(l); }
}
