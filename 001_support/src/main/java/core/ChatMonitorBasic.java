/*
 * Builds the read-only chat monitor frame and feeds it from a serialized object stream rather than
 * from the XMPP connection. The constructor assembles a label bar and a ChatDialog whose listener
 * is swapped for a ChatMonitorPacketListener, then starts a ReadThread on the HttpListener's input
 * stream. ReadThread deserializes objects one at a time, accepting classes from a few packages
 * only, and hands each non-null object to that listener. Closing the window closes the listener
 * and asks the thread to stop; subclasses supply the toolbar and disableActions.
 */
package core;

import core.httplistener.client.HttpListener;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.apache.log4j.Logger;
import org.jabber.jabberbeans.ConnectionBean;

import support.ChatBean;
import support.GuiUtilities;
import support.HTMLDisplay;
import support.HsJFrame;
import support.SessionBeanBasic;
import support.StyleMap;
import support.SystemDataBean;

/**
 * This class defines the chat monitor function, which enables an operator
 * to observe chat from a 'non member' position.
 *
 */
public abstract class ChatMonitorBasic extends HsJFrame{

	private static final long serialVersionUID = 1L;
	private static final String ENC = "UTF-8";
	private static final String KEY_CHATMONITORTITLE = "Chat.Monitor.Title";
	private static final String KEY_CHATMONITORFRAMESIZE = "Chat.Monitor.FrameSize";
	private static final String KEY_CHATMONITORSTYLESHEET = "Chat.Monitor.Stylesheet";

	private String title = (String)SystemDataBean.getAttribute(KEY_CHATMONITORTITLE);
	private int frameSize = Integer.parseInt((String)SystemDataBean.getAttribute(KEY_CHATMONITORFRAMESIZE));
	private final String CSS = (String)SystemDataBean.getAttribute(KEY_CHATMONITORSTYLESHEET);

	private HTMLDisplay monitorPanel;
	private StyleMap styleMap;
	private JLabel leftLabel;
	private JLabel centerLabel;


	private Thread thread;
    private JPanel top;
    private ChatDialog cd;
	SessionPane monitorPane;
	HttpListener listener;
	ConnectionBean cb;
	SessionBeanBasic sbb;

	static Logger logger = Logger.getLogger(ChatMonitorBasic.class);

    /**
     * Constructor for the ChatMonitor class.
     */
    public ChatMonitorBasic(ConnectionBean cb, HttpListener listener, SessionBeanBasic sbb) {
	this.listener = listener;
	this.cb = cb;
	this.sbb = sbb;

	addWindowListener(new WindowAdapter() {

	    public void windowClosing(WindowEvent wEvent) {
	    	logger.info("closing chat monitor window");
			// stopIt only clears a flag that the read loop checks between objects, so it does not
			// interrupt a read already in progress.
			listener.close();
			if (thread != null) {
				((ReadThread)thread).stopIt();
	    	}
    	}
	}

	);

	styleMap = new StyleMap();
	top = new JPanel();
	top.setLayout(new BorderLayout(2, 2));
	leftLabel = new JLabel();
	centerLabel = new JLabel();
	centerLabel.setHorizontalAlignment(JLabel.CENTER);
	top.add(leftLabel, BorderLayout.WEST);
	top.add(centerLabel, BorderLayout.CENTER);
    monitorPane = new SessionPane();
    ChatBean cb2 = new ChatBean(sbb);
    cd = new ChatDialog(cb, monitorPane, cb2);
    cd.remove(cd.getBottomComponent());
    monitorPane.addDialog(cd);
    cd.getDialogPane().startNewDocument(CSS);
    // The dialog's default listener is removed and replaced, so the pane is written only from
    // objects the ReadThread delivers; ReadThread casts getPacketListener to this type, so the
    // swap has to come before thread.start.
    cd.delPacketListener();
    ChatMonitorPacketListener packetListener = new ChatMonitorPacketListener(cd, this);
    cd.setPacketListener(packetListener);
    getContentPane().setLayout(new BorderLayout(2, 2));
    getContentPane().add(top, BorderLayout.NORTH);
    getContentPane().add(monitorPane, BorderLayout.CENTER);
	setTitle(title);
	GuiUtilities.setFrameSize(this, frameSize, frameSize);
	GuiUtilities.centerOnScreen(this);
	setVisible(true);
	// Started last so that cd and its listener are in place before any object is dispatched;
	// building the ObjectInputStream reads the stream header, which can block until the other end
	// writes it.
	thread = new ReadThread(listener.getInputStream());
	thread.start();
    }

