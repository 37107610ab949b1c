/*
 * Creates and caches two Chromium browser contexts: one for HTML panels and one for lightweight
 * browsers. Each is built on first request under the class lock. A context normally uses a "cache"
 * folder under its resource directory. If that fails (on Mac, or when the directory is missing or
 * unwritable), the panel context falls back to the library's default context and the lightweight
 * context falls back to the panel context. When the class loads, it first prepares a temp
 * directory under the system temp folder that only its owner can use.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.HtmlPanel;
import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.NetworkDelegate;
import com.teamdev.jxbrowser.chromium.internal.Environment;
import com.teamdev.jxbrowser.chromium.swing.DefaultNetworkDelegate;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;

class BrowserContextRegistry {

    static {
        try {
            // Failures are swallowed so that class loading always succeeds.
            // UnsupportedOperationException comes from the POSIX permission calls on file systems
            // without POSIX attributes.
            initializeTempDir();
        } catch (IOException | UnsupportedOperationException ignore) {}
    }

    private static void initializeTempDir() throws IOException {
        String tempDirPath = System.getProperty("java.io.tmpdir");
        String downloadFolder = String.format("jxbrowser-chromium-%s",
                JxBrowserVersionInfo.getChromiumVersion());
        // The result is <java.io.tmpdir>/jxbrowser-chromium-<chromium version>/data/Temp, so each
        // Chromium version gets its own folder.
        Path tempDir = Paths.get(tempDirPath, downloadFolder, "data", "Temp");
        // A new directory is created readable, writable and searchable by its owner only. An
        // existing one only gets those owner permissions set when it is not writable.
        if (!Files.exists(tempDir)) {
            Files.createDirectories(tempDir,
                    PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwx------")));
        } else if (!Files.isWritable(tempDir)) {
            Files.setPosixFilePermissions(tempDir, PosixFilePermissions.fromString("rwx------"));
        }
    }

    private static BrowserContext sHtmlPanelContext = null;
    private static BrowserContext sLightweightBrowserContext = null;

    private BrowserContextRegistry() {}

    static synchronized BrowserContext getHtmlPanelContext() {
        if (sHtmlPanelContext == null) {
            sHtmlPanelContext = createHtmlPanelContext();
        }
        return sHtmlPanelContext;
    }

    static synchronized BrowserContext getLightweightBrowserContext() {
        if (sLightweightBrowserContext == null) {
            try {
                sLightweightBrowserContext = createLightweightBrowserContext();
            } catch (Exception ignore) {
                // If the lightweight context can't be made (for example on Mac, or when its
                // resource directory can't be used), lightweight browsers share the panel context.
                // Because the field is then non-null, the failed attempt is not retried.
                sLightweightBrowserContext = getHtmlPanelContext();
            }
        }
        return sLightweightBrowserContext;
    }

    private static BrowserContext createHtmlPanelContext() {
        BrowserContext context = createDefaultContext();
        // Panel browsers start at the zoom level that ZoomManager reports as the default.
        context.getZoomService().setDefaultZoomLevel(ZoomManager.getDefaultZoomLevel());

        // Wrap the context's existing network delegate (or a default one) in our own.
        NetworkDelegate networkDelegate = getDefaultNetworkDelegate(context);
        MWNetworkDelegate mwNetworkDelegate = new MWNetworkDelegate(networkDelegate);
        context.getNetworkService().setNetworkDelegate(mwNetworkDelegate);
        return context;
    }

    private static NetworkDelegate getDefaultNetworkDelegate(BrowserContext context) {
        NetworkDelegate networkDelegate = context.getNetworkService().getNetworkDelegate();
        if (networkDelegate == null) {
            return new DefaultNetworkDelegate();
        }
        return networkDelegate;
    }

    private static BrowserContext createLightweightBrowserContext() throws IOException {
        BrowserContext context = getContextForResourceDir(LightweightChromiumBrowser.getResourceDirectory());
        context.getZoomService().setDefaultZoomLevel(ZoomManager.getDefaultZoomLevel());
        return context;
    }

    private static BrowserContext createDefaultContext() {
        BrowserContext context;
        try {
            // Any failure here falls back to the library's default context, including the
            // UnsupportedOperationException thrown on Mac.
            context = getContextForResourceDir(HtmlPanel.getResourceDirectory());
        } catch (Exception ignored) {
            context = BrowserContext.defaultContext();
        }
        return context;
    }

    private static BrowserContext getContextForResourceDir(File resourceDir) throws IOException {
        if (Environment.isMac()) {
            // Both callers catch Exception, so on Mac this always leads to their fallback
            // contexts.
            throw new UnsupportedOperationException("Using a custom cache directory is not " +
                    "supported on MacOS.");
        }
        File cacheDir = getCacheDirUnderResourceDir(resourceDir);
        return new BrowserContext(cacheDir.getAbsolutePath());
    }

    private static File getCacheDirUnderResourceDir(File resourceDir) throws IOException {
        validateResourceDir(resourceDir);
        File cacheDir = new File(resourceDir, "cache");
        // The cache folder is checked the same way as its parent: it is created if absent and must
        // be writable.
        validateResourceDir(cacheDir);
        return cacheDir;
    }

    private static void validateResourceDir(File resourceDir) throws IOException {
        if (resourceDir == null) {
            throw new IOException("No resource directory provided.");
        }
        // mkdir creates only the last path element, so a directory whose parent is missing is
        // reported as not creatable.
        if (!resourceDir.exists() && !resourceDir.mkdir()) {
            throw new IOException("Resource directory does not exist and could not " +
                    "be created: " + resourceDir);
        }
        if (!resourceDir.canWrite()) {
            throw new IOException("Resource directory is not writable: " + resourceDir);
        }
    }
}
