package com.mathworks.html;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Knows base url. Use this relativizer to compute a RelativeUrl for any url that belongs to the same domain.
 */
public class ChildUrlRelativizer {
    private final UrlTransformer<RelativeUrl> fTransformer;
    
    /**
     * Constructor.
     * @param baseUrl The url we want to compute the RelativeUrl against. RelativeUrl will be computed for "child" Urls,
     * ex: <code>http://docs.example/test</code> -&gt; <strong>index.html</strong>.
     */
    public ChildUrlRelativizer(Url baseUrl) {
        // Custom-protocol bases give a null transformer, so every lookup against them returns
        // null.
        fTransformer = new UrlTransformerFactory().transformUrl(baseUrl);
    }
            
    /**
     * @param url - a url to find RelativeUrl version of.
     * @return A RelativeUrl representative of relativizing url to the base Url. Will return null if the url passed in is
     * not safe to relativize.
     */
    public RelativeUrl getRelativeUrlTo(Url url) {
        return (fTransformer == null) ? null : fTransformer.transformUrl(url);
    }

    /**
     * @param url - a url to check as a "child" of the base Url.
     * @return true if passed in url could be a "child" url
     */
    public boolean isChild(Url url) {
        return getRelativeUrlTo(url) != null;
    }

    private static class UrlTransformerFactory extends UrlTransformer<UrlTransformer<RelativeUrl>> {
        @Override
        protected UrlTransformer<RelativeUrl> transformWebUrl(WebUrl parent) {
            return new WebUrlRelativizer(parent);
        }

        @Override
        protected UrlTransformer<RelativeUrl> transformFileUrl(FileUrl parent) {
            return new FileUrlRelativizer(parent);
        }

        @Override
        protected UrlTransformer<RelativeUrl> transformCustomProtocolUrl(CustomProtocolUrl parent) {
            return null;
        }
    }

    /**
     * Base class for URL relativizers; derived classes know how to compute relative URLs 
     * for this protocol type.
     * <p/>
     * @param <T> The type of URL that this relativizer accepts as the base; actual relativizers know which 
     * types they expect.
     */
    private static class BaseUrlRelativizer<T extends Url> extends UrlTransformer<RelativeUrl> {
        private T iParentUrl;
        
        private BaseUrlRelativizer(T parent) {
            iParentUrl = parent;
        }
        
        protected T getParentUrl() {
            return iParentUrl;
        }
        
        @Override
        protected RelativeUrl transformWebUrl(WebUrl url) {
            return null;
        }

        @Override
        protected RelativeUrl transformFileUrl(FileUrl url) {
            return null;
        }

        @Override
        protected RelativeUrl transformCustomProtocolUrl(CustomProtocolUrl url) {
            return null;
        }

        protected RelativeUrl toRelativeUrl(String relativeUrl, Url url) {
            // Parameters already in the base are dropped. For example, base ?a=1 and child
            // ?a=1&a=2&b=3 give {a=[2], b=[3]}.
            Map<String, List<String>> params = removeParametersFromBase(url);
            String target = getChildTarget(url);
            return new RelativeUrl(relativeUrl, params, target);
        }

        private Map<String, List<String>> removeParametersFromBase(Url child) {
            Map<String, List<String>> parameters = new LinkedHashMap<>(child.getParameters());
            Map<String, List<String>> baseParameters = iParentUrl.getParameters();
            for (Map.Entry<String, List<String>> baseEntry : baseParameters.entrySet()) {
                List<String> childValues = parameters.get(baseEntry.getKey());
                if (childValues != null && !childValues.isEmpty()) {
                    childValues = new ArrayList<>(childValues);
                    childValues.removeAll(baseEntry.getValue());
                    if (childValues.isEmpty()) {
                        parameters.remove(baseEntry.getKey());
                    }
                    else {
                        parameters.put(baseEntry.getKey(), childValues);
                    }
                }
            }
            return parameters;
        }

        private String getChildTarget(Url url) {
            String target = url.getTarget();
            if (target != null) {
                // A target equal to the base's target is left out.
                return (target.equals(iParentUrl.getTarget())) ? null : target;
            }
            return null;
        }
    }
    
    private static class FileUrlRelativizer extends BaseUrlRelativizer<FileUrl> {
        FileUrlRelativizer(FileUrl parent) {
            super(parent);
        }

        @Override
        protected RelativeUrl transformFileUrl(FileUrl url) {
            File parentFolder = getParentUrl().getFile();
            // When the base is an existing file, its folder is used instead; a path that does not
            // exist is treated as a folder.
            if (parentFolder.exists() && !parentFolder.isDirectory()) {
                parentFolder = parentFolder.getParentFile();
            }
            File childFolder = url.getFile();
            StringBuilder relativity = new StringBuilder();
            // Walks up from the child, prepending each name. For example, base /d and child
            // /d/x/y.html give "x/y.html". A child equal to the base gives "".
            while (childFolder != null) {
                if (childFolder.equals(parentFolder)) {
                    return toRelativeUrl(relativity.toString(), url);
                }
                if (relativity.length() > 0) {
                    relativity.insert(0, '/');
                }
                relativity.insert(0, childFolder.getName());
                childFolder = childFolder.getParentFile();
            }
            return null;
        }
    }

    private static class WebUrlRelativizer extends BaseUrlRelativizer<WebUrl> {        
        private WebUrlRelativizer(WebUrl parent) {
            super(parent);
        }
        
        @Override
        protected RelativeUrl transformWebUrl(WebUrl url) {
            WebUrl parent = getParentUrl();
            if (doDomainsMatch(parent, url)) {
                List<String> baseSegments = Arrays.asList(parent.getPathParts());
                List<String> endSegments = Arrays.asList(url.getPathParts());
                // A web child must have strictly more path segments than the base; the same path
                // is not treated as a child.
                if (baseSegments.size() >= endSegments.size()) {
                    // invalid
                    return null;
                }
                List<String> commonSegments = endSegments.subList(0, baseSegments.size());
                if (!baseSegments.equals(commonSegments)) {
                    // file is not child of given url
                    return null;
                }
                endSegments = endSegments.subList(baseSegments.size(), endSegments.size());
                String relativeUrl = toBaseRelativePath(endSegments);
                return toRelativeUrl(relativeUrl, url);
            }
            else {
                return null;
            }
        }

        private static String toBaseRelativePath(List<String> segments) {
            StringBuilder builder = new StringBuilder();
            for (String segment : segments) {
                builder.append('/').append(segment);
            }
            // The list is never empty here, because of the size check, so the leading '/' is
            // always present to drop.
            return builder.substring(1);
        }
    }
    
    private static boolean doDomainsMatch(WebUrl url1, WebUrl url2) {
        URL baseUrl = url1.toURL();
        URL endUrl = url2.toURL();
        // An explicit default port differs from an omitted one, because getPort returns -1 when
        // none is given.
        return (baseUrl.getProtocol().equals(endUrl.getProtocol())
                && baseUrl.getHost().equals(endUrl.getHost())
                && baseUrl.getPort() == endUrl.getPort());
    }
}
