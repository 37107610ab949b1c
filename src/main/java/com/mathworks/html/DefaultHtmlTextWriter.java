/*
 * Writes HTML text to a file whose name this instance gets from a class-wide counter. The file
 * sits in the system temp directory until a valid directory is set. Setting a directory deletes
 * the old file, and dispose deletes the current one.
 */
package com.mathworks.html;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * The default HTML text writer, for use with a generic HtmlComponent
 */
public class DefaultHtmlTextWriter implements HtmlTextWriter {
    /**
     * Synchronized so instances created on different threads never share a counter value; the
     * first two instances get mwblank0.html and mwblank1.html.
     */
    private static synchronized String getUniqueFileName() {
        return "mwblank" + sNextId++ + ".html";
    }

    private static int sNextId = 0;

    private final String fFileName = getUniqueFileName();
    private File fHtmlTextDir;

    @Override
    public void beforeFirstWrite() {
        final File htmlTextFile = getHtmlTextFile();
        if (htmlTextFile != null) {
            if (!htmlTextFile.exists()) {
                try {
                    htmlTextFile.createNewFile();
                }
                catch (IOException e) {}
            }
        }
    }

    @Override
    public void writeHtmlText(String htmlText, Charset encoding) throws IOException {
        // FileOutputStream opens without append, so each call replaces the whole file, and closing
        // the writer also closes both streams beneath it.
        final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(getHtmlTextFile()));
        final OutputStreamWriter writer = new OutputStreamWriter(bos, encoding);
        try {
            writer.write(htmlText);
        }
        finally {
            writer.close();
        }
    }

    @Override
    public void setHtmlTextDir(File dir) {
        if (isDirectoryValid(dir)) {
            // Deletes the old file before the field changes, while getHtmlTextFile still points
            // into the old directory.
            getHtmlTextFile().delete(); //clean up old file
            fHtmlTextDir = dir;
        }
    }

    private boolean isDirectoryValid(File dir) {
        return dir != null && dir.exists() && dir.isDirectory() && dir.canWrite();
    }

    @Override
    public File getHtmlTextFile() {
        final File dir = (fHtmlTextDir == null) ? new File(System.getProperty("java.io.tmpdir")) : fHtmlTextDir;
        return new File(dir, fFileName);
    }

    @Override
    public void dispose() {
        getHtmlTextFile().delete();
    }
}
