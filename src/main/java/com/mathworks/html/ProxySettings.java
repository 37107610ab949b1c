package com.mathworks.html;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * ProxySettings allows you to programmatically configure the settings
 * for connecting through an HTTP/HTTPS proxy server.
 */
public class ProxySettings
{
    public interface ProxySettingsListener
    {
        void proxySettingsChanged( ProxySettings newSettings );
    }

    /**
     * Registration is not synchronized, and the set is iterated on another thread in
     * notifyListeners, so iteration works on a snapshot.
     */
    private static final Set<ProxySettingsListener> LISTENERS = new CopyOnWriteArraySet<ProxySettingsListener>();
    /** Runs notifications one at a time, in the order of the changes; its thread ends when idle. */
    private static final ExecutorService NOTIFIER =
            new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private static ProxyAuthenticationFailureHandler sFailureHandler = null;

    static {
        // Runs before the field declaration below, which has no initializer of its own, so the
        // value stays null.
        sCurrentSettings = null;
    }

    /**
     * The ProxySettings are cleared by default when the class is initialized.
     * I.e. there is no default proxy server and it must be set manually.
     */
    private static ProxySettings sCurrentSettings;

    private final String fHost;
    private final int fPort;
    private final ProxyCredentials fCredentials;

    private ProxySettings( String host,
                           int port,
                           ProxyCredentials credentials )
    {
        super();

        fHost = host;
        fPort = port;
        fCredentials = credentials;
    }

    /**
     * Add a proxy settings listener.
     * @param listener A listener to receive proxy settings updates.
     */
    public static void addProxyListener( ProxySettingsListener listener )
    {
        // Adding the same listener twice has no effect because the collection is a set.
        LISTENERS.add( listener );
    }

    /**
     * Remove the proxy server configuration. If a proxy server
     * was previously configured you must make a call to configure
     * or clear the proxy server before any new web request will resolve.
     */
    public synchronized static void clearProxySettings()
    {
        sCurrentSettings = null;
        // Listeners receive null to mean that no proxy is configured.
        notifyListeners( null );
    }
    
    /**
     * Save the proxy server configuration. This <b>must</b> be called
     * before any requests are made. Note that you should attempt to configure
     * the proxy server in a single call.
     * 
     * @param proxyHost A host name or IP address of the proxy server (not nullable).
     * @param proxyPort The port number of the proxy server (e.g. 8080).
     * @param proxyUsername You may pass null to this parameter to
     *                      indicate that your proxy does not use
     *                      authentication.
     * @param proxyPassword You may pass null to this parameter if
     *                      your proxy does not use authentication.
     */
    @SuppressWarnings("nullness")
    public synchronized static void configureProxy( String proxyHost, 
                                                    int proxyPort, 
                                                    String proxyUsername,
                                                    String proxyPassword )
    {
        // A null, empty or blank username means no authentication is used, and the password is
        // then ignored.
        if ( proxyUsername == null || proxyUsername.trim().isEmpty() )
        {
            configureProxy( proxyHost, proxyPort, (ProxyCredentials) null );
        }
        else
        {
            ProxyCredentials credentials = new ProxyCredentials( proxyUsername, proxyPassword );
            configureProxy( proxyHost, proxyPort, credentials );
        }
    }
    
    /**
     * Save the proxy server configuration. This <b>should</b> be called
     * before any requests are made.
     */
    public static synchronized void configureProxy( String host,
                                                    int port,
                                                    ProxyCredentials credentials )
    {
        // A new immutable object is created for each change, so settings already handed out never
        // change.
        final ProxySettings settings = new ProxySettings( host, port, credentials );
        sCurrentSettings = settings;
        notifyListeners( settings );
    }

    /**
     * Notifications run on another thread, in the order of the changes. The caller does not wait
     * for them.
     */
    private static void notifyListeners( final ProxySettings settings )
    {
        final Runnable runnable =
                new Runnable()
                {
                    public void run()
                    {
                        for ( ProxySettingsListener listener : LISTENERS )
                        {
                            listener.proxySettingsChanged( settings );
                        }
                    }
                };
        NOTIFIER.execute( runnable );
    }

    /**
     * @return The current settings. May be null if no proxy server is set.
     */
    public static synchronized ProxySettings getCurrentSettings()
    {
        return sCurrentSettings;
    }

    public String getHost() {
        return fHost;
    }

    public int getPort() {
        return fPort;
    }

    public ProxyCredentials getCredentials() {
        return fCredentials;
    }
    
    /**
     * If you require an interactive means for allowing the user
     * to specify proxy authentication credentials, use the
     * ProxyAuthenticationFailureHandler. When an attempt
     * is made to connect and fails the given callback will be notified
     * of the failure. You can then ask for credentials from the user,
     * and supply them to the implementation of the routine. 
     * 
     * @param handler The callback to notify when authentication fails.
     * To remove the handler just pass a null value for handler.
     */
    public static void setAuthenticationFailureHandler( ProxyAuthenticationFailureHandler handler )
    {
        // This field is not synchronized, unlike the settings.
        sFailureHandler = handler;
    }
    
    /**
     * @return The callback to notify when authentication fails, or null.
     */
    public static ProxyAuthenticationFailureHandler getAuthenticationFailureHandler()
    {
        return sFailureHandler;
    }
}
