/*
 * Builds a login form with user id, password, company id and server base fields. The fields are
 * prefilled from SystemDataBean attributes, which also supply the labels, title, button captions
 * and password echo character. Callers show the panel, read the entries through the getters and
 * check them with validateEntries, which stops at the first blank field, focuses it and shows a
 * warning chosen by that field's position. The server base field starts disabled. Typing Alt+s in
 * any of the other three fields toggles it, and isServerBaseChanged compares its text with the
 * configured default.
 */
package support;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import shared.InputUtil;

/**
 * <p>
 * Login panel: user id, userpassword, company id and server base panel
 * </p>
 */

public class LoginPanel extends JPanel {
  private static final long serialVersionUID = 1L;
  private static final String DELIMITER = " |";
  private static final String EMPTY = "";
  private static final String KEY_LABEL_USERID = "Login.UserID";
  private static final String KEY_LABEL_USERPASSWORD = "Login.UserPassword";
  private static final String KEY_LABEL_COMPANYID = "Login.CompanyID";
  private static final String KEY_LABEL_SERVERBASE = "Login.ServerBase";
  private static final String KEY_LABEL_TITLE = "Login.Title";
  private static final String KEY_PASSWORDECHO = "Login.PasswordEcho";
  private static final String KEY_LABEL_BUTTONS = "Login.Buttons";
  private static final String KEY_USERID = "UserID";
  private static final String KEY_USERPASSWORD = "UserPassword";
  private static final String KEY_COMPANYID = "CompanyID";
  private static final String KEY_SERVERBASE = "ServerBase";
  private static final String KEY_VALIDATE_TITLE = "Login.Validate.Title";
  private static final String KEY_VALIDATE_MESSAGE = "Login.Validate.Message";
  /**
   * The echo attribute must be a non-empty String, because only its first character is used; an
   * empty value would fail the static initializer and with it the whole class.
   */
  private static final char ECHO = ((String) SystemDataBean
      .getAttribute(KEY_PASSWORDECHO)).toCharArray()[0];
  private static String LABEL_USERID = (String) SystemDataBean
      .getAttribute(KEY_LABEL_USERID);
  private static String LABEL_USERPASSWORD = (String) SystemDataBean
      .getAttribute(KEY_LABEL_USERPASSWORD);
  private static String LABEL_COMPANYID = (String) SystemDataBean
      .getAttribute(KEY_LABEL_COMPANYID);
  private static String LABEL_SERVERBASE= (String) SystemDataBean
      .getAttribute(KEY_LABEL_SERVERBASE);

  private String title = (String) SystemDataBean
      .getAttribute(KEY_LABEL_TITLE);

  /**
   * Parsed once per class from the delimited button attribute, so every LoginPanel returns the
   * same array from getButtons.
   */
  private static String[] buttons = InputUtil.parseStringArray(
      (String) SystemDataBean.getAttribute(KEY_LABEL_BUTTONS), DELIMITER);
  
  private static final String VALIDATETITLE = (String) SystemDataBean
      .getAttribute(KEY_VALIDATE_TITLE);
  
  private JTextField userID;
  private JTextField companyID;
  private JPasswordField userPassword;
  private JLabel userIDLabel;
  private JLabel userPasswordLabel;
  private JLabel companyIDLabel;
  private JLabel serverBaseLabel;
  private JTextField serverBase;

  /**
   * These defaults are read for each instance at construction; defaultServerBase is also the
   * baseline used by isServerBaseChanged.
   */
  private String defaultUserID = (String) SystemDataBean
      .getAttribute(KEY_USERID);
  private String defaultUserPassword = (String) SystemDataBean
      .getAttribute(KEY_USERPASSWORD);
  private String defaultCompanyID = (String) SystemDataBean
      .getAttribute(KEY_COMPANYID);
  private String defaultServerBase = (String) SystemDataBean
      .getAttribute(KEY_SERVERBASE);

  static Logger logger = Logger.getLogger(LoginPanel.class);
  
  public LoginPanel() {
    super();
    init();
  }

