package com.zalvirio.httptunnel.client;

import com.oreilly.servlet.HttpMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * HttpTunnel implements an application-protocol-agnostic socket over the web.
 * The deployed server (HttpTunnelServlet or HttpTunnelBlackbox talks to
 * the socket via an InputStream and an OutputStream that extract and encapsulate
 * data respectively. Thus, we ought to be able to tunnel any protocol now.
 */

public class HttpTunnel
{
    private String host;
    private boolean ssl;
    private int port;

    private URL url;
    private String sessionKey;
    private InputStream is;
    private OutputStream os;
    private HttpTunnelInputHandler handler;

    public HttpTunnel( String host, boolean ssl, int port, URL url, String sessionKey )
    {
        this.host = host;
        this.ssl = ssl;
        this.port = port;
        this.url = url;
        this.sessionKey = sessionKey;

        // Does the open command on blackbox
        open();

        handler = new HttpTunnelInputHandler( host, ssl, port, url, sessionKey );
        is = handler.getInputStream();

        os = new HttpTunnelOutputStream( host, ssl, port, url, sessionKey );
    }

    /** Returns an InputStream delegate from the HttpTunnelInputHandler */
    public InputStream getInputStream()
    {
        return is;
    }

    /** Returns an OutputStream that encapsulates the data to go out through
     * the wire (WWWWWWHHHHHHHAAAAAAAAAA!!)
     */
    public OutputStream getOutputStream()
    {
        return os;
    }

    public boolean open()
    {
        return sendCommand( "open" );
    }

    public boolean close()
    {
        handler.shutdown();
        return sendCommand( "close" );
    }

    public String getHost()
    {
        return host;
    }

    public void setHost( String host )
    {
        this.host = host;
    }

    public boolean getSSL()
    {
        return ssl;
    }

    public void setSSL( boolean ssl )
    {
        this.ssl = ssl;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort( int port )
    {
        this.port = port;
    }

    public URL getURL()
    {
        return url;
    }

    public void setURL( URL url )
    {
        this.url = url;
    }

    public String getSessionKey()
    {
        return sessionKey;
    }

    public void setSessionKey( String sessionKey )
    {
        this.sessionKey = sessionKey;
    }

    public boolean sendCommand( String command )
    {
        InputStream in = null;
        try
        {
            HttpMessage msg = new HttpMessage( url );

            // host
            if ( host != null )
            {
                msg.setCookie( "host", host );
            }
            // session key
            if ( sessionKey != null )
            {
                msg.setCookie( "sessionkey", sessionKey );
            }

            // desired SSL state for the blackbox's client socket
            msg.setCookie( "ssl", new Boolean( ssl ).toString() );
            // command to open or close
            msg.setCookie( "command", command );
            // port to connect to
            msg.setCookie( "port", Integer.toString( port ) );
            in = msg.sendGetMessage();
            in.close();

        }
        catch ( MalformedURLException e )
        {
            System.out.println( "HttpTunnel: " + e.getClass().getName() + ": " + e.getMessage() );
        }
        catch ( IOException e )
        {
            System.out.println( "HttpTunnel: " + e.getClass().getName() + ": " + e.getMessage() );
        }

        return in != null;
    }
}
