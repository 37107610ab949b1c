package com.mathworks.html;

/**
 * Replaces a {@link Url} with another of the same kind.
 */
abstract class UrlReplacer {

    @SuppressWarnings("unchecked")
    public <U extends Url> U transformUrl(U url) {
        final Url[] result = new Url[1];
        url.accept(new UrlVisitor() {
            @Override
            public void visitWebUrl(WebUrl webUrl) {
                result[0] = transformWebUrl(webUrl);
            }

            @Override
            public void visitFileUrl(FileUrl fileUrl) {
                result[0] = transformFileUrl(fileUrl);
            }

            @Override
            public void visitCustomProtocolUrl(CustomProtocolUrl customUrl) {
                result[0] = transformCustomProtocolUrl(customUrl);
            }
        });
        return (U) result[0];
    }

    protected abstract WebUrl transformWebUrl(WebUrl url);

    protected abstract FileUrl transformFileUrl(FileUrl url);

    protected abstract CustomProtocolUrl transformCustomProtocolUrl(CustomProtocolUrl url);
}
