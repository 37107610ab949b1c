/*
 * Tracks the main frame's title and URL and reports page changes to the registered listeners.
 * onStartLoadingFrame clears the stored title, and onTitleChange stores each new title and
 * forwards it. onFinishLoadingFrame builds a PageChangedEvent from the best available title, the
 * new URL and the previously reported URL. onProvisionalLoadingFrame reports navigations that
 * change only the URL's target. Both reporting paths read and update fLastUrl, so each event's
 * previous URL is the URL the last event reported.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserListeners;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.ProvisionalLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.StartLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.TitleEvent;
import com.teamdev.jxbrowser.chromium.events.TitleListener;

import java.util.EnumSet;
import java.util.regex.Pattern;

class TitleAndPageChangeAdapter extends LoadAdapter implements TitleListener {
    private final BrowserListeners fBrowserListeners;
    private final LoadHtmlHandler fLoadHtmlHandler;
    /**
     * Starts empty and is reset to empty at each main-frame load start, so a title from the
     * previous page is never reused.
     */
    private String fTitle = "";
    /**
     * Null until the first page change is reported, so the first event carries a null previous
     * URL.
     */
    private Url fLastUrl = null;

    TitleAndPageChangeAdapter(BrowserListeners browserListeners, LoadHtmlHandler loadHtmlHandler) {
        fBrowserListeners = browserListeners;
        fLoadHtmlHandler = loadHtmlHandler;
    }

    public void onStartLoadingFrame(StartLoadingEvent event) {
        if (event.isMainFrame()) {
            setTitle("");
        }
    }

    public synchronized void onFinishLoadingFrame(FinishLoadingEvent event) {
        if (event.isMainFrame()) {
            final String rawUrl = event.getValidatedURL();
            if (rawUrl != null && !rawUrl.isEmpty()) {
                final Url jxUrl = Url.parseSilently(rawUrl);
                Url newUrl = jxUrl;
                // A non-negative index means the page came from LoadHtmlHandler. Such a page is
                // reported as a "text" custom-protocol URL carrying that index; for example, index
                // 3 becomes CustomProtocolUrl("text", "3").
                final int i = fLoadHtmlHandler.getIndexFromUrl(jxUrl);
                if (i >= 0) {
                    newUrl = new CustomProtocolUrl("text", String.valueOf(i));
                }
                // The title check uses the URL actually loaded, jxUrl, since the file-name
                // comparison needs the real file, while the event carries the possibly rewritten
                // newUrl.
                final PageChangedEvent pageEvent = new PageChangedEvent(determineTitleForLoadedPage(event.getBrowser(), jxUrl, newUrl), newUrl, fLastUrl);
                fLastUrl = newUrl;
                fBrowserListeners.getPageChangedListener().pageChanged(pageEvent);
            }
        }
    }
    
    /**
     * Reports a page change when only the target (anchor) of the main frame's URL changes.
     */
    @Override
    public void onProvisionalLoadingFrame(ProvisionalLoadingEvent event) {
        if (event.isMainFrame()) {
            String newUrl = event.getURL();
            if (newUrl != null && !newUrl.isEmpty()) {
                Url newJxUrl = Url.parseSilently(newUrl);
                if (newJxUrl != null && fLastUrl != null &&
                    newJxUrl.diffTo(fLastUrl).equals(EnumSet.of(Url.UrlPart.TARGET))) {
                    // The stored title is reused, because a target-only change does not load a new
                    // document.
                    PageChangedEvent pageEvent = new PageChangedEvent(getTitle(), newJxUrl, fLastUrl);
                    fLastUrl = newJxUrl;
                    fBrowserListeners.getPageChangedListener().pageChanged(pageEvent);
                }
            }
        }
    }
    
    /**
     * Picks the title in order: the title last reported by onTitleChange, then the browser's own
     * title unless it is only the loaded file's name, then newUrl as text, and finally "" when
     * newUrl is null.
     */
    private String determineTitleForLoadedPage(Browser browser, Url loadedUrl, Url newUrl) {
        String title = getTitle();
        if (title != null && !title.isEmpty()) {
            return title;
        }

        title = browser.getTitle();
        if (title != null && !title.isEmpty() && !isPageName(title, loadedUrl)) {
            return title;
        }

        return newUrl == null ? "" : newUrl.toString();
    }

    private static boolean isPageName(String title, Url url) {
        // For a page loaded from a file, the browser title may just be the file name,
        // possibly followed by a query or fragment; such a title is not used.
        if (url != null && url.getType() == Url.UrlType.FILE) {
            final String filename = ((FileUrl)url).getFile().getName();
            // Pattern.quote makes dots in the name literal. For file "doc.html", the title
            // "doc.html#intro" or "doc.html?x=1" matches and is rejected, while "doc.html page"
            // does not match and is kept.
            return title.matches(Pattern.quote(filename) + "([?#].*)?$");
        } 
        return false;
    }

    public synchronized void onTitleChange(TitleEvent event) {
        final String title = event.getTitle();
        // The title is stored before the listener is called, so a page change reported later uses
        // it.
        setTitle(title);
        fBrowserListeners.getTitleListener().dataRetrieved(title);
    }

    private synchronized void setTitle(String title) {
        fTitle = title;
    }

    synchronized String getTitle() {
        return fTitle;
    }

}
