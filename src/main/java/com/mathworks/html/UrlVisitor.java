package com.mathworks.html;

/**
 * Visits a {@link Url} according to its kind; see {@link Url#accept(UrlVisitor)}.
 */
public interface UrlVisitor {

    void visitWebUrl(WebUrl url);

    void visitFileUrl(FileUrl url);

    void visitCustomProtocolUrl(CustomProtocolUrl url);
}
