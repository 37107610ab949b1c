/*
 * Implements find-in-page on one browser while holding its monitor. The search is skipped entirely
 * once the browser is no longer active.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.FindOption;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.HtmlFindInPage;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.SearchParams;
import com.teamdev.jxbrowser.chromium.SearchResult;
import com.teamdev.jxbrowser.chromium.StopFindAction;

import java.util.Collection;

class JxBrowserChromiumFindInPage implements HtmlFindInPage {
    private final Browser fBrowser;

    JxBrowserChromiumFindInPage(Browser browser) {
        fBrowser = browser;
    }

    @Override
    public void find(String searchString, Collection<FindOption> findOptions, HtmlDataListener<Boolean> listener) {
        synchronized (fBrowser) {
            if (!ActiveBrowserRegistry.isActive(fBrowser)) {
                // An inactive browser returns without notifying the listener.
                return;
            }

            if (searchString == null || searchString.isEmpty()) {
                // A null or empty search string stops finding and clears the selection, and the
                // listener is not called in that case.
                fBrowser.stopFindingText(StopFindAction.CLEAR_SELECTION);
            } else {
                // The search runs forward unless SEARCH_BACKWARDS is present. findOptions must be
                // non-null on this path.
                boolean forward = !findOptions.contains(FindOption.SEARCH_BACKWARDS);
                boolean matchCase = findOptions.contains(FindOption.MATCH_CASE);

                SearchParams params = new SearchParams(searchString, matchCase, forward);
                SearchResult result = fBrowser.findText(params);

                if (listener != null) {
                    // Reports true when at least one match was found.
                    listener.dataRetrieved(result.getNumberOfMatches() > 0);
                }
            }
        }
    }
}
