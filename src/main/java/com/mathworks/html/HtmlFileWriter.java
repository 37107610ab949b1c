package com.mathworks.html;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Handles the writing to a local file for the "Save Page As..." action.
 * The resource references of the HTML document are either copied or
 * redirected so that the page remains functional after saving.
 */
public class HtmlFileWriter {

    private final String fHtmlText;
    private final String fUrl;
    private final File fFileToSave;
    private final ResourceReferenceHandler fResourceHandler;
    
    /**
     * When saveResources is true, referenced resources are copied next to the file; otherwise a
     * base tag points them back to the current location.
     */
    public HtmlFileWriter(File fileToSave, String htmlText, String currentLocation, boolean saveResources) {
        this(fileToSave,
                htmlText,
                currentLocation,
                getResourceHandler(fileToSave, saveResources) );
    }

    public HtmlFileWriter(File fileToSave, String htmlText, String currentLocation, ResourceReferenceHandler resourceHandler) {
        fFileToSave = fileToSave;
        fHtmlText = htmlText;
        fUrl = currentLocation;
        fResourceHandler = resourceHandler;
    }

    private static ResourceReferenceHandler getResourceHandler(File saveLocation, boolean copyResources) {
        if(copyResources) {
            return new CopyResourceHandler(saveLocation);
        } else {
            return new BaseTagResourceHandler();
        }
    }

    public void saveFile() throws IOException {
        // References are rewritten before the file is written, using the page's original location.
        String updatedHtml = fResourceHandler.handleReferences(fHtmlText, fUrl);
        writeNewFile(updatedHtml);
    }

    protected void writeNewFile(String htmlText) throws IOException {
        Writer out = null;
        try {
            // Uses the platform default charset, which may differ from the charset the page
            // declares.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fFileToSave)));
            // Write failures reach the caller, so it can tell whether the file was saved.
            out.write(htmlText);
        } finally {
            // Closing flushes the buffered writer; without it the data could be lost.
            if (out != null) out.close();
        }
    }
}
