package com.mathworks.html;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Formats a string URL or file path as a valid web url */
public class UrlFormatter
{
    /**
     * Group 1 is lazy, so it stops at the first '#' or '?', and group 2 takes the rest;
     * "a.html#x?y" splits into "a.html" and "#x?y".
     */
    private static final Pattern URL_ANCHOR_PATTERN = Pattern.compile("^(.*?)([#?].*)?$"); // NOI18N [#?].*==#anchor or ?query
    private static final Pattern UNC_URL_PATTERN = Pattern.compile("file:/*(//\\w[^:].*)$"); // NOI18N  To convert a supported UNC URL to an absolute UNC file path

    /**
     * When false, every path counts as existing, so any string that is not a valid URL is
     * converted to a file URL.
     */
    private final boolean fCheckFileExistence;
    
    public UrlFormatter()
    {
        this(true);
    }
    
    public UrlFormatter(boolean checkFileExistence)
    {
        fCheckFileExistence = checkFileExistence;
    }
    
    /**
     * Applies appropriate formatting to the given url or file path and returns it
     * @param url
     * @return formatted url
     */
    public String formatUrl(String url)
    {
        // First check whether the input string is the path to an existing file instead
        // of a valid http or file url, and, if so, convert it to a file url.
        if (!HtmlUtils.isValidUrl(url))
        {
            // The whole input is tried as a path before splitting, so a file name containing '#'
            // or '?' is not cut into an anchor or query.
            if (fileExists(url))
            {
                return convertToFileUrl(url);
            }
        }

        // If the url has an anchor or query string, split it out and format it separately,
        // then re-append it afterwards.
        final String[] urlBits = splitUrl(url);
        // Only the part before the anchor or query is resolved; the suffix is appended unchanged.
        final String baseUrl = resolveBaseUrl(urlBits[0]);

        return urlBits.length > 1
            ? baseUrl + urlBits[1]
            : baseUrl;
    }

    /**
     * Determines whether the given url is a plain file path that exists on disk
     * and, if so, returns it as a file url. Otherwise just returns the url as given.
     * @param url
     * @return formatted url
     */
    private String resolveBaseUrl(final String url)
    {
        // The existence check uses the decoded path, but the original text is converted, and
        // convertToFileUrl encodes it again only if it still needs encoding.
        if (!HtmlUtils.isValidUrl(url))
        {
            // Check the actual filesystem for the decoded form of this path.
            final String decodedPath = EncodingUtils.needsDecoding(url)
                ? EncodingUtils.decodeUrl(url)  
                : url;
            // A drive-letter path becomes a file URL even if no such file exists.
            if (fileExists(decodedPath) || isFilePathWithDriveLetter(decodedPath))
	        {
	            return convertToFileUrl(url);
	        }
        }
        else  
        {
            // For a valid URL, UNC handling only applies where the directory separator is '\'.
            if (File.separator.equals("\\")) // NOI18N
            {
                // Accommodate supported UNC form of file URLs
                final String decodedUrl = EncodingUtils.needsDecoding(url)
                    ? EncodingUtils.decodeUrl(url)
                    : url;
                final Matcher uncMatcher = UNC_URL_PATTERN.matcher(decodedUrl);
                if (uncMatcher.find())
                {
                    final String uncPath = uncMatcher.group(1);
                    if (fileExists(uncPath))
                    {
                        // The decoded UNC path is converted, so it is encoded again here.
                        return convertToFileUrl(uncPath);
                    }
                }
            }
        }
        
        return url;
    }
    
    /**
     * Returns the given file path as a file url.
     * @param path
     */
    private static String convertToFileUrl(final String path)
    {
        String formattedUrl = "file:///" + path.replaceAll("\\\\", "/"); // NOI18N
        if (EncodingUtils.needsEncoding(formattedUrl))
        {
            formattedUrl = EncodingUtils.encodeUrl(formattedUrl);
        }
        
        // Escape '#' so that it is treated as part of the file name rather than as an anchor.
        formattedUrl = formattedUrl.replaceAll("#", "%23");  // NOI18N
        return formattedUrl;        
    }
    
    /**
     * Splits the given url string into separate parts, as follows:
     * # 1 - The portion of the url up to (but not including) any query string or anchor
     * # 2 - The query string or anchor
     *
     * If no query string or anchor is present the returned array will only contain
     * the first part.
     *
     * @param url
     * @return the parsed url
     */
    private static String[] splitUrl(final String url)
    {
        // The pattern allows an empty group 1, so it matches every string, including an empty one.
        final Matcher m = URL_ANCHOR_PATTERN.matcher(url);
        if (!m.find())
        {
            return new String[]{url};
        }
        
        final String urlPart = m.group(1);
        final String anchorPart = m.group(2);
     
        return anchorPart != null
            ? new String[] {urlPart, anchorPart}
            : new String[] {urlPart};
    }

    /**
     * Checks whether the file represented by the given path exists
     */
    protected boolean fileExists(final String path)
    {
        // With existence checks disabled this returns true for any path, including an empty one.
        return !fCheckFileExistence || new File(path).exists();
    }
    
    /**
     * Used to spot when a path starts with a drive letter and
     * colon, e.g. C:/path/to/my/file.
     */
    private static boolean  isFilePathWithDriveLetter(String path)
    {
        // Matches a single letter followed by a colon, such as "C:" or "d:x".
        return path.matches("^[a-zA-Z]:.*$"); // NOI18N
    }

}
