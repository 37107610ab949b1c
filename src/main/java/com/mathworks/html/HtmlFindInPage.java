package com.mathworks.html;

import java.util.Collection;

/**
 * Searches the text of the displayed page; the listener is told whether a match was found.
 */
public interface HtmlFindInPage {

    void find(String searchString, Collection<FindOption> options, HtmlDataListener<Boolean> listener);
}
