/*
 * Replaces a URL with one of the same kind: a subclass supplies one method per kind, and
 * transformUrl sends the URL through a UrlTransformer that forwards to those methods and casts the
 * result back to the caller's type. The abstract methods take and return the same kind, which is
 * what makes that cast hold.
 */
package com.mathworks.html;

/**
 * Replaces a {@link Url} with another of the same kind.
 */
abstract class UrlReplacer {

    /**
     * One dispatcher serves every call, each kind of URL being forwarded to this object's matching
     * abstract method.
     */
    private final UrlTransformer<Url> fDispatcher = new UrlTransformer<Url>() {
        @Override
        protected Url transformWebUrl(WebUrl url) {
            return UrlReplacer.this.transformWebUrl(url);
        }

        @Override
        protected Url transformFileUrl(FileUrl url) {
            return UrlReplacer.this.transformFileUrl(url);
        }

        @Override
        protected Url transformCustomProtocolUrl(CustomProtocolUrl url) {
            return UrlReplacer.this.transformCustomProtocolUrl(url);
        }
    };

    /**
     * A FileUrl passed in reaches transformFileUrl, whose FileUrl result is returned typed as the
     * caller's U; the cast is unchecked because of erasure.
     */
    @SuppressWarnings("unchecked")
    public <U extends Url> U transformUrl(U url) {
        return (U) fDispatcher.transformUrl(url);
    }

    protected abstract WebUrl transformWebUrl(WebUrl url);

    protected abstract FileUrl transformFileUrl(FileUrl url);

    protected abstract CustomProtocolUrl transformCustomProtocolUrl(CustomProtocolUrl url);
}
