/*
 * Builds the fourth settings tab, a form for startup presence status, IM mode, log4j threshold,
 * popup mode and a logging cleanup threshold, plus a reset checkbox. The constructor reads each
 * stored value from SystemDataBean, keeps it as a baseline and preselects the matching control;
 * the getters read the controls back. SettingsChange calls isChanged to compare controls with
 * baselines, commitUpdate to push values into SystemDataBean, and getProperties for the values to
 * save. Every stored value is read when the panel is created, so the attributes must be loaded
 * before then.
 */
package support;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import shared.InputUtil;

public class Settings4Panel extends JPanel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Canonical log4j level names. The threshold combo's options must be listed in this same
	 * order, because its selected index is mapped straight into this array to get the saved level
	 * name.
	 */
	private static final String[] LOG4JLEVELS = { "OFF", "FATAL", "ERROR", "WARN", "INFO", "DEBUG", "ALL"};
	
	private static final String KEY_LABEL_TAB = "Settings.Tab.4";
	private static final String KEY_LABEL_PROMPT = "Settings.Prompt.4";
	private static final String KEY_LABEL_STARTUPSTATUS = "Settings.Startup.Status";
	private static final String KEY_LABEL_IMMODE = "Settings.Im.Mode";
	private static final String KEY_LABEL_LOG4JTHRESHOLD = "Settings.Log4j.Threshold";
	private static final String KEY_LABEL_LOGGINGCLEANUPTHRESHOLD = "Settings.Logging.Threshold";
	private static final String KEY_LABEL_POPUPMODE = "Settings.Popup.Mode";
	private static final String KEY_RESET = "Settings.Reset.4";
	private static final String KEY_USEWEBSTARTSANDBOX = "webstart.sandbox.use";

	private static final String KEY_STARTUPSTATUS = "Presence.Startup.Status";
	private static final String KEY_HTTPTUNNELSETTING = "Http.Tunnel.Setting";
	private static final String KEY_IMMODEOPTIONS = "Settings.Im.Mode.Options";
	private static final String KEY_POPUPMODE = "window.popup.mode";
	private static final String KEY_LOGGINGCLEANUPTHRESHOLD = "Logging.Cleanup.Threshold";
	private static final String KEY_POPUPMODEOPTIONS = "Settings.Popup.Mode.Options";
	private static final String KEY_LOG4JTHRESHOLD = "log4j.threshold";
	private static final String KEY_LOG4JTHRESHOLDOPTIONS= "Settings.Log4j.Threshold.Options";
	
	/* Variables prefixed with "LABEL_" correspond to an input field in the 
	 * SettingsChange GUI window. 
	 */
	private static String LABEL_TAB = (String) SystemDataBean.getAttribute(KEY_LABEL_TAB);
	private static String LABEL_PROMPT = (String) SystemDataBean.getAttribute(KEY_LABEL_PROMPT);
	private static String LABEL_STARTUPSTATUS = (String) SystemDataBean.getAttribute(KEY_LABEL_STARTUPSTATUS);
	private static String LABEL_IMMODE = (String) SystemDataBean.getAttribute(KEY_LABEL_IMMODE);
	private static String LABEL_LOG4JTHRESHOLD = (String) SystemDataBean.getAttribute(KEY_LABEL_LOG4JTHRESHOLD);
	private static String LABEL_POPUPMODE = (String) SystemDataBean.getAttribute(KEY_LABEL_POPUPMODE);
	private static String RESET = (String) SystemDataBean.getAttribute(KEY_RESET);
	private static String LABEL_LOGGINGCLEANUPTHRESHOLD = (String) SystemDataBean.getAttribute(KEY_LABEL_LOGGINGCLEANUPTHRESHOLD);
	
	/**
	 * Each option list is one attribute string split by InputUtil.parseStringArray. For IM and
	 * popup mode the position of an entry is what gets stored, so reordering a list changes the
	 * meaning of saved numbers.
	 */
	private String[] imModeOptions = InputUtil.parseStringArray((String) SystemDataBean.getAttribute(KEY_IMMODEOPTIONS));
	private String[] log4jThresholdOptions = InputUtil.parseStringArray((String) SystemDataBean.getAttribute(KEY_LOG4JTHRESHOLDOPTIONS));
	private String[] popupModeOptions = InputUtil.parseStringArray((String) SystemDataBean.getAttribute(KEY_POPUPMODEOPTIONS));
	/**
	 * Boolean.valueOf gives true only for the string true in any case; a missing attribute or any
	 * other value gives false and leaves the IM mode combo editable.
	 */
	private boolean useWebstartSandbox = Boolean.valueOf((String) SystemDataBean.getAttribute(KEY_USEWEBSTARTSANDBOX)).booleanValue();
	
	private StatusComboBox startupStatus;
	private JComboBox imMode, log4jThreshold, popupMode;
	private JLabel startupStatusLabel, imModeLabel, log4jThresholdLabel, popupModeLabel, loggingCleanupThresholdLabel;
	private JCheckBox resetCheck;
	private JSpinner loggingCleanupThreshold;
	
	/* These are the values that came from the properties file. A comparison of
	 * these values with those found on the GUI is used to identify changes.
	 */
	private String currentStartupStatus = (String)SystemDataBean.getAttribute(KEY_STARTUPSTATUS);
	private String currentLog4jThreshold;
	/**
	 * IM mode and popup mode are stored as option indexes, e.g. "1" preselects the second entry. A
	 * value that is not an integer makes construction throw NumberFormatException.
	 */
	private int currentImMode = Integer.parseInt((String)SystemDataBean.getAttribute(KEY_HTTPTUNNELSETTING));
	private int currentPopupMode = Integer.parseInt((String)SystemDataBean.getAttribute(KEY_POPUPMODE));
	private int currentLoggingCleanupThreshold;
	
	static Logger logger = Logger.getLogger( Settings1Panel.class );

	public Settings4Panel() {
		this.currentLog4jThreshold = (String)SystemDataBean.getAttribute(KEY_LOG4JTHRESHOLD);
		this.currentLoggingCleanupThreshold = Integer.parseInt((String)SystemDataBean.getAttribute(KEY_LOGGINGCLEANUPTHRESHOLD));
		// init runs last because it reads every baseline to preselect its control.
		init();
	}
	private void init() {
		// Start setting up the GUI elements
		startupStatusLabel = new JLabel(LABEL_STARTUPSTATUS, SwingConstants.LEFT);
		startupStatus = new StatusComboBox();
		// With no stored status the baseline itself becomes Chat, so isChanged also compares
		// against Chat.
		if (currentStartupStatus == null)
			currentStartupStatus = "Chat";	// Choose an initial status.
		startupStatus.setSelectedStatus(currentStartupStatus);

		imModeLabel = new JLabel(LABEL_IMMODE, SwingConstants.LEFT);
		imMode = new JComboBox(imModeOptions);
		// JComboBox throws IllegalArgumentException for an index outside its options, so the
		// stored IM mode must be a valid position, e.g. 0 to 2 for three options.
		imMode.setSelectedIndex(currentImMode);
		if (useWebstartSandbox)
			imMode.setEnabled(false);
		
		loggingCleanupThresholdLabel = new JLabel(LABEL_LOGGINGCLEANUPTHRESHOLD, SwingConstants.LEFT);
		// The spinner allows 0 to 30 in steps of 1. SpinnerNumberModel throws
		// IllegalArgumentException if the stored threshold lies outside that range, e.g. a stored
		// 45.
		loggingCleanupThreshold = new JSpinner(new SpinnerNumberModel(currentLoggingCleanupThreshold, 0, 30, 1));

		log4jThresholdLabel = new JLabel(LABEL_LOG4JTHRESHOLD, SwingConstants.LEFT);
		log4jThreshold = new JComboBox(log4jThresholdOptions);
		// Selects by name rather than by index. An unknown name leaves the combo on its first
		// entry, which JComboBox selects by default.
		setLog4jThreshold(currentLog4jThreshold);

		popupModeLabel = new JLabel(LABEL_POPUPMODE, SwingConstants.LEFT);
		popupMode = new JComboBox(popupModeOptions);
		popupMode.setSelectedIndex(currentPopupMode);

		resetCheck = new JCheckBox(RESET);
		
		// GridBagLayout
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// Labels go in column 0 and controls in column 1 with gridwidth 2, one row per setting
		// from 0 to 4. A new setting needs both a label and a control on the same new gridy.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.ipadx = 3;
		c.ipady = 3;
		c.insets = new Insets(5,10,5,10);
		c.gridx = 0; c.gridy = 0; panel.add(startupStatusLabel, c);
		c.gridy = 1; panel.add(imModeLabel, c);
		c.gridy = 2; panel.add(log4jThresholdLabel, c);
		c.gridy = 3; panel.add(popupModeLabel, c);
		c.gridy = 4; panel.add(loggingCleanupThresholdLabel, c);		
		c.gridwidth = 2;
		c.gridx = 1; c.gridy = 0; panel.add(startupStatus, c);
		c.gridy = 1; panel.add(imMode, c);
		c.gridy = 2; panel.add(log4jThreshold, c);
		c.gridy = 3; panel.add(popupMode, c);
		c.gridy = 4; panel.add(loggingCleanupThreshold, c);
		setLayout(new BorderLayout(2,15));
		add(new JLabel(LABEL_PROMPT), BorderLayout.NORTH);
		add(panel, BorderLayout.CENTER);
		add(resetCheck, BorderLayout.SOUTH);
	}
	public String getStartupStatus() {
		return startupStatus.getSelectedStatus();
	}
	public int getImMode() {
		return imMode.getSelectedIndex();
	}

	public int getLoggingCleanupThreshold() {
		// The model was built from int arguments, so its value is an Integer and the cast holds.
		return (Integer) loggingCleanupThreshold.getValue();
	}
	
	public String getLog4jThreshold() {
		// Maps the combo position to a canonical name, e.g. position 4 gives INFO whatever text
		// that option shows.
		return(LOG4JLEVELS[log4jThreshold.getSelectedIndex()]);
	}
	public void setLog4jThreshold(String log4jThreshold) {
		log4jThreshold.toUpperCase();
		// Compares in upper case, so a stored "debug" selects position 5. No match leaves the
		// selection as it was.
		for( int i=0; i<LOG4JLEVELS.length; i++) {
			if (LOG4JLEVELS[i].equals(log4jThreshold.toUpperCase())) {
				this.log4jThreshold.setSelectedIndex(i);
				break;
			}
		}
	}
	public int getPopupMode() {
		return popupMode.getSelectedIndex();
	}
	public String getTabTitle() {
		return LABEL_TAB;
	}
	public boolean isResetSelected() {
		return resetCheck.isSelected();
	}
	/**
	 * Any differing control, or a ticked reset box, counts as a change. The baseline is uppercased
	 * because getLog4jThreshold returns an uppercase name, so a stored "warn" with WARN selected
	 * is no change.
	 */
	public boolean isChanged() {
		if (getStartupStatus().equals(currentStartupStatus) && 
				getImMode() == currentImMode &&
				getLog4jThreshold().equals(currentLog4jThreshold.toUpperCase()) &&
				getLoggingCleanupThreshold() == currentLoggingCleanupThreshold &&
				getPopupMode() == currentPopupMode &&
				!isResetSelected()){
			return false;
		} else
			return true;
	}
	public Properties getProperties() {
		// Returns a new Properties holding all five values under their storage keys.
		// SettingsChange merges it into the saved output unless reset is ticked.
		Properties properties = new Properties();
		properties.setProperty(KEY_STARTUPSTATUS, getStartupStatus());
		properties.setProperty(KEY_HTTPTUNNELSETTING, String.valueOf(getImMode()));
		properties.setProperty(KEY_LOG4JTHRESHOLD, getLog4jThreshold());
		properties.setProperty(KEY_POPUPMODE, String.valueOf(getPopupMode()));
		properties.setProperty(KEY_LOGGINGCLEANUPTHRESHOLD, String.valueOf(getLoggingCleanupThreshold()));
		return properties;
	}
	public void commitUpdate() {
		// Writes only IM mode, popup mode and the cleanup threshold into SystemDataBean. Startup
		// status and the log4j threshold reach storage only through getProperties.
		SystemDataBean.setAttribute(KEY_HTTPTUNNELSETTING, String.valueOf(getImMode()));
		SystemDataBean.setAttribute(KEY_POPUPMODE, String.valueOf(getPopupMode()));
		SystemDataBean.setAttribute(KEY_LOGGINGCLEANUPTHRESHOLD, String.valueOf(getLoggingCleanupThreshold()));
		}	
}
