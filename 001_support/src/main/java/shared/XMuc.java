package shared;

import org.jabber.jabberbeans.Extension.MessageExtension;
import org.jabber.jabberbeans.XMLData;

/**
 * Class XMuc implements a multi-user chat invitation extension for Jabber
 * Message packets. It carries the invitee jabber id and an optional reason.
 */
public class XMuc extends XMLData implements MessageExtension {

	/*-------------------------------------------------------------------------------*/
	/* Internal constants */
	/*-------------------------------------------------------------------------------*/

	private static final long serialVersionUID = 1L;
	/** xml namespace for this extension */
	private final static String MUCNAMESPACE = "http://jabber.org/protocol/muc#user";
	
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
     * Constructor XMuc constructs the Muc extension from the
     * given builder.
     *
     * @param    XMucBuilder to use
     *
     */
    public XMuc(XMucBuilder builder) {
    	
		// The values are copied at construction, so later builder setters do not change this
		// extension.
		invitee	= builder.getInvitee();
		this.reason		= builder.getReason();
		// appendItem writes the namespace read back through getXMLNS().
		this.setXMLNS(MUCNAMESPACE);
				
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
	 * appendItem overrides the XMLData appendItem 
	 * method. XMuc overrides the process here because we have attributes that need
	 * to get added to the invite element.
	 * <p>Example(s):
	 * <i>
	 *  	<x xmlns="http://jabber.org/protocol/muc#user">
	 * 			<invite to="zid">
	 *				<reason></reason>
	 *			</invite>
	 * 		</x>
	 * </i>
	 * <p>Parm is the buffer <code>StringBuffer</code> to put the XML into
	 *
	 */
	public void appendItem(StringBuffer buffer) {

	    //append the XML
	    buffer.append("<x xmlns=\"");
	    buffer.append(this.getXMLNS() + "\">");
	    // The invitee sits inside a double-quoted attribute, so it is escaped first. A null
	    // invitee is concatenated as the text "null".
	    buffer.append("<invite to=\"" + escapeAttribute(getInvitee()) + "\">");
	    // A null reason leaves out <reason>; an empty string still writes it.
	    if (this.reason != null) appendChild(buffer, "reason", this.getReason());
	    buffer.append("</invite>");	    
	    buffer.append("</x>");
	 }

	/**
	 * escapeAttribute escapes the characters that would break out of a
	 * double-quoted XML attribute value.
	 * @param value attribute value, may be null
	 * @return escaped value, or null if value is null
	 */
	private static String escapeAttribute(String value) {
		if (value == null) return null;
		// '&' is replaced first so the entities added later are not escaped again: a"b&c becomes
		// a&quot;b&amp;c. Inside double quotes, '>' and "'" need no escaping.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
