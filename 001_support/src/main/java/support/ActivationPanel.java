/*
 * Builds the product activation form: labelled text fields for user name, company, web home URL
 * and server base, a locale chooser, and a license agreement shown as HTML with accept and decline
 * boxes. All label texts, defaults, the dialog title, the button captions and the accepted URL
 * protocols come from SystemDataBean attributes. A caller reads the entered values through the
 * getters and calls validateEntries, which checks the fields in a fixed order and shows a message
 * dialog for the first failure. isPrefixValid supports that check by matching the web URL against
 * the configured protocol list.
 */
package support;

import com.jhlabs.awt.ParagraphLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import shared.InputUtil;
import shared.SystemUtil;

public class ActivationPanel extends JPanel {
  private static final long serialVersionUID = 1L;
  private static final String DELIMITER = " |";
  static private final String KEY_LABEL_USERNAME = "Activation.UserName";
  static private final String KEY_LABEL_COMPANYNAME ="Activation.CompanyName";
  static private final String KEY_LABEL_LOCALE ="Activation.Locale";
  static private final String KEY_LABEL_WEBHOMEURL ="Activation.Web.Home.URL";
  static private final String KEY_LABEL_SERVERBASE ="Activation.ServerBase";
  static private final String KEY_EULA = "User.Agreement";
  static private final String KEY_EULA_PROMPT = "User.Agreement.Prompt";
  static private final String KEY_EULA_ACCEPT = "User.Agreement.Accept";
  static private final String KEY_EULA_REJECT = "User.Agreement.Reject";
  static private final String KEY_WEBHOMEURL ="Web.Home.URL";
  static private final String KEY_SERVERBASE ="ServerBase";
  static private final String KEY_LABEL_TITLE ="Activation.Title";
  static private final String KEY_LABEL_BUTTONS ="Activation.Buttons";
  static private final String KEY_LABEL_PROMPT="Activation.Prompt";
  static private final String KEY_VALIDATE_TITLE ="Activation.Validate.Title";
  static private final String KEY_VALIDATE_MESSAGE ="Activation.Validate.Message";
  static private final String KEY_VALIDPROTOCOL ="Protocol.Valid.List2";
  /**
   * These static texts are read from SystemDataBean once, when the class is loaded, so later
   * attribute changes do not reach them; the instance fields below are read again for each new
   * panel.
   */
  private static String EULA = (String) SystemDataBean.getAttribute(KEY_EULA);
  private static String EULAPROMPT = (String) SystemDataBean.getAttribute(KEY_EULA_PROMPT);
  private static String EULAACCEPT = (String) SystemDataBean.getAttribute(KEY_EULA_ACCEPT);
  private static String EULAREJECT = (String) SystemDataBean.getAttribute(KEY_EULA_REJECT);
  private static String LABEL_USERNAME = (String) SystemDataBean.getAttribute(KEY_LABEL_USERNAME);
  private static String LABEL_COMPANYNAME = (String) SystemDataBean.getAttribute(KEY_LABEL_COMPANYNAME);
  private static String LABEL_LOCALE = (String) SystemDataBean.getAttribute(KEY_LABEL_LOCALE);
  private static String LABEL_WEBHOMEURL = (String) SystemDataBean.getAttribute(KEY_LABEL_WEBHOMEURL);
  private static String LABEL_SERVERBASE = (String) SystemDataBean.getAttribute(KEY_LABEL_SERVERBASE);
  private static String LABEL_PROMPT = (String) SystemDataBean.getAttribute(KEY_LABEL_PROMPT);
  private String title = (String) SystemDataBean.getAttribute(KEY_LABEL_TITLE);
  private String VALIDATETITLE = (String) SystemDataBean.getAttribute(KEY_VALIDATE_TITLE);
  /**
   * The configured caption string is split on " |"; getButtons hands every caller this same static
   * array.
   */
  private static String[] buttons = InputUtil.parseStringArray(((String) SystemDataBean.getAttribute(KEY_LABEL_BUTTONS)), DELIMITER);
  /**
   * Entries here are trimmed but not lowercased before isPrefixValid compares them with the
   * lowercased URL, so a configured protocol containing capitals can never match.
   */
  private Vector<String> validProtocol = InputUtil.parseVector((String) SystemDataBean.getAttribute(KEY_VALIDPROTOCOL), DELIMITER);
  private JTextField webHomeURL;
  private JTextField userName;
  private JTextField companyName;
  private JTextField serverBase;
  private LocalesComboBox locale;
  private JLabel localeLabel;
  private JLabel webHomeURLLabel;
  private JLabel userNameLabel;
  private JLabel companyNameLabel;
  private JLabel serverBaseLabel;
  private String defaultLocale = Locale.getDefault().toString();
  private String defaultWebHomeURL = (String) SystemDataBean.getAttribute(KEY_WEBHOMEURL);
  private String defaultServerBase = (String) SystemDataBean.getAttribute(KEY_SERVERBASE);
  /**
   * Result of the last validateEntries call: 0 when all checks pass, otherwise 1 to 5 for the
   * check that failed, which also selects the dialog message.
   */
  private int statusCode;
  private JCheckBox acceptButton, declineButton;

  static Logger logger = Logger.getLogger(ActivationPanel.class);

  public ActivationPanel() {
    init();
  }

