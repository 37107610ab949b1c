/*
 * Base for handlers of "file" requests. Only file urls whose file the filter accepts are passed on
 * to handleMatchedFile, and its result becomes the request's result.
 */
package com.mathworks.html;

import java.io.FileFilter;

public abstract class FileRequestHandler extends ProtocolRequestHandler
{
    private final FileFilter fFilter;

    public FileRequestHandler(FileFilter filter)
    {
        super("file");
        fFilter = filter;
    }

    @Override protected boolean handleMatchedRequest(BrowserRequest request)
    {
        Url url = request.getUrl();
        if (url.getType() == Url.UrlType.FILE)
        {
            FileUrl fileUrl = (FileUrl)url;
            // Short-circuits, so subclasses are never asked about rejected files.
            return fFilter.accept(fileUrl.getFile()) && handleMatchedFile(request, fileUrl);
        }
        return false;
    }

    protected abstract boolean handleMatchedFile(BrowserRequest request, FileUrl url);
}
