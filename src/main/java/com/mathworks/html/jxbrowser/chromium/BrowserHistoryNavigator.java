package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.NavigationEntry;

import java.net.MalformedURLException;

/**
 * Handles backward and forward navigation through visited URLs for a browser's history.
 */
public class BrowserHistoryNavigator {

    private static final Url ABOUT_BLANK_URL = new CustomProtocolUrl("about", "blank");

    private final Browser fBrowser;

    public BrowserHistoryNavigator(Browser browser) {
        fBrowser = browser;
    }

    //
    // Forward navigation.
    //

    public boolean canGoForward() {
        return fBrowser.canGoForward();
    }

    public void goForward() {
        if (canGoForward()) {
            fBrowser.goForward();
        }
    }

    //
    // Backward navigation.
    //

    public boolean canGoBack() {
        return canGoBack(fBrowser);
    }

    /**
     * Index 1 with about:blank at index 0 means the only earlier entry is the blank start page, so
     * going back is reported as impossible. Example: entries [about:blank, a.html] at index 1
     * gives false.
     */
    static boolean canGoBack(Browser browser) {
        boolean chromiumCanGoBack = browser.canGoBack();
        if (!chromiumCanGoBack || browser.getCurrentNavigationEntryIndex() != 1) {
            return chromiumCanGoBack;
        }

        // Ignore about:blank.
        NavigationEntry firstEntry = browser.getNavigationEntryAtIndex(0);
        return !ABOUT_BLANK_URL.equals(Url.parseSilently(firstEntry.getURL()));
    }

    public void goBack() {
        if (canGoBack()) {
            fBrowser.goBack();
        }
    }

    //
    // History maintenance.
    //

    public void removeInvalidHistoryItems() {
        // Search through the last three history entries from the current page and
        // remove any invalid entries. This should prevent the user from navigating
        // "back" to a page they can't get back to.
        int currentIndex = fBrowser.getCurrentNavigationEntryIndex();
        // Checks at most the three entries before the current one. Example: current 5 checks 4, 3,
        // 2; current 1 checks only 0.
        int min = Math.max(currentIndex - 3, 0);
        // The loop walks downward so that removing entry i does not shift the indexes still to be
        // visited.
        for (int i = currentIndex - 1; i >= min; i--) {
            NavigationEntry entry = fBrowser.getNavigationEntryAtIndex(i);
            // Only entries that are not normal pages are candidates for removal.
            if (entry.getPageType() == NavigationEntry.PageType.PAGE_TYPE_NORMAL) {
                continue;
            }

            try {
                Url url = Url.parse(entry.getURL());
                // Only non-normal entries with file URLs are removed. Unparseable URLs are left in
                // place.
                if (url.getType() == Url.UrlType.FILE) {
                    fBrowser.removeNavigationEntryAtIndex(i);
                }
            } catch (MalformedURLException ignore) {
            }
        }
    }
}
