package com.mathworks.html.jxbrowser;

import com.mathworks.html.Url;

/**
 * Maps cached Url objects to indices and back.
 */
public interface StreamingTextUrlManager {

    /**
     * The inverse of getUrlForIndex.
     */
    int getIndexFromUrl(Url url);

    Url getUrlForIndex(int index);

}
