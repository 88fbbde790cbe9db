/*
 * Lets a client talk to a listener on a server using separate HTTP GET requests. Each request
 * carries the host, the session key and a command as cookies, and each reply is one serialized
 * Java object, read through an allow-list filter. open and close each send one command and return
 * the decoded reply. startListening hands polling to an HttpListenerInputHandler, whose thread
 * reads replies that getInputStream then exposes.
 */
package core.httplistener.client;

import com.oreilly.servlet.HttpMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

import shared.IDGen;
import shared.SystemUtil;

/**
 * This is the stand in for the service listener that is needed when talking to
 * a stateless server
 *
 */

public class HttpListener {

	private String host;
	private java.net.URL url;
	private String sessionKey;
	private InputStream is;
	private HttpListenerInputHandler handler;
	/**
	 * IDGen.generate turns this into eight characters that alternate an upper-case letter and a
	 * digit, for example "K3B7Q0M2". A new key is made for each instance.
	 */
	private final String SESSIONKEYFORMAT = "A9A9A9A9";
	static Logger logger;

	/**
	 * The classes the listener servlet answers with: the session bean of open, the messages of
	 * listen (jabberbeans), and the java.lang/util values they hold.
	 */
	static final ObjectInputFilter RESPONSE_FILTER = ObjectInputFilter.Config.createFilter(
			"java.lang.*;java.util.**;org.jabber.jabberbeans.**;support.SessionBeanBasic;support.ClientBean;support.OperatorBean;!*");

	public HttpListener(String host, URL url) {
		this.host = SystemUtil.urlEncode(host);
		this.url = url;
		this.sessionKey = IDGen.generate(SESSIONKEYFORMAT);
                logger = Logger.getLogger(this.getClass().getName());
	}

	public InputStream getInputStream() {
		return this.is;
	}

	public Object open() {
		return sendCommand("open");

	}

	public void startListening() {
		// Each call builds a new handler with its own thread and pipe. The handler copies host,
		// url and sessionKey as they are now, so a later setURL or setSessionKey never reaches a
		// thread that is already running.
		handler = new HttpListenerInputHandler(host, url, sessionKey);
		is = handler.getInputStream();
	}

	public Object close() {
		// shutdown only clears the handler's loop flag, so a listen request already in flight
		// still completes before polling stops.
		if(handler != null)
			handler.shutdown();
		return sendCommand("close");
	}

	public URL getURL() {
		return this.url;
	}

	public void setURL(URL url) {
		this.url = url;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public Object sendCommand(String command) {
		HttpMessage msg;
		InputStream is = null;
		ObjectInputStream ois = null;
		Object result = null;

		try {
			msg = new HttpMessage(url);
			if(host != null) msg.setCookie("host", host);
                        if(sessionKey!= null) msg.setCookie("sessionkey", sessionKey);
			msg.setCookie("command", command);
			is = msg.sendGetMessage();
			ois = new ObjectInputStream(is);
			// The filter must be set before readObject. Classes outside RESPONSE_FILTER's list are
			// rejected, and any caught exception leaves result null, so callers get null on
			// failure.
			ois.setObjectInputFilter(RESPONSE_FILTER);
			result = ois.readObject();
			ois.close();

		} catch(MalformedURLException e) {
			logger.error(e.getClass().getName()+": "+e.getMessage());
		} catch(IOException e) {
			logger.error(e.getClass().getName()+": "+e.getMessage());
		} catch(Exception e) {
			logger.error(e.getClass().getName()+": "+e.getMessage());
		} finally {
			try {
				// Closing ois also closes is. is is closed on its own only when the
				// ObjectInputStream was never built.
				if(ois != null) ois.close();
				else if(is != null) is.close();
			} catch(IOException e) {
				logger.error(e.getClass().getName()+": "+e.getMessage());
			}
		}

		return result;
	}


}
