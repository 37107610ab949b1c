/*
 * Maps between Url objects and integer indices in both directions.
 */
package com.mathworks.html;

public interface StreamingTextUrlManager {
    int getIndexFromUrl(Url url);

    Url getUrlForIndex(int index);
}
