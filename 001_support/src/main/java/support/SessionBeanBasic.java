/*
 * A serializable holder for one chat session's id, admin, type and its client and operator beans,
 * with plain getters and setters that do no checks; every field stays null until it is set.
 */
package support;

import java.io.Serializable;

public class SessionBeanBasic
    implements Serializable {
  /**
   * Serializing this bean also serializes the referenced ClientBean and OperatorBean, so those
   * must be serializable when set.
   */
  private static final long serialVersionUID = 1L;
  private String sessionID;
  private String chatAdmin;
  private String chatType = null;
  private ClientBean clientBean = null;
  private OperatorBean operatorBean = null;

  public String getChatType() {
    return chatType;
  }

  public void setChatType(String chatType) {
    this.chatType = chatType;
  }

  public String getChatAdmin() {
    return chatAdmin;
  }

  public void setChatAdmin(String chatAdmin) {
    this.chatAdmin = chatAdmin;
  }

  public String getSessionID() {
    return sessionID;
  }

  public void setSessionID(String sessionID) {
    this.sessionID = sessionID;
  }

  public ClientBean getClientBean() {
    return clientBean;
  }

  public void setClientBean(ClientBean value) {
    clientBean = value;
  }

  public OperatorBean getOperatorBean() {
    return operatorBean;
  }

  public void setOperatorBean(OperatorBean value) {
    operatorBean = value;
  }
}
