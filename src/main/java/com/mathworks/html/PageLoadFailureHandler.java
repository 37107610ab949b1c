package com.mathworks.html;

/**
 * This interface allows the user to provide their own handling of cases where a top-level page load
 * fails. This is especially useful for handling remote requests where it can often take a long time
 * for a page to load or where page load failures occur. *Only page loads* generate failures -- user
 * initiated actions do not, as the code would need to either generate arbitrary identifiers or expose
 * internal session objects for them, which is somewhat problematic.
 */
public interface PageLoadFailureHandler
{
    /**
     * Handle a load failure by outputting an error message, a retry message, or even navigating
     * elsewhere.
     *
     * @param loadFailure The failure in question.
     * @param navigator Invoked to refresh a page or navigate elsewhere (e.g. a redirect page).
     * This object will be in the same state as the view/frame that the failure occurred in. Use this object
     * rather than passing in the view/frame itself since the user may have initiated a new request in the
     * view/frame, in which case using the passed-in view/frame would not refresh page that has a load
     * failure.
     *
     * @param failingUrl The Url of the page that failed to load, may be null if information is unavailable
     */
    void handleLoadFailure(LoadFailure loadFailure, BrowserNavigator navigator, Url failingUrl);
}
