package com.mathworks.html;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Attempts to resolve a given string as a URL or local file path (independent of UI toolkit).
 */
public abstract class UrlResolver
{
    /**
     * Examines a string to determine whether it is a URL or a path.  Calls either
     * {@link #handleFileLocation(java.io.File)} or {@link #handleUrlLocation(java.net.URL)}
     * as appropriate.
     *
     * @param candidate Possible URL string.  May include anchor, e.g. "#test"
     */
    public final void acceptUrl(final String candidate)
    {
        // The anchor is dropped only for the file check; the URL branch below parses the full
        // candidate, so a "file:" URL keeps its anchor until URI.getPath() strips it.
        String urlPart = HtmlUtils.getUrlWithoutAnchor(candidate);
        if (!HtmlUtils.isValidUrl(candidate)) {
            // Not a valid URL; try it as a file.
            File prospectiveFile = new File(urlPart);
            // A string that is neither a valid URL nor an existing file still falls through to URL
            // parsing, which throws and is silently ignored.
            if (prospectiveFile.exists()) {
                handleFileLocation(prospectiveFile);
                return;
            }
        }

        try {
            URL url = new URL(candidate);
            // Matches any protocol beginning with "file"; if the URL cannot become a URI with a
            // path it is handed on as an ordinary URL instead.
            if (url.getProtocol().startsWith("file")) {
                String actualPath = getFilePathFromUrl(url);
                if (actualPath != null) {
                    File inputFile = new File(actualPath);
                    handleFileLocation(inputFile);
                    return;
                }
            }
            handleUrlLocation(url);
        } catch (IOException ioe) {
            // Do nothing.
        }
    }

    /**
     * Utility to take URL which is known to be file-based and return actual file path.  Any
     * authority part of the URL is kept in front of the path, and leading slashes are
     * collapsed to at most two.
     *
     * @param url File URL for which the local file path is desired.
     * @return file path derived from {@code url}, or null if it cannot be converted to a URI
     *         that has a path.
     */
    private static String getFilePathFromUrl(final URL url) throws IOException
    {
        String filePath;
        try {
            URI uri = url.toURI();
            filePath = uri.getPath();
            // An opaque URI such as "file:dir/x.html" has no path.
            if (filePath == null) {
                return null;
            }
            if (!filePath.startsWith("//")) {
                String authorityPlusPath = uri.getSchemeSpecificPart();
                int index = authorityPlusPath.indexOf(filePath);
                // Index 0 means there is no authority text before the path, so nothing is
                // prepended.
                if (index > 0) {
                    String authorityPart = authorityPlusPath.substring(0, index);
                    filePath = authorityPart + filePath;
                }
            }
            // Collapses runs like "////server/x" to "//server/x", keeping a UNC-style prefix while
            // dropping extra slashes.
            return filePath.replaceFirst("^//+", "//");
        } catch (URISyntaxException e) {
            // Unexpected, but treat as though no URL.
            return null;
        }
    }

    /**
     * Implements notification to given file.
     *
     * @param absoluteFile {@link File} deemed to be implied by a string passed
     *                     to {@link #acceptUrl(String)}.
     */
    protected abstract void handleFileLocation(File absoluteFile);

    /**
     * Handles notification to a resource that is not resolved to a local file.
     *
     * @param candidateUrl URL that looks like a web address.
     */
    protected abstract void handleUrlLocation(URL candidateUrl);
}
