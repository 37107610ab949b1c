/*
 * Supplies action labels from a resource bundle loaded once for the class, looking each up as
 * "action.label." plus the lowercased ID, so GO_BACK reads "action.label.go_back".
 */
package com.mathworks.html;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Default {@link BasicHtmlActions.BasicHtmlActionLabels} implementation for {@link HtmlComponent}.
 */
public class DefaultHtmlActionLabels implements BasicHtmlActions.BasicHtmlActionLabels {
    private static final ResourceBundle LABEL_BUNDLE = ResourceBundle.getBundle("com.mathworks.html.resources.RES_HtmlPanel");

    @Override
    public String getLabel(StandardHtmlActionId standardActionId) {
        return LABEL_BUNDLE.getString("action.label." + standardActionId.toString().toLowerCase(Locale.ENGLISH));
    }
}
