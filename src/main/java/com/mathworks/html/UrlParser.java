package com.mathworks.html;

import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class UrlParser {
    private static final Pattern ENTITY_PATTERN = Pattern.compile("&#(x?)((?<=x)[0-9a-fA-F]+|\\d+);");
    private static final Pattern URL_PARTS_PATTERN = Pattern.compile("\\A([a-zA-Z0-9:]{2,}):(/*)(.*)\\Z");
    /**
     * The lookbehind requires the "?" or "#" to follow a leading run of word characters and dots,
     * so these separators later in a custom-protocol URL stay in the base.
     */
    private static final Pattern CUSTOM_PROTOCOL_PARAM_AND_TARGET_PATTERN = Pattern.compile("(?<=^[\\w.]+)[?#].*");
    /**
     * An absolute Unix path, a drive path such as "C:\" or "c:/", or a UNC prefix of two
     * backslashes.
     */
    private static final Pattern INFER_FILE_PATTERN = Pattern.compile("^(?:/|[a-zA-Z]:[\\\\/]|\\\\\\\\)");
    /**
     * A host-like leading segment with a TLD of two or more letters, e.g. "example.com/page", is
     * taken as HTTP.
     */
    private static final Pattern INFER_HTTP_PATTERN = Pattern.compile("^[^/]+\\.[a-zA-Z]{2,}(/|$)");
    /**
     * "localhost", "localhost:8080/x" and the like have no protocol, yet must not be read as
     * "localhost:" being one.
     */
    private static final Pattern INFER_LOCALHOST_PATTERN = Pattern.compile("^localhost(:\\d+)?(/|$)");
    private static FileFilter sExistenceRules = new DefaultFileExistenceRules();

    private static class DefaultFileExistenceRules implements FileFilter {
        public boolean accept(final File file) {
            return file.exists();
        }
    }

    private UrlParser() {
        // disable instantiation
    }

    static Url parse(URL url) {
        String protocol = url.getProtocol();
        if (WebUrl.WEB_URL_PROTOCOLS.contains(protocol)) {
            return new WebUrl(url);
        } else if (protocol.equals("file")) {
            return new FileUrl(url);
        }
        // Only web and file protocols are supported here; the String overload also accepts custom
        // protocols.
        throw new IllegalArgumentException("Cannot map URL " + url + " to a Url object.");
    }

    static Url parse(String urlString) throws MalformedURLException {
        return parseToUrlBuilder(urlString).toUrl();
    }

    static UrlBuilder<? extends Url> parseToUrlBuilder(final String urlString) throws MalformedURLException {
        if (urlString == null) {
            throw new java.net.MalformedURLException("URL may not be null");
        }
        // Entities are resolved before the protocol is detected, and the fallback gets the same
        // resolved string.
        final String resolvedUrlString = resolveCharacterEntities(urlString);
        final UrlBuilder<? extends Url> builder = createUrlBuilder(resolvedUrlString);
        if (builder == null) {
            return handleUrlWithoutProtocol(resolvedUrlString);
        }
        return builder;
    }

    /**
     * Parses a {@link String} where the protocol is known to parse the URL parts
     * (protocol, base, query parameters, and target) to a {@link UrlBuilder}.
     *
     * @param urlString The {@link String} to parse.
     *
     * @return The parsed {@link UrlBuilder}, or {@code null} if the protocol was not
     * explicitly provided.
     */
    private static UrlBuilder<? extends Url> createUrlBuilder(final String urlString) throws MalformedURLException {
        String urlStrToParse = urlString;
        if (INFER_LOCALHOST_PATTERN.matcher(urlString).find()) {
            // Stick HTTP on.
            urlStrToParse = "http://" + urlString;
        }

        Matcher m = URL_PARTS_PATTERN.matcher(urlStrToParse);
        if (m.find()) {
            String protocol = m.group(1);
            String slashes = m.group(2);
            String rest = m.group(3);
            return getUrlPartParser(protocol, slashes).parseUrlParts(rest).toUrlBuilder();
        } else {
            return null;
        }
    }

    private static UrlPartParser<? extends Url> getUrlPartParser(final String protocol, final String slashes) {
        if (WebUrl.WEB_URL_PROTOCOLS.contains(protocol)) {
            return new WebUrlParser(protocol, slashes);
        } else if (protocol.equals("file")) {
            return new FileUrlParser();
        } else {
            return new CustomProtocolUrlParser(protocol, slashes);
        }
    }

    /**
     * Parses URL parts and builds a {@link WebUrl} instance.
     */
    private static class WebUrlParser extends UrlPartParser<WebUrl> {
        private final String iProtocol;
        private final String iSlashes;

        private WebUrlParser(String protocol, String slashes) {
            iProtocol = protocol;
            iSlashes = slashes;
        }

        @Override
        protected WebUrl buildUrl(String baseUrl, Map<String, List<String>> parameters, String target)
                throws MalformedURLException {
            if (baseUrl.trim().isEmpty()) {
                throw new MalformedURLException("Url must specify a location.");
            }
            return new WebUrl(new URL(iProtocol + ':' + iSlashes + baseUrl), parameters, target);
        }
    }

    /**
     * Parses URL parts and builds a {@link FileUrl} instance.
     */
    private static class FileUrlParser extends UrlPartParser<FileUrl> {
        @Override
        protected FileUrl buildUrl(final String baseUrl, Map<String, List<String>> parameters, String target) {
            String urlStrToBuild = baseUrl.replaceFirst("^localhost", "");
            return new FileUrl(toFile(urlStrToBuild), parameters, target);
        }

        private static File toFile(final String baseUrl) {
            String urlStrToBuild = baseUrl;
            // On Windows a UNC form is tried first and is used only if that file exists; otherwise
            // the decoded plain path is used.
            if (File.separator.equals("\\")) {
                // @NOTE: Appropriate prefixing requires that "\\" be changed to "//" when running on Windows.
                // However the input string may have some of its characters'
                // being URL encoded. At this point in the processing,
                // those characters are percent encoded so we can unencode it here.
                File file = new File("//" + EncodingUtils.decodeBaseUrl(urlStrToBuild));
                if (fileExists(file)) {
                    return file;
                }
            } else {
                // Unix bases are made absolute because the leading slashes were consumed by
                // URL_PARTS_PATTERN.
                if (!baseUrl.startsWith("about:")) {
                    // Only Unix/Linux files need to have a leading '/' if it's missing.
                    urlStrToBuild = "/" + urlStrToBuild;
                }
            }
            return new File(EncodingUtils.decodeBaseUrl(urlStrToBuild));
        }
    }

    private static class CustomProtocolUrlParser extends UrlPartParser<CustomProtocolUrl> {
        private final String iProtocol;
        private final String iSlashes;

        private CustomProtocolUrlParser(String protocol, String slashes) {
            super(CUSTOM_PROTOCOL_PARAM_AND_TARGET_PATTERN);
            iProtocol = protocol;
            iSlashes = slashes;
        }

        @Override
        protected CustomProtocolUrl buildUrl(String baseUrl, Map<String, List<String>> parameters, String target) {
            return new CustomProtocolUrl(iProtocol, iSlashes, EncodingUtils.decodeBaseUrl(baseUrl), parameters, target);
        }
    }

    private static UrlBuilder<? extends Url> handleUrlWithoutProtocol(String urlStrToParse) throws MalformedURLException {
        // An existing file takes precedence over any inference from the string's shape.
        File file = checkForFile(urlStrToParse);
        if (file != null) {
            return UrlBuilder.fromFile(file);
        } else {
            return new UrlBuilderParser().parseUrlParts(urlStrToParse);
        }
    }

    private static class UrlBuilderParser extends UrlPartParser<UrlBuilder<? extends Url>> {
        @Override
        protected UrlBuilder<? extends Url> buildUrl(String baseUrl, Map<String, List<String>> parameters, String target)
                throws MalformedURLException {
            UrlBuilder<? extends Url> builder = parseBaseUrl(baseUrl).toUrlBuilder();
            builder.setParameters(parameters);
            builder.setTarget(target);
            return builder;
        }
    }

    private static String resolveCharacterEntities(String urlString) {
        Matcher matcher = ENTITY_PATTERN.matcher(urlString);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            String isHex = matcher.group(1);
            String value = matcher.group(2);
            // Digits are hexadecimal after "x" and decimal otherwise. A large value overflows int
            // with NumberFormatException. The cast to char keeps only the low 16 bits.
            int intValue = Integer.parseInt(value, isHex.equals("x") ? 16 : 10);
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(String.valueOf((char) intValue)));
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    static CloneableUrl<? extends Url> parseBaseUrl(String baseUrl) throws MalformedURLException {
        File file = checkForFile(baseUrl);
        if (file != null) {
            return new FileUrl(file);
        } else {
            return inferUrlType(baseUrl);
        }
    }

    private static File checkForFile(final String urlStr) {
        String url = urlStr;
        // The path is decoded so that "%20" and similar can match a real file name.
        if (EncodingUtils.needsDecoding(urlStr)) {
            url = EncodingUtils.decodeUrl(urlStr);
        }
        // Backslashes are turned into separators only where "/" is the separator, since on Windows
        // the change could break UNC paths.
        if (File.separatorChar == '/') {
            // Replace illegal file separators only on unix.
            // On windows this could break UNC paths.
            url = url.replace('\\', '/');
        }
        File file = new File(url);
        if (fileExists(file)) {
            return file;
        } else {
            return null;
        }
    }

    private static boolean fileExists(final File file) {
        return sExistenceRules.accept(file);
    }

    private static CloneableUrl<? extends Url> inferUrlType(final String baseUrl) throws MalformedURLException {
        // The file pattern is checked before the HTTP one, so "/a.com" becomes a file path rather
        // than a host.
        if (INFER_FILE_PATTERN.matcher(baseUrl).find()) {
            return new FileUrl(new File(baseUrl));
        } else if (INFER_HTTP_PATTERN.matcher(baseUrl).find()) {
            URL inferredURL = new URL("http://" + baseUrl);
            return new WebUrl(inferredURL);
        }
        throw new MalformedURLException("Could not convert " + baseUrl + " to a Url object");
    }

    /**
     * Adds a parameter to a parameter map.
     *
     * @param map The parameter map to be built. Must not be {@code null}. If an entry
     * already exists in the map for {@code paramName}, then the {@code paramValues} will be
     * appended to the values for that parameter.
     *
     * @param paramName The parameter name to be added to {@code map}. Must not be {@code null}.
     *
     * @param paramValues The parameter values to set to the parameter specified by {@code paramName}.
     * If no values are specified, then a parameter with no {@code =} value will be entered.
     * For example, {@code a&b} where {@code b} is a parameter with no value.
     */
    static void addParameter(final Map<String, List<String>> map, final String paramName, final String... paramValues) {
        addParameter(map, paramName, Arrays.asList(paramValues));
    }

    static void addParameter(final Map<String, List<String>> map, final String paramName, final List<String> paramValues) {
        final List<String> oldValues = map.get(paramName);
        // A copy, so that a list shared with another Url is never changed; repeated keys append
        // in order.
        final List<String> values = oldValues == null ? new LinkedList<String>() : new LinkedList<String>(oldValues);
        map.put(paramName, values);
        values.addAll(paramValues);
    }

    /**
     * Adds an entire parameter map to a parameter map.
     */
    static void addParameters(final Map<String, List<String>> myMap, final Map<String, List<String>> otherMap) {
        for (Map.Entry<String, List<String>> entry : otherMap.entrySet()) {
            addParameter(myMap, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Sets the rules that will be used to determine whether a file exists.
     *
     * @param filter {@link FileFilter} that will dictate which files exist. Pass
     * in {@code null} to set to the default implementation (checks that the
     * file exists).
     */
    private static void setFileExistenceRules(final FileFilter filter) {
        // A null filter restores the default test, which is that the file exists.
        sExistenceRules = filter == null ? new DefaultFileExistenceRules() : filter;
    }
}
