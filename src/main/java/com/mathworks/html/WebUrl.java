package com.mathworks.html;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class that represents the various parts of an "http", "https", or "ftp" URL, broken up by
 * {@link UrlPart}s. Note that this class ignores the "user info" part of the URL and the
 * URL object maintains its integrity, regardless of whether "user info" is given or not.
 * <p>
 * Provides easy access to the various parts of the URL, including specific parameters or
 * the target. The recommended way of creating {@code Url}s is via the {@link UrlBuilder}.
 * </p>
 */
public class WebUrl extends CloneableUrl<WebUrl> {
    /**
     * Membership here decides whether both parsing paths build a WebUrl.
     */
    static final Set<String> WEB_URL_PROTOCOLS = new HashSet<String>(Arrays.asList("http", "https", "ftp"));
    private final URL fBaseUrl;

    /**
     * Creates a {@link WebUrl} object from the specified string.
     *
     * @param spec The string representation of the {@link WebUrl} to represent.
     *
     * @throws MalformedURLException If the specified string does not represent a valid {@link URL}.
     */
    public WebUrl(final String spec) throws MalformedURLException {
        this(new URL(spec));
    }

    /**
     * Creates a {@link WebUrl} object from the specified {@link URL}.
     *
     * @param base The {@link URL} to represent; must be a {@code http://, https://, ftp://} URL.
     *
     * @throws IllegalArgumentException If the specified url does not use a targeted protocol.
     */
    public WebUrl(final URL base) {
        // The query is parsed and decoded, so re-encoding with toString can change its spelling,
        // e.g. "%7E" becomes "~".
        this(getWebBaseUrl(base), UrlPartParser.parseParameters(base.getQuery()), base.getRef());
    }

    /**
     * Creates a {@link WebUrl} with the specified parts.
     *
     * @param base The {@link URL} representing the base.
     *
     * @param params The parameters that correspond to {@code base}. This may be
     * {@code null} if the URL has no parameters.
     *
     * @param target The target that corresponds to {@code base}. This may be
     * {@code null} if the URL has no target.
     *
     * @throws IllegalArgumentException If the specified url does not use a targeted protocol.
     */
    public WebUrl(final URL base, final Map<String, List<String>> params, final String target) {
        super(params, target);
        fBaseUrl = getWebBaseUrl(base);
    }

    private static URL getWebBaseUrl(final URL base) {
        String protocol = base.getProtocol();
        if (WEB_URL_PROTOCOLS.contains(protocol)) {
            try {
                // The query, ref and user info are stripped; they are held in the parameter map
                // and the target instead.
                return new URL(base.getProtocol(),
                        base.getHost(), base.getPort(), base.getPath());
            } catch (MalformedURLException ex) {
                assert false : "Existing URLs should not cause MalformedURLExceptions";
                return base;
            }
        }
        throw new IllegalArgumentException("WebUrl can only be created from a URL with a protocol of http, https, or ftp.");
    }

    /**
     * Converts this {@link Url} to the equivalent {@link URL}.
     */
    public URL toURL() {
        try {
            return new URL(toString());
        } catch (MalformedURLException ex) {
            assert false : "UrlBuilder URLs should not be malformed";
            return fBaseUrl;
        }
    }

    /**
     * @return The type of URL represented by a {@link WebUrl} object.
     */
    public UrlType getType() {
        return UrlType.WEB;
    }

    /**
     * @return The protocol of the absolute URI of this {@link WebUrl}.
     */
    public String getProtocol() {
        return fBaseUrl.getProtocol();
    }

    /**
     * @return The location of the base URL representing the path, without any quoting.
     * For {@link WebUrl}s, this is everything to the left of the "?" for parameters,
     * excluding the target.
     */
    public String getBaseUrl() {
        // Anything after the first ";" is cut from the external form.
        return fBaseUrl.toExternalForm().replaceFirst(";.*", "");
    }

    @Override
    public void accept(final UrlVisitor visitor) {
        visitor.visitWebUrl(this);
    }

    @Override
    protected CloneableUrl<WebUrl> append(String... pathsToAppend) {
        // The new path is built only from the current segments, so the query and target are not
        // kept in the result.
        List<String> currentPaths = new LinkedList<String>(Arrays.asList(getPathParts()));
        currentPaths.addAll(Arrays.asList(pathsToAppend));
        final String path = buildPath(currentPaths);
        try {
            URL appendedUrl = new URL(fBaseUrl.getProtocol(), fBaseUrl.getHost(), fBaseUrl.getPort(), path);
            return new WebUrl(appendedUrl);
        } catch (MalformedURLException ex) {
            return this;
        }
    }

    private static String buildPath(List<String> pathParts) {
        StringBuilder path = new StringBuilder();
        for (String part : pathParts) {
            path.append('/').append(part);
        }
        return path.toString();
    }

    String[] getPathParts() {
        String basePath = fBaseUrl.getPath().replaceAll("^/+", "").replaceAll("/+$", "");
        return basePath.isEmpty() ? new String[0] : basePath.split("/");
    }

    @Override
    protected WebUrl createModifiedCopy(Map<String, List<String>> parameters, String target) {
        return new WebUrl(fBaseUrl, parameters, target);
    }

    @Override
    public UrlBuilder<WebUrl> toUrlBuilder() {
        return new UrlBuilder<WebUrl>(this);
    }

    @Override
    protected Object[] getBaseUrlComparisonItems() {
        List<Object> items = new ArrayList<Object>();
        items.add(fBaseUrl.getHost());
        items.add(fBaseUrl.getPort());
        // Host, port and path segments form the base comparison; a port of -1 differs from an
        // explicit default port.
        items.addAll(Arrays.asList(getPathParts()));
        return items.toArray();
    }
}
