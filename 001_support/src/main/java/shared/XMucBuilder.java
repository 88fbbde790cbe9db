package shared;

import org.jabber.jabberbeans.Extension.Extension;
import org.jabber.jabberbeans.Extension.ExtensionBuilder;

/** class that acts as a builder for muc extension */
public class XMucBuilder implements ExtensionBuilder {

	/*-------------------------------------------------------------------------------*/
	/* Instance variables */
	/*-------------------------------------------------------------------------------*/
		
		/** invitee jabber id */
		private String invitee;
		
		/** optional invitation reason */
		private String reason;

	/*-------------------------------------------------------------------------------*/
	/* Methods */
	/*-------------------------------------------------------------------------------*/

    /**
     * Constructor XMucBuilder constructs the Muc extension builder with no data
     */
    public XMucBuilder() {
    	// Starts with both fields null, the same state that reset() gives.
    	reset();
    }

    /**
     * Method reset sets all builder instance variables to null
     */
    @Override
	public void reset() {
    	// With reason null, the built XMuc leaves out the <reason> element.
    	invitee	= null;
		this.reason	= null;
    }
    
    /**
     * getInvitee gets the invitee jid
     * @return String invitee jabber id
     */
    public String getInvitee() {
    	return invitee;
    }
    
    /**
     * Method getReason returns the invitation reason to be sent to invitee.
     * @return String optionally the reason for the invitation
     */
    public String getReason() {
    	return reason;
    }
    
    /**
     * Method setInvitee sets the invitee jabber id
     * @param String invitee jabber id
     */
    public void setInvitee(String invitee) {
     	 this.invitee = invitee;
    }
   
    /**
     * Method setReason set the optional invitation reason
     * @param String reason the reason for the invitation
     */
    public void setReason(String reason) {
      this.reason = reason;
    }

	/**
	 * Method build creates a new Muc extension given all parms
	 * @return Extension the extension
	 */
	@Override
	public Extension build() throws InstantiationException {
		// The builder is not reset. XMuc copies the values, so later setters affect only later
		// builds.
		return new XMuc(this);
	}

}
