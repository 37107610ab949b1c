package com.mathworks.html;

import java.net.MalformedURLException;
import java.util.Collection;

/**
 * Object which specifies which URL the browser is being told to browse to, and why.
 */
public class BrowserRequest {
    /**
     * The source of the request.
     */
    public enum Origin {
        SET_LOCATION, SET_HTML_TEXT, GO_BACK, GO_FORWARD, REFRESH, USER_INTERACTION
    }

    private final Origin fOrigin;
    private final Url fUrl;
    private final Url fPreviousUrl;

    /**
     * Creates a new BrowserRequest, parsing the parameters to create an Url.
     *
     * @param origin the source of the request
     * @param url the String URL being browsed to
     * @param previousUrl the String URL that the browser was previously at
     * @throws MalformedURLException if the URL cannot be parsed
     */
    public BrowserRequest(Origin origin, String url, String previousUrl) throws MalformedURLException {
        // Both strings go through the same parser, so a malformed previousUrl also throws.
        this(origin, Url.parse(url), Url.parse(previousUrl));
    }

    /**
     * Creates a new BrowserRequest.
     *
     * @param origin the source of the request
     * @param url the Url being browsed to
     * @param previousUrl the Url that the browser was previously at
     */
    public BrowserRequest(Origin origin, Url url, Url previousUrl) {
        fOrigin = origin;
        fUrl = url;
        fPreviousUrl = previousUrl;
    }

    /**
     * Returns how the browser is being told to go to this URL.
     * @return The origin of the request.
     */
    public Origin getOrigin() {
        return fOrigin;
    }

    /**
     * Return the Url that is being browsed to.
     * @return The Url being browsed to.
     */
    public Url getUrl() {
        return fUrl;
    }

    /**
     * Gets the URL that the browser is currently on (that is, the most recently loaded URL).
     * @return The URL that the browser is currently on
     */
    public Url getPreviousUrl() {
        return fPreviousUrl;
    }

    /**
     * Determines which components of two URLs have changed for this request.
     * @return the different parts of the URL
     * @see Url#diff(Url, Url)
     */
    public Collection<Url.UrlPart> getChangedUrlParts() {
        return Url.diff(fPreviousUrl, fUrl);
    }

    /**
     * Determines whether this request is a change from the previous URL in some way.
     * @param parts each part to check
     * @return whether this request is a change to the given URL parts
     * @see Url#isUrlChangeOfParts(Url, Url, Url.UrlPart...)
     */
    public boolean isChangeOfUrlParts(Url.UrlPart... parts) {
        return Url.isUrlChangeOfParts(fPreviousUrl, fUrl, parts);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so requests that are equal always hash equally. The
        // previous URL is ignored in both.
        return fUrl.hashCode() + fOrigin.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BrowserRequest) {
            BrowserRequest other = (BrowserRequest)o;
            return other.getUrl().equals(this.getUrl()) && other.getOrigin() == this.getOrigin();
        }
        return false;
    }
}
