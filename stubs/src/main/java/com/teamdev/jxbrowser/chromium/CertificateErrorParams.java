// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.CertificateErrorParams: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

public class CertificateErrorParams {
    private final String url;
    CertificateErrorParams(String url) { this.url = url; }
    public String getRequestURL() { return url; }
}
