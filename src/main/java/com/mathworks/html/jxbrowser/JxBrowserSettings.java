/*
 * Singleton that tells the BrowserSettings base class which JxBrowser settings exist and what
 * values each accepts. The table is built once at class load. It lists browser type names limited
 * to those supported on the running platform, and the names of the
 * MWPromptService.JavaScriptHandler constants. setDefaultBrowserType writes through the shared
 * BrowserSettings properties only when the type is supported.
 */
package com.mathworks.html.jxbrowser;

import com.mathworks.html.BrowserSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class JxBrowserSettings extends BrowserSettings {
    private static final JxBrowserSettings SINGLETON = new JxBrowserSettings();
    static final String BROWSER_TYPE = "JxBrowser.BrowserType";
    static final String JAVASCRIPT_ERROR_HANDLER = "JxBrowser.JavaScriptErrors";
    /**
     * Initialized after SINGLETON, so it is still null while the constructor runs. The empty
     * constructor never reads it.
     */
    private static final Map<String, Collection<String>> SUPPORTED_PROPERTIES = buildSupportedProperties();

    private JxBrowserSettings() { }

    public static JxBrowserSettings getInstance() {
        return SINGLETON;
    }

    private static Map<String, Collection<String>> buildSupportedProperties() {
        // A LinkedHashMap keeps the browser type entry ahead of the JavaScript errors entry when
        // the map is iterated.
        final Map<String, Collection<String>> properties = new LinkedHashMap<String, Collection<String>>();
        properties.put(BROWSER_TYPE, getBrowserTypeValues());
        properties.put(JAVASCRIPT_ERROR_HANDLER, getJavaScriptErrorValues());
        return properties;
    }

    /**
     * Sets the value of the default browser type, if that type is supported on this platform.
     *
     * @param type the browser engine to use.
     * @return <code>true</code> if the browser type was successfully changed, or <code>false</code>
     *         if the specified type is not supported for this platform.
     */
    public static boolean setDefaultBrowserType(final BrowserHolder.Type type) {
        // For an unsupported type the stored property stays unchanged and false is returned.
        if (type.getBrowserType().isSupported()) {
            BrowserSettings.setProperty(BROWSER_TYPE, type.toString());
            return true;
        }
        return false;
    }

    @Override
    protected Map<String, Collection<String>> getSupportedProperties() {
        return Collections.unmodifiableMap(SUPPORTED_PROPERTIES);
    }

    private static Collection<String> getBrowserTypeValues() {
        final List<String> values = new LinkedList<String>();
        for (BrowserHolder.Type type : BrowserHolder.Type.values()) {
            // The same support check as setDefaultBrowserType, so the listed values are exactly
            // the ones that call would accept.
            if (type.getBrowserType().isSupported()) {
                values.add(type.toString());
            }
        }
        return Collections.unmodifiableList(values);
    }

    private static Collection<String> getJavaScriptErrorValues() {
        final Collection<String> values = new ArrayList<String>(MWPromptService.JavaScriptHandler.values().length);
        for (MWPromptService.JavaScriptHandler handlerType : MWPromptService.JavaScriptHandler.values()) {
            // Uses name(), so the values are the exact constant names even if the enum overrides
            // toString.
            values.add(handlerType.name());
        }
        return Collections.unmodifiableCollection(values);
    }
}
