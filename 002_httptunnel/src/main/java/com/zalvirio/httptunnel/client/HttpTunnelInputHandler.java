package com.zalvirio.httptunnel.client;

import com.oreilly.servlet.HttpMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
* This class contains code to retrieve objects containing bytes from the servlet/blackbox
* via http tunnel polling (the http tunnel account must be set initially using a session key)
* and store them internally for retrieval via an InputStream. Entie HTTP headers must be polled
* because only the body bytes are stored internally.
*/

public class HttpTunnelInputHandler
{
    private String host;
    private boolean ssl;
    private int port;
    private URL url;
    private String sessionKey;
    private PipedInputStream  is;
    private PipedOutputStream os;
    private InputThread th;

    /**
    * Constructor builds internal piped inputstream and spawns a thread to
    * poll the servlet/blackbox with a HTTP GET call to retrieve the next object
    * containing bytes to inject to the inputstream.
    */
    public HttpTunnelInputHandler( String host, boolean ssl, int port, URL url, String sessionKey )
    {
        this.host = host;
        this.ssl = ssl;
        this.port = port;
        this.url = url;
        this.sessionKey = sessionKey;

        is = new PipedInputStream();
        try
        {
            os = new PipedOutputStream( is );
        }
        catch ( Exception e )
        {
            System.out.println( "HttpTunnelInputHandler: pipedoutputstream error:" + e.getMessage() );
        }

        th = new InputThread( url, os );
        th.start();
    }

    /**
    * Returns the piped inputstream fed by the worker thread; reads block
    * until the worker thread has written data into the pipe.
    */
    public InputStream getInputStream()
    {
        return is;
    }

    /**
    * shuts down the worker thread
    */
    public void shutdown()
    {
        th.stopIt();
    }

    /**
    * Workhorse thread which does the blocking server poll/java object manipulation
    */
    class InputThread extends Thread
    {
        URL url;
        OutputStream os;
        volatile boolean keepRunning = true;

        public InputThread( URL url, OutputStream os )
        {
            this.url = url;
            this.os = os;
        }

        public void run()
        {
            Object obj = null;

            while ( keepRunning )
            {
                obj = getNextObject( url );
                if ( obj == null )
                {
                    System.out.println( "HttpTunnelInputHandler: read in null object!!" );
                }
                else
                {
                    byte b[] = ( byte[] ) obj;
                    int l = b.length;
                    try
                    {
                        // write bytes out to internal output stream
                        os.write( b, 0, l );
                    }
                    catch ( IOException e )
                    {
                        System.out.println( "HttpTunnelInputHandler: " + e.getMessage() );
                        keepRunning = false;
                    }
                }
            }
        }

        public void stopIt()
        {
            keepRunning = false;
        }

        /**
        * This method polls for a java object
        */
        private Object getNextObject( URL url )
        {
            HttpMessage msg = null;
            InputStream in = null;
            Object res = null;

            try
            {
                msg = new HttpMessage( url );
                if ( host != null )
                {
                    msg.setCookie( "host", host );
                }
                if ( sessionKey != null )
                {
                    msg.setCookie( "sessionkey", sessionKey );
                }
                msg.setCookie( "ssl", new Boolean( ssl ).toString() );
                msg.setCookie( "port", Integer.toString( port ) );
                in = msg.sendGetMessage();

                ObjectInputStream objOut = new ObjectInputStream( in )
                {
                    protected Class resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException
                    {
                        if ( !byte[].class.getName().equals( desc.getName() ) )
                        {
                            throw new InvalidClassException( desc.getName(), "unexpected class in tunnel stream" );
                        }
                        return super.resolveClass( desc );
                    }
                };
                res = objOut.readObject();
                objOut.close();
            }
            catch ( ClassNotFoundException e )
            {
                System.out.println( "HttpTunnelInputHandler: " + e.getClass().getName() + ": " + e.getMessage() );
            }
            catch ( MalformedURLException e )
            {
                System.out.println( "HttpTunnelInputHandler: " + e.getClass().getName() + ": " + e.getMessage() );
            }
            catch ( IOException e )
            {
                System.out.println( "HttpTunnelInputHandler: " + e.getClass().getName() + ": " + e.getMessage() );
            }
            catch ( Exception e )
            {
                System.out.println( "HttpTunnelInputHandler: " + e.getClass().getName() + ": " + e.getMessage() );
            }
            finally
            {
                if ( in != null )
                {
                    try
                    {
                        in.close();
                    }
                    catch ( IOException e )
                    {
                    }
                }
            }

            return res;
        }
    }
}
