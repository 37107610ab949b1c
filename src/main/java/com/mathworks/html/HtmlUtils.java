package com.mathworks.html;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

public class HtmlUtils {

    private static final Pattern URL_PATTERN = Pattern.compile("\\A[a-z:]{2,}://.*");

    /**
     * Group 1 takes the name from content="...charset=x" or from charset="x".
     */
    private static final Pattern CHARSET_PATTERN = Pattern.compile("<meta[^>]+(?:content=\"[^>\"]*charset='?|charset=\")([^\"']+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final String CHARSET_TAG_FORMAT = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=%s\" />";

    private HtmlUtils() { /*Static access only*/ }

    /**
     * Tests whether the provided string is a valid URL, allowing for deeper testing for custom
     * HtmlPanel handlers to take over during a load.
     *
     * <b>Warning:</b> This method's output does not guarantee a load event.
     *
     * @param testString the string to test
     * @return  true if the string appears to be a valid URL (begins with a URL scheme followed by "://"), false otherwise
     *
     * @see HtmlUtils#correctUrl(String)
     */
    public static boolean isValidUrl(String testString) {
        return URL_PATTERN.matcher(testString).lookingAt();
    }

    /**
     * Attempts to correct the provided URL to one that is valid for HtmlPanel. If no correction
     * can be made, the provided string is returned.
     *
     * This helper method follows the same guidelines and translations as {@link UrlFormatter}.
     *
     * @param testString the URL to correct
     * @return A corrected URL for use with HtmlPanel, or testString unchanged if no such URL can be found
     *
     * @see HtmlUtils#isValidUrl(String)
     * @see UrlFormatter
     * @see HtmlPanel#setCurrentLocation(String)
     * @see BrowserNavigator#setCurrentLocation(String)
     */
    public static String correctUrl(String testString) {
        final String result = new UrlFormatter().formatUrl(testString);
        return result != null ? result : testString;
    }

    /**
     * Returns the given URL up to its first '#', or the whole URL if it has no anchor.
     */
    public static String getUrlWithoutAnchor(String url) {
        final int anchor = url.indexOf('#');
        return anchor < 0 ? url : url.substring(0, anchor);
    }

    /**
     * Determine the charset to use when passing text to HtmlPanel.  For example, use when converting
     * a string from unicode to a sequence of bytes used to write an HTML file.  Returns UTF-8, or the
     * java default charset if UTF-8 is not supported.
     * @return the most suitable charset to use when passing data between the browser and Java
     */
    public static Charset getDefaultCharset() {
        final Charset utf8;
        try {
            // UTF-8 is always supported on standard Java platforms, so the fallback is seldom
            // reached.
            utf8 = Charset.forName("UTF-8");
        } catch (UnsupportedCharsetException e) {
            return Charset.defaultCharset();
        }

        return utf8;
    }

    private static class ScriptReturnListener implements HtmlDataListener<String> {

        private String iRetValue;

        public void dataRetrieved(String aRetValue) {
            // The callback arrives on a different thread than the one waiting in executeScript below.
            synchronized (this) {
                // Assigned and notified under the lock, so the waiting thread cannot miss the
                // value.
                iRetValue = aRetValue;
                notifyAll();
            }
        }

        private String getReturnValue() {
            return iRetValue;
        }

    }

    /**
     * Executes javascript on a given HTML object and returns the result synchronously or <code>null</code>.
     *
     * Important: Method cannot be invoked on the EDT.
     *
     * @param htmlComp a given HTML object.
     * @param aScriptToRun a <code>String</code> containing a javascript to run.
     * @param timeout a time in ms to wait for the result.
     * @return a result of as a <code>String</code> or <code>null</code> if no result is found.
     * @throws InterruptedException
     */
    public static String executeScript(final HtmlCallbackProvider htmlComp,
                                       final String aScriptToRun,
                                       final long timeout) throws InterruptedException {
        if (SwingUtilities.isEventDispatchThread()) {
            // Blocking the event thread could stall the callback, so the call returns null
            // instead.
            assert false : "Synchronous calls to JavaScript cannot be performed on the EDT";
            return null;
        }

        // Run the script on a separate thread and wait for its result, up to the given timeout.
        final ScriptReturnListener notifier = new ScriptReturnListener();
        // The lock is held before the script thread starts, so a result cannot be signalled before
        // wait begins.
        synchronized (notifier) {
            Runnable runner = new Runnable() {
                public void run() {
                    htmlComp.executeScript(aScriptToRun, notifier);
                }
            };
            new Thread(runner).start();
            // Returns on notify or timeout; a timeout leaves the value null. A timeout of 0 waits
            // without limit.
            notifier.wait(timeout);
            return notifier.getReturnValue();
        }

    }

    /**
     * Adds a BASE HREF link to the provided html text based on the provided base url.
     *
     * @param baseUrl the base url
     * @param htmlText the html text
     * @return Updated htmlText with base tag, or null if htmlText is null
     */
    public static String addBaseTag(String baseUrl, String htmlText) {
        // baseUrl is inserted as is, without escaping.
        return addToHeadTag("\n<BASE href=\"" + baseUrl + "\" />\n", htmlText);
    }

    /**
     * Adds a META charset tag to the provided html text based on the provided charset.
     *
     * @param charset the charset name
     * @param htmlText the html text
     * @return Updated htmlText with the charset information, or null if htmlText is null
     */
    public static String addCharsetMetaTag(String charset, String htmlText) {
        return addToHeadTag(String.format(CHARSET_TAG_FORMAT, charset), htmlText);
    }

    // List of patterns for where to insert a new heading tag, in the order to search.
    private static final Pattern[] HEAD_TAG_LOCATIONS = {
                Pattern.compile("<head[^>]*>", Pattern.CASE_INSENSITIVE),
                Pattern.compile("<html[^>]*>", Pattern.CASE_INSENSITIVE)
            };

    private static String addToHeadTag(String tagToAdd, String htmlText) {
        if (htmlText == null) {
            return null;
        }

        // The head tag is tried first and the html tag only if there is no head tag.
        for (Pattern locationPattern : HEAD_TAG_LOCATIONS) {
            Matcher matcher = locationPattern.matcher(htmlText);

            // Is there a matching tag?
            if (matcher.find()) {
                // Inject right after the open tag itself, so it is handled
                // even if the document is not correctly formed
                return matcher.replaceFirst("$0" + Matcher.quoteReplacement(tagToAdd));
            }
        }

        // If there wasn't any match, prepend the tag
        return tagToAdd + htmlText;
    }

    /**
     * Returns the charset declared in the given html document, or null if not found or not supported.
     *
     * @param html an html document
     * @return the charset declared in the given html document, or null if not found or not supported.
     */
    public static Charset getCharsetFromHtml(final String html) {
        if(html == null) {
            return null;
        }

        final Matcher m = CHARSET_PATTERN.matcher(html);
        String charsetName;

        // If our regex matches...
        if(m.find()) {
            // Get whatever's inside the parentheses.
            charsetName = m.group(1);
        }
        else {
            // No match. Return null.
            return null;
        }

        try {
            // Illegal or unsupported names give null instead of an exception.
            return Charset.forName(charsetName);
        }
        catch (final Exception e) {
            // Illegal or unsupported charset name.
            return null;
        }
    }

    /**
     * Similar to {@link File#getCanonicalFile()} but does not throw if resolution fails.
     *
     * @param file the file to resolve
     */
    public static File getCanonicalFile(File file) {
        try {
            // Falls back to the unchanged file when resolution throws.
            return file.getCanonicalFile();
        } catch (IOException e) {
            return file;
        }
    }

}
