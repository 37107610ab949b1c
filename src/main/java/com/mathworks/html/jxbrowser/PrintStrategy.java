/*
 * Prints a JxBrowserPanel, reports a Boolean outcome to a listener, and offers dispose to end the
 * strategy.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.HtmlDataListener;

public interface PrintStrategy {
    public void print(JxBrowserPanel browserPanel, HtmlDataListener<Boolean> listener);
    public void dispose();
}
