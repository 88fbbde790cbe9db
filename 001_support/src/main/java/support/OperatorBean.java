package support;

import java.io.Serializable;

import org.jabber.jabberbeans.util.JID;

/**
 * Serializable operator side of a monitored session, held by SessionBeanBasic.
 */
public class OperatorBean
    implements Serializable {
  private static final long serialVersionUID = 1L;
  private JID operatorJID;

  public JID getOperatorJID() {
    return operatorJID;
  }

  public void setOperatorJID(JID operatorJID) {
    this.operatorJID = operatorJID;
  }
}
