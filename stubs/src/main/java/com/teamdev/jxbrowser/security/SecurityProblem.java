// Stand-in for JxBrowser's com.teamdev.jxbrowser.security.SecurityProblem: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.security;

public enum SecurityProblem { CERTIFICATE_UNTRUSTED }
