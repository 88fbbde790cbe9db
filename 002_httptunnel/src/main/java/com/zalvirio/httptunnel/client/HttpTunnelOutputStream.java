package com.zalvirio.httptunnel.client;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

/**
 * this class defines an OutputStream that copies each chunk of bytes written
 * through it into its own byte array, which is POSTed through the wire
 * as a serialized object.
 */
public class HttpTunnelOutputStream extends OutputStream
{
    private String host;
    private boolean ssl;
    private int port;
    private URL url;
    private String sessionKey;
    private int HTTPRETRY = 2;

    public HttpTunnelOutputStream( String host, boolean ssl, int port, URL url, String sessionKey )
    {
        this.host = host;
        this.ssl = ssl;
        this.port = port;
        this.url = url;
        this.sessionKey = sessionKey;
    }

    public void write( int b ) throws IOException
    {
        write( intToByteArray( b ), 3, 1 );
    }

    public void write( byte b[] ) throws IOException
    {
        write( b, 0, b.length );
    }

    public void write( byte b0[], int off, int len ) throws IOException
    {
        // copy into it's own byte array
        byte b[] = new byte[len];
        for ( int i = 0; i < len; i++ )
        {
            b[i] = b0[off + i];
        }
        if ( !HttpOutput( b ) )
        {
            throw new IOException( "HttpTunnelOutputStream: the data could not be posted" );
        }
    }

    /**
     * push out (=POST) the buffer data into the wire.
     * Uses synchronous form to block until operation
     * of outputting a piece of data is completely done.
     * @param o
     * byte array to send
     */
    public boolean HttpOutput( Object o )
    {
        return HttpOutput( o, HTTPRETRY );
    }

    public boolean HttpOutput( Object o, int noRetry )
    {
        boolean connected = false;

        HttpThread thr = new HttpThread( ( byte[] ) o, url, false );
        if ( host != null )
        {
            thr.setCookie( "host", host );
        }
        if ( sessionKey != null )
        {
            thr.setCookie( "sessionkey", sessionKey );
        }
        thr.setCookie( "ssl", new Boolean( ssl ).toString() );
        thr.setCookie( "port", Integer.toString( port ) );
        thr.start();

        // Wait for the POST to finish
        try
        {
            thr.join();
        }
        catch ( Exception e )
        {
            System.out.println( "HttpTunnelOutputStream: " + e.getClass().getName() + ": Join exception: " + e.getMessage() );
        }


        if ( thr.getConnectCode() == HttpThread.ERRORCODE_NO_ERROR )
        {
            connected = true;
        }
        else
        {
            if ( noRetry > 0 )
            {
                return HttpOutput( o, noRetry - 1 );
            }
            else
            {
                connected = false;
            }
        }
        return connected;
    }

    private byte[] intToByteArray( int value ) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream( baos );
        d.writeInt( value );
        d.flush();
        return baos.toByteArray();
    }
}
