/*
 * Builds a small form asking for a number of minutes, with a prompt that differs between opening
 * and closing the shop. The caller takes the dialog title and button labels from it and reads the
 * chosen value through getTime. All texts are read from SystemDataBean when the class loads.
 */
package support;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import shared.InputUtil;

public class ShopStatusPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Button labels in the attribute are separated by this delimiter rather than by the one the
	 * single-argument parseStringArray uses.
	 */
	private static final String DELIMITER = " |";
	
	// Property keys.
	private static final String KEY_TITLE = "Shop.Status.Title";
	private static final String KEY_PROMPTOPEN = "Shop.Status.Prompt.Open";
	private static final String KEY_PROMPTCLOSE = "Shop.Status.Prompt.Close";
	private static final String KEY_TIME = "Shop.Status.Time";
	private static final String KEY_BUTTONS = "Shop.Status.Buttons";

	private static String TITLE = (String) SystemDataBean.getAttribute(KEY_TITLE);
	private static String PROMPTOPEN = (String) SystemDataBean.getAttribute(KEY_PROMPTOPEN);
	private static String PROMPTCLOSE = (String) SystemDataBean.getAttribute(KEY_PROMPTCLOSE);
	private static String TIME = (String) SystemDataBean.getAttribute(KEY_TIME);
	private static String[] BUTTONS = InputUtil.parseStringArray((String) SystemDataBean.getAttribute(KEY_BUTTONS), DELIMITER);

	private JSpinner		timeSpinner;
		
	private JLabel timeLabel = new JLabel(TIME, SwingConstants.RIGHT);	

	static Logger logger = Logger.getLogger( ShopStatusPanel.class );

	public ShopStatusPanel() {
		// The no-argument form builds the opening variant.
		this(true);
	}
	public ShopStatusPanel(boolean open) {
		// Start setting up the GUI elements
		int minutes = open?0:5;
		timeSpinner = new JSpinner(new SpinnerNumberModel(30, minutes, 120, 5));
		// GridBagLayout
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.ipadx = 3;
		c.ipady = 3;
		c.insets = new Insets(5,10,5,10);
		c.gridx = 0; c.gridy = 0;
		panel.add(timeSpinner, c);
		c.gridx = 1; c.gridwidth = 1; c.gridy = 0;
		panel.add(timeLabel, c);
		setLayout(new BorderLayout(2,15));
		add(open?new JLabel(PROMPTOPEN):new JLabel(PROMPTCLOSE), BorderLayout.NORTH);
		add(panel, BorderLayout.CENTER);
		add(new JLabel(""), BorderLayout.SOUTH);
	}
	public String getTitle() {
		return TITLE;
	}
	public String[] getButtons() {
		return BUTTONS;
	}
	public Integer getTime() {
		// The model was built from int arguments, so the value is an Integer.
		return (Integer) timeSpinner.getValue();
	}
}
