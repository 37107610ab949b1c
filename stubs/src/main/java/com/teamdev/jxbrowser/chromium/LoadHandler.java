// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.LoadHandler: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

public interface LoadHandler {
    boolean onLoad(LoadParams params);
    boolean onCertificateError(CertificateErrorParams params);
    boolean canNavigateOnBackspace();
}
