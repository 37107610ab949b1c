/*
 * Writes HTML text to a file unique to each instance, named once from a shared counter and kept in
 * the JVM temp directory until a writable directory is set. getHtmlTextFile rebuilds the path on
 * every call, so the other methods follow the current directory. setHtmlTextDir deletes the file
 * at the old location before switching, and dispose deletes the file at the current location.
 */
package com.mathworks.html.jxbrowser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * This HTML text writer implementation writes the HTML text to a file.
 */
public class DefaultHtmlTextWriter implements HtmlTextWriter {

    /**
     * Shared by all instances and changed only inside the synchronized getUniqueFileName, so
     * writers created on different threads still get distinct names.
     */
    private static int sNextId = 0;

    private final String fFileName = getUniqueFileName();
    private File fHtmlTextDir;

    /**
     * Example: the first three calls return mwblank0.html, mwblank1.html and mwblank2.html.
     */
    private static synchronized String getUniqueFileName() {
        return "mwblank" + sNextId++ + ".html";
    }

    @Override
    public void beforeFirstWrite() {
        File htmlTextFile = getHtmlTextFile();
        // Creates an empty file only when none exists, so calling this again leaves earlier
        // content alone.
        if (htmlTextFile != null && !htmlTextFile.exists()) {
            try {
                htmlTextFile.createNewFile();
            } catch (IOException e) {
                // do nothing, we will throw the exception if we try to write to it
            }
        }
    }

    @Override
    public void writeHtmlText(String htmlText, Charset charset) throws IOException {
        // FileOutputStream truncates the file, so each call replaces the whole page; closing in
        // finally flushes the buffer and releases the file even when write throws.
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(getHtmlTextFile()));
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(bufferedOutputStream, charset);
        try {
            outputStreamWriter.write(htmlText);
        } finally {
            outputStreamWriter.close();
        }
    }

    @Override
    public void setHtmlTextDir(File htmlTextDir) {
        // An invalid or null directory is ignored, and the previous directory, or the temp
        // default, stays in use.
        if (isDirectoryValid(htmlTextDir)) {
            // Must run before the field changes, because getHtmlTextFile still resolves against
            // the old directory at this point.
            getHtmlTextFile().delete();
            fHtmlTextDir = htmlTextDir;
        }
    }

    private boolean isDirectoryValid(File htmlTextDir) {
        return htmlTextDir != null && htmlTextDir.exists() && htmlTextDir.isDirectory() && htmlTextDir.canWrite();
    }

    @Override
    public File getHtmlTextFile() {
        File htmlTextDir = fHtmlTextDir;
        if (htmlTextDir == null) {
            htmlTextDir = defaultHtmlTextDir();
        }

        return new File(htmlTextDir, fFileName);
    }

    private File defaultHtmlTextDir() {
        return new File(System.getProperty("java.io.tmpdir"));
    }

    @Override
    public void dispose() {
        getHtmlTextFile().delete();
    }

}
