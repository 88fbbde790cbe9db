/*
 * Shows an activation dialog as soon as it is constructed. When the first button is chosen and the
 * entries are valid, it saves the local settings and the licensee details. Invalid entries reopen
 * the dialog recursively until they pass or another button is chosen. Both property sets go either
 * to a Web Start muffin store or to properties files, depending on the webstart.muffin.use
 * attribute. The licensee values are also pushed into SystemDataBean, and callers check
 * isSuccessful after construction.
 */
package support;

import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import shared.SystemUtil;

public class Activation {

  
  private String KEY_LICENSEEFILE = "Licensee.File";
  private String KEY_SETTINGSFILE = "Settings.File";
  private String KEY_STATUSTITLE = "Activation.Status.Title";
  private String KEY_STATUSMESSAGE = "Activation.Status.Message";
  private String KEY_LOCALE = "Locale";
  private String KEY_WEBHOMEURL = "Web.Home.URL";
  private String KEY_SERVERBASE = "ServerBase";
  private String KEY_REVDATE = "LastModified";
  private String SETTINGSHEADER = "Local settings";
  private String KEY_USEWEBSTARTMUFFIN = "webstart.muffin.use";
  private String KEY_LICENSEENAME = "Licensee.Name";
  private String KEY_LICENSEECOMPANY = "Licensee.Company";
  private String KEY_LICENSEEDATE = "Licensee.Date";
  private String LICENSEEHEADER = "Licensee's info";
  
  private String STATUSTITLE = (String)SystemDataBean.getAttribute(KEY_STATUSTITLE);
  private String settingsFileName = (String)SystemDataBean.getAttribute(KEY_SETTINGSFILE);
  private String licenseeFileName = (String)SystemDataBean.getAttribute(KEY_LICENSEEFILE);
  private boolean useWebstartMuffin = Boolean.valueOf((String)
      SystemDataBean.getAttribute(KEY_USEWEBSTARTMUFFIN)).booleanValue();
  /**
   * Captured before the dialog opens, so a locale chosen in it can be compared against the one in
   * use.
   */
  private String currentLocale = SystemDataBean.getAttribute(KEY_LOCALE).toString();
  private int statusCode;
  
  boolean success = false;  
  ActivationPanel activationPanel = new ActivationPanel();
  static Logger logger = Logger.getLogger(Activation.class);

  public Activation() {
    show();
  }

  private void show() {
    int i = HsJOptionPane.showOptionDialog(null, activationPanel, activationPanel.getTitle(),
        JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, activationPanel.getButtons(),
        null);
    // Index 0 is the first of the panel's buttons; any other returned index is treated as cancel
    // and leaves success false.
    if (i == 0) {
      boolean b = activationPanel.validateEntries();
      if (!b) {
        // Each failed validation adds a nested call, and the return stops the outer call from
        // saving anything after the inner one finishes.
        show();
        return;
      } else {
        updateLocalSettings();
        updateLicensee();
        if (!activationPanel.getLocaleString().equals(currentLocale)) {
          // Status code 1 is shown when the locale differs; the message key becomes
          // Activation.Status.Message1.
          processStatusCode(1);
        }
        success = true;
      }
    } else {
      logger.debug("Cancel selected");
    }
  }

  private void processStatusCode(int code) {
    statusCode = code;
    
    HsJOptionPane.showMessageDialog(null, (String)SystemDataBean.getAttribute(KEY_STATUSMESSAGE 
        + statusCode), STATUSTITLE, JOptionPane.INFORMATION_MESSAGE);
  }
  
  public boolean isSuccessful() {
    return success;
  }
  
  private void updateLocalSettings() {
    Date d = new Date();
    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM);
    
    Properties p = new Properties();
    // LastModified records the save time in the default locale's medium date-time format.
    p.setProperty(KEY_REVDATE, df.format(d));
    p.setProperty(KEY_LOCALE, activationPanel.getLocaleString());
    p.setProperty(KEY_WEBHOMEURL,activationPanel.getWebHomeURL());
    p.setProperty(KEY_SERVERBASE,activationPanel.getServerBase());
    
    if (useWebstartMuffin) {
      MuffinStore.setMuffin(KEY_SETTINGSFILE,p);
    } else {
      SystemUtil.savePropertiesFile(settingsFileName,p, SETTINGSHEADER);
    }
    
  }

  private void updateLicensee() {
    Date d = new Date();
    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM);

    Properties p = new Properties();
    p.setProperty(KEY_LICENSEEDATE, df.format(d));
    p.setProperty(KEY_LICENSEENAME,activationPanel.getUserName());
    p.setProperty(KEY_LICENSEECOMPANY,activationPanel.getCompanyName());
    if (useWebstartMuffin) {
      MuffinStore.setMuffin(KEY_LICENSEEFILE, p); 
    } else {
      SystemUtil.savePropertiesFile(licenseeFileName,p,LICENSEEHEADER);
    }
    // SystemDataBean is updated as well, so an AboutPanel built later shows the new licensee
    // without reading the saved file again.
    SystemDataBean.setAttribute(KEY_LICENSEENAME,activationPanel.getUserName());
    SystemDataBean.setAttribute(KEY_LICENSEECOMPANY,activationPanel.getCompanyName());
    SystemDataBean.setAttribute(KEY_LICENSEEDATE,df.format(d));
  }
  
  
}
