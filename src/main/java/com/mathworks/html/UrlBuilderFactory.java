/*
 * Turns any Url into a builder of its own type by dispatching through a UrlTransformer with one
 * case per concrete type (web, file, custom protocol), each case calling that Url's toUrlBuilder.
 * The result is cast to UrlBuilder<T>, matching the type of the Url passed in.
 */
package com.mathworks.html;

class UrlBuilderFactory {
    private UrlBuilderFactory() {
    }

    static <T extends Url> UrlBuilder<T> toUrlBuilder(final T url) {
        final UrlTransformer<? extends UrlBuilder<? extends Url>> transformer = new UrlBuilderTransformer();
        return (UrlBuilder<T>) transformer.transformUrl(url);
    }

    private static class UrlBuilderTransformer extends UrlTransformer<UrlBuilder<? extends Url>> {
        @Override
        protected UrlBuilder<WebUrl> transformWebUrl(final WebUrl url) {
            return url.toUrlBuilder();
        }

        @Override
        protected UrlBuilder<FileUrl> transformFileUrl(final FileUrl url) {
            return url.toUrlBuilder();
        }

        @Override
        protected UrlBuilder<CustomProtocolUrl> transformCustomProtocolUrl(final CustomProtocolUrl url) {
            return url.toUrlBuilder();
        }
    }
}
