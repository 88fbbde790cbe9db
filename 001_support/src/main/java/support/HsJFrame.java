/*
 * Frame base class that sets its window icon from the image file named by the Title.Icon
 * attribute. The file is resolved through SystemUtil.getFileURL and loaded with the default AWT
 * toolkit.
 */
package support;

import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import shared.SystemUtil;

public class HsJFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private static final String KEY_TITLEICON = "Title.Icon";

	private static final String EMPTY = "";

	static Logger logger = Logger.getLogger(HsJFrame.class);

	public HsJFrame() {
		super();
		this.setIconImage(getImage());
	}

	public static Image getImage() {
		String iconfile = (String) SystemDataBean.getAttribute(KEY_TITLEICON);
		return (Toolkit.getDefaultToolkit().getImage(SystemUtil.getFileURL(iconfile)));
	}
}
