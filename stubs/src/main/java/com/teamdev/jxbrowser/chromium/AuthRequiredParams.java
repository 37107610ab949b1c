// Stand-in for JxBrowser's com.teamdev.jxbrowser.chromium.AuthRequiredParams: written from the library's call sites; not the vendor's code.
package com.teamdev.jxbrowser.chromium;

public class AuthRequiredParams {
    private final boolean proxy;
    String username, password;
    AuthRequiredParams(boolean proxy) { this.proxy = proxy; }
    public boolean isProxy() { return proxy; }
    public void setUsername(String username) { this.username = username; }
    public void setPassword(String password) { this.password = password; }
}
