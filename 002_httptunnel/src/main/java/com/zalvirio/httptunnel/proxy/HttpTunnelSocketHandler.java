package com.zalvirio.httptunnel.proxy;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
* HttpTunnelSocketHandler opens/closes a socket with the proper characteristics
* and implements a background thread to poll the data stream of the open connection,
* storing the bytes in an internal queue.
*/
public class HttpTunnelSocketHandler
{
    private Socket socket;
    private String host;
    private int port;
    private boolean ssl;
    private Queue inputQueue;
    private SocketInputStreamListener listener;

    public HttpTunnelSocketHandler( String host, boolean ssl, int port )
    {
        this.host = host;
        this.ssl  = ssl;
        this.port = port;

        try
        {
            if ( ssl )
            {
                SSLSocket sslSocket = ( SSLSocket ) ( ( SSLSocketFactory ) 
                SSLSocketFactory.getDefault() ).createSocket( host, port );
                SSLParameters params = sslSocket.getSSLParameters();
                params.setEndpointIdentificationAlgorithm( "HTTPS" );
                sslSocket.setSSLParameters( params );
                sslSocket.startHandshake();
                socket = sslSocket;
            }
            else
            {
                socket = new Socket( host, port );
            }
        }
        catch ( IOException e )
        {
            System.out.println( "HttpTunnelSocketHandler: Error in creating socket; ssl = " + ssl + "; " + e.getMessage() );
        }

        listener = new SocketInputStreamListener( socket );
        inputQueue = listener.getInputQueue();
        if ( socket != null )
        {
            listener.start();
        }
    }

    public void shutdown()
    {
        if ( listener != null )
        {
            listener.stopIt();
        }
        try
        {
            if ( socket != null )
            {
                socket.close();
            }
        }
        catch ( IOException e )
        {
            System.out.println( "HttpTunnelSocketHandler: IOException:" + e.getMessage() );
        }
    }

    public Socket getSocket()
    {
        return socket;
    }
    
    public Queue getInputQueue()
    {
        return inputQueue;
    }

    public String getHost()
    {
        return host;
    }

    public boolean getSSL()
    {
        return ssl;
    }

    public int getPort()
    {
        return port;
    }

    class SocketInputStreamListener extends Thread
    {
        Socket socket;
        Queue  inputQueue;
        volatile boolean keepRunning;

        public SocketInputStreamListener( Socket socket )
        {
            this.socket = socket;
            inputQueue = new Queue();
        }

        public void run()
        {
            byte[] b;
            byte[] b0;
            keepRunning = true;
            while ( keepRunning )
            {
                try
                {
                    BufferedInputStream is = new BufferedInputStream( socket.getInputStream(), 16384 );
                    b0 = new byte[2048];
                    int l = 0;
                    while (( l = is.read( b0 )) != -1 )
                    {
                        b = new byte[l];
                        for ( int i = 0; i < l; i++ )
                        {
                            b[i] = b0[i];
                        }
                        inputQueue.addObject( b );
                    }
                }
                catch ( IOException e )
                {
                    if ( keepRunning )
                    {
                        System.out.println( "HttpTunnelSocketHandler: IOException: " + e.getMessage() );
                    }
                }
                break;
            }
        }

        public Queue getInputQueue()
        {
            return inputQueue;
        }

        public void stopIt()
        {
            keepRunning = false;
        }
    }
}
