package com.mathworks.html;

/**
 * Turns a {@link Url} into a value according to its kind.
 *
 * @param <T> the type of the value
 */
public abstract class UrlTransformer<T> {

    /**
     * Returns the value for the given URL.
     */
    public T transformUrl(Url url) {
        // A visitor per call keeps a shared transformer safe to reuse.
        Dispatcher dispatcher = new Dispatcher();
        // A null url throws NullPointerException here.
        url.accept(dispatcher);
        // This is null only if accept calls none of the visit methods.
        return dispatcher.iResult;
    }

    protected abstract T transformWebUrl(WebUrl url);

    protected abstract T transformFileUrl(FileUrl url);

    protected abstract T transformCustomProtocolUrl(CustomProtocolUrl url);

    /**
     * An inner class, so it can call the outer transformer's abstract methods and keep one call's
     * result.
     */
    private class Dispatcher implements UrlVisitor {
        private T iResult;

        @Override
        public void visitWebUrl(WebUrl url) {
            iResult = transformWebUrl(url);
        }

        @Override
        public void visitFileUrl(FileUrl url) {
            iResult = transformFileUrl(url);
        }

        @Override
        public void visitCustomProtocolUrl(CustomProtocolUrl url) {
            iResult = transformCustomProtocolUrl(url);
        }
    }
}
