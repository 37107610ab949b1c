/*
 * Writes HTML text in a given charset, lets callers choose its directory and get its file, and
 * provides disposal.
 */
package com.mathworks.html;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

public interface HtmlTextWriter {
    void writeHtmlText(String htmlText, Charset charset) throws IOException;
    void setHtmlTextDir(File directory);
    File getHtmlTextFile();
    void beforeFirstWrite();
    void dispose();
}
