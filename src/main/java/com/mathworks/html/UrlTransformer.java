package com.mathworks.html;

/**
 * Turns a {@link Url} into a value according to its kind.
 *
 * @param <T> the type of the value
 */
public abstract class UrlTransformer<T> {

    /**
     * Returns the value for the given URL, or null for a null URL.
     */
    public T transformUrl(Url url) {
        if (url == null) {
            return null;
        }
        // A visitor per call keeps a shared transformer safe to reuse.
        Dispatcher dispatcher = new Dispatcher();
        url.accept(dispatcher);
        return dispatcher.fResult;
    }

    protected abstract T transformWebUrl(WebUrl url);

    protected abstract T transformFileUrl(FileUrl url);

    protected abstract T transformCustomProtocolUrl(CustomProtocolUrl url);

    private class Dispatcher implements UrlVisitor {
        private T fResult;

        @Override
        public void visitWebUrl(WebUrl url) {
            fResult = transformWebUrl(url);
        }

        @Override
        public void visitFileUrl(FileUrl url) {
            fResult = transformFileUrl(url);
        }

        @Override
        public void visitCustomProtocolUrl(CustomProtocolUrl url) {
            fResult = transformCustomProtocolUrl(url);
        }
    }
}
