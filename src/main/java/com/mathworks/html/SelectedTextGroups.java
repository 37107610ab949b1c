package com.mathworks.html;

import java.util.Collection;

/**
 * A type of HtmlActionGroups that also carries extra information about
 * the context menu click, such as the selected text.
 */
public class SelectedTextGroups extends HtmlActionGroups {

    /**
     * Null is allowed; the constructors store it without checking.
     */
    private final String fSelectedText;

    public SelectedTextGroups(String selectedText) {
        super();
        fSelectedText = selectedText;
    }

 
    /**
     * The groups are handed to the superclass constructor unchanged.
     */
    public SelectedTextGroups(String selectedText, Collection<HtmlActionGroup> groups) {
        super(groups);
        fSelectedText = selectedText;
    }

    String getSelectedText() {
        return fSelectedText;
    }

}
