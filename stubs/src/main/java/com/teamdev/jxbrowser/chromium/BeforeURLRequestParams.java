// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.BeforeURLRequestParams: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

/**
 * This class holds nothing here, while JxBrowser's class carries the request and its URL.
 */
public class BeforeURLRequestParams {
}
