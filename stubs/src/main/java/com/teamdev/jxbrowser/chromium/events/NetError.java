// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.events.NetError: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium.events;

public enum NetError { FILE_NOT_FOUND, NAME_NOT_RESOLVED, CONNECTION_FAILED, PROXY_CONNECTION_FAILED, PROXY_AUTH_UNSUPPORTED, CERT_INVALID, UNKNOWN_URL_SCHEME }
