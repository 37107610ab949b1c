package com.mathworks.html;

/**
 * Receives data that an HTML component retrieves asynchronously.
 *
 * @param <T> the type of the data
 */
public interface HtmlDataListener<T> {

    void dataRetrieved(T data);
}
