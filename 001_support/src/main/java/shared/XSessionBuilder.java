package shared;

import org.jabber.jabberbeans.Extension.Extension;
import org.jabber.jabberbeans.Extension.ExtensionBuilder;

/** class that builds an XSession extension object */
public class XSessionBuilder implements ExtensionBuilder {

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

/*-------------------------------------------------------------------------------*/
/* Methods */
/*-------------------------------------------------------------------------------*/

    /**
     * Constructor XSessionBuilder constructs an XSession builder object with no data
     */
    public XSessionBuilder() {
    	reset();
    }

    /**
     * Method reset sets all builder instance variables to null; null fields are
     * left out of the XSession's XML
     */
    @Override
	public void reset() {
    	sessionID	= null;
    	operatorID	= null;
    	loginTime	= null;
    	clientIP	= null;
    	clientName	= null;
    	clientEmail	= null;
    	caseID		= null;
    	memberID	= null;
    	countryCode	= null;
    	region		= null;
    	city		= null;
	}

    public String getSessionID() {
    	return sessionID;
    }

    public void setSessionID(String sessionID) {
    	this.sessionID = sessionID;
    }

    public String getOperatorID() {
    	return operatorID;
    }

    public void setOperatorID(String operatorID) {
    	this.operatorID = operatorID;
    }

    public String getLoginTime() {
    	return loginTime;
    }

    public void setLoginTime(String loginTime) {
    	this.loginTime = loginTime;
    }

    public String getClientIP() {
    	return clientIP;
    }

    public void setClientIP(String clientIP) {
    	this.clientIP = clientIP;
    }

    public String getClientName() {
    	return clientName;
    }

    public void setClientName(String clientName) {
    	this.clientName = clientName;
    }

    public String getClientEmail() {
    	return clientEmail;
    }

    public void setClientEmail(String clientEmail) {
    	this.clientEmail = clientEmail;
    }

    public String getCaseID() {
    	return caseID;
    }

    public void setCaseID(String caseID) {
    	this.caseID = caseID;
    }

    public String getMemberID() {
    	return memberID;
    }

    public void setMemberID(String memberID) {
    	this.memberID = memberID;
    }

    public String getCountryCode() {
    	return countryCode;
    }

    public void setCountryCode(String countryCode) {
    	this.countryCode = countryCode;
    }

    public String getRegion() {
    	return region;
    }

    public void setRegion(String region) {
    	this.region = region;
    }

    public String getCity() {
    	return city;
    }

    public void setCity(String city) {
    	this.city = city;
    }

    /**
     * Method build builds the XSession extension given all data
     * @return	Extension object of session class
     */
	@Override
	public Extension build() throws InstantiationException {
		return new XSession(this);
	}
}
