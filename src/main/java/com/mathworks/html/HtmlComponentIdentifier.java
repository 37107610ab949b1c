package com.mathworks.html;

/**
 * Identifies the kind of browser behind an {@link HtmlComponent}.
 */
public interface HtmlComponentIdentifier {

    String getUniqueId();

    boolean isSupported();

    /**
     * Called before this kind becomes the default; returns false if it cannot.
     */
    boolean beforeSetAsDefault();
}
