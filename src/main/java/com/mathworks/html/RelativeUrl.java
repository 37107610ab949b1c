package com.mathworks.html;

import java.net.MalformedURLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Encapsulates the different components of a relative URL. A relative URL looks identical to a regular URL,
 * except that it does not have a protocol (and therefore in principle also no host part).
 *
 * The relative URL can be combined with non-relative URLs using RelativeUrlBuilder.
 */
public class RelativeUrl
{
    private final String fRelativePath;
    /**
     * A LinkedHashMap keeps the parameters in insertion order when the URL is assembled again.
     */
    private final Map<String, List<String>> fParameters = new LinkedHashMap<String, List<String>>();
    private final String fTarget;

    /**
     * Creates a relative URL
     *
     * @param relativePath Relative path (e.g. a branch or leaf path)
     * @param parameters Url parameters, represented as (key, value) pairs.
     * @param target The ref, or null if none.
     */
    public RelativeUrl(String relativePath, Map<String, List<String>> parameters, String target)
    {
        // Normalize path separators to forward slashes
        fRelativePath = relativePath.replace('\\', '/');
        // Only the map is copied. The value lists are shared with the caller's map, and a null map
        // throws.
        fParameters.putAll(parameters);
        fTarget = target;
    }

    /**
     * Converts a string to a relative URL. Does not fail, but is best-effort.
     *
     * @param url Relative URL to be transformed
     * @return RelativeUrl corresponding to the String argument
     */
    public static RelativeUrl fromString(String url)
    {
        RelativeUrl result;

        try
        {
            result = new UrlPartParser<RelativeUrl>()
            {
                protected RelativeUrl buildUrl(String relativePath, Map<String, List<String>> parameters, String target)
                {
                    return new RelativeUrl(relativePath, parameters, target);
                }
            }.parseUrlParts(url);
        }
        catch (MalformedURLException e)
        {
            // Fall back to treating the whole string as the path
            result = new RelativeUrl(url, Collections.<String,List<String>>emptyMap(), null);
        }

        return result;
    }

    /**
     * Gets the relative path. Anything from the first ';' on is stripped off as it is not part
     * of the "relative path".
     *
     * @return Relative path component of the relative URL
     */
    public String getRelativePath()
    {
        // For example, "a/b;jsessionid=1" gives "a/b". toString still uses the full stored path.
        return fRelativePath.replaceFirst(";.*", "");
    }

    /**
     * Gets the parameters (query strings) that were specified for this relative URL, if any
     *
     * @return An immutable set of parameters
     */
    public Map<String, List<String>> getParameters()
    {
        // The map view is read-only, but the value lists inside it can still be modified.
        return Collections.unmodifiableMap(fParameters);
    }

    /**
     * Get the target (anchor to scroll to), or null if none was specified.
     *
     * @return Target of the relative URL as a string
     */
    public String getTarget()
    {
        return fTarget;
    }

    @Override
    public String toString()
    {
        // The path is used unstripped, so any ';' suffix stays in the output.
        return Url.assembleUrl(fRelativePath, fParameters, fTarget);
    }
}
