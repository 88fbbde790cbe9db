package shared;

import java.io.StringReader;

import org.jabber.jabberbeans.Extension.MessageExtension;
import org.jabber.jabberbeans.XMLData;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * Class XSession implements a custom extension representing session data
 * for a session of a client connected to the hub. It enables retrieving
 * various of the session data like session ID, operator and
 * client names and other data.
 * <p><i>
 * 	<x xmlns='http://zalvirio.com/protocol/session'>
 * 		<session>
 * 			<ID>[session ID]</ID>
 * 			<login>[login timestamp]</login>
 * 			<operator>	
 * 				<ID>[operator zid]</ID>
 * 			</operator>
 * 			<client>
 * 				<IP>[client's IP]</IP>
 * 				<name>[client's name]</name>
 * 				<email>[client's email]</email>
 * 				<case>[case ID]</case>
 * 				<member>[member ID]</member>
 * 				<country>[country code]</country>
 * 				<region>[region data if available]</region>
 * 				<city>[city data if available]</city>
 * 			</client>
 * 		</session>
 * 	</x>
 * </i>
 */
public class XSession extends XMLData implements MessageExtension {

	/*-------------------------------------------------------------------------------*/
	/* Internal constants */
	/*-------------------------------------------------------------------------------*/

	private static final long serialVersionUID = 1L;

	/** xml namespace for this extension */
	public final static String SESSIONNAMESPACE = "http://zalvirio.com/protocol/session";

	/*-------------------------------------------------------------------------------*/
	/* Instance variables */
	/*-------------------------------------------------------------------------------*/

	/** unique session id */
	private String sessionID;

	/** operator ID: their ZID */
	private String operatorID;

	/** login timestamp */
	private String loginTime;

	/** client's IP address */
	private String clientIP;

	/** client's name */
	private String clientName;

	/** client's email */
	private String clientEmail;

	/** client's case ID */
	private String caseID;

	/** client's member ID */
	private String memberID;

	/** client's country code */
	private String countryCode;

	/** client's region data */
	private String region;

	/** client's city data */
	private String city;

	/**
	 * All child lookups in the parsing constructor use this namespace. The default xmlns on the
	 * <x> that appendItem writes puts every child in it.
	 */
	private static Namespace NS = Namespace.getNamespace(SESSIONNAMESPACE);
	
	/*-------------------------------------------------------------------------------*/
	/* Methods */
	/*-------------------------------------------------------------------------------*/

   /**
     * Method: XSession constructs the XSession extension from the
     * given builder.
     *
     * @param    XSessionBuilder to use
     *
     */
    public XSession(XSessionBuilder builder) {

		// The builder's strings are copied at construction, so resetting or changing the builder
		// afterwards leaves this session unchanged.
		setXMLNS(SESSIONNAMESPACE);
		sessionID		= builder.getSessionID();
		operatorID	= builder.getOperatorID();
		loginTime		= builder.getLoginTime();
		clientIP			= builder.getClientIP();
		clientName		= builder.getClientName();
		clientEmail		= builder.getClientEmail();
		caseID			= builder.getCaseID();
		memberID		= builder.getMemberID();
		countryCode		= builder.getCountryCode();
		region				= builder.getRegion();
		city					= builder.getCity();		
	}

    /**
 	 * Method: XSession constructs the XSession extension from the
 	 * given XML string
 	 *
 	 * @param    String - XML containing data in the extension
 	 *
 	 */
 	public XSession(String XML) {
		setXMLNS(SESSIONNAMESPACE);
		// Build a JDOM document & Element tree
		StringReader sr = new StringReader(XML);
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
		}
		// Get Pointers ready to traverse the DOM
		Element rootEl = (doc == null) ? null : doc.getRootElement();

		// Now pull the tags from the Document
		
		// STRUCTURE:
		// <x>
		// 		<session>
		//			<ID>
		//			<login>
		// 			<operator>
		// 				<ID>
		//			<client>
		//				<IP
		//				<name
		//				<email
		//				<case
		//				<member
		//				<country
		//				<region
		//				<city
		  		        
		if (rootEl == null) {
		    System.out.println("XSession: missing element <x>");
		    return;
		}
		
		// The fields are assigned only after all three checks pass. A missing <session>,
		// <operator> or <client> leaves every field null, even those present in the XML.
		Element sessionEl = rootEl.getChild("session", NS);
		if (sessionEl == null) {
		    System.out.println("XSession: missing element <session>");
		    return;
		}

		Element operatorEl = sessionEl.getChild("operator", NS);
		// <operator> and <client> are required here. appendItem always writes both, so XML
		// produced by this class passes these checks.
		if (operatorEl == null) {
		    System.out.println("XSession: missing element <operator>");
		    return;
		}

		Element clientEl = sessionEl.getChild("client", NS);
		if (clientEl == null) {
		    System.out.println("XSession: missing element <client>");
		    return;
		}
		
		// getChildText gives null for a missing child, which appendItem then leaves out again, so
		// null fields survive a round trip. An empty element gives "".
		this.sessionID 	= sessionEl.getChildText("ID", NS);
		this.loginTime 	= sessionEl.getChildText("login", NS);
		// Operator ID and session ID share the name "ID". They are kept apart only by their parent
		// elements.
		this.operatorID	= operatorEl.getChildText("ID", NS);
		this.clientIP		= clientEl.getChildText("IP", NS);
		this.clientName	= clientEl.getChildText("name", NS);
		this.clientEmail	= clientEl.getChildText("email", NS);
		this.caseID			= clientEl.getChildText("case", NS);
		this.memberID		= clientEl.getChildText("member", NS);
		this.countryCode	= clientEl.getChildText("country", NS);
		this.region			= clientEl.getChildText("region", NS);
		this.city				= clientEl.getChildText("city", NS);		
	}

	/**
     * Method getSessionID returns the session ID.
     *
     * @return    String returns ID or null
     *
     */
    public String getSessionID() {
    	return sessionID;
    }

	/**
     * Method getOperatorID returns the Operator's ZID
     *
     * @return    String returns ZID
     *
     */
    public String getOperatorID() {
    	return operatorID;
    }

	/**
     * Method getLoginTime returns the session login time
     *
     * @return    String returns login time or null
     *
     */
    public String getLoginTime() {
    	return loginTime;
    }

	/**
     * Method getClientIP returns the client's IP data
     *
     * @return    String
     *
     */
    public String getClientIP() {
    	return clientIP;
    }

	/**
     * Method getClientName returns the client's name
     *
     * @return    String
     *
     */
    public String getClientName() {
    	return clientName;
    }

	/**
     * Method getClientEmail returns the client's email address
     *
     * @return    String
     *
     */
    public String getClientEmail() {
    	return clientEmail;
    }

	/**
     * Method getCaseID returns the client's case ID number
     *
     * @return    String
     *
     */
    public String getCaseID() {
    	return caseID;
    }

	/**
     * Method getMemberID returns the client's member ID number
     *
     * @return    String
     *
     */
    public String getMemberID() {
    	return memberID;
    }

	/**
     * Method getCountryCode returns the client's country code
     *
     * @return    String
     *
     */
    public String getCountryCode() {
    	return countryCode;
    }

	/**
     * Method getRegion returns the client's region data
     *
     * @return    String
     *
     */
    public String getRegion() {
    	return region;
    }

	/**
     * Method getCity returns the client's city data
     *
     * @return    String
     *
     */
    public String getCity() {
     	return city;
    }
    
	/**
	 * Method: appendItem converts the XSession object to XML. The XML is written into
	 * the StringBuffer that is passed by the caller.
	 *
	 * @param    Parm is the buffer <code>StringBuffer</code> to put the XML into
	 *
	 */
	public void appendItem(StringBuffer buffer) {

		// Add the element for the session
		buffer.append("<x xmlns=\"");
		buffer.append(this.getXMLNS() + "\">");
		buffer.append("<session>");
		// Null fields are skipped. The parser looks children up by name, so their order in the XML
		// does not matter.
		if (sessionID != null)		appendChild(buffer, "ID", sessionID);
		if (loginTime != null)		appendChild(buffer, "login", loginTime);
		// <operator> and <client> are written even when all their fields are null, because the
		// parsing constructor rejects XML that lacks them.
		buffer.append("<operator>");
		if (operatorID != null)		appendChild(buffer, "ID", operatorID);
		buffer.append("</operator>");
		buffer.append("<client>");
		if (clientIP != null)			appendChild(buffer, "IP", clientIP);		
		if (clientName != null)		appendChild(buffer, "name", clientName);
		if (clientEmail != null)		appendChild(buffer, "email", clientEmail);
		if (caseID != null)			appendChild(buffer, "case", caseID);
		if (memberID != null)		appendChild(buffer, "member", memberID);
		if (countryCode != null)	appendChild(buffer, "country", countryCode);
		if (region != null)				appendChild(buffer, "region", region);
		if (city != null)					appendChild(buffer, "city", city);		
		buffer.append("</client>");
		buffer.append("</session>");
		buffer.append("</x>");
	}
	
}
