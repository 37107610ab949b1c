package com.mathworks.html;

/**
 * Default strategy for resolving html resources. Simply inserts an html base tag into the page
 * with the specified url as a value.
 */
public class BaseTagResourceHandler implements ResourceReferenceHandler {

    /**
     * Resolves relative references by adding a base tag for sourceUrl; the rest of the html text
     * is returned as passed in.
     */
    public String handleReferences(final String htmlText, final String sourceUrl) {
        return HtmlUtils.addBaseTag(sourceUrl, htmlText);
    }
}
