/*
 * Prints the browser's current page through the desktop print service, choosing the route by URL
 * type with a visitor. File URLs print their file directly. Web URLs, when online printing is
 * enabled, have the rendered content read on the browser thread, written to a fixed file in the
 * resource directory and printed from there. Custom-protocol URLs and a missing location report
 * failure. Each route reports its outcome to the success listener once, and dispose deletes the
 * last written print file.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.HtmlFileWriter;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.Url;
import com.mathworks.html.UrlVisitor;
import com.mathworks.html.WebUrl;
import com.teamdev.jxbrowser.Browser;

import java.awt.Desktop;
import java.io.File;

/**
 * Prints HTML by using Desktop.print(File).
 */
public class DesktopPrintStrategy implements PrintStrategy {

    /**
     * The last file written for printing a web page; all resolvers of this strategy share it, so
     * it can be replaced and finally deleted by dispose.
     */
    private File fPrintFile;

    private final boolean fPrintOnlinePages;

    DesktopPrintStrategy(boolean printOnlinePages) {
        fPrintOnlinePages = printOnlinePages;
    }

    /**
     * {@inheritDoc}
     */
    public void print(final JxBrowserPanel panel, final HtmlDataListener<Boolean> successListener) {

        // With no current location there is nothing to print, so failure is reported at once.
        Url currentLocation = panel.getNavigator().getCurrentLocation();
        if (currentLocation == null) {
            successListener.dataRetrieved(false);
            return;
        }

        // The visitor calls visitFileUrl, visitWebUrl or visitCustomProtocolUrl according to the
        // URL's concrete type.
        currentLocation.accept(new PrintUrlResolver(panel, successListener));
    }

    private class PrintUrlResolver implements UrlVisitor {

        private final JxBrowserPanel iPanel;
        private final HtmlDataListener<Boolean> iSuccessListener;

        private PrintUrlResolver(final JxBrowserPanel panel,
                                 final HtmlDataListener<Boolean> successListener) {
            iPanel = panel;
            iSuccessListener = successListener;
        }

        public void visitFileUrl(final FileUrl url) {
            // Any exception from the desktop print call, such as printing not being supported,
            // becomes a false result.
            try {
                printFile(url.getFile());
                iSuccessListener.dataRetrieved(true);
            } catch (Exception e) {
                iSuccessListener.dataRetrieved(false);
            }
        }

        public void visitWebUrl(final WebUrl webUrl) {
            // When online printing is off, web urls fail at once.
            if (fPrintOnlinePages) {
                // Saves the page content to a local file and prints that file.
                CommonBrowserRunnable commonBrowserRunnable = new CommonBrowserRunnable() {
                    public void handleBrowser(final Browser browser) {
                        // This runs on the browser thread, so for web pages the success listener
                        // is also called on that thread.
                        boolean printed = printWebUrlOnBrowserThread(browser, webUrl);
                        iSuccessListener.dataRetrieved(printed);
                    }
                };
                iPanel.getBrowser().invokeLater(commonBrowserRunnable);
            } else {
                iSuccessListener.dataRetrieved(false);
            }
        }

        private boolean printWebUrlOnBrowserThread(Browser browser, WebUrl url) {
            // The saved copy holds the browser's current content, not a fresh download of the URL.
            String htmlString = browser.getContent();
            File printFile = getPrintFile();
            HtmlFileWriter writer = new HtmlFileWriter(printFile, htmlString, url.toString(), false);
            try {
                writer.saveFile();
            } catch (Exception e) {
                return false;
            }

            // A file that is missing after a save that threw nothing still counts as a failure.
            if (!printFile.exists()) {
                return false;
            }

            try {
                printFile(printFile);
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        public void visitCustomProtocolUrl(final CustomProtocolUrl customProtocolUrl) {
            iSuccessListener.dataRetrieved(false);
        }

        private File getPrintFile() {
            File resourceDirectory = HtmlPanel.getResourceDirectory();
            File newPrintFile = new File(resourceDirectory, "browserprint.html");
            // The earlier print file is deleted only when its path differs, as when the resource
            // directory has changed; a file at the same path is simply overwritten by the next
            // save.
            if (fPrintFile != null && !fPrintFile.equals(newPrintFile)) {
                fPrintFile.delete();
            }
            fPrintFile = newPrintFile;
            return fPrintFile;
        }

        private void printFile(File file) throws Exception {
            Desktop.getDesktop().print(file);
        }
    }

    public void dispose() {
        if (fPrintFile != null) {
            fPrintFile.delete();
        }
    }
}
