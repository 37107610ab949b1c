package com.mathworks.html;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.regex.Pattern;

/**
 * Abstract definition of an algorithm that chooses the character set to use when loading a particular URL or file.
 */
public abstract class CharsetDetectionStrategy {
    /**
     * Get the character set to use when loading the data at the specified String URL.
     * @param url The URL of the location which should be examined for loading.
     * @return The charset to use.
     */
    abstract public Charset getCharset(String url);

    /**
     * Get the character set to use when loading the data at the specified File.
     * @param file The file of the location which should be examined for loading.
     * @return The charset to use.
     */
    abstract public Charset getCharset(File file);

    /**
     * Gets a CharsetDetectionStrategy that loads all files with the default charset.
     * @return A CharsetDetectionStrategy that loads all files with the default charset
     * @see java.nio.charset.Charset#defaultCharset()
     */
    public static CharsetDetectionStrategy getDefaultCharsetStrategy() {
        return new DefaultCharsetStrategy();
    }

    /**
     * Gets a CharsetDetectionStrategy that loads files by sniffing for a META tag with charset information and using
     * that to load the file. If there is no charset information, it loads with the HtmlUtils default charset.
     * @return A CharsetDetectionStrategy that loads files by sniffing for a META tag (and using the HtmlUtils default
     * charset in the absence of a META tag).
     * @see HtmlUtils#getDefaultCharset()
     */
    public static CharsetDetectionStrategy getAutoDetectStrategy() {
        return getAutoDetectStrategy(HtmlUtils.getDefaultCharset());
    }

    /**
     * Gets a CharsetDetectionStrategy that loads files by sniffing for a META tag with charset information and using
     * that to load the file. If there is no charset information, it loads with the specified charset.
     * @param fallback The Charset to use to load the file if there is no META tag in the source.
     * @return A CharsetDetectionStrategy that loads files by sniffing for a META tag (and using the fallback charset in
     * the absence of a META tag).
     */
    public static CharsetDetectionStrategy getAutoDetectStrategy(Charset fallback) {
        return new AutoDetectCharsetStrategy(fallback);
    }

    /**
     * Gets a CharsetDetectionStrategy which loads all files with the same specified charset.
     * @param charset The charset with which to load all files.
     * @return A CharsetDetectionStrategy which loads all files with the same specified charset.
     */
    public static CharsetDetectionStrategy getCharsetStrategy(Charset charset) {
        return new ExplicitCharsetStrategy(charset);
    }

    /**
     * Gets a CharsetDetectionStrategy which loads all files with the same specified charset.
     * @param charsetName The name of the charset with which to load all files.
     * @return A CharsetDetectionStrategy which loads all files with the same specified charset.
     * @throws UnsupportedEncodingException The charsetName cannot be decoded.
     */
    public static CharsetDetectionStrategy getCharsetStrategy(String charsetName) throws UnsupportedEncodingException {
        return new ExplicitCharsetStrategy(charsetName);
    }

    private static class DefaultCharsetStrategy extends CharsetDetectionStrategy {
        @Override
        public Charset getCharset(String url) {
            return Charset.defaultCharset();
        }

        @Override
        public Charset getCharset(File file) {
            return Charset.defaultCharset();
        }
    }

    private static class AutoDetectCharsetStrategy extends CharsetDetectionStrategy {
        private static final Pattern END_HEAD_TAG_PATTERN = Pattern.compile("</head>", Pattern.CASE_INSENSITIVE);
        private final Charset iFallbackCharset;

        private AutoDetectCharsetStrategy(Charset fallback) {
            iFallbackCharset = fallback;
        }

        @Override
        public Charset getCharset(String urlString) {
            // A URL that yields no stream gets a null stream, which makes detection return the
            // fallback charset.
            return getCharset(HtmlSourceReader.getInputStreamForUrl(urlString));
        }

        @Override
        public Charset getCharset(File file) {
            try {
                return getCharsetForFile(file);
            }
            catch (IOException e) {
                return iFallbackCharset;
            }
        }

        private Charset getCharsetForFile(File file) throws IOException {
            FileInputStream stream = new FileInputStream(file);
            try {
                return getCharset(stream);
            }
            finally {
                stream.close();
            }
        }

        /**
         * Any detection failure, including an unsupported charset name, falls back silently.
         */
        private Charset getCharset(InputStream stream) {
            Charset charset;
            try {
                charset = autoDetectEncoding(stream);
                if (charset != null) {
                    return charset;
                }
            }
            catch (Exception ignored) {
                // nop
            }
            return iFallbackCharset;
        }

        /**
         * Reads only until a charset is found or the text so far contains "</head>", so the rest
         * of the document is never read. The lines are decoded with the platform default charset,
         * and the reader is closed, which also closes the stream.
         */
        private static Charset autoDetectEncoding(InputStream stream) throws IOException, UnsupportedCharsetException {
            if (stream == null) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            try {
                StringBuilder sb = new StringBuilder();
                String line = reader.readLine();
                while (line != null) {
                    sb.append(line);
                    // The whole prefix is re-parsed on each line, so a tag split across lines is
                    // still found; the cost grows with the length of the head.
                    Charset parsedEncoding = HtmlUtils.getCharsetFromHtml(sb.toString());
                    if (parsedEncoding != null) {
                        return parsedEncoding;
                    }
                    if (END_HEAD_TAG_PATTERN.matcher(sb.toString()).find()) {
                        break;
                    }
                    line = reader.readLine();
                }
            } finally {
                reader.close();
            }
            return null;
        }
    }

    private static class ExplicitCharsetStrategy extends CharsetDetectionStrategy {
        private final Charset fCharset;

        private ExplicitCharsetStrategy(String charset) throws UnsupportedEncodingException {
            this(toCharset(charset));
        }

        private static Charset toCharset(String charset) throws UnsupportedEncodingException {
            try {
                return Charset.forName(charset);
            } catch (IllegalArgumentException e) {
                throw new UnsupportedEncodingException(charset);
            }
        }

        private ExplicitCharsetStrategy(Charset charset) {
            fCharset = charset;
        }

        @Override
        public Charset getCharset(String url) {
            return fCharset;
        }

        @Override
        public Charset getCharset(File file) {
            return fCharset;
        }
    }
}
