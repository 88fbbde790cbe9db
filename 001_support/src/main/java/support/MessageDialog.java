/*
 * Holds the settings for an error dialog and shows it through the inherited showMessageDialog. The
 * text is found in SystemDataBean under "Error.Message.<code>". If no text is stored there, the
 * dialog uses the instance default message, or else the global default text followed by the code.
 * Constructors and setters fill in the title, code, messages, parent component and message type,
 * and these are read only when a showDialog call runs. The message type defaults to ERROR_MESSAGE.
 */
package support;

import java.awt.Component;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * <p>
 * Class to handle error message transparently by reading the error properties
 * file.
 * </p>
 */

public class MessageDialog extends HsJOptionPane {
  private static final long serialVersionUID = 1L;
  private static final String KEY_ERRORMESSAGE = "Error.Message";
  private static final String KEY_ERRORMESSAGEDEFAULT = "Error.Message.Default";
  private static final String DOT = ".";

  /**
   * Public copies of the JOptionPane message-type constants, for use with setMessageType.
   */
  public static int ERROR_MESSAGE = JOptionPane.ERROR_MESSAGE;
  public static int WARNING_MESSAGE = JOptionPane.WARNING_MESSAGE;
  public static int QUESTION_MESSAGE = JOptionPane.QUESTION_MESSAGE;
  public static int PLAIN_MESSAGE = JOptionPane.PLAIN_MESSAGE;
  public static int INFORMATION_MESSAGE = JOptionPane.INFORMATION_MESSAGE;

  private int errorCode;
  private int messageType;
  private String message;
  private String defaultMessage;
  private String title;
  private Component component;

  /**
   * Read once at class load; the error code is appended to it. For code 7 the text is this value
   * followed by "7", or "null7" if the attribute is missing.
   */
  static String DEFAULTMESSAGE = (String) SystemDataBean
      .getAttribute(KEY_ERRORMESSAGEDEFAULT);

  static Logger logger = Logger.getLogger(MessageDialog.class);

  public MessageDialog() {
  }

  public MessageDialog(String title) {
    // A title-only dialog uses error code 0.
    this(title, 0, null, null);
  }

  public MessageDialog(String title, int errorCode) {
    this(title, errorCode, null, null);
  }

  public MessageDialog(String title, int errorCode, String defaultMessage) {
    this(title, errorCode, defaultMessage, null);
  }

  public MessageDialog(String title, int errorCode,
      String defaultMessage, String message) {
    this.title = title;
    this.errorCode = errorCode;
    this.defaultMessage = defaultMessage;
    this.message = message;
    this.messageType = ERROR_MESSAGE;
    // A null component lets JOptionPane place the dialog on its default frame.
    this.component = null;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }

  public String getDefaultMessage() {
    return defaultMessage;
  }

  public void setDefaultMessage(String defaultMessage) {
    this.defaultMessage = defaultMessage;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public int getMessageType() {
    return messageType;
  }

  public void setMessageType(int messageType) {
    this.messageType = messageType;
  }

  public Component getComponent() {
    return component;
  }

  public void setComponent(Component component) {
    this.component = component;
  }

  public void showDialog() {
    // Uses the stored title and error code.
    showDialog(title, errorCode);
  }

  /**
   * The argument is used only for this lookup; the stored errorCode is left unchanged.
   */
  public void showDialog(int errorCode) {
    showDialog(title, errorCode);
  }

  /**
   * The string is shown as the text itself, and no lookup by code is made.
   */
  public void showDialog(String message) {
    showDialog(title, message);
  }

  public void showDialog(String title, int errorCode) {
    String message = (String) SystemDataBean
        .getAttribute(KEY_ERRORMESSAGE + DOT + errorCode);
    if (message == null) {
      // set to default message
      message = (defaultMessage == null) ? DEFAULTMESSAGE + errorCode
          : defaultMessage;
    }
    showMessageDialog(component, message, title, messageType);
  }

  public void showDialog(String title, String defaultMessage) {

    if (defaultMessage == null) {
      // set to default message
      defaultMessage = (this.defaultMessage == null) ? DEFAULTMESSAGE + errorCode
          : this.defaultMessage;
    }
    showMessageDialog(component, defaultMessage, title, messageType);
  }
}
