package com.mathworks.html.jxbrowser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Interface for writing HTML text to the browser.
 */
public interface HtmlTextWriter {

    /**
     * The file is overwritten each time, not appended to.
     */
    void writeHtmlText(String htmlText, Charset charset) throws IOException;

    void setHtmlTextDir(File dir);

    File getHtmlTextFile();

    /**
     * Called before the first write so the file exists ahead of any content.
     */
    void beforeFirstWrite();

    void dispose();

}