    public String getLeftLabel() {
    	return leftLabel.getText();
    }

    public void setLeftLabel(String leftLabel) {
    	this.leftLabel.setText(leftLabel);
    }

    public String getCenterLabel() {
    	return centerLabel.getText();
    }

    public void setCenterLabel(String centerLabel) {
    	this.centerLabel.setText(centerLabel);
    }

	/**
	 * places the toolbar with the navigation buttons on the right of the top panel.
	 */
	public void setToolBar(JToolBar toolBar){
		if (toolBar != null) {
			top.add(toolBar, BorderLayout.EAST);
			}
	}

    /**
     * disables menuItem/toolbar buttons.
     */
    public abstract void disableActions();

	/**
	 * classes that may appear in the monitor stream: messages, their parts and strings.
	 */
	private static boolean isPermittedClass(String name) {
		// Array markers go first, then an object descriptor's L and ; are removed. Example:
		// '[Ljava.util.Vector;' becomes 'java.util.Vector', package 'java.util', so it is allowed;
		// '[I' leaves the single code 'I' and is accepted as a primitive component. java.lang
		// matches only exactly, so 'java.lang.reflect.Proxy' is rejected, as is any class with no
		// package.
		String n = name;
		while (n.startsWith("[")) {
			n = n.substring(1);
		}
		if (n.length() == 1) {
			return true;	// primitive array component
		}
		if (n.startsWith("L") && n.endsWith(";")) {
			n = n.substring(1, n.length() - 1);
		}
		int dot = n.lastIndexOf('.');
		String pkg = (dot < 0) ? "" : n.substring(0, dot);
		return pkg.equals("java.lang")
			|| pkg.equals("java.util") || pkg.startsWith("java.util.")
			|| pkg.equals("org.jabber.jabberbeans") || pkg.startsWith("org.jabber.jabberbeans.");
	}

	class ReadThread extends Thread{
		
		ObjectInputStream ois;
		volatile boolean keepRunning;
		
		public ReadThread(InputStream is){
			try {
				// Every class descriptor and every proxy interface name is checked before
				// resolution, so a disallowed name fails with InvalidClassException before its
				// class is loaded.
				ois = new ObjectInputStream(is) {
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!isPermittedClass(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "class not permitted in monitor stream");
						}
						return super.resolveClass(desc);
					}

					protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
						for (String name : interfaces) {
							if (!isPermittedClass(name)) {
								throw new InvalidClassException(name, "class not permitted in monitor stream");
							}
						}
						return super.resolveProxyClass(interfaces);
					}
				};
			} catch (IOException e){
				logger.error(e.getMessage());
			}
		}
		public void run() {
			// If the stream could not be opened in the constructor, ois is null and the loop never
			// runs.
			keepRunning = (ois != null);
			while (keepRunning){
				Object o = null;
				try {
			    	o = ois.readObject();
				} catch (IOException e){
					logger.error(e.getMessage());
					break;
				} catch (Exception e){
					logger.error(e.getMessage());
				}
				if (o == null){
					logger.warn("ChatMonitorBasic: read in null object!!");
					continue;
				}
				// The cast relies on the listener installed by the ChatMonitorBasic constructor.
				if (cd != null) {
					((ChatMonitorPacketListener)cd.getPacketListener()).receivedPacket(o);
				}
			}
		}
		public void stopIt(){
			keepRunning = false;
		}
    }
}
