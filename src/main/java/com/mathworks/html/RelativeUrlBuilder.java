package com.mathworks.html;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Url builder that builds relative URLs on a base URL, which cannot be modified by the URL builder.
 * The relative URL is appended to the base URL, and only an absolute URL is returned.
 */
public class RelativeUrlBuilder<T extends Url>
{
    /**
     * This is the base URL. It is never modified, and each build call makes a new URL from it.
     */
    private final T fStartUrl;

    /**
     * Creates a RelativeUrlBuilder using the specified start URL
     *
     * @param startUrl URL that corresponds to the start state
     */
    public RelativeUrlBuilder(T startUrl)
    {
        fStartUrl = startUrl;
    }

    /**
     * Returns a new URL by combining this object's internal start/base URL with a relative URL
     *
     * @param url The relative URL to combine the base URL with
     *
     * @return The result of basing the passed-in relative URL "at" this object's internal start URL
     */
    public T buildRelativeUrl(RelativeUrl url)
    {
        // The Url subtype is kept: a web base yields a WebUrl, a file base yields a FileUrl, and
        // so on.
        return new RelativeUrlReplacer(url).transformUrl(fStartUrl);
    }

    /**
     * Returns a new URL by combining this object's internal start/base URL with a relative URL
     *
     * @param relativeUrl The relative URL to combine the base URL with, as a string
     *
     * @return The result of basing the passed-in relative URL "at" this object's internal start URL
     */
    public T buildRelativeUrl(String relativeUrl)
    {
        return buildRelativeUrl(RelativeUrl.fromString(relativeUrl));
    }

    /**
     * Combines a given base URL with a relative URL
     *
     * @param baseUrl The base URL (a start URL) which was to be the "base" or "starting" URL.
     * @param relativeUrl The relative URL to combine the base URL with
     *
     * @return The result of basing the passed-in relative URL "at" the base URL
     */
    public static <T extends Url> T buildRelativeUrl(T baseUrl, RelativeUrl relativeUrl)
    {
        return new RelativeUrlBuilder<T>(baseUrl).buildRelativeUrl(relativeUrl);
    }

    /**
     * Combines a given base URL with a relative URL given as a string
     *
     * @param baseUrl The base URL (a start URL) which was to be the "base" or "starting" URL.
     * @param relativeUrl The relative URL to combine the base URL with, as a string
     *
     * @return The result of basing the passed-in relative URL "at" the base URL
     */
    public static <T extends Url> T buildRelativeUrl(T baseUrl, String relativeUrl)
    {
        return new RelativeUrlBuilder<T>(baseUrl).buildRelativeUrl(relativeUrl);
    }

    private static class RelativeUrlReplacer extends UrlReplacer
    {
        private final RelativeUrl iRelativeUrl;

        private RelativeUrlReplacer(RelativeUrl relativeUrl)
        {
            iRelativeUrl = relativeUrl;
        }

        @Override
        protected WebUrl transformWebUrl(WebUrl url)
        {
            WebUrl result;

            try
            {
                URL netBaseUrl = url.toURL();
                // Uses standard java.net resolution, so "../x" and paths starting with "/" follow
                // the usual URL rules against the base.
                URL netNewUrl = new URL(netBaseUrl, iRelativeUrl.toString());
                result = new WebUrl(netNewUrl);
            }
            catch (MalformedURLException e)
            {
                // Fall back to appending the relative URL to the base URL.

                result = url.toUrlBuilder().append(iRelativeUrl).toUrl();
            }

            return result;
        }

        @Override
        protected FileUrl transformFileUrl(FileUrl url)
        {
            // The path, ref and parameters are applied separately. The ref and parameters come
            // from the relative URL and replace those of the base.
            UrlBuilder urlBuilder = UrlBuilder.fromFile(appendToFile(url.getFile()));
            urlBuilder.setTarget(iRelativeUrl.getTarget());
            urlBuilder.setParameters(iRelativeUrl.getParameters());

            return (FileUrl) urlBuilder.toUrl();
        }

        private File appendToFile(File file)
        {
            String relativePath = iRelativeUrl.getRelativePath();
            File parent = getFileForAppending(file, relativePath);

            // Only append the relative path if it is non-empty, so that a relative URL consisting only of
            // a ref or parameters leaves the path unchanged.

            if (relativePath != null && !relativePath.isEmpty())
            {
                parent = new File(parent, relativePath);
            }

            try
            {
                // Canonicalizing resolves "..", so for example /a/b/../c becomes /a/c.
                return parent.getCanonicalFile();
            }
            catch (Exception ex)
            {
                // Fall back to the non-canonical file.

                return parent;
            }
        }

        private static File getFileForAppending(File file, String path)
        {
            // Since a relative URL may be /hello/there and the base URL may be /hello (not /hello/), we take
            // the parent if we detect the file isn't a dir and there's string to append to the file. Else
            // relative URLs w/o trailing slashes wouldn't work.

            File result = file;

            if (!file.isDirectory() && path != null && !path.isEmpty())
            {
                // For example, base /docs/index.html with "other.html" resolves to
                // /docs/other.html, not /docs/index.html/other.html. A base that does not exist on
                // disk also counts as not a directory.
                result = file.getParentFile();
            }

            return result;
        }

        @Override
        protected CustomProtocolUrl transformCustomProtocolUrl(CustomProtocolUrl url)
        {
            // A custom protocol has no resolution rules, so the relative URL is simply appended.
            return url.toUrlBuilder().append(iRelativeUrl).toUrl();
        }
    }
}
