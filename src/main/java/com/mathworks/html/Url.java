/*
 * Abstract URL value made of a subclass-defined base, an insertion-ordered multi-valued query map
 * and an optional fragment target. Equality and diffTo compare the three parts separately: the
 * base by protocol and the subclass's comparison items, the query by key set and per-key value
 * lists, the target by string. toString form-encodes keys and values as UTF-8 when assembling,
 * while getUnencodedUrl decodes the base and leaves parameters raw. Static helpers parse strings
 * and java.net.URL values through UrlParser and report which parts differ between two possibly
 * null Urls.
 */
package com.mathworks.html;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class Url {

    public enum UrlType {
        WEB, FILE, CUSTOM_PROTOCOL
    }

    public enum UrlPart {
        BASE, QUERYSTRING, TARGET
    }

    /**
     * The map is copied from the constructor argument, but the value lists inside it are the same
     * list objects.
     */
    private final Map<String, List<String>> fParameters = new LinkedHashMap<String, List<String>>();
    private String fTarget;

    /**
     * A null parameters map gives an empty query; a null target means no fragment.
     */
    Url(final Map<String, List<String>> parameters, final String target) {
        if (parameters != null) {
            fParameters.putAll(parameters);
        }
        fTarget = target;
    }

    public static Url parse(final URL url) {
        return UrlParser.parse(url);
    }

    public static Url parse(final String url) throws MalformedURLException {
        return UrlParser.parse(url);
    }

    /**
     * Returns null instead of throwing when the string cannot be parsed.
     */
    public static Url parseSilently(final String url) {
        try {
            return parse(url);
        } catch (MalformedURLException ex) {
            return null;
        }
    }

    public abstract UrlBuilder<? extends Url> toUrlBuilder();

    public abstract UrlType getType();

    public abstract String getProtocol();

    public abstract String getBaseUrl();

    public Map<String, List<String>> getParameters() {
        return Collections.unmodifiableMap(fParameters);
    }

    /**
     * An absent key gives null, while a key present with no values gives an empty read-only list.
     */
    public List<String> getParameterValues(final String key) {
        if (fParameters.containsKey(key)) {
            return Collections.unmodifiableList(fParameters.get(key));
        }
        return null;
    }

    public String getParameterValue(final String key) {
        final List<String> list = getParameterValues(key);
        // A missing key and an empty list both give null; with several values only the first is
        // returned.
        return (list == null || list.isEmpty()) ? null : list.get(0);
    }

    public String getTarget() {
        return fTarget;
    }

    /**
     * With a null other, returns the parts this Url has: BASE always, QUERYSTRING if there are
     * parameters, TARGET if the target is non-empty.
     */
    public Set<UrlPart> diffTo(final Url other) {
        if (other == null) {
            return getNonNullParts();
        }

        // Start with an empty difference and add each part that differs.
        final Set<UrlPart> difference = EnumSet.noneOf(UrlPart.class);

        // Unless the base URL is *exactly* the same, we will flag it in the diff
        if (!this.getProtocol().equals(other.getProtocol())
                || !areBaseUrlsEqual(this, other)) {
            difference.add(UrlPart.BASE);
        }

        // Unless the parameter maps/lists are the *exactly* same they will be included
        // as part of the difference.
        if (!isParamMapEqual(other)) {
            difference.add(UrlPart.QUERYSTRING);
        }

        final String myTarget = this.getTarget();
        final String otherTarget = other.getTarget();
        // A null target differs from any non-null one, and two nulls are equal; an empty string
        // target still differs from null here.
        if ((myTarget != null && !myTarget.equals(otherTarget))
                || (myTarget == null && otherTarget != null)) {
            difference.add(UrlPart.TARGET);
        }

        return Collections.unmodifiableSet(difference);
    }

    /**
     * Compares items pairwise in order with equals; arrays of different length never match.
     * Example: {a, b} and {a, c} differ at the second item.
     */
    private static boolean areBaseUrlsEqual(final Url url1, final Url url2) {
        final Object[] url1Items = url1.getBaseUrlComparisonItems();
        final Object[] url2Items = url2.getBaseUrlComparisonItems();
        if (url1Items.length != url2Items.length) {
            return false;
        }

        for (int i = 0; i < url1Items.length; i++) {
            final Object item1 = url1Items[i];
            final Object item2 = url2Items[i];
            if (!item1.equals(item2)) {
                return false;
            }
        }
        return true;
    }

    // return an array of URL Parts, all of which will be compared with an equality
    // check; if any one is not equal, the entire base URL is not equal
    protected abstract Object[] getBaseUrlComparisonItems();

    /**
     * Key order across the map does not matter because only key sets are compared, but value order
     * within a key does: [x, y] and [y, x] are unequal.
     */
    private boolean isParamMapEqual(final Url other) {
        // query string
        final Map<String, List<String>> parameters1 = getParameters();
        final Map<String, List<String>> parameters2 = other.getParameters();
        final Set<String> keySet1 = parameters1.keySet();
        final Set<String> keySet2 = parameters2.keySet();
        // Equal sizes plus one-way containment means the two key sets are equal.
        if (keySet1.size() != keySet2.size() || !keySet1.containsAll(keySet2)) {
            // not only not eqaul, but if the key sets aren't equal,
            // not even worth checking the elements
            return false;
        }
        for (final String key : keySet1) {
            if (!parameters1.get(key).equals(parameters2.get(key))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return assembleUrl(getBaseUrl(), fParameters, fTarget);
    }

    public String getUnencodedUrl() {
        return assembleUrl(EncodingUtils.decodeBaseUrl(getBaseUrl()), fParameters,
                fTarget, false);
    }

    @Override
    public boolean equals(final Object obj) {
        // Equal exactly when diffTo finds no differing part, so a non-Url object is never equal.
        return obj instanceof Url && diffTo((Url) obj).isEmpty();
    }

    @Override
    public int hashCode() {
        // A sorted copy makes the hash independent of parameter insertion order, matching equals;
        // base items are joined with "||". Example: items {a, b}, parameters {y=[2], x=[1]} and
        // target t hash the string a||b||?x=1&y=2#t.
        final Map<String, List<String>> parameters = new TreeMap<String, List<String>>(
                fParameters);
        final StringBuilder sb = new StringBuilder();
        final Object[] baseUrlItems = this.getBaseUrlComparisonItems();
        for (final Object item : baseUrlItems) {
            sb.append(item).append("||");
        }
        return assembleUrl(sb.toString(), parameters, this.getTarget()).hashCode();
    }

    static String assembleUrl(final String baseUrl,
                              final Map<String, List<String>> parameters, final String target) {
        return assembleUrl(baseUrl, parameters, target, true);
    }

    private static String assembleUrl(final String baseUrl,
                                      final Map<String, List<String>> parameters, final String target,
                                      final boolean encode) {
        // Example: base p, parameters {q=[a b], flag=[]} and target top give p?q=a+b&flag#top when
        // encoding.
        final StringBuilder url = new StringBuilder(baseUrl);
        final String queryString = buildQueryString(parameters, encode);
        // No question mark is added when the query string is empty.
        if (!queryString.isEmpty()) {
            url.append('?').append(queryString);
        }
        if (target != null) {
            url.append('#').append(target);
        }
        return url.toString();
    }

    private static String buildQueryString(final Map<String, List<String>> parameters,
                                           final boolean encode) {
        final StringBuilder result = new StringBuilder();
        for (final Map.Entry<String, List<String>> entry : parameters.entrySet()) {
            String key = entry.getKey();
            if (encode) {
                key = encodeQueryStringPart(key);
            }
            final List<String> values = entry.getValue();
            // A key with an empty value list is still written as a bare key with no equals sign; a
            // key with several values repeats once per value.
            if (values.isEmpty()) {
                appendParameter(result, key, null);
            } else {
                for (String value : values) {
                    if (encode) {
                        value = encodeQueryStringPart(value);
                    }
                    appendParameter(result, key, value);
                }
            }
        }
        return result.toString();
    }

    private static void appendParameter(final StringBuilder qs, final String key,
                                        final String value) {
        if (qs.length() > 0) {
            qs.append('&');
        }
        qs.append(key);
        if (value != null) {
            qs.append('=').append(value);
        }
    }

    private static String encodeQueryStringPart(final String text) {
        try {
            // Form encoding: spaces become + and reserved characters become percent escapes, so
            // a&b becomes a%26b.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return text;
        }
    }

    public abstract void accept(UrlVisitor visitor);

    /**
     * True when url differs only in target or not at all; a null url differs in BASE, so the
     * result is false.
     */
    public boolean isTargetOnSamePage(final Url url) {
        final Collection<UrlPart> difference = diffTo(url);
        return difference.isEmpty()
                || (difference.size() == 1 && difference.contains(UrlPart.TARGET));
    }

    /**
     * Always encoded, giving the same text that toString places after the question mark.
     */
    public String getQueryString() {
        return buildQueryString(getParameters(), true);
    }

    /**
     * Whichever Url is non-null supplies its parts; both null gives an empty set.
     */
    public static Set<UrlPart> diff(final Url url1, final Url url2) {
        if (url1 != null) {
            return url1.diffTo(url2);
        }

        if (url2 != null) {
            return url2.getNonNullParts();
        }

        // if both are null, we can trivially state, they're exactly the same..
        return Collections.emptySet();
    }

    /**
     * True only when the differing parts are exactly the given ones. Example: Urls differing only
     * in target give true for (TARGET) but false for (TARGET, BASE); a repeated part such as
     * (TARGET, TARGET) always gives false; no parts gives true only for equal Urls.
     */
    public static boolean isUrlChangeOfParts(final Url url1, final Url url2,
                                             final UrlPart... parts) {
        final Set<UrlPart> diff = diff(url1, url2);
        return diff.size() == parts.length && diff.containsAll(Arrays.asList(parts));
    }

    private Set<UrlPart> getNonNullParts() {
        // BASE is always included; the others only when present.
        final Set<UrlPart> parts = EnumSet.of(UrlPart.BASE);
        if (!this.getParameters().isEmpty()) {
            parts.add(UrlPart.QUERYSTRING);
        }
        final String target = this.getTarget();
        if (target != null && !target.isEmpty()) {
            parts.add(UrlPart.TARGET);
        }
        return parts;
    }
}
