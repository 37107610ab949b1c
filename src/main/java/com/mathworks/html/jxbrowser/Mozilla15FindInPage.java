/*
 * Runs text searches in a mozilla15 browser. find converts the option set to SearchParams, runs
 * the search through BrowserQueue, and hands the listener a Boolean telling whether the search
 * succeeded.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.BrowserQueue;
import com.mathworks.html.FindOption;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.HtmlFindInPage;
import com.teamdev.jxbrowser.gecko15.SearchParams;
import com.teamdev.jxbrowser.mozilla15.MozillaBrowser;

import java.util.Collection;
import java.util.concurrent.Callable;

class Mozilla15FindInPage implements HtmlFindInPage {
    private final MozillaBrowser fBrowser;

    Mozilla15FindInPage(final MozillaBrowser browser) {
        fBrowser = browser;
    }

    public void find(final String searchString,
                     final Collection<FindOption> options,
                     final HtmlDataListener<Boolean> listener) {
        final FindInPageCallable findInPageCallable = new FindInPageCallable(searchString, getSearchParams(options));
        // Returns at once; the result reaches the listener after the queued call has run.
        BrowserQueue.invokeLaterAndNotify(findInPageCallable, listener);
    }

    private class FindInPageCallable implements Callable<Boolean> {
        private final String iText;
        private final SearchParams iParams;

        private FindInPageCallable(final String text, final SearchParams params) {
            iText = text;
            iParams = params;
        }

        public Boolean call() throws Exception {
            // Runs on BrowserQueue, not on the caller's thread.
            return fBrowser.find(iText, iParams);
        }
    }

    private static SearchParams getSearchParams(final Collection<FindOption> options) {
        // Options missing from the collection are off; the last flag is true for every search.
        return new SearchParams(options.contains(FindOption.SEARCH_BACKWARDS),
                                options.contains(FindOption.MATCH_CASE),
                                options.contains(FindOption.WRAP_AROUND),
                                options.contains(FindOption.WHOLE_WORDS),
                                true);
    }
}
