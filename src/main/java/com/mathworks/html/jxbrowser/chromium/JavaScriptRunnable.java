package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.HtmlDataListener;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.JSValue;

/**
 * Runnable which executes a JavaScript.
 */
public class JavaScriptRunnable implements Runnable {
    private final Browser fBrowser;
    private final String fScript;
    private final HtmlDataListener<String> fResultListener;

    /**
     * Create a new runnable which will run the script provided on the browser provided. The script can optionally have a result listener.
     * @param browser the browser
     * @param script the JavaScript to execute
     * @param resultListener the listener, or null if no result needs to be retrieved from script execution
     */
    public JavaScriptRunnable(Browser browser, String script, HtmlDataListener<String> resultListener) {
        fBrowser = browser;
        fScript = script;
        fResultListener = resultListener;
    }

    @Override
    public void run() {
        // Holding the browser's lock with the activity check keeps a concurrent dispose from
        // running between the check and the script call.
        synchronized (fBrowser) {
            if (!ActiveBrowserRegistry.isActive(fBrowser)) {
                return;
            }
            if (fResultListener == null) {

                fBrowser.executeJavaScript(fScript);
            } else {
                // The listener is called with null for undefined, null or unrecognised values, and
                // with an empty string for objects.
                String result = getReturnValueAsString(fBrowser.executeJavaScriptAndReturnValue(fScript));
                fResultListener.dataRetrieved(result);
            }
        }
    }

    private static String getReturnValueAsString(JSValue jsValue) {
        if (jsValue.isUndefined() || jsValue.isNull()) {
            return null;
        } else if (jsValue.isString()) {
            return jsValue.getString();
        } else if (jsValue.isBoolean()) {
            return String.valueOf(jsValue.getBoolean());
        } else if (jsValue.isNumber()) {
            return String.valueOf(jsValue.getNumber());
        } else if (jsValue.isObject()) {
            // Objects are reported as an empty string
            return "";
        }
        return null;
    }
}
