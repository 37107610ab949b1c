package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.CertificateErrorRules;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.chromium.CertificateErrorParams;
import com.teamdev.jxbrowser.chromium.DefaultLoadHandler;

import java.awt.Component;

/**
 * Handles certificate errors and lets {@link CertificateErrorRules} decide whether specific
 * URLs should be blocked or not.
 */
class CertificateHandler extends DefaultLoadHandler {

    private final Component fBrowserComp;

    /**
     * @param browserComp the browser component passed to the certificate error rules.
     */
    CertificateHandler(Component browserComp) {
        fBrowserComp = browserComp;
    }

    /**
     * @return true if the URL is to be blocked.
     */
    @Override
    public boolean onCertificateError(CertificateErrorParams cert) {
        Url url = Url.parseSilently(cert.getRequestURL());
        // URLs that cannot be parsed are always blocked without consulting the rules.
        if (url == null) {
            return true;
        }
        boolean allowIssue = CertificateErrorRules.isSecurityIssueAllowed(fBrowserComp, url);
        // The rules answer "allowed", while this method returns "blocked", hence the negation.
        return !allowIssue;
    }
}
