package com.mathworks.html;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Handles the rules for certificate errors. These rules apply on all {@code HtmlBrowser} instances.
 * <br/>
 * If you wish to explicitly deny URLs, create an {@code UrlFilter} which allows everything but the specific URLs you want to deny, and call {@link #addUrlFilter}.
 */
public class CertificateErrorRules {
    /**
     * A plain list with no synchronization, so adding filters and checking them on different
     * threads at the same time is not guarded.
     */
    private static final List<UrlFilter> URL_FILTERS = new ArrayList<>();

    private CertificateErrorRules() { }

    /**
     * Adds a URL filter; if the filter accepts the URL for which a certificate error occurs, the browser will proceed as if nothing has gone wrong.
     * @param e The filter to add.
     */
    public static void addUrlFilter(UrlFilter e) {
        URL_FILTERS.add(e);
    }

    /**
     * Determines whether a given URL is allowed by one of the filters, and if not, asks the user
     * whether they want to allow it anyway.
     * @param callingComponent The Component issuing the request; if the user is asked about the issue,
     * the dialog will appear above this Component.
     * @param certIssueUrl The {@code Url} which the browser wants to render.
     * @return Whether or not the URL is accepted.
     */
    public static boolean isSecurityIssueAllowed(Component callingComponent, Url certIssueUrl) {
        // The dialog appears only when no filter accepts the URL; a dialog that is closed without
        // an answer counts as a refusal.
        return isUrlAllowed(certIssueUrl) || showCertificateDialog(callingComponent, certIssueUrl);
    }

    /*
     * Evaluates whether a Url matches any filter registered.
     * @return whether the url is allowed to proceed
     */
    public static boolean isUrlAllowed(Url certIssueUrl) {
        for (UrlFilter filter : URL_FILTERS) {
            if (filter.acceptUrl(certIssueUrl)) {
                return true;
            }
        }
        return false;
    }

    private static boolean showCertificateDialog(Component callingComponent, Url certIssueUrl) {
        ResourceBundle resBundle = ResourceBundle.getBundle("com.mathworks.html.resources.RES_HtmlPanel");
        int result = JOptionPane.showConfirmDialog(callingComponent,
                MessageFormat.format(resBundle.getString("error.invalid_certificate_message"), certIssueUrl),
                resBundle.getString("error.invalid_certificate_title"),
                JOptionPane.YES_NO_OPTION);
        return result == JOptionPane.YES_OPTION;
    }
}
