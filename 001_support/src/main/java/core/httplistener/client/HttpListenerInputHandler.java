/*
 * Keeps a background thread polling the server with "listen" requests and writes each decoded
 * reply into a pipe. A consumer can then read every reply as one continuous object stream from
 * getInputStream. The thread shares host and sessionKey with the handler and stops only when
 * stopIt clears its flag or a write to the pipe fails. The stream begins with an object-stream
 * header, so a reader must wrap it in an ObjectInputStream, preferably on a thread other than the
 * poller.
 */
package core.httplistener.client;

import com.oreilly.servlet.HttpMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

public class HttpListenerInputHandler {

	private String host;
	private URL url;
	private String sessionKey;
	private PipedInputStream is;
	private PipedOutputStream os;
	private InputThread th;
	static Logger logger;

	public HttpListenerInputHandler(String host, URL url, String sessionKey) {
		this.host = host;
		this.url = url;
		this.sessionKey = sessionKey;
                logger = Logger.getLogger(this.getClass().getName());

		is = new PipedInputStream();
		try{
			// The pipe is connected before the thread is built, because the ObjectOutputStream
			// created in InputThread writes its stream header into it at once.
			os = new PipedOutputStream(is);
		} catch(Exception e) { logger.error("pipedoutputstream error:"+e.getMessage()); }
		th = new InputThread(this.url, os);
		th.start();

	}

	public InputStream getInputStream() { return is; }

	public void shutdown() {
		th.stopIt();
	}

	class InputThread extends Thread {

		URL url;
		OutputStream os;
		/**
		 * stopIt runs on another thread, and volatile makes the cleared flag visible to run. The
		 * flag is checked only between requests, so stopping waits for the current getNextObject
		 * to return.
		 */
		volatile boolean keepRunning = true;
		ObjectOutputStream oos;

		public InputThread(URL url, OutputStream os) {
			this.url = url;
			this.os = os;
                        try{
				this.oos = new ObjectOutputStream(this.os);
			} catch(IOException e) { logger.error(e.getMessage()); }
		}

		public void run() {
			while(keepRunning) {
				Object o = getNextObject(url);
				if(o != null) {
                                        try{
						// writeObject blocks while the pipe's buffer is full, so polling pauses
						// until the reader drains it. flush pushes buffered block data into the
						// pipe.
						oos.writeObject(o);
                                            	oos.flush();
					} catch(IOException e) { logger.error(e.getMessage()); keepRunning = false; }
                                } else {
                                    // Any failed request yields null, and the loop goes straight
                                    // on to the next request.
                                    logger.warn("read in null object!!");
                                }
			}
		}

		public void stopIt() {
			keepRunning = false;

		}

		private Object getNextObject(URL url) {
			HttpMessage msg;
			InputStream is = null;
			ObjectInputStream ois = null;
			Object result = null;

			try{
                            msg = new HttpMessage(url);
                            // These are the outer handler's host and sessionKey, so every poll
                            // carries the same session as the HttpListener that created the
                            // handler.
                            if(host != null) msg.setCookie("host", host);
                            if(sessionKey!= null) msg.setCookie("sessionkey", sessionKey);
                            msg.setCookie("command", "listen");
                            is = msg.sendGetMessage();
                            ois = new ObjectInputStream(is);
                            // Reuses the listener's allow-list, so listen replies are limited to
                            // the same classes as open and close replies.
                            ois.setObjectInputFilter(HttpListener.RESPONSE_FILTER);
                            result = ois.readObject();
                            ois.close();
			} catch(ClassNotFoundException e) {
				logger.error(e.getClass().getName()+": "+e.getMessage());
			} catch(MalformedURLException e) {
				logger.error(e.getClass().getName()+": "+e.getMessage());
			} catch(IOException e ) {
				logger.error(e.getClass().getName()+": "+e.getMessage());
			} catch(Exception e) {
                            logger.error(e.getClass().getName()+": "+e.getMessage());
			} finally {
				try { if(is != null) is.close(); } catch(IOException e) { logger.error(e.getMessage()); }
			}

			return result;
		}

	}

}
