package support;

import java.io.Serializable;

import org.jabber.jabberbeans.util.JID;

/**
 * Serializable client side of a monitored session, held by SessionBeanBasic.
 */
public class ClientBean
    implements Serializable {
  private static final long serialVersionUID = 1L;
  private JID clientJID;

  public JID getClientJID() {
    return clientJID;
  }

  public void setClientJID(JID clientJID) {
    this.clientJID = clientJID;
  }
}
