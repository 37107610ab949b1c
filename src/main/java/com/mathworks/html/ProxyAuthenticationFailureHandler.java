package com.mathworks.html;

import java.awt.Component;

/**
 * Handler called when an attempt to connect to a web address
 * fails due to incorrect authentication information. Implementers
 * of this interface can ask for user credentials to supply to
 * the proxy.
 */
public interface ProxyAuthenticationFailureHandler
{
    /**
     * Called when an attempt to connect to a web address fails due
     * to incorrect authentication information. Implementers
     * of this interface can ask for user credentials to supply to
     * the proxy.
     *
     * @param owner       The parent window for any dialogs that should be
     *                    shown to the user. This is nullable.
     * @param settings    The proxy settings that failed. When this is
     *                    called this object will be the same as the one
     *                    returned by <code>ProxySettings.getCurrentSettings()</code>.
     *                    This type of retry scenario occurs when a user
     *                    configures an invalid username/password combination
     *                    and still wants to make requests to a web site.
     * @param dataHandler This handler will be passed the username/password
     *                    that you wish to supply to the proxy. If you do not
     *                    wish to provide any proxy credentials, do not invoke
     *                    this listener.
     */
    void onFailure( Component owner, ProxySettings settings, HtmlDataListener<ProxyCredentials> dataHandler );
}
