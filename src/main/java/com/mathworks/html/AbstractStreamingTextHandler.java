package com.mathworks.html;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates the mechanism for setting a large block of text without implicitly converting it to
 * a {@link String}.
 */
public abstract class AbstractStreamingTextHandler implements StreamingTextUrlManager {

    public static final String DEFAULT_CHARSET_NAME = "UTF-8";
    public static final Charset DEFAULT_CHARSET = Charset.forName(DEFAULT_CHARSET_NAME);

    private final HtmlTextWriter fWriter;
    private final List<String> fHtmlTextList = new ArrayList<String>();
    private final List<Charset> fHtmlTextCharsets = new ArrayList<Charset>();
    /**
     * Index of the text last written to the shared file; -1 means nothing valid is on disk.
     * Writing the same index again is skipped.
     */
    private int fCurrentIndex = -1;

    /**
     * Creates a new instances with the default {@link HtmlTextWriter} implementation.
     */
    protected AbstractStreamingTextHandler() {
        this(new DefaultHtmlTextWriter());
    }

    /**
     * Creates a new instance that uses the specified {@link HtmlTextWriter}.
     * 
     * @param writer the writer to use.
     */
    protected AbstractStreamingTextHandler(final HtmlTextWriter writer) {
        fWriter = writer;
    }

    public void beforeSetHtmlText() {
        fWriter.beforeFirstWrite();
    }

    /**
     * Delete any temporary files that may have been created.
     */
    public void dispose() {
        fWriter.dispose();
    }

    /**
     * Sets the directory where temp files will be stored.
     * 
     * @param htmlDirectory the directory to use.
     */
    public void setFileDir(final File htmlDirectory) {
        fWriter.setHtmlTextDir(htmlDirectory);
    }

    /**
     * Every registered text shares one file. Switching indexes overwrites that file, so only the
     * text at fCurrentIndex matches what is on disk.
     */
    protected HtmlWriteStatus writeHtmlForUrl(final Url url) {
        final int index = getIndexFromUrl(url);
        // An out-of-range index, or -1 for a foreign URL, gives NOT_HTML_URL. The index already on
        // disk also gives NOT_HTML_URL, because nothing needs to be rewritten.
        if (index >= 0 && index < fHtmlTextList.size() && index != fCurrentIndex) {
            final String htmlText = fHtmlTextList.get(index);
            final Charset cs = fHtmlTextCharsets.get(index);
            try {
                fWriter.writeHtmlText(htmlText, cs);
                fCurrentIndex = index;
                return HtmlWriteStatus.SUCCESS;
            }
            catch (IOException e) {
                // After a failed write the file contents are unknown. Resetting the index forces
                // the next request for any index to rewrite.
                fCurrentIndex = -1;
                handleWriteException(htmlText);
                return HtmlWriteStatus.FAILURE;
            }
        }
        else {
            return HtmlWriteStatus.NOT_HTML_URL;
        }
    }

    protected abstract void handleWriteException(final String htmlText);

    /**
     * Adds the given html text to the registry of html strings managed by this handler.
     * 
     * @param htmlText the html text to register.
     * @return the url from which the given html text can be retrieved.
     */
    public Url getHtmlTextUrl(final String htmlText) {
        // Texts are only ever appended and never removed, so a returned URL stays valid for the
        // life of this handler.
        String html = htmlText;
        Charset charset = HtmlUtils.getCharsetFromHtml(htmlText);
        // With no declared charset, a UTF-8 meta tag is added and UTF-8 is used for writing, so
        // the bytes on disk agree with the tag.
        if (charset == null) {
            // Default to UTF-8 if there is no charset info.
            html = HtmlUtils.addCharsetMetaTag(DEFAULT_CHARSET_NAME, htmlText);
            charset = DEFAULT_CHARSET;
        }
        fHtmlTextList.add(html);
        fHtmlTextCharsets.add(charset);
        return getUrlForIndex(fHtmlTextList.size() - 1);
    }

    /**
     * Returns the url for the given index.
     * 
     * @param index the index of the html text.
     * @return the corresponding url.
     */
    public FileUrl getUrlForIndex(final int index) {
        // Every URL points at the same file and differs only by a bare parameter holding the
        // index; for example index 3 adds the parameter "3".
        UrlBuilder builder = UrlBuilder.fromFile(getHtmlTextWriter().getHtmlTextFile());
        builder.setParameter(String.valueOf(index));
        return (FileUrl) builder.toUrl();
    }

    /**
     * Returns the index of the {@link String} associated with the given {@link Url} instance, or
     * <tt>-1</tt> if the {@link Url} is not associated with any such {@link String} instance.
     * 
     * @param url the {@link Url} whose index is to be retrieved.
     * @return the index of the corresponding {@link String}.
     */
    public int getIndexFromUrl(final Url url) {
        if (url == null) {
            return -1;
        }
        return (url.getType() == Url.UrlType.FILE && isStreamingTextFile(((FileUrl) url).getFile())) ? getIndexFromStreamingTextFileUrl(url)
                                                                                                    : -1;
    }

    public HtmlTextWriter getHtmlTextWriter() {
        return fWriter;
    }

    public boolean isStreamingTextFile(final File file) {
        File streamingTextFile = getHtmlTextWriter().getHtmlTextFile();
        // The file is compared both as stored and in canonical form, so a canonicalised path to
        // the same file still matches.
        return file.equals(streamingTextFile)
               || file.equals(HtmlUtils.getCanonicalFile(streamingTextFile));
    }

    /**
     * Returns the first key made only of digits. If no such key exists the URL maps to index 0,
     * not -1.
     */
    private static int getIndexFromStreamingTextFileUrl(final Url url) {
        for (String name : url.getParameters().keySet()) {
            if (name.matches("\\d+")) {
                return Integer.parseInt(name);
            }
        }
        return 0;
    }

    /**
     * Returns -1 while no text has been registered.
     */
    public int getLastIndex() {
        return fHtmlTextList.size() - 1;
    }

    public enum HtmlWriteStatus {
        SUCCESS, NOT_HTML_URL, FAILURE
    }
}
