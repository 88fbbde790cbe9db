package com.zalvirio.httptunnel.proxy;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is a servlet implementation which proxies TCP connections over
 * HTTP.
 * The servlet is initialised with a resource bundle which specifies
 * the housekeeping cycle and the inactivity timeout used by the
 * housekeeping of idle socket connections, and the destinations
 * (host:port) that a socket may be opened to.
 *
 * Two HTTP methods are supported - doGet and doPost
 * doGet retrieves data from the servlet: whatever has been read from the
 * socket connection is taken from the handler's input queue, serialised
 * and returned to the caller.
 * doPost deserialises the data sent by the caller and writes it straight
 * to the socket connection.
 */
public class HttpTunnelSvt
extends HttpServlet {

	@Override
	public void init ( ServletConfig config )
	throws ServletException
	{
		super.init(config);

		// read in servlet init parms
		String parmFileName = config.getInitParameter(KEY_SERVLETPARM);
		ResourceBundle rb = null;

		// support defaults if no file defined / present
		if (parmFileName != null && !parmFileName.equals(EMPTY)) {
			try {
				rb = ResourceBundle.getBundle(parmFileName);
			} catch ( MissingResourceException ex ) {
				System.out.println("HttpTunnelSvt: Missing resource file: " + parmFileName);
			}
		}
			
		// get values from resource bundle
		if (rb != null) {
			// have a properties file: get values from file
			int hkCycle = Integer.parseInt(rb.getString(KEY_HOUSEKEEPINGCYCLE));
			int inactiveTimeout = Integer.parseInt (rb.getString(KEY_INACTIVETIMEOUT));

			HttpTunnelStore.setHousekeepingCycle(hkCycle);
			HttpTunnelStore.setInactiveTimeout(inactiveTimeout);
			if (rb.containsKey(KEY_DESTINATIONS)) {
				HttpTunnelStore.setDestinations(rb.getString(KEY_DESTINATIONS));
			}
		} else {
			// some problem getting properties
			System.out.println("HttpTunnelSvt: Could not find or read in properties file: Use defaults");
		}
		System.out.println("HttpTunnelSvt: cycle  :" + HttpTunnelStore.getHousekeepingCycle());
		System.out.println("HttpTunnelSvt: timeout:" + HttpTunnelStore.getInactiveTimeout());

		// start the housekeeping thread
		HttpTunnelStore.startHousekeeping();
		System.out.println("HttpTunnelSvt: housekeeping started");


	}

	/**
	 * POST is used to send data from the browser.
	 * doPost also supports the opening and closing of TCP sockets.
	 * A new TCP socket is opened when a cookie called 'command' is
	 * seen in the request and its value is 'open'.
	 * A TCP socket is closed when the cookie command's value is 'close'.
	 *
	 * The following additional cookies should be defined in the HTTP request: -
	 *   sessionkey
	 *   host
	 *   port
	 *   ssl
	 */
	public void doPost( HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
	{
		// get all cookies from the request
		Cookie[] cookies = request.getCookies();
		if (cookies == null) {
			// no cookies - nothing can be done
			System.out.println("HttpTunnelSvt: cookies array should not be null:" + cookies);
			return;
		}

		// get the unique session key, host, ssl and port value
		String sessionKey = getCookieValue(cookies, "sessionkey", null);
		String host = getCookieValue(cookies, "host", null);
		String ip = getCookieValue(cookies, "ssl", null);
		String port = getCookieValue(cookies, "port", null);

		// if any of them are null - then cannot continue
		if (sessionKey == null || host == null || ip == null || port == null) {
			System.out.println("HttpTunnelSvt: some mandatory cookies are null");
			System.out.println("sessionKey/host/ssl/port: " 
					+ sessionKey + "/" 
					+ host + "/"
					+ ip + "/"
					+ port);
			return;
		}

		boolean ssl = Boolean.valueOf(ip).booleanValue();
		int iport = Integer.parseInt(port);

		// see if a command cookie is defined
		String commandValue = getCookieValue(cookies, "command", null);
		HttpTunnelSocketHandler handler = null;
		if (commandValue != null) {
			// a command is defined in the HTTP request
			if (commandValue.equals("open")) {
				// user has requested to open a new TCP connection, to a destination of the bundle's list
				if (!HttpTunnelStore.isDestination(host, iport)) {
					response.sendError(HttpServletResponse.SC_FORBIDDEN);
					return;
				}
				// get the old handler for this session: should be null
				handler = HttpTunnelStore.getHandler(sessionKey);
				if (handler != null) {
					// there should never be two handlers per session
					// kill the handler
					handler.shutdown();
					handler = null;

					// remove the handler from the store
					HttpTunnelStore.remove(sessionKey);
				}

				// register a new handler for this session
				handler = new HttpTunnelSocketHandler(host, ssl, iport);
				HttpTunnelStore.setHandler(sessionKey, handler);
				return;
			} else if (commandValue.equals("close")) {
				// user has requested to close TCP connection
				// get the old handler for this session
				handler = HttpTunnelStore.getHandler(sessionKey);
				if (handler == null) {
					System.out.println("HttpTunnelSvt: close command recd: ");
					System.out.println("handler is null: nothing to close");
					return;
				}

				// close socket
				handler.shutdown();
				handler = null;
				// remove the handler from the store
				HttpTunnelStore.remove(sessionKey);
				return;
			}
		}

		// treat the write as a general write to the socket
		handler = HttpTunnelStore.getHandler(sessionKey);
		if (handler == null) {
			// user should have open connection first before writing
			// if a command: open was in the request then a new handler
			// would have been created already. The error tells the caller that the data was not written.
			System.out.println("HttpTunnelSvt: Socket handler should not be null");
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		
		OutputStream out = handler.getSocket().getOutputStream();

		// deserialise the object
		ObjectInputStream serialStream = null;
		Object serialObject = null;
		try {
			serialStream = new ObjectInputStream(request.getInputStream()) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
				throws IOException, ClassNotFoundException
				{
					if (!byte[].class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "unexpected class in request body");
					}
					return super.resolveClass(desc);
				}
			};
			serialObject = serialStream.readObject();
			serialStream.close();
			serialStream = null;
		} catch ( IOException ex ) {
			System.out.println("HttpTunnelSvt: IO error while reading object in doPost:" + ex.getMessage());
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		} catch ( ClassNotFoundException ex ) {
			System.out.println("HttpTunnelSvt: Class not found in reading object in doPost:" + ex.getMessage());
			return;
		}

		// set the last used time
		HttpTunnelStore.setLastUsed(sessionKey, new Timestamp(new java.util.Date().getTime()));

		// write the object to the socket
		out.write ((byte[])serialObject);

	}

	
	/**
	 * Gets data from a TCP socket connection and sends to browser
	 *
	 */
	public void doGet ( HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
	{

		// get all cookies from the request
		Cookie[] cookies = request.getCookies();
		if (cookies == null) {
			// no cookies - nothing can be done
			System.out.println("HttpTunnelSvt: cookies array should not be null:" + cookies);
			return;
		}

		// get the unique session key, host, ssl and port value
		String sessionKey = getCookieValue(cookies, "sessionkey", null);
		String host = getCookieValue(cookies, "host", null);
		String ip = getCookieValue(cookies, "ssl", null);
		String port = getCookieValue(cookies, "port", null);

		// if any of them are null = the cannot continue
		if (sessionKey == null || host == null || ip == null || port == null) {
			System.out.println("HttpTunnelSvt: Some mandatory cookies are null");
			System.out.println("sessionKey/host/ssl/port: " 
					+ sessionKey + "/" 
					+ host + "/"
					+ ip + "/"
					+ port);
			return;
		}

		boolean ssl = Boolean.valueOf(ip).booleanValue();
		int iport = Integer.parseInt(port);

		// see if a command cookie is defined
		String commandValue = getCookieValue(cookies, "command", null);
		HttpTunnelSocketHandler handler = null;
		if (commandValue != null) {
			// a command is defined in the HTTP request
			if (commandValue.equals("open")) {
				// user has requested to open a new TCP connection, to a destination of the bundle's list
				if (!HttpTunnelStore.isDestination(host, iport)) {
					response.sendError(HttpServletResponse.SC_FORBIDDEN);
					return;
				}
				// get the old handler for this session: should be null
				handler = HttpTunnelStore.getHandler(sessionKey);
				if (handler != null) {
					// should not be possible to have this situation
					// kill the handler
					handler.shutdown();
					handler = null;

					// remove the handler from the store
					HttpTunnelStore.remove(sessionKey);
				}

				// register a new handler for this session
				handler = new HttpTunnelSocketHandler(host, ssl, iport);
				HttpTunnelStore.setHandler(sessionKey, handler);
				return;
			} else if (commandValue.equals("close")) {
				// user has requested to close TCP connection
				// get the old handler for this session
				handler = HttpTunnelStore.getHandler(sessionKey);
				if (handler == null) {
					System.out.println("HttpTunnelSvt: close command recd: ");
					System.out.println("handler is null: nothing to close");
					return;
				}

				// close socket
				handler.shutdown();
				handler = null;

				// remove the handler from the store
				HttpTunnelStore.remove(sessionKey);
				return;
			}
		}

		// treat the read as a read from the socket
		handler = HttpTunnelStore.getHandler(sessionKey);
		if (handler == null) {
			System.out.println("HttpTunnelSvt: Socket handler should not be null");
			return;
		}

		// set the last used time
		HttpTunnelStore.setLastUsed(sessionKey, new Timestamp(new java.util.Date().getTime()));

		// now do a blocking read on the socket queue until there is
		// something to send back to the browser
		// read whatever is in the buffer
		Object bbuf = handler.getInputQueue().getObject();

		response.setContentType(HTTPCONTENTTYPE);

		// write serialised object back
		ObjectOutputStream serialStream = new ObjectOutputStream(response.getOutputStream());
		serialStream.writeObject((byte [])bbuf);
		serialStream.flush();

		// close
		serialStream.close();
	}

	/**
	 * Will get the value from the cookies that is passed in.
	 * Will return the default value if the cookie is not found in the set of cookies returned
	 *
	 */
	public static String getCookieValue ( Cookie[] cookies, String cookieName, String defaultValue) {
		for (int i = 0; i < cookies.length; i++) {
			Cookie cookie = cookies[i];
			if (cookieName.equals(cookie.getName())) {
				return cookie.getValue();
			}
		}
		return (defaultValue);
	}

	/**
	 * Will get the cookie that is passed in.
	 * Will return null if the cookieName does not exist in the set of cookies
	 *
	 */
	public static Cookie getCookie ( Cookie[] cookies, String cookieName ) {
		for (int i = 0; i < cookies.length; i++) {
			Cookie cookie = cookies[i];
			if (cookieName.equals(cookie.getName())) {
				return cookie;
			}
		}
		return (null);
	}

	// class variables
	private static final long serialVersionUID = 1L;
	private final static String SLASH = "/";
	private final static String EMPTY = "";

	// init parameter name and keys in the properties file
	private final static String KEY_SERVLETPARM ="HttpTunnelBundle";
	private final static String KEY_HOUSEKEEPINGCYCLE = "Http.Tunnel.Housekeeping.Cycle";
	private final static String KEY_INACTIVETIMEOUT = "Http.Tunnel.Inactive.Timeout";
	private final static String KEY_DESTINATIONS = "Http.Tunnel.Destinations";

	private final static String SOCKETHANDLERKEY = "SOCKETHANDLER";
	private final static String HTTPCONTENTTYPE = "application/x-java-serialized-object";
}
