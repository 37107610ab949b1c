/*
 * Adapts a Chromium browser view to the HtmlPanel contract. It wraps the BrowserView in a Swing
 * component, forwards navigation to the supplied navigator, takes the title from a shared adapter,
 * and builds zoom and new-browser action groups once at construction. Calls that touch the live
 * browser (HTML text, printing, context menus, editor commands) lock on the Browser object and ask
 * ActiveBrowserRegistry whether it is still active, skipping the work when it is not. dispose is
 * what deactivates it here. Scripts are handed to BrowserQueue to run later instead of running on
 * the calling thread.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.AbstractHtmlPanelSupport;
import com.mathworks.html.BrowserNavigator;
import com.mathworks.html.BrowserQueue;
import com.mathworks.html.HtmlActionGroups;
import com.mathworks.html.HtmlComponentIdentifier;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.HtmlFindInPage;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.HtmlPanelContextMenuHandler;
import com.mathworks.html.NewBrowserEvent;
import com.mathworks.html.NewBrowserListener;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.EditorCommand;
import com.teamdev.jxbrowser.chromium.SavePageType;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

class JxBrowserChromiumPanel extends AbstractHtmlPanelSupport {
    private final Browser fBrowser;
    private final JxBrowserChromiumComponent fComponent;
    private final BrowserNavigator fNavigator;
    private final HtmlActionGroups fChromeActionGroups;
    private final TitleAndPageChangeAdapter fTitleAndPageChangeAdapter;

    JxBrowserChromiumPanel(BrowserView browserView, JxBrowserChromiumNavigator navigator,
            ChromiumBrowserListeners chromiumBrowserListeners) {
        // The base class gets its listener set from the same bundle that supplies the title
        // adapter below.
        super(chromiumBrowserListeners.getBrowserListeners());
        fBrowser = browserView.getBrowser();
        fComponent = new JxBrowserChromiumComponent(browserView);
        fNavigator = navigator;
        fTitleAndPageChangeAdapter = chromiumBrowserListeners.getTitleAndPageChangeAdapter();
        // Built once here, so getBrowserImplementationActions returns the same groups object on
        // every call.
        fChromeActionGroups = createCustomActionGroups(browserView.getBrowser());
    }

    private HtmlActionGroups createCustomActionGroups(Browser browser) {
        final HtmlActionGroups groups = new HtmlActionGroups();
        groups.addCustomActionGroup(new ZoomActionGroup(browser));
        // The new-browser group is given this panel, so its actions act on this instance.
        groups.addCustomActionGroup((new NewBrowserActions(this)).getNewBrowserActionGroup());
        return groups;
    }

    public JComponent getComponent() {
        return fComponent;
    }

    public HtmlPanel.BrowserType getBrowserType() {
        return HtmlPanel.BrowserType.CHROMIUM;
    }

    /**
     * Always true, even after dispose.
     */
    public boolean isInitialized() {
        return true;
    }

    public BrowserNavigator getNavigator() {
        return fNavigator;
    }

    /**
     * Read from the shared adapter rather than queried from the browser.
     */
    public String getTitle() {
        return fTitleAndPageChangeAdapter.getTitle();
    }

    public void executeScript(final String aScript, final HtmlDataListener<String> aResultListener) {
        // Any result reaches aResultListener through JavaScriptRunnable at a later point, not as a
        // return value.
        BrowserQueue.invokeLater(new JavaScriptRunnable(fBrowser, aScript, aResultListener));
    }

    public void getSelectedText(final HtmlDataListener<String> aTextListener) {
        // The selection is fetched by evaluating a script, so the text arrives asynchronously
        // through aTextListener.
        executeScript("window.getSelection().toString()", aTextListener);
    }

    public String getHtmlText() {
        // Locks on the browser like the other live-browser calls in this class, so these
        // check-then-use sequences do not interleave with each other.
        synchronized (fBrowser) {
            // Stays empty when the browser is inactive or getHTML throws. Every Throwable is
            // swallowed, so callers cannot tell an empty page from a failure.
            String htmlText = "";
            try {
                if (ActiveBrowserRegistry.isActive(fBrowser)) {
                    htmlText = fBrowser.getHTML();
                }
            } catch (Throwable browserIsntActive) {
                // Fall through.
            }
            return htmlText;
        }
    }

    public boolean isPrintingSupported() {
        return true;
    }

    /**
     * aResultListener hears whether the print dialog let printing continue; nothing is printed
     * once the browser is deactivated, and the listener then hears false.
     */
    public void print(HtmlDataListener<Boolean> aResultListener) {
        synchronized (fBrowser) {
            if (ActiveBrowserRegistry.isActive(fBrowser)) {
                // A fresh print handler is installed per call so that this request's listener is
                // the one answered. When the browser is active, the handler answers the listener,
                // not this method.
                fBrowser.setPrintHandler(new MWPrintHandler(fComponent, aResultListener));
                fBrowser.print();
                return;
            }
        }
        // Reached only when the registry reports the browser inactive.
        aResultListener.dataRetrieved(false);
    }

    @Override
    public void saveAs(File aSaveFile) throws IOException {
        // A relative file with no parent directory is saved in the current directory.
        final File saveFileDir = aSaveFile.getAbsoluteFile().getParentFile();
        // Fails fast with AccessDeniedException before Chromium is asked to write anything.
        if (!saveFileDir.canWrite()) {
            throw new AccessDeniedException(aSaveFile.getAbsolutePath());
        }
        // Example: saving /tmp/report.html puts the page's resources in /tmp/report_files.
        final File resourceDir = new File(saveFileDir, getResourceDirName(aSaveFile.getName()));

        // saveWebPage signals failure by returning false, which is turned into an IOException
        // here.
        if (!fBrowser.saveWebPage(aSaveFile.getAbsolutePath(), resourceDir.getAbsolutePath(), SavePageType.COMPLETE_HTML)) {
            throw new IOException("An error occurred when saving the web page.");
        }

    }

    /**
     * Strips only the last extension, and only when the dot is not the first character.
     * archive.tar.gz gives archive.tar_files, .profile gives .profile_files, and README gives
     * README_files.
     */
    private static String getResourceDirName(final String saveFileName) {
        String saveFileNameWOExtension = saveFileName;
        final int lastIndexOfDot = saveFileNameWOExtension.lastIndexOf('.');
        if (lastIndexOfDot > 0) {
            saveFileNameWOExtension = saveFileNameWOExtension.substring(0,
                    lastIndexOfDot);
        }
        return saveFileNameWOExtension + "_files";
    }

    public void dispose() {
        // The browser is deactivated in the registry before the Swing component is disposed.
        ActiveBrowserRegistry.deactivate(fBrowser);
        fComponent.dispose();
    }

    public void setContextMenuHandler(final HtmlPanelContextMenuHandler aMenuHandler) {
        synchronized (fBrowser) {
            // When the browser is inactive the handler is dropped silently.
            if (ActiveBrowserRegistry.isActive(fBrowser)) {
                fBrowser.setContextMenuHandler(new ChromiumContextMenuHandler(aMenuHandler));
            }
        }
    }

    public HtmlFindInPage getFindInPage() {
        // Each call creates a new find object bound to the same browser.
        return new JxBrowserChromiumFindInPage(fBrowser);
    }

    public HtmlActionGroups getBrowserImplementationActions() {
        return fChromeActionGroups;
    }

    public Map<StandardHtmlActionId, Action> getBrowserSuppliedStandardActions() {
        // Only COPY is supplied. A new map and action are built on each call.
        final Map<StandardHtmlActionId, Action> standardActions = new EnumMap<StandardHtmlActionId, Action>(
                StandardHtmlActionId.class);
        standardActions.put(StandardHtmlActionId.COPY, new EditorCommandAction(EditorCommand.COPY));
        return standardActions;
    }

    private String getCurrentLocation() {
        final Url currentUrl = fNavigator.getCurrentLocation();
        return (currentUrl == null) ? "" : currentUrl.toString();
    }

    /**
     * Runs one Chromium editor command against the enclosing panel's browser. Both running the
     * command and reporting enablement lock on that browser and check that it is active, so once
     * it is inactive the action reports disabled and does nothing.
     */
    private class EditorCommandAction extends AbstractAction {
        private final EditorCommand iEditorCommand;

        private EditorCommandAction(final EditorCommand aEditorCommand) {
            iEditorCommand = aEditorCommand;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            synchronized (fBrowser) {
                if (ActiveBrowserRegistry.isActive(fBrowser)) {
                    fBrowser.executeCommand(iEditorCommand);
                }
            }
        }

        @Override
        public boolean isEnabled() {
            synchronized (fBrowser) {
                // Enabled only when the Swing flag, the registry and Chromium all agree. The
                // short-circuit skips isCommandEnabled when the browser is inactive.
                return super.isEnabled() && ActiveBrowserRegistry.isActive(fBrowser)
                        && fBrowser.isCommandEnabled(iEditorCommand);
            }
        }
    }

    static void requestNewBrowser(final NewBrowserEvent aEvent, final NewBrowserListener aListener) {
        // Uses a default JxBrowserChromiumFactory, unlike the popup path, which passes a factory
        // wrapping an existing view.
        requestNewBrowser(aEvent, aListener, new JxBrowserChromiumFactory());
    }

    public HtmlComponentIdentifier getId() {
        return JxBrowserChromiumIdentifier.getInstance();
    }
}
