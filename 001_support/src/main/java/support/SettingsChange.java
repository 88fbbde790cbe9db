/*
 * Shows a modal dialog with the four settings tabs. When the first button is chosen it validates
 * and commits every changed tab, then saves the combined settings. The constructor builds the tabs
 * and calls change at once, so creating the object runs the whole dialog. A failed validation
 * shows a status message and reopens the dialog recursively, with the user's edits still in the
 * panels. Saving goes to the webstart muffin store or to the settings file, depending on a stored
 * flag.
 */
package support;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

import shared.InputUtil;
import shared.SystemUtil;

public class SettingsChange {

	// Property keys.
	private String KEY_USEWEBSTARTMUFFIN = "webstart.muffin.use";
	private String KEY_STATUSTITLE = "Settings.Status.Title";
	private String KEY_STATUSMESSAGE = "Settings.Status.Message";
	private String KEY_PROMPT = "Settings.Prompt.Overall";
	private String KEY_REVDATE = "LastModified";
	private String KEY_LABEL_TITLE = "Settings.Title";
	private String KEY_LABEL_BUTTONS = "Settings.Buttons";
	private String KEY_SETTINGSFILE = "Settings.File";
	private static String KEY_FILELISTING = "File.Listing";
	private String SETTINGSHEADER = "Local settings";
	
	/**
	 * Instance field initializers run after the static block has imported the listed properties
	 * files, so these lookups see those values.
	 */
	private String STATUSTITLE = (String)SystemDataBean.getAttribute(KEY_STATUSTITLE);
	private String PROMPT = (String) SystemDataBean.getAttribute(KEY_PROMPT);
	String settingsFileName = (String) SystemDataBean.getAttribute(KEY_SETTINGSFILE);
	private String title = (String) SystemDataBean.getAttribute(KEY_LABEL_TITLE);
	private String[] buttons = InputUtil.parseStringArray((String) SystemDataBean.getAttribute(KEY_LABEL_BUTTONS));
	private boolean useWebstartMuffin = Boolean.valueOf((String) SystemDataBean.getAttribute(KEY_USEWEBSTARTMUFFIN)).booleanValue();
	
	Settings1Panel settings1Panel;
	Settings2Panel settings2Panel;
	Settings3Panel settings3Panel;
	Settings4Panel settings4Panel;
	
	/**
	 * Kept as a field so that each recursive call to change shows the same components with their
	 * current edits.
	 */
	JPanel panel = new JPanel(new BorderLayout(2,15));
	
	/**
	 * Kept in a field and reset at each update, so a code from an earlier failed validation does
	 * not carry into the re-entrant calls to change.
	 */
	int status;			// Validation status code; non-zero when a panel's validation failed.

	static{
		// Load the properties named by the file listing.
		SystemDataBean.importProperties(SystemUtil.readPropertiesFile(
				SystemUtil.getFileAsStream(
						(String) SystemDataBean.getAttribute(KEY_FILELISTING))));		
	}
	static Logger logger = Logger.getLogger( SettingsChange.class );

