package com.zalvirio.httptunnel.client;

import com.oreilly.servlet.HttpMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.URL;

/**
 *  The HttpThread class implements a thread to outsource the webbased
 *  POST connection for two reasons:
 *  1) Due timeout reations of the servlet engine, the HTTP connection should
 *     be closed as fast as possible, and not wait for a timeout
 *  2) The communuication process to the servlet is encapsulated, thus the main program can work
 *     synchronous.
 */
public class HttpThread extends Thread
{
	URL url;
	Serializable objectOut;
	Object objectIn;
	boolean objectInFlag = true;
	int connectCode;

	/**
	 *  Error Codes:
	 */
	static int ERRORCODE_NO_ERROR = 0;
	static int ERRORCODE_CLASS_NOT_FOUND = 11;
	static int ERRORCODE_IO_EXCEPTION = 12;

	HttpMessage msg;

	/**
	 *  The classes a response object may hold: the console's response beans (package shared)
	 *  and what they carry (row sets, report prints, JIDs, java.lang/util/sql/math/awt values).
	 */
	static final ObjectInputFilter RESPONSE_FILTER = ObjectInputFilter.Config.createFilter(
		"java.lang.*;java.util.**;java.sql.*;java.math.*;java.awt.*;javax.sql.**;com.sun.rowset.**;"
		+ "net.sf.jasperreports.**;org.jabber.jabberbeans.**;shared.*;!*" );

	public HttpThread( Serializable objectOut, URL url )
	{
		this( objectOut, url, true );
	}

	public HttpThread( Serializable objectOut, URL url, boolean objectInFlag )
	{
		setObjectOut( objectOut );
		setURL( url );
		setConnectCode( -1 );
		setObjectInFlag( objectInFlag );

		msg = new HttpMessage( url );
	}

	public void run()
	{
		Object obj = null;
		objectIn = null;

		try
		{
			// POST the outgoing object to the blackbox and read the response from it.
			InputStream in = msg.sendPostMessage( objectOut );

			try
			{
				if ( objectInFlag )
				{
					// Deserialize the object sent back by the blackbox
					ObjectInputStream objOut = new ObjectInputStream( in );
					objOut.setObjectInputFilter( RESPONSE_FILTER );

					obj = objOut.readObject();
					objectIn = obj;
					objOut.close();
				}
			}
			finally
			{
				in.close();
			}
			setConnectCode( ERRORCODE_NO_ERROR );
		}
		catch ( ClassNotFoundException ex )
		{
			setConnectCode( ERRORCODE_CLASS_NOT_FOUND );
			System.out.println( "HttpThread: ClassNotFoundException: " + ex.getMessage() );
		}
		catch ( IOException ex1 )
		{
			setConnectCode( ERRORCODE_IO_EXCEPTION );
			System.out.println( "HttpThread: ClassNotFoundException: " + ex1.getMessage() );
		}
	}

	public void setCookie( String name, String value )
	{
		msg.setCookie( name, value );
	}

	/**
	 *  Setter / Getter for URL to blackbox/servlet
	 */
	public void setURL( URL url )
	{
		this.url = url;
	}

	public URL getURL()
	{
		return ( url );
	}

	/**
	 *  Setter for Object that we send out to external server
	 */
	public void setObjectOut( Serializable o )
	{
		objectOut = o;
	}

	public Serializable getObjectOut()
	{
		return ( objectOut );
	}

	/**
	 *  setter for Object that we got back from blackbox/servlet
	 */
	public void setObjectIn( Object o )
	{
		objectIn = o;
	}

	public Object getObjectIn()
	{
		return ( objectIn );
	}

	/**
	 *  setter for connection status code
	 */
	public void setConnectCode( int errcode )
	{
		connectCode = errcode;
	}

	public int getConnectCode()
	{
		return ( connectCode );
	}

	/**
	 *  setter for objectInFlag:
	 *  if object is going in, it should be kept, set flag = true;
	 *  if only the OR if the connection is relevant (like for sending),
	 *  the flag can be reset - no response object is read.
	 */
	public void setObjectInFlag( boolean flag )
	{
		objectInFlag = flag;
	}

	public boolean getObjectInFlag()
	{
		return ( objectInFlag );
	}
}
