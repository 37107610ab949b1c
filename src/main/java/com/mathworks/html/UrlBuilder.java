/*
 * Mutable builder that edits a Url's base, parameters and target separately and then makes a T
 * with toUrl through the base's createModifiedCopy. The base is a CloneableUrl whose append
 * returns a new base; parameters merge through UrlParser helpers, while setParameter replaces a
 * key's list with a copy. Every modifier returns this so calls chain, and rewrite copies chosen
 * parts from another builder.
 */
package com.mathworks.html;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UrlBuilder<T extends Url> {
    /**
     * Insertion-ordered; starts as the base Url's parameters and is the only parameter state toUrl
     * uses.
     */
    private final Map<String, List<String>> fParameters = new LinkedHashMap<String, List<String>>();
    private CloneableUrl<T> fBaseUrl;
    private String fTarget;

    public UrlBuilder(final CloneableUrl<T> baseUrl) {
        this.fBaseUrl = baseUrl;
        // The value lists are shared with the base URL until a change copies them.
        this.fParameters.putAll(baseUrl.getParameters());
        this.fTarget = baseUrl.getTarget();
    }

    public static UrlBuilder<FileUrl> fromFile(final File file) {
        return new FileUrl(file).toUrlBuilder();
    }

    public static UrlBuilder<? extends Url> fromURL(final URL url) {
        return UrlParser.parse(url).toUrlBuilder();
    }

    public static UrlBuilder<? extends Url> fromString(final String url) throws MalformedURLException {
        return UrlParser.parseToUrlBuilder(url);
    }

    public static <T extends Url> UrlBuilder<T> fromUrl(final T url) {
        return UrlBuilderFactory.toUrlBuilder(url);
    }

    /**
     * Appends path segments to the base; parameters carried by the new base are merged in, and a
     * non-null target on it overrides the builder's.
     */
    public UrlBuilder<T> append(final String... relativePaths) {
        this.fBaseUrl = this.fBaseUrl.append(relativePaths);
        UrlParser.addParameters(this.fParameters, this.fBaseUrl.getParameters());
        if (this.fBaseUrl.getTarget() != null) {
            this.setTarget(this.fBaseUrl.getTarget());
        }
        return this;
    }

    /**
     * The relative Url's parameters are merged into the builder's; its target replaces the current
     * one only when non-null.
     */
    public UrlBuilder<T> append(final RelativeUrl relativeUrl) {
        this.fBaseUrl = this.fBaseUrl.append(relativeUrl.getRelativePath());
        UrlParser.addParameters(this.fParameters, relativeUrl.getParameters());
        if (relativeUrl.getTarget() != null) {
            this.setTarget(relativeUrl.getTarget());
        }
        return this;
    }

    public UrlBuilder<T> removeParameter(final String key) {
        this.fParameters.remove(key);
        return this;
    }

    public UrlBuilder<T> addParameter(final String key, final String... values) {
        return this.addParameter(key, Arrays.asList(values));
    }

    public UrlBuilder<T> addParameter(final String key, final List<String> values) {
        UrlParser.addParameter(this.fParameters, key, values);
        return this;
    }

    /**
     * Adds entries in the map's iteration order; result is always this, as each addParameter
     * returns this.
     */
    public UrlBuilder<T> addParameters(final Map<String, List<String>> params) {
        UrlBuilder<T> result = this;
        for (final Map.Entry<String, List<String>> entry : params.entrySet()) {
            result = this.addParameter(entry.getKey(), entry.getValue());
        }
        return result;
    }

    public UrlBuilder<T> setParameter(final String key, final String... values) {
        return this.setParameter(key, Arrays.asList(values));
    }

    public UrlBuilder<T> setParameter(final String key, final List<String> values) {
        // Replaces any existing values for the key; the list is copied, so later changes to the
        // caller's list have no effect here.
        this.fParameters.put(key, new ArrayList<String>(values));
        return this;
    }

    /**
     * Clears first, then copies the entries; the value lists are still the caller's objects.
     */
    public UrlBuilder<T> setParameters(final Map<String, List<String>> parameters) {
        this.fParameters.clear();
        this.fParameters.putAll(parameters);
        return this;
    }

    public UrlBuilder<T> setTarget(final String target) {
        this.fTarget = target;
        return this;
    }

    public UrlBuilder<T> rewrite(final T url) {
        return rewrite(url, EnumSet.allOf(Url.UrlPart.class));
    }

    public UrlBuilder<T> rewrite(final T url, final Set<Url.UrlPart> urlPartsToReplace) {
        // The Url is first turned into a builder of its own type through fromUrl.
        return rewrite(fromUrl(url), urlPartsToReplace);
    }

    public UrlBuilder<T> rewrite(final UrlBuilder<T> urlBuilder) {
        return rewrite(urlBuilder, EnumSet.allOf(Url.UrlPart.class));
    }

    /**
     * Copies only the listed parts from urlBuilder: BASE takes its base object, QUERYSTRING
     * replaces the whole map, TARGET takes its target even if null. Example: with {TARGET} only
     * the fragment changes.
     */
    public UrlBuilder<T> rewrite(final UrlBuilder<T> urlBuilder, final Set<Url.UrlPart> urlPartsToReplace) {
        if (urlPartsToReplace.contains(Url.UrlPart.BASE)) {
            fBaseUrl = urlBuilder.fBaseUrl;
        }
        if (urlPartsToReplace.contains(Url.UrlPart.QUERYSTRING)) {
            this.fParameters.clear();
            this.fParameters.putAll(urlBuilder.fParameters);
        }
        if (urlPartsToReplace.contains(Url.UrlPart.TARGET)) {
            fTarget = urlBuilder.fTarget;
        }
        return this;
    }

    /**
     * Does not reset the builder, so it can be called again after further changes.
     */
    public T toUrl() {
        return this.fBaseUrl.createModifiedCopy(this.fParameters, this.fTarget);
    }

    public Url.UrlType getType() {
        return this.fBaseUrl.getType();
    }

    @Override
    public String toString() {
        // Builds a Url from the current state on every call before printing it.
        return this.toUrl().toString();
    }
}