  private void init() {
    userIDLabel = new JLabel(LABEL_USERID, JLabel.RIGHT);
    userID = new JTextField(defaultUserID);
    userPasswordLabel = new JLabel(LABEL_USERPASSWORD, JLabel.RIGHT);
    userPassword = new JPasswordField(defaultUserPassword);
    userPassword.setEchoChar(ECHO);
    companyIDLabel = new JLabel(LABEL_COMPANYID, JLabel.RIGHT);
    companyID = new JTextField(defaultCompanyID);
    serverBaseLabel = new JLabel(LABEL_SERVERBASE, JLabel.RIGHT);
    serverBase = new JTextField(defaultServerBase);
    serverBase.setEnabled(false); // do not allow serverbase to be change
    
    // Four rows of label-then-field pairs with 5-pixel gaps; the add order below fixes which label
    // sits beside which field.
    JPanel entry = new JPanel(new GridLayout(4,2,5,5));
    entry.add(userIDLabel);
    entry.add(userID);
    entry.add(userPasswordLabel);
    entry.add(userPassword);
    entry.add(companyIDLabel);
    entry.add(companyID);
    entry.add(serverBaseLabel);
    entry.add(serverBase);
    
    this.setLayout(new BorderLayout(20,20));
    // The empty north and south labels and the five-space east label only pad the grid inside the
    // 20-pixel BorderLayout gaps; west is left empty.
    add(new JLabel(EMPTY), BorderLayout.NORTH);
    add(entry, BorderLayout.CENTER);
    add(new JLabel(EMPTY), BorderLayout.SOUTH);
    add(new JLabel("     "), BorderLayout.EAST);
    
    // Alt+s toggles whether the serverbase can be changed
    KeyAdapter listener = new KeyAdapter() {
      public void keyTyped(KeyEvent e) {
        char ch = e.getKeyChar();
        int modifiers = e.getModifiers();
        // The modifiers must equal ALT_MASK exactly, so Alt+Shift or Ctrl+Alt do not match, and
        // the character must be a lowercase 's'. The listener is attached only to the three
        // editable fields, so the toggle works even while serverBase is disabled.
        if (ch == 's' && modifiers==InputEvent.ALT_MASK) {
            if ( serverBase.isEnabled())
              serverBase.setEnabled(false);
            else
              serverBase.setEnabled(true);
        } 
      }
    };
    userID.addKeyListener(listener);
    userPassword.addKeyListener(listener);
    companyID.addKeyListener(listener);
    
  }

  
  public String getUserID() {
    return userID.getText();
  }

  public char[] getUserPassword() {
    return userPassword.getPassword();
  }

  public void setUserPassword(String pwd) {
    userPassword.setText(pwd);
    }

  public String getCompanyID() {
    return companyID.getText();
  }

  public String getServerBase() {
    return serverBase.getText();
  }
  
  public String getTitle() {
    return title;
  }

  public boolean isServerBaseChanged() {
    // If the ServerBase attribute is null, the field shows empty text and "".equals(null) is
    // false, so this reports a change.
    return !getServerBase().equals(defaultServerBase);
  }
  
  public String [] getButtons() {
    return buttons;
  }

  /**
   * Overrides the panel's focus request without calling super: the focus goes to the password
   * field only when a user id is already filled in, and otherwise nothing happens.
   */
  public void requestFocus() {
    if (!getUserID().equals(EMPTY))
        userPassword.requestFocus();
  }
  
  public boolean validateEntries() {
    // 0 means all fields are filled; 1 to 4 follow the field order, so a blank password picks the
    // message key "Login.Validate.Message2".
    int errorIndex = 0;
    
    if ( getUserID() == null || getUserID().equals(EMPTY)) {
      errorIndex = 1;
      userID.requestFocus();
    } else if ( getUserPassword() == null || 
      new String(getUserPassword()).equals(EMPTY)) {
      errorIndex = 2;
      userPassword.requestFocus();
    } else if ( getCompanyID() == null ||
      getCompanyID().equals(EMPTY)) {
      errorIndex = 3;
      companyID.requestFocus();      
    } else if ( getServerBase() == null ||
        getServerBase().equals(EMPTY)) {
      errorIndex = 4;
      serverBase.requestFocus();        
    }
    
    if (errorIndex == 0) {
      logger.debug("Login validation OK");
      return true;
    } else {
      // A null parent lets JOptionPane centre the warning on its default frame.
      HsJOptionPane.showMessageDialog(
          null, 
          (String) SystemDataBean.getAttribute(KEY_VALIDATE_MESSAGE
              +errorIndex), 
          VALIDATETITLE, JOptionPane.WARNING_MESSAGE);
      return false;
    }
  }
}
