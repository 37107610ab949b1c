package com.mathworks.html;

import com.mathworks.html.jxbrowser.JxBrowserSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract representation of low-level settings / properties that the specific
 * browser control might take.
 */
public abstract class BrowserSettings {
    private static final Map<String, String> BROWSER_PROPERTIES = Collections.synchronizedMap(new HashMap<String, String>());

    private static final class SupportedProperties {
        private static final Map<String, Collection<String>> ALL_SUPPORTED_PROPERTIES;
        static {
            // Built once on first use, not while this class loads, since a settings subclass
            // loaded first has no instance yet at that time. On duplicate keys, the instance
            // added later overwrites earlier ones.
            ALL_SUPPORTED_PROPERTIES = new LinkedHashMap<>();
            for (BrowserSettings settings : getAllSettingsInstances()) {
                ALL_SUPPORTED_PROPERTIES.putAll(settings.getSupportedProperties());
            }
        }
    }

    /**
     * Sets a browser property to a particular value.
     * @param key The name of the property to set.
     * @param value The value to set the property to.
     */
    public static void setProperty(String key, String value) {
        // Validation only prints a warning; the value is stored whether or not the key or value is
        // known.
        Collection<String> validValues = SupportedProperties.ALL_SUPPORTED_PROPERTIES.get(key);
        if (validValues == null) {
            System.out.println("Unknown browser property \"" + key + "\"; this setting may have no effect.");
        } else if (!validValues.isEmpty()) {
            if (!validValues.contains(value)) {
                System.out.println("Unexpected value \"" + value + "\" for browser property \"" + key + "\"; this setting may have no effect.");
            }
        }
        BROWSER_PROPERTIES.put(key, value);
    }

    /**
     * Removes the specified property. Future getProperty calls for it will return the empty string.
     * @param key The name of the property to remove.
     */
    public static void removeProperty(String key) {
        BROWSER_PROPERTIES.remove(key);
    }

    /**
     * Bulk sets the supplied Map of properties.
     * @param properties The properties to set.
     * @param attemptValidation Whether or not this method should attempt to validate each individual key and value.
     */
    public static void setProperties(Map<String, String> properties, boolean attemptValidation) {
        if (attemptValidation) {
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                setProperty(entry.getKey(), entry.getValue());
            }
        } else {
            // Skips the validation messages entirely.
            BROWSER_PROPERTIES.putAll(properties);
        }
    }

    /**
     * Gets the current value for the specified property. If that
     * value has not been specified, an empty string will be returned.
     * This method will never return null.
     * @param key The property of interest.
     * @return An empty string, if the property has not been set or is unknown;
     * otherwise, the string value.
     */
    public static String getProperty(String key) {
        final String value = BROWSER_PROPERTIES.get(key);
        return (value == null) ? "" : value;
    }

    private static Collection<BrowserSettings> getAllSettingsInstances() {
        List<BrowserSettings> allInstances = new ArrayList<>();
        //Get JxBrowser
        allInstances.add(JxBrowserSettings.getInstance());
        return allInstances;
    }

    public static Map<String, Collection<String>> getAllSupportedProperties() {
        // A read-only view; the map is never changed after static initialization.
        return Collections.unmodifiableMap(SupportedProperties.ALL_SUPPORTED_PROPERTIES);
    }

    /**
     * Collection of possible values for this property. Allows autocomplete tools to know
     * what settings they should suggest.
     * If the collection is empty, then the set of supported properties is not explicitly defined.
     * @param name The property of interest.
     * @return Collection of possible values for this particular property, if known; otherwise,
     * the empty set. This method will never return null.
     */
    public static Collection<String> getSupportedValues(String name) {
        Collection<String> result = SupportedProperties.ALL_SUPPORTED_PROPERTIES.get(name);
        return (result == null) ? Collections.<String>emptyList() : Collections.unmodifiableCollection(result);
    }

    /** Returns the supported property names, each mapped to its known values. */
    protected abstract Map<String, Collection<String>> getSupportedProperties();
}
