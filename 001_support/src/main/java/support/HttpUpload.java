package support;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

import shared.AuthResultBean;

/**
 * 
 * Performs an http file upload for the specified chat and reads the object
 * returned by the server.
 * 
 */

public class HttpUpload {

	private static final int KB = 1024;
	private static final String ENC = "UTF-8";
	private static final String KEY_UPLOADPROGRESSTITLE = "Upload.Progress.Title";
	private static final String KEY_UPLOADPROGRESSMESSAGE = "Upload.Progress.Message";
	private static final String KEY_AUTHRESULT = "Auth.Result.Bean";

	URL url;
	File file;
	ChatBean chatBean;
	Object objectIn;
	int errorCode;
	int bytesSent;
	int fileLength;
	Timer timer = null;
	boolean uploadCanceled;
	volatile boolean uploadEnded;
	String PROGRESSTITLE = (String) SystemDataBean
			.getAttribute(KEY_UPLOADPROGRESSTITLE);
	String PROGRESSMESSAGE = (String) SystemDataBean
			.getAttribute(KEY_UPLOADPROGRESSMESSAGE);
	int FILELIMIT = KB
			* (((AuthResultBean) SystemDataBean.getAttribute(KEY_AUTHRESULT))
					.getUploadLimit());

	static Logger logger = Logger.getLogger(HttpUpload.class);

	/**
	 * Constructor - saves the parameter values.
	 * 
	 * @param file
	 * @param url
	 * @param bean
	 */

	public HttpUpload(File file, URL url, ChatBean bean) {

		setObjectOut(file);
		setURL(url);
		chatBean = bean;
		setErrorCode(1);
	}

	/**
	 * Performs the actual upload & reads the results.
	 * 
	 * @param none
	 * @return none
	 */

	public void upload() {

		logger.debug("Starting HttpUpload");
		String fileName;
		String remoteId;
		InputStream httpInStream = null;
		ObjectInputStream objectInStream = null;
		OutputStream httpOutStream = null;
		InputStream fileInStream = null;
		objectIn = null;
		uploadCanceled = false;
		uploadEnded = false;
		bytesSent = 0;
		fileLength = (int) file.length();
		// check file size limit
		if (fileLength > FILELIMIT) {
			setErrorCode(2);
			logger.debug("Upload File size exceeds limit");
			return;
		}

		try {

			// create a connection to this URL and set up to read and write
			logger.debug("Protocol:" + url.getProtocol());
			// encode file name for the url
			fileName = URLEncoder.encode(file.getName(), ENC);
			// encode remote id for the url
			remoteId = URLEncoder.encode(chatBean.getRemoteJID().toString(),
					ENC);
			// build query args
			String query = "?" + "FileName=" + fileName;
			query += "&" + "RemoteJID=" + remoteId;
			// create new url with old + query args
			url = new URL(url.toExternalForm() + query);

			URLConnection connection = url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type",
					"application/octet-stream");

			// write the bytes of the file to the server
			httpOutStream = connection.getOutputStream();
			logger.debug("Upload: begin:" + file.getName());
			fileInStream = new BufferedInputStream(new FileInputStream(file));
			// start the timer
			initProgressMonitor();
			for (int c; (c = fileInStream.read()) != -1;) {
				// end if user pressed cancel button
				if (uploadCanceled) {
					break;
				}
				httpOutStream.write(c);
				// increment counter
				bytesSent++;
			}
			httpOutStream.flush();
			httpOutStream.close();
			fileInStream.close();
			logger.debug("Upload: finished ");

			// read the object from the server
			httpInStream = connection.getInputStream();
			objectInStream = new ObjectInputStream(httpInStream);
			// the servlet answers an Integer status; no other class is read
			objectInStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.Integer;java.lang.Number;!*"));
			objectIn = objectInStream.readObject();
			// release resources
			objectInStream.close();
			if (!uploadCanceled) {
				setErrorCode(0);
			} else {
				setErrorCode(3);
			}

		} catch (ClassNotFoundException cnfe) {
			setErrorCode(4);
			logger.error("ClassNotFoundException: " + cnfe.toString());
		} catch (MalformedURLException mue) {
			setErrorCode(5);
			logger.debug("MalformedURLException: " + mue.toString());
		} catch (IOException ioe) {
			setErrorCode(6);
			logger.debug("IOException: " + ioe.toString());
		} catch (Exception e) {
			setErrorCode(7);
			logger.debug("Exception: " + e.getClass().getName() + " - "
					+ e.getMessage());
		} finally {
			IOUtils.closeQuietly(fileInStream);
			IOUtils.closeQuietly(httpOutStream);
			IOUtils.closeQuietly(objectInStream);
			IOUtils.closeQuietly(httpInStream);
			uploadEnded = true;
		}
		logger.debug("HTTP returns: objectIn = " + objectIn);
		logger.debug("Ending HttpUpload");
	}

	/**
	 * Saves reference to sent url.
	 * 
	 * @param u
	 *            a java.net.URL
	 * @return none
	 */

	public void setURL(URL u) {
		url = u;
	}

	public URL getURL() {
		return url;
	}

	/**
	 * Saves reference to sent file.
	 * 
	 * @param f
	 *            a java.io.File
	 * @return none
	 */

	public void setObjectOut(File f) {
		file = f;
	}

	public File getObjectOut() {
		return file;
	}

	/**
	 * Saves reference to Object returned by servlet.
	 * 
	 * @param o
	 *            a java.lang.Object
	 * @return none
	 */

	public void setObjectIn(Object o) {
		objectIn = o;
	}

	public Object getObjectIn() {
		return objectIn;
	}

	/**
	 * Saves error code.
	 * 
	 * @param n
	 *            an int
	 * @return none
	 */

	public void setErrorCode(int n) {
		this.errorCode = n;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Starts the progress monitor & a timer to update it.
	 * 
	 * @param none
	 * @return none
	 */

	public void initProgressMonitor() {

		// progress range
		int min = 0, max = fileLength;
		ProgressMonitor progressMonitor = new ProgressMonitor(null,
				PROGRESSMESSAGE + file.getName(), "", min, max);
		progressMonitor.setProgress(min);
		UIManager.put("ProgressMonitor.progressText", PROGRESSTITLE);
		final int dly = 1000;
		final ProgressMonitor monitor = progressMonitor;

		// define the event handling code
		timer = new Timer(dly, new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				monitor.setProgress(bytesSent);
				if (uploadEnded) {
					timer.stop();
					monitor.close();
				}
				if (monitor.isCanceled()) {
					timer.stop();
					monitor.close();
					uploadCanceled = true;
				}
				// check for over-reporting
				if (bytesSent >= fileLength) {
					timer.stop();
				}
			}
		});
		timer.start();
	}
}
