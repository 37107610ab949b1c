package com.mathworks.html;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class UrlPartParser<T> {
    private static final Pattern PARAM_AND_TARGET_PATTERN = Pattern.compile("[?#].*");
    private final Pattern fParamAndTargetPattern;

    protected UrlPartParser() {
        this(PARAM_AND_TARGET_PATTERN);
    }

    protected UrlPartParser(Pattern paramAndTargetPattern) {
        fParamAndTargetPattern = paramAndTargetPattern;
    }

    T parseUrlParts(final String urlStr) throws MalformedURLException {
        // find() takes the first "?" or "#", so everything after it, including later "?"
        // characters, belongs to the query or target.
        Matcher matcher = fParamAndTargetPattern.matcher(urlStr);
        if (matcher.find()) {
            // The base is what's before the rest.
            String baseUrl = urlStr.substring(0, matcher.start());
            String paramsAndTarget = matcher.group();
            return buildUrl(baseUrl, paramsAndTarget);
        }
        // Without "?" or "#" the Url has no parameters and a null target, rather than an empty
        // one.
        return buildUrl(urlStr, Collections.<String, List<String>>emptyMap(), null);
    }

    private T buildUrl(final String baseUrl, final String paramsAndTarget) throws MalformedURLException {
        Map<String, List<String>> params = Collections.emptyMap();
        String target = null;
        switch (paramsAndTarget.charAt(0)) {
        case '?':
            // Params, maybe a target.
            String[] parts = paramsAndTarget.substring(1).split("#");
            params = parseParameters(parts[0]);
            target = parts.length > 1 ? parts[1] : null;
            break;
        case '#':
            // Target but no params.
            target = paramsAndTarget.substring(1);
            break;
        default:
            break;
        }
        return buildUrl(baseUrl, params, target);
    }

    protected abstract T buildUrl(final String baseUrl, final Map<String, List<String>> parameters, final String target)
            throws MalformedURLException;

    /**
     * Parses a {@code String} of URL parameters (such as {@code a=1&b=2}).
     *
     * @param paramString The {@code String} to parse.
     *
     * @return The parsed {@code Map} of lists where the key is the
     * parameter name and the {@link List} is of 0 to many values based on the number
     * URL parameter records for that key.
     */
    static Map<String, List<String>> parseParameters(final String paramString) {
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        if (paramString != null) {
            // Try parsing out key/value pairs in the source String.
            String[] keyAndValuePairs = paramString.split("[&;]");
            for (String keyAndValue : keyAndValuePairs) {
                // The value runs to the end, so "a=b=c" stores value "b=c"; "a=" has no value.
                String[] pair = keyAndValue.split("=", 2);
                String key = decodeParameterString(pair[0]);
                if (pair.length > 1 && !pair[1].isEmpty()) {
                    String value = decodeParameterString(pair[1]);
                    UrlParser.addParameter(params, key, value);
                } else {
                    UrlParser.addParameter(params, key);
                }
            }
        }
        return params;
    }

    private static String decodeParameterString(final String rawParam) {
        try {
            // URLDecoder turns "+" into a space and throws IllegalArgumentException on a malformed
            // "%" escape; such a "%" is then kept as it is.
            return URLDecoder.decode(rawParam, "UTF-8");
        } catch (IllegalArgumentException ex) {
            return EncodingUtils.decodeBaseUrl(rawParam.replace('+', ' '));
        } catch (UnsupportedEncodingException ex) {
            assert false : "UTF-8 should be supported as a URL encoding character set.";
            return rawParam;
        }
    }
}
