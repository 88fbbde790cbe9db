/*
 * Shows a three-row password-change form (current, new, confirm) and checks the entries against a
 * known password. Its labels, echo character, title, button captions and validation messages all
 * come from SystemDataBean. The caller supplies the known password through the constructor or
 * setPassword, reads getTitle and getButtons to build its dialog, then calls validateEntries. The
 * entered values are meant to be used only once that returns true. On failure validateEntries
 * itself shows an information dialog whose text is looked up by the failing code.
 */
package support;

import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import shared.InputUtil;

public class PasswordPanel extends JPanel {
  private static final long serialVersionUID = 1L;
  private static final String KEY_CURRENTPWD = "Password.Current";
  private static final String KEY_NEWPWD = "Password.New";
  private static final String KEY_CONFIRMPWD = "Password.Confirm";
  private static final String KEY_TITLE = "Password.Title";
  private static final String KEY_PASSWORDECHO = "Password.Echo";
  private static final String KEY_BUTTONS = "Password.Buttons";
  private static final String KEY_VALIDATE_TITLE = "Password.Validate.Title";
  private static final String KEY_VALIDATE_MESSAGE = "Password.Validate.Message";

  /**
   * Takes the first character of the configured echo string, so an empty string makes class
   * initialization fail with an index error. These static labels and captions are read once when
   * the class loads, so later changes to SystemDataBean do not reach them.
   */
  private static final char ECHO = ((String)SystemDataBean
      .getAttribute(KEY_PASSWORDECHO)).toCharArray()[0];
  private static String LABEL_CURRENTPWD = (String) SystemDataBean
      .getAttribute(KEY_CURRENTPWD);
  private static String LABEL_NEWPWD = (String) SystemDataBean
      .getAttribute(KEY_NEWPWD);
  private static String LABEL_CONFIRMPWD = (String) SystemDataBean
      .getAttribute(KEY_CONFIRMPWD);

  /**
   * Unlike the static values, the title is read again for each panel instance.
   */
  private String title = (String) SystemDataBean.getAttribute(KEY_TITLE);
  private static String[] buttons = InputUtil
      .parseStringArray((String) SystemDataBean.getAttribute(KEY_BUTTONS));
  private static String VALIDATETITLE = (String) SystemDataBean.getAttribute(KEY_VALIDATE_TITLE);

  private JPasswordField currentPwd;
  private JPasswordField newPwd;
  private JPasswordField confirmPwd;
  private JLabel currentPwdLabel;
  private JLabel newPwdLabel;
  private JLabel confirmPwdLabel;
  private char[] password;
  /**
   * Holds the outcome of the last validateEntries call: 0 for valid, 1 to 4 for the failing check,
   * and -1 before any validation has run.
   */
  private int statusCode = -1;

  static Logger logger = Logger.getLogger(PasswordPanel.class.getName());

  public PasswordPanel(char[] password) {
    super();
    this.password = password;
    currentPwdLabel = new JLabel(LABEL_CURRENTPWD, SwingConstants.RIGHT);
    currentPwd = new JPasswordField("", 15);
    currentPwd.setEchoChar(ECHO);
    newPwdLabel = new JLabel(LABEL_NEWPWD, SwingConstants.RIGHT);
    newPwd = new JPasswordField("", 15);
    newPwd.setEchoChar(ECHO);
    confirmPwdLabel = new JLabel(LABEL_CONFIRMPWD, SwingConstants.RIGHT);
    confirmPwd = new JPasswordField("", 15);
    confirmPwd.setEchoChar(ECHO);

    // Labels and fields sit in two parallel one-column grids with 10-pixel vertical gaps, filled
    // in the same order so each label lines up with its field; the outer horizontal box puts the
    // two grids side by side.
    JPanel labelPanel = new JPanel(false);
    labelPanel.setLayout(new GridLayout(0, 1, 0, 10));
    labelPanel.add(currentPwdLabel);
    labelPanel.add(newPwdLabel);
    labelPanel.add(confirmPwdLabel);

    JPanel fieldPanel = new JPanel(false);
    fieldPanel.setLayout(new GridLayout(0, 1, 0, 10));
    fieldPanel.add(currentPwd);
    fieldPanel.add(newPwd);
    fieldPanel.add(confirmPwd);

    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(labelPanel);
    add(fieldPanel);
  }

  public char[] getCurrentPassword() {
    return currentPwd.getPassword();
  }

  public char[] getNewPassword() {
    return newPwd.getPassword();
  }

  public char[] getConfirmPassword() {
    return confirmPwd.getPassword();
  }

  public void setPassword(char[] password) {
    this.password = password;
  }

  /**
   * Returns the stored array itself, not the contents of any field.
   */
  public char[] getPassword() {
    return this.password;
  }

  public String getTitle() {
    return this.title;
  }

  public String[] getButtons() {
    return this.buttons;
  }

  public boolean validateEntries() {
    // The checks run in a fixed order and the first failure decides the code, so a wrong current
    // password is reported as 1 even when other fields are blank; an empty current field against a
    // non-empty stored password also gives 1 rather than 2.
    statusCode = 0;
    // if current password is inputted incorrectly
    if (!new String(password).equals(new String(getCurrentPassword()))) {
      statusCode = 1;
    } // if any of the fields are left blank
    else if (getNewPassword().length == 0 || getConfirmPassword().length == 0 ||
        getCurrentPassword().length == 0) {
      statusCode = 2;
    } // if confirm password does not equal the new password
    else if (!new String(getConfirmPassword()).equals(new String(getNewPassword()))) {
      statusCode = 3;
    } // if the new password is shorter than 5 or longer than 12 characters
    else {
      int size = getNewPassword().length;
      // Accepted lengths are 5 to 12 inclusive: a matching new and confirm value of "abcd" has
      // size 4 and yields code 4, while a 12-character value passes.
      if (size < 5 || size > 12) {
        statusCode = 4;
      }
    }

    if (statusCode == 0) {
      logger.debug("Password validation OK");
      return true;
    } else {
      // The message key is the base key with the code appended, so code 3 looks up
      // "Password.Validate.Message3"; the dialog has no parent component.
      HsJOptionPane.showMessageDialog(null, (String) SystemDataBean.getAttribute(KEY_VALIDATE_MESSAGE +
          statusCode), VALIDATETITLE, JOptionPane.INFORMATION_MESSAGE);
      return false;
    }
  }
}
