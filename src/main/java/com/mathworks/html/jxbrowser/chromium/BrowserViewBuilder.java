/*
 * Builds a Swing BrowserView around a new Chromium Browser. createBrowser is serialized by the
 * class lock and runs in this order: it sets the Chromium command-line switches, builds the
 * browser on a context from BrowserContextRegistry (or a bare default Browser if that fails), and
 * registers the browser as active. It then attaches the JavaScript console and the dialog, print,
 * download and proxy handlers, and in debug mode reports the view together with its debug port. On
 * Linux, the first context request runs inside ChromiumDirectory setup and teardown.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.jxbrowser.chromium.console.JavaScriptConsole;
import com.mathworks.html.jxbrowser.chromium.debug.ChromiumDebugMode;
import com.mathworks.html.jxbrowser.chromium.extract.ChromiumDirectory;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;
import com.teamdev.jxbrowser.chromium.swing.DefaultDialogHandler;
import com.teamdev.jxbrowser.chromium.swing.DefaultDownloadHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds Chromium browsers instances. Applies internal settings.
 */
public class BrowserViewBuilder {

    private static final String FILE_ACCESS_SWITCH = "--allow-file-access-from-files";
    private static final String LANG_SWITCH_PATTERN = "--lang=%s";

    /**
     * On Linux, Chromium is initialized when the first browser is created.
     */
    private static boolean sChromiumInitialized = !Environment.isLinux();

    private BrowserViewBuilder() {}

    /**
     * Create a Chromium browser instance, applying debugging settings if enabled.
     *
     * @param lightweight True for a {@link LightweightChromiumBrowser}. False for an
     * {@link ChromiumBrowser}.
     */
    public static synchronized BrowserView createBrowser(boolean lightweight) {
        boolean debug = ChromiumDebugMode.isDebuggingEnabled();
        // -1 stands for "no debug port"; setChromiumSwitches adds the debug switch only for ports
        // above -1.
        int debugPort = debug? ChromiumDebugMode.getNextDebugPort() : -1;
        // The switches are set before every build because they must be in place before any context
        // is created.
        setChromiumSwitches(debugPort);
        Browser browser = buildBrowser(lightweight);
        ActiveBrowserRegistry.registerBrowser(browser);
        browser.addConsoleListener(JavaScriptConsole.getInstance());
        BrowserView view = new BrowserView(browser);
        setDefaultHandlers(view);
        if (debug) {
            ChromiumDebugMode.browserCreated(view, debugPort);
        }
        TempDirPermissionUtils.updatePermissions();
        return view;
    }

    private static void setDefaultHandlers(BrowserView view) {
        Browser browser = view.getBrowser();
        browser.setDialogHandler(new DefaultDialogHandler(view));
        browser.setPrintHandler(new MWPrintHandler(view));
        browser.setDownloadHandler(new DefaultDownloadHandler(view));
        ProxyHandler.attachToBrowser(view);
    }

    private static void setChromiumSwitches(int debugPort) {
        List<String> switches = new ArrayList<String>();
        switches.add(FILE_ACCESS_SWITCH);
        if (debugPort > -1) {
            switches.add(ChromiumDebugMode.getChromiumSwitch(debugPort));
        }
        String langCode = ChromiumLocaleUtils.getChromiumFlagValue();
        // A null or empty code, which ChromiumLocaleUtils returns for unmatched locales, leaves
        // out the language switch. A Japanese default locale gives "--lang=ja".
        if (langCode != null && !langCode.isEmpty()) {
            switches.add(String.format(LANG_SWITCH_PATTERN, langCode));
        }
        String[] chromiumSwitches = switches.toArray(new String[switches.size()]);
        BrowserPreferences.setChromiumSwitches(chromiumSwitches);
    }

    private static Browser buildBrowser(boolean lightweight) {
        Browser browser;
        try {
            BrowserContext context = getBrowserContext(lightweight);
            browser = new Browser(context, ProxyHandler.getProxyConfig());
        } catch (Throwable ignored) {
            browser = new Browser();
        }
        return browser;
    }

    private static BrowserContext getBrowserContext(boolean lightweight) throws IOException {
        // BrowserPreferences.setChromiumSwitches should always be called before creating any context.
        if (!sChromiumInitialized) {
            ChromiumDirectory chromiumDirectory = ChromiumDirectory.create();
            try {
                return getBrowserContextFromRegistry(lightweight);
            } finally {
                // The finally block runs even when the context lookup throws, so this one-time
                // setup is never repeated. On systems other than Linux the flag starts out true
                // and this branch is skipped.
                chromiumDirectory.afterBrowserCreation();
                sChromiumInitialized = true;
            }
        }
        return getBrowserContextFromRegistry(lightweight);
    }

    private static BrowserContext getBrowserContextFromRegistry(boolean lightweight) {
        return lightweight? BrowserContextRegistry.getLightweightBrowserContext() :
                BrowserContextRegistry.getHtmlPanelContext();
    }
}
