package com.mathworks.html;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collection;

/**
 * <p>
 * An event class to inform users of this API of a page change event.
 * </p>
 *
 * <p>
 * This is an immutable class.
 * </p>
 */
public class PageChangedEvent
{
    /**
     * These fields are assigned only in the constructor and no setter exists, which is what makes
     * the class immutable.
     */
    private String fTitle;
    private Url fNewUrl;
    private Url fOldUrl;

    /**
     * @param title The new title. May be null. For file URLs, this may be the full file path. For all other
     * URL types, this may be used to change the title.
     * @param newUrl The new URL. Cannot be null.
     * @param oldUrl The old URL of the page. May be null if this is the first page being seen.
     * If it is null, all the parts of the new url are considered changed.
     */
    public PageChangedEvent(String title, Url newUrl, Url oldUrl)
    {
        // The title is corrected against newUrl before the fields are set, so newUrl must not be
        // null here.
        fTitle = correctTitle(title, newUrl);
        fNewUrl = newUrl;
        fOldUrl = oldUrl;
    }
    
    /**
     * Get the page's title
     */
    public String getTitle()
    {
        return fTitle;
    }

    /**
     * Get the new URL.
     */
    public Url getNewUrl()
    {
        return fNewUrl;
    }
    
    /**
     * Get the old URL prior to this navigation. This will be null if no URL previously existed.
     */
    public Url getOldUrl()
    {
        return fOldUrl;
    }

    /**
     * Get the various parts of the URL that changed between the old and new pages. Unlike
     * isChangeOfUrlParts, this method will check for any change in URL parts whereas isChangeOfUrlParts
     * will only check for the specified URL parts to have changed.
     *
     * If no old URL exists, this will return all url parts.
     *
     * @return A collection of the parts that changed
     */
    public Collection<Url.UrlPart> getChangedUrlParts()
    {
        // With a null old URL, the documented result is every URL part.
        return Url.diff(fOldUrl, fNewUrl);
    }

    /**
     * Determine if the specified portions of the URL was changed. isChangeOfUrlParts(UrlPart.REF) returns
     * true for the typical <i>scroll-to-anchor</i> case.
     *
     * @param parts The parts to check for changes
     *
     * @return True if the specified parts were changed. If no parts were specified, then this method returns
     * true if the new URL is any change at all.
     */
    public boolean isChangeOfUrlParts(Url.UrlPart ... parts)
    {
        return Url.isUrlChangeOfParts(fOldUrl, fNewUrl, parts);
    }

    /**
     * Get the full URL, as a string, of the new page.
     *
     * @deprecated Gets the string representation of the URL. It is better to use any of the non-string
     * based APIs (getNewUrl or isChangeOfUrlParts) rather than parse the string, as this (especially
     * for file URLs) does not work well. This method will return <b>garbage</b> in many cases -- even
     * internationalized URLs will not be properly encoded -- best to stick to the non-string based methods.
     */
    @Deprecated
    public String getFullUrl()
    {
        // Throws NullPointerException if the new URL is null.
        return getNewUrl().toString();
    }

    private static String correctTitle(String title, Url url)
    {
        // A title that refers to the page itself is shown as a web or custom URL string, or as a
        // file path for file URLs. Any other title is returned unchanged, including null.
        return isTitleUrl(title, url) ? new TitleUrlAdapter().transformUrl(url) : title;
    }

    private static boolean isTitleUrl(String title, Url url)
    {
        try
        {
            // The title counts as the page's URL if it parses to a URL with the same base. Such titles are
            // replaced by a normalized form of the URL; any other title is kept as it is.

            return !url.diffTo(Url.parse(title)).contains(Url.UrlPart.BASE);
        }
        catch (MalformedURLException e)
        {
            // A title that does not parse as a URL, such as ordinary text, is never treated as the
            // page URL.
            return false;
        }
    }

    /**
     * Turns a URL into its display title. File URLs become filesystem paths instead of file:
     * strings.
     */
    private static class TitleUrlAdapter extends UrlTransformer<String>
    {
        @Override
        protected String transformWebUrl(WebUrl url)
        {
            return url.toString();
        }

        @Override
        protected String transformFileUrl(FileUrl url)
        {
            try
            {
                return url.getFile().getCanonicalPath();
            }
            catch (IOException e)
            {
                // Fall back to the absolute path if the canonical path can't be resolved.
                return url.getFile().getAbsolutePath();
            }
        }

        @Override
        protected String transformCustomProtocolUrl(CustomProtocolUrl url)
        {
            return url.toString();
        }
    }
}
