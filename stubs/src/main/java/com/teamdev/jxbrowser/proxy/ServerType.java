// Stand-in for JxBrowser's com.teamdev.jxbrowser.proxy.ServerType: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.proxy;

public enum ServerType { HTTP, HTTPS }
