package com.mathworks.html;

/**
 * Immutable bean class that stores the username/password for proxy
 * credentials.
 */
public class ProxyCredentials
{
    private final String fUsername;
    private final String fPassword;

    /**
     * The username and password are stored as given. Either may be null.
     */
    public ProxyCredentials( String username, String password )
    {
        super();

        fUsername = username;
        fPassword = password;
    }

    public String getUsername()
    {
        return fUsername;
    }

    public String getPassword()
    {
        return fPassword;
    }
}