  private void init() {

    userNameLabel = new JLabel(LABEL_USERNAME, SwingConstants.RIGHT);
    userName = new JTextField("", 20);
    companyNameLabel = new JLabel(LABEL_COMPANYNAME, SwingConstants.RIGHT);
    companyName = new JTextField("", 20);
    localeLabel = new JLabel(LABEL_LOCALE, SwingConstants.RIGHT);
    locale = new LocalesComboBox();
    webHomeURLLabel = new JLabel(LABEL_WEBHOMEURL, SwingConstants.RIGHT);
    webHomeURL = new JTextField(defaultWebHomeURL, 20);
    serverBaseLabel = new JLabel(LABEL_SERVERBASE, SwingConstants.RIGHT);
    serverBase = new JTextField(defaultServerBase, 20);

    // Both boxes share a ButtonGroup, so at most one stays selected; decline starts selected, so
    // validation fails with code 5 until the user picks accept.
    ButtonGroup radiobuttongroup = new ButtonGroup();
    JPanel userAgreePanel = new JPanel();

    acceptButton = new JCheckBox(EULAACCEPT);
    declineButton = new JCheckBox(EULAREJECT, true);
    radiobuttongroup.add(acceptButton);
    userAgreePanel.add(acceptButton);
    radiobuttongroup.add(declineButton);
    userAgreePanel.add(declineButton);

    // Each label is added with NEW_PARAGRAPH_TOP so it starts a new row, and the field added after
    // it sits beside it on that row.
    JPanel activationPanel = new JPanel(new ParagraphLayout());

    activationPanel.add(userNameLabel, ParagraphLayout.NEW_PARAGRAPH_TOP);
    activationPanel.add(userName);
    activationPanel.add(companyNameLabel, ParagraphLayout.NEW_PARAGRAPH_TOP);
    activationPanel.add(companyName);
    activationPanel.add(webHomeURLLabel, ParagraphLayout.NEW_PARAGRAPH_TOP);
    activationPanel.add(webHomeURL);
    activationPanel.add(localeLabel, ParagraphLayout.NEW_PARAGRAPH_TOP);
    activationPanel.add(locale);
    activationPanel.add(serverBaseLabel, ParagraphLayout.NEW_PARAGRAPH_TOP);
    activationPanel.add(serverBase);

    HTMLDisplay html = new HTMLDisplay();
    URL eulaUrl = SystemUtil.getFileURL(EULA);
    // If loading the agreement page throws, a fixed text is shown in its place so the panel is
    // still built.
    try { html.getTextPane().setPage(eulaUrl); } catch (Exception e) { html.setText("eula file not found"); }
    html.scroll2Top();
    html.setPreferredSize(new Dimension(400, 250));
    JPanel prompt = new JPanel(new BorderLayout(5, 10));
    prompt.add(new JLabel(EULAPROMPT), BorderLayout.NORTH);
    prompt.add(userAgreePanel, BorderLayout.CENTER);
    prompt.add(html, BorderLayout.SOUTH);

    setLayout(new BorderLayout(2, 15));
    add(new JLabel(LABEL_PROMPT), BorderLayout.NORTH);
    add(activationPanel, BorderLayout.CENTER);
    add(prompt, BorderLayout.SOUTH);
  }

  /**
   * The selected combo item is cast to LocaleIn, so any other item type would raise a
   * ClassCastException here.
   */
  public String getLocaleString() {
    return ((LocaleIn) locale.getSelectedItem()).getString();
  }

  public String getUserName() {
    return userName.getText();
  }

  public String getCompanyName() {
    return companyName.getText();
  }

  public String getWebHomeURL() {
    return webHomeURL.getText();
  }

  public String getServerBase() {
    return serverBase.getText();
  }

  public String getTitle() {
    return title;
  }

  public String[] getButtons() {
    return buttons;
  }

  public boolean validateEntries() {
    statusCode = 0;
    if (getUserName().equals("")) statusCode = 1; else if (getCompanyName().equals("")) statusCode = 2; else if (!isPrefixValid(getWebHomeURL()) || (getWebHomeURL().indexOf(".") <= 8)) statusCode = 3; else if (getServerBase().indexOf(".") <= 1 || getServerBase().equals("")) statusCode = 4;

    else if (declineButton.isSelected()) statusCode = 5;
    if (statusCode == 0) {
      logger.debug("Activation validation OK");
      return true;
    } else {
      // The message is looked up by appending the code to the key, so code 3 reads
      // "Activation.Validate.Message3"; the dialog has no parent component.
      HsJOptionPane.showMessageDialog(null, (String) SystemDataBean.getAttribute(KEY_VALIDATE_MESSAGE + statusCode), VALIDATETITLE, JOptionPane.INFORMATION_MESSAGE);
    }

    return false;
  }

  /**
   * Returns true as soon as the lowercased URL starts with one of the trimmed protocol entries,
   * and false when none match or the list is empty.
   */
  public boolean isPrefixValid(String webURL) {
    boolean isValid = false;
    for (Enumeration<String> eps = validProtocol.elements(); eps.hasMoreElements();) {
      String validNext = (eps.nextElement()).trim();
      if (webURL.toLowerCase().startsWith(validNext)) {
        isValid = true;
        break;
      }
    }
    return isValid;
  }
}
