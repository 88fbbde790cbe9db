/*
 * Runs a change-password dialog built on a PasswordPanel and sends the new password to the server
 * as a "USER_UpdatePassword" request through ExecActionSP. When validation fails, change shows the
 * dialog again, until the user confirms valid entries or leaves with any other choice. After the
 * server call it reports success or failure in a message box. isSuccessful then tells the caller
 * whether any change went through. The connection bean, company id and user id kept at
 * construction are used only to build that request.
 */
package support;

import java.awt.Cursor;

import javax.swing.JOptionPane;

import shared.AuthInputBean;
import shared.RequestBeanSP;
import shared.ResponseBean;

public class PasswordChange {

  private final String KEY_TITLE = "Password.Title";
  private final String KEY_VALIDATE_MESSAGE = "Password.Validate.Message";
 
  
  private final String TITLE = (String) SystemDataBean.getAttribute(KEY_TITLE);
  private String companyID;
  private String userID;
  private char[] password;
  private AuthInputBean authInputBean;
  private boolean passwordChanged;
  private PasswordPanel passwordPanel;
  
  /**
   * Change password object 
   * @param authInputBean connection data for the server request
   * @param companyID
   * @param userID
   * @param password old password (current one)
   */
  public PasswordChange(
      AuthInputBean authInputBean,
      String companyID, 
      String userID, 
      char[] password) {
    super();
    this.authInputBean = authInputBean;
    this.companyID = companyID;
    this.userID = userID;
    this.password = password;
    // The panel receives the current password.
    passwordPanel = new PasswordPanel(password);
    passwordChanged = false;
  }
  
  public void change() {
    int option = -1;
    String message = null;
    // The panel supplies the button captions, and the first one is the default. OK_OPTION is 0, so
    // only the first button confirms; any other button, or closing the dialog (-1), ends without
    // changes.
    option = 
      HsJOptionPane.showOptionDialog(
        null, 
        passwordPanel, 
        passwordPanel.getTitle(), 
        JOptionPane.DEFAULT_OPTION,
        JOptionPane.PLAIN_MESSAGE, 
        null, 
        passwordPanel.getButtons(), 
        passwordPanel.getButtons()[0]);

    if (option==JOptionPane.OK_OPTION) {
      // validate new user password and confirm
      if (!passwordPanel.validateEntries()) {
        // Invalid entries reopen the dialog by recursion. The return stops this call from going on
        // with the rejected entries once the nested call has finished.
        change();
        return;
      }
      
      // wait cursor
      Cursor cursor = passwordPanel.getCursor();
      // The previous cursor is saved so it can be restored after the server call.
      passwordPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      
      // change userpassword in database
      boolean changed = changeDbPassword(authInputBean, companyID, userID, passwordPanel);
      
      // restore cursor
      passwordPanel.setCursor(cursor);
      
      if (changed) {
        // Message suffix 5 reports success and suffix 6 reports failure, both under
        // "Password.Validate.Message".
        message =  
        (String) SystemDataBean.getAttribute(KEY_VALIDATE_MESSAGE+5);
        // change userpassword in password field
        passwordPanel.setPassword(passwordPanel.getNewPassword());
        passwordChanged = true;
      } else {
        message =  
        (String) SystemDataBean.getAttribute(KEY_VALIDATE_MESSAGE+6);
      }
      
      // show status message
      HsJOptionPane.showMessageDialog(
          null, 
          message, 
          TITLE, JOptionPane.INFORMATION_MESSAGE);
    }        
  }
  
  private boolean changeDbPassword(
      AuthInputBean authInputBean, 
      String companyID, 
      String userID,
      PasswordPanel p) {
    
    ResponseBean responseBean;
    // prepare package
    RequestBeanSP packageBean = new RequestBeanSP(authInputBean);
    // Company id, user id and then the new password are each added with addParm at index 0, in
    // that order.
    packageBean.setName( "USER_UpdatePassword" );
    packageBean.addParm(0, companyID);
    packageBean.addParm(0, userID);
    packageBean.addParm(0, new String(p.getNewPassword()));

    // execute
    ExecActionSP execAction = new ExecActionSP(packageBean);
    execAction.execute();

    responseBean = execAction.getResponseBean();
    // Status 0 means success. A null response fails without a dialog. Any other status is shown
    // through MessageDialog, which looks up the text by that status and falls back to
    // ExecActionSP.MESSAGE followed by the code.
    if (responseBean != null && 
        responseBean.getStatusCode()==0) {
      return true;
    } else if (responseBean == null) {
      return false;
    } else {
      String message = ExecActionSP.MESSAGE + responseBean.getStatusCode();
      
      new MessageDialog(
          ExecActionSP.TITLE, 
          responseBean.getStatusCode(), 
          message).showDialog();
      return false;
    }
  }

  
  /**
   * Becomes true after the first successful change on this instance and stays true after that.
   */
  public boolean isSuccessful() {
    return passwordChanged;
  }

  public PasswordPanel getPasswordPanel() {
    return passwordPanel;
  }

  
}
