package shared;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jabber.jabberbeans.Extension.MessageExtension;
import org.jabber.jabberbeans.XMLData;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * Class XCommand implements a custom extension for Jabber Message packets.
 * Specifically, commands are allowed to be sent utilizing the jabber <message> element.
 *
 * Within the <message> packet, we add our own flavor (so to speak) of message "command".
 * <p>
 * There are two components in the message.
 * <ul>
 * <p>command element, required element
 * <li>ID sub-element which is the component unique ID, who should receive the command
 * <li>parms sub-element which is optional, is for holding various extra parameters of the command
 * </ul>	
 * <p>parms has sub-elements parm, one for each parameter. parm element contains a String value
 * <i>
 * <p><message from="sender's jid (or zid)" to="receiver's jid or (zid)">
 * 		<body>...</body>
 * 		<x xmlns="http://zalvirio.com/protocol/command">
 * 			<command>
 * 				<ID>[componentID]</ID>
 *				<parms>
 *					<parm>[command parm]</parm>
 *					...
 *					<parm>[command parm]</parm>
 *				</parms>
 *			</command>
 *		</x>
 *	</message>
 * </i>
*/
public class XCommand extends XMLData implements MessageExtension {

	/*-------------------------------------------------------------------------------*/
	/* Internal constants */
	/*-------------------------------------------------------------------------------*/

	private static final long serialVersionUID = 1L;

	/** xml namespace for this extension */
	public final static String COMMANDNAMESPACE = "http://zalvirio.com/protocol/command";

	/**
	 * Child lookups use this namespace. appendItem puts it as the default xmlns on <x>, so the
	 * children it writes inherit it and parse back.
	 */
	private static Namespace NS = Namespace.getNamespace(COMMANDNAMESPACE);
		
/*-------------------------------------------------------------------------------*/
/* Instance variables */
/*-------------------------------------------------------------------------------*/

	/** command ID, identifies the recipient component's unique ID */
	private String ID;
	
	/** optional array of command parms */
	private String []parms;
	
/*-------------------------------------------------------------------------------*/
/* Methods */
/*-------------------------------------------------------------------------------*/

    /**
     * Constructor XCommand constructs the XCommand extension from the
     * given builder.
     *
     * @param    XCommandBuilder to use
     *
     */
    public XCommand(XCommandBuilder builder) {
		// The builder's parms array is shared, not copied, so later changes to it show up here.
		setXMLNS(COMMANDNAMESPACE);
		ID 		= builder.getID();
		parms	= builder.getParms();		
    }

    /**
     * Constructor XCommand constructs the XCommand extension from the
     * given XML string
     *
     * @param    String - XML containing data in the extension
     *
     */
    public XCommand(String XML) {
		setXMLNS(COMMANDNAMESPACE);
		// Build a JDOM document & Element tree
		StringReader sr = new StringReader(XML);
		// Both external-entity features are turned off before build() parses the string.
		SAXBuilder build = new SAXBuilder();
		// do not resolve external entities
		build.setFeature("http://xml.org/sax/features/external-general-entities", false);
		build.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;
		try
		{
		    doc = build.build(sr);
		}catch(Exception e)
		{
		    System.out.println(e.getMessage());
		    return;
		}
		// Get Pointers ready to traverse the DOM
		Element rootEl = doc.getRootElement();
		// Now pull the tags from the Document
		
		// STRUCTURE:
		// <x>
		// 		<command>
		//			<ID>
		//			<parms>
				        
		if (rootEl == null) {
		    System.out.println("XCommand: missing element <x>");
		    return;
		}
		
		// A missing required element makes the constructor return early, leaving ID and parms
		// null.
		Element command = rootEl.getChild("command", NS);
		if (command == null) {
		    System.out.println("XCommand: missing element <command>");
		    return;
		}
		
		Element ID = command.getChild("ID", NS);
		if (ID == null) {
		    System.out.println("XCommand: missing element <ID>");
		    return;
		}
		Element parms = command.getChild("parms", NS);
		// <parms> is optional. Its absence is only reported, and ID is still read.
		if (parms == null) {
		    System.out.println("XCommand: missing element <parms>");
		}
		
		// getChildText returns the text untrimmed.
		this.ID 	= command.getChildText("ID", NS);
		if (parms != null) {
			ArrayList<String> sp = new ArrayList<String>();
			List al = parms.getChildren("parm", NS);
			for (Iterator i = al.iterator(); i.hasNext(); ) {
				Element elm = (Element) i.next();
				sp.add(elm.getText());					
			}
			
			// An empty <parms> gives a zero-length array; an absent one leaves parms null.
			// appendItem writes "<parms></parms>" only for the first case.
			this.parms = new String[sp.size()];
			this.parms = sp.toArray(this.parms);
		}
    }

    /**
     * Method getID returns the command ID.
     *
     * @return    String ID of the command's recipient component
     *
     */
    public String getID() {
    	return ID;
    }
    
    /**
     * getParms getter for the command parms array defined as String []
     * @return	parms array of Strings
     */
    public String [] getParms() {
    	return parms;
    }
    
    /**
     * Method appendItem converts the XCommand object to XML. The XML is written into
     * the StringBuffer that is passed by the caller.
     * Parm is the buffer <code>StringBuffer</code> to put the XML into
     *
     */
	public void appendItem(StringBuffer buffer) {

		    // Add the general info for the query element
		    buffer.append("<x xmlns=\"");
		    buffer.append(this.getXMLNS() + "\">");
		    buffer.append("<command>");
		    // A command made from a builder carries an empty string ID unless setID was called,
		    // and an empty ID is still written.
		    if (ID != null)
		    	appendChild(buffer, "ID", ID);
			// Null parms leaves out the whole <parms> element; an empty array writes it empty.
			if (parms != null) {
				buffer.append("<parms>");
				for (int i = 0; i < parms.length; i++)
					appendChild(buffer, "parm", parms[i]);
				buffer.append("</parms>");
			}		
		    buffer.append("</command>");
		    buffer.append("</x>");
	}

}
