package com.zalvirio.httptunnel.proxy;

import java.sql.Timestamp;
import java.util.Date;

public class HttpTunnelHandle
{
    private HttpTunnelSocketHandler handler;
    private Timestamp lastUsed;

    public HttpTunnelHandle( HttpTunnelSocketHandler handler )
    {
        this.handler = handler;
        this.lastUsed = new Timestamp( new Date().getTime());
    }

    public HttpTunnelSocketHandler getHandler()
    {
        return handler;
    }

    public void setHandler( HttpTunnelSocketHandler handler )
    {
        this.handler = handler;
    }

    public Timestamp getLastUsed()
    {
        return lastUsed;
    }

    public void setLastUsed( Timestamp lastUsed )
    {
        this.lastUsed = lastUsed;
    }
}
