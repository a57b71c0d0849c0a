/*
 * Stand-in for the message bus's URI, part of the stand-in for the bus in stubs/ (see README).
 */
package com.eibus.services.directory;

/**
 * The address of a bus service given as text, such as
 * <code>mqs://QM1/REQUEST.QUEUE?priority=5</code>: a host, a path and named parameters.
 */
public class URI
{
    private final java.net.URI uri;

    public URI(String text)
    {
        uri = java.net.URI.create(text);
    }

    /**
     * The host part as written, or null when there is none.
     */
    public String getHost()
    {
        return uri.getAuthority();
    }

    /**
     * The path without its leading slash.
     */
    public String getPath()
    {
        return uri.getPath().replaceFirst("^/", "");
    }

    /**
     * The value of the query parameter of that name, or null when it is left out.
     */
    public String getParameter(String name)
    {
        if (uri.getQuery() != null)
        {
            for (String parameter : uri.getQuery().split("&"))
            {
                String[] nameValue = parameter.split("=", 2);
                if (nameValue[0].equals(name))
                {
                    return nameValue.length > 1 ? nameValue[1] : "";
                }
            }
        }
        return null;
    }
}
