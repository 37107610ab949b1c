// Stand-in for JxBrowser's com.teamdev.jxbrowser.security.HttpSecurityHandler: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.security;

import java.util.Set;

public interface HttpSecurityHandler {
    HttpSecurityAction onSecurityProblem(Set<SecurityProblem> problems);
}
