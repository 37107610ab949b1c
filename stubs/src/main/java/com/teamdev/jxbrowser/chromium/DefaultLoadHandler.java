// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.DefaultLoadHandler: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

public class DefaultLoadHandler implements LoadHandler {
    public boolean onLoad(LoadParams params) { return false; }
    public boolean onCertificateError(CertificateErrorParams params) { return false; }
    public boolean canNavigateOnBackspace() { return true; }
}
