// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.SearchResult: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

public class SearchResult {
    private final int matches;
    SearchResult(int matches) { this.matches = matches; }
    public int getNumberOfMatches() { return matches; }
}
