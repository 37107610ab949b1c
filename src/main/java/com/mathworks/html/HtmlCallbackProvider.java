/*
 * Exposes a page's location and HTML text and runs scripts in it, optionally passing a script's
 * string result to a listener.
 */
package com.mathworks.html;

public interface HtmlCallbackProvider {

    boolean isInitialized();
    
    void setCurrentLocation(String currentHtmlPage);

    String getCurrentLocation();

    void setHtmlText(String htmlText);

    String getHtmlText();

    void executeScript(String script);
    
    void executeScript(String script, HtmlDataListener<String> callback);

}