	public SettingsChange() {
		JTabbedPane tabbedPane = new JTabbedPane();
		// Use separate classes for different settings groups
		settings1Panel = new Settings1Panel();
		tabbedPane.add(settings1Panel.getTabTitle(), settings1Panel);
		
		settings2Panel = new Settings2Panel();
		tabbedPane.add(settings2Panel.getTabTitle(), settings2Panel);
		
		settings3Panel = new Settings3Panel();
		tabbedPane.add(settings3Panel.getTabTitle(), settings3Panel);
		
		settings4Panel = new Settings4Panel();
		tabbedPane.add(settings4Panel.getTabTitle(), settings4Panel);
		
		JLabel p1 = new JLabel(PROMPT);

		panel.add(p1, BorderLayout.NORTH);
		panel.add(tabbedPane, BorderLayout.CENTER);
		panel.add(new JLabel(""), BorderLayout.SOUTH);		
		// Because the dialog opens here, the constructor returns only after a successful update or
		// a cancel.
		change();
	}
	private void change() {
		// A return of 0, the first button label, means update; any other value is handled as
		// cancel.
		if (HsJOptionPane.showOptionDialog(null, panel, title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, buttons, buttons[0]) == 0) {
			logger.debug( "Update selected" );
			status = 0;
			
			// When nothing has changed, the method returns without showing a message and without
			// saving.
			if(!this.isChanged()) {
				logger.debug( "No changes in any settings panels" );
				return;
			}
			if (settings1Panel.isChanged()) {
				status = settings1Panel.validateFields();
				if(status != 0) {
					logger.debug( "validation failed for general tab" );
					processStatusCode(status);
					// Reopens the dialog after the error message. The return stops this call from
					// running on once the nested call finishes.
					change();
					return;
				}
				settings1Panel.commitUpdate();
			} else {
				logger.debug( "settings1Panel: NO CHANGE" );
			}
			// Panels 2 and 4 are committed without any validation.
			if (settings2Panel.isChanged()) {
				settings2Panel.commitUpdate();
			}
			if (settings3Panel.isChanged()) {
				// Panels 1 and 2 may already be committed to SystemDataBean at this point, and
				// those commits stay in place while the dialog reopens.
				status = settings3Panel.validateFields();
				if(status != 0) {
					logger.debug( "validation failed for wallpaper tab" );
					processStatusCode(status);
					change();
					return;
				}
				settings3Panel.commitUpdate();
			}
			if (settings4Panel.isChanged()) {
				settings4Panel.commitUpdate();
			}
			// Only report success and save the settings if the validation works.
			if (status == 0) {
				processStatusCode(status);
				outputSettingsToFile();
			}
		}
		else
			logger.debug( "Cancel selected" );
	}
	private boolean isChanged() {
		if (settings1Panel.isChanged() || settings2Panel.isChanged() || 
				settings3Panel.isChanged() || settings4Panel.isChanged()) {
			return (true);
		}
		return false;
	}
	private void processStatusCode(int status) {
		// The message key is the prefix plus the code, e.g. code 0 reads Settings.Status.Message0
		// and code 3 reads Settings.Status.Message3.
		HsJOptionPane.showMessageDialog(null, (String)SystemDataBean.getAttribute(KEY_STATUSMESSAGE + status), STATUSTITLE, JOptionPane.INFORMATION_MESSAGE);		
	}
	private void outputSettingsToFile() {
		Properties properties = new Properties();
		
		// A panel with reset ticked adds nothing, so its keys are left out of the saved output.
		// Panels merge in tab order, so a key set by two panels keeps the later value.
		if (!settings1Panel.isResetSelected())
			properties = this.merge(properties, settings1Panel.getProperties());
		if (!settings2Panel.isResetSelected())
			properties = this.merge(properties, settings2Panel.getProperties());
		if (!settings3Panel.isResetSelected())
			properties = this.merge(properties, settings3Panel.getProperties());
		if (!settings4Panel.isResetSelected())
			properties = this.merge(properties, settings4Panel.getProperties());
		if(useWebstartMuffin) {
			MuffinStore.setMuffin(KEY_SETTINGSFILE, properties);
		} else {
			SystemUtil.savePropertiesFile(settingsFileName, properties, SETTINGSHEADER);
		}

	}
	private Properties merge (Properties dbProperties, Properties resultProperties) {
		// Copies each key of resultProperties into dbProperties itself and returns that same
		// object; a new object is made only when the first argument is null. Existing keys are
		// overwritten.
		Properties returnedProperties = new Properties();
		
		if (dbProperties != null)
			returnedProperties = dbProperties;
		
		if (resultProperties != null) {
			for (Enumeration en=resultProperties.propertyNames(); en.hasMoreElements();) {
				String key = (String) en.nextElement();
				returnedProperties.setProperty(key, resultProperties.getProperty(key));
			}
		}
		return returnedProperties;
	}
}
