package com.mathworks.html;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Utility class to retrieve the source of an HTML file.
 */
public class HtmlSourceReader {

    /**
     * Gets the HTML source of the object at the given URL, autodetecting the charset.
     *
     * @param url the URL string of the object.
     * @return the HTML source as a string.
     */
    public static String getSource(final String url) {
        return getSource(url, CharsetDetectionStrategy.getAutoDetectStrategy());
    }

    /**
     * Gets the HTML source of the given URL expressed in the specified charset.
     *
     * @param url the URL string of the object.
     * @param charset the charset to use while reading the source.
     * @return the HTML source as a string.
     */
    public static String getSource(final String url, final Charset charset) {
        return getSource(url, CharsetDetectionStrategy.getCharsetStrategy(charset));
    }

    /**
     * Gets the HTML source of the given URL expressed in the specified charset.
     *
     * @param url the URL string of the object.
     * @param charsetName the name of the charset to use while reading the source.
     * @return the HTML source as a string.
     * @throws UnsupportedEncodingException If the given charset is not supported
     */
    public static String getSource(final String url, final String charsetName) throws UnsupportedEncodingException {
        return getSource(url, CharsetDetectionStrategy.getCharsetStrategy(charsetName));
    }

    /**
     * Gets the HTML source of the given URL, using the specified strategy to determine which charset to display.
     *
     * @param url the URL string of the object.
     * @param charsetStrategy the strategy to determine which charset is used to display the source
     * @return the HTML source as a string.
     */
    public static String getSource(final String url, final CharsetDetectionStrategy charsetStrategy) {
        // The charset is chosen before the stream is opened.
        final Charset charset = charsetStrategy.getCharset(url);

        final InputStream input = getInputStreamForUrl(url);
        // Null when the URL cannot be parsed or opened, or when reading fails.
        return input != null ? readInputStream(input, charset) : null;
    }

    static InputStream getInputStreamForUrl(final String url) {
        // An unparsable URL gives null instead of an exception.
        final Url parsedUrl = Url.parseSilently(url);
        return parsedUrl != null ? new InputStreamUrlResolver().transformUrl(parsedUrl) : null;
    }

    interface HtmlSourceStream {
        InputStream getInputStream();
        void close();
    }

    static private class InputStreamUrlResolver extends UrlTransformer<InputStream> {

        @Override
        protected InputStream transformWebUrl(WebUrl url) {
            try {
                return url.toURL().openStream();
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected InputStream transformFileUrl(FileUrl url) {
            try {
                return new FileInputStream(url.getFile());
            } catch (IOException ex) {
                return null;
            }
        }

        @Override
        protected InputStream transformCustomProtocolUrl(CustomProtocolUrl url) {
            try {
                // Every Throwable is caught, so an unknown protocol gives null instead of an
                // error.
                return new URL(url.toString()).openStream();
            } catch (Throwable e) {
                return null;
            }
        }

    }

    /**
     * Line endings are normalised: every line, the last one included, ends with a single newline.
     */
    static private String readInputStream(final InputStream stream, final Charset charset) {
        final BufferedReader input = new BufferedReader(new InputStreamReader(stream, charset));

        try {
            final StringBuilder source = new StringBuilder();

            String content = input.readLine();
            while (content != null) {
                source.append(content).append('\n');
                content = input.readLine();
            }
            return source.toString();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                // Both readers are closed even when reading fails; a failure on close is ignored.
                input.close();
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
