/*
 * Turns each finished navigation into a PageChangedEvent delivered on the Swing thread, pairing
 * the new URL with the one from the previous navigation. Failed loads of web URLs are dropped, and
 * streaming text pages are renamed to a "text" custom protocol URL carrying their index. Plain
 * .txt files are reported at once with their file name as the title, while other pages wait for
 * the browser title, which is fetched through the holder. The last URL is read and written under
 * this object's lock.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.PageChangedListener;
import com.mathworks.html.StreamingTextUrlManager;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.events.NavigationAdapter;
import com.teamdev.jxbrowser.events.NavigationFinishedEvent;

import java.io.File;

import javax.swing.SwingUtilities;

public class NavigationFinishedListener extends NavigationAdapter {

    private final StreamingTextUrlManager fUrlManager;
    private final PageChangedListener fListener;
    private final BrowserHolder fBrowser;
    /**
     * Null until the first navigation is reported; each reported navigation becomes the old URL of
     * the next event, while dropped failed web loads leave it unchanged.
     */
    private Url fLastUrl = null;
    
    public NavigationFinishedListener(final BrowserHolder browser, 
                                      final StreamingTextUrlManager urlManager, 
                                      final PageChangedListener listener) {
        fBrowser = browser;
        fUrlManager = urlManager;
        fListener = listener;
    }
    
    //Calls that touch the browser are queued through fBrowser.
    public void navigationFinished(final NavigationFinishedEvent event) {
        Url newUrl = Url.parseSilently(event.getUrl());
        // Only web URLs are dropped on failure; failed file or custom protocol loads are still
        // reported.
        if (newUrl != null && newUrl.getType() == Url.UrlType.WEB && event.isNavigationFailed()) {
            //If initial load fails, return
            return;
        }
        //Streaming text pages are reported with the "text" custom protocol.
        final int index = getStreamingTextIndexFromUrl(newUrl);
        if (index >= 0) {
            // Example: a URL the manager maps to index 3 is reported as a "text" custom protocol
            // URL with path "3".
            newUrl = new CustomProtocolUrl("text", String.valueOf(index));
        }
        
        //Plain text files use the file name as the page title.
        if (newUrl != null && newUrl.getType() == Url.UrlType.FILE) {
            // A URL of FILE type is expected to be a FileUrl.
            assert (newUrl instanceof FileUrl);
            final File file = ((FileUrl) newUrl).getFile();
            if (file.getName().endsWith(".txt")) {
                sendPageChange(file.getName(), newUrl, getLastUrl());
                // Updated after the event is built, so the event still carries the previous URL as
                // old.
                setLastUrl(newUrl);
                return;
            }
        }
        final TitleCallable titleCallable = new TitleCallable();
        final TitleListener titleListener = new TitleListener(newUrl, getLastUrl());
        // Updated before the title arrives, so a following navigation already sees this URL as its
        // old one even if this title is still pending.
        setLastUrl(newUrl);
        fBrowser.invokeLaterAndNotify(titleCallable, titleListener, "");
    }

    private static class TitleCallable extends CommonBrowserCallable<String> {
        public String handleBrowser(final Browser browser) {
            return browser.getTitle();
        }
    }

    private class TitleListener implements HtmlDataListener<String> {
        private final Url iNewUrl;
        private final Url iOldUrl;

        private TitleListener(final Url newUrl, final Url oldUrl) {
            iNewUrl = newUrl;
            iOldUrl = oldUrl;
        }

        public void dataRetrieved(final String title) {
            String displayTitle = title;
            // A missing or empty title, or one that is itself a streaming text URL, is replaced by
            // the new URL's string, or by "" when there is no URL.
            if (title == null || title.length() == 0 || getStreamingTextIndexFromUrl(title) >= 0) {
                displayTitle = iNewUrl == null ? "" : iNewUrl.toString();
            }
            sendPageChange(displayTitle, iNewUrl, iOldUrl);
        }
    }
    
    private void sendPageChange(final String title, final Url newUrl, final Url oldUrl) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Listeners are always notified on the Swing event thread.
                fListener.pageChanged(new PageChangedEvent(title, newUrl, oldUrl));
            }
        });
    }
    
    private int getStreamingTextIndexFromUrl(final String url) {
        final Url parsedUrl = Url.parseSilently(url);
        return (parsedUrl == null) ? -1 : getStreamingTextIndexFromUrl(parsedUrl);
    }

    private int getStreamingTextIndexFromUrl(final Url url) {
        return fUrlManager.getIndexFromUrl(url);
    }
    
    /**
     * Synchronized because navigation callbacks read and write the last URL.
     */
    private synchronized void setLastUrl(final Url url) {
        fLastUrl = url;
    }
        
    private synchronized Url getLastUrl() {
        return fLastUrl;
    }
}
