/*
 * Holds the outcome of a login and the settings sent with it as one Serializable bean. It carries
 * a status code, the user class, IM connection details, limits, lists of names, reports and a
 * bitmask of enabled features, plus a hashtable for extra named values. Most members are plain
 * accessors. The is... methods derive booleans from the stored numbers: a status of 0 means
 * authenticated, while the constructor's default of -1 does not.
 */
package shared;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import org.jabber.jabberbeans.util.JID;

public class AuthResultBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * A new bean starts with this status, so isAuthenticated stays false until statusCode is set
	 * to 0.
	 */
	private static int DEFAULTSTATUS = -1;
	private static int USER_SUPERVISOR = 2;
	/**
	 * Each of these flag constants is a single bit of configFlags. For example, 0x15
	 * (0x01|0x04|0x10) turns on conference, member and report, and leaves case, monitor and sticky
	 * note off.
	 */
	private static int CONFERENCEENABLED = 0x01;
	private static int CASEENABLED = 0x02;
	private static int MEMBERENABLED = 0x04;
	private static int MONITORENABLED = 0x08;
	private static int REPORTENABLED = 0x10;
	private static int STICKYNOTEENABLED = 0x20;
	/**
	 * Compared to imConferenceService without regard to case.
	 */
	private static String MUC = "muc";

	private int statusCode;
	private String imPassword;
	private int userClass;
	private String userFriendlyName;
	private String ipAddress;
	private JID adminJID;
	private String imClientDefaultPrefix;
	private int historyLimit;
	private String caseIDFormat;
	private int configFlags;
	private int sslFlags;
	private int uploadLimit;
	private int recordPageLimit;
	private String uploadDir;
	private String[] deptNames;
	private String[] classNames;
	private String[] queueNames;
	private Vector<ReportBean> reports;
	private boolean virtualdomain;
	private int imPort;
	private int imPortSSL;
	private String imConferenceService;
	/**
	 * A Hashtable throws on a null key or value, which is why getAttribute and setAttribute check
	 * their arguments first.
	 */
	private Hashtable<String,Object> transferHash;

	public AuthResultBean() {
		this.setStatusCode(DEFAULTSTATUS);

		this.transferHash = new Hashtable<String,Object>();
	}
	
	/**
	 * Hashtable used to transfer additional data to the client.
	 * @return the data transfer hashtable
	 */
    public Hashtable<String, Object> getTransferHash() 
    {
        return transferHash;
    }

	/**
	 * Set the data transfer hashtable
	 * @param transferHash
	 */
	public void setTransferHash(Hashtable<String, Object> transferHash) 
	{
		// Replaces the map outright; getAttribute and setAttribute then work on the new one.
		this.transferHash = transferHash;
	}
	
	/**
	 * Get a data transfer item by name key
	 */
	public  Object getAttribute(String name)
	{
		// A null name returns null instead of reaching Hashtable.get, which would throw.
		if(name != null)
		{
			return this.transferHash.get(name);
		}
		
		return null;
	}
	
	/**
	 * Add an item to the data transfer hashtable
	 * @param name
	 * @param value
	 */
	public Object setAttribute(String name, Object value)
	{
		Object returnBoolean = null;
		
		// A null name or value is ignored and null is returned. Otherwise the result is the value
		// previously stored under name, or null if there was none, so null alone cannot tell an
		// ignored call from a first insert.
		if(name != null && value != null)
		{
			returnBoolean = this.transferHash.put(name, value);
		}
		
		return returnBoolean;
	}
	
    public int getImPort() {
		return imPort;
	}


	public void setImPort(int imPort) {
		this.imPort = imPort;
	}


	public int getImPortSSL() {
		return imPortSSL;
	}


	public void setImPortSSL(int imPortSSL) {
		this.imPortSSL = imPortSSL;
	}


	public String getImPassword() {
        return imPassword;
    }


    public void setImPassword(String imPassword) {
        this.imPassword = imPassword;
    }


    public String getImConferenceService() {
        return imConferenceService;
    }


    public void setImConferenceService(String imConferenceService) {
        this.imConferenceService = imConferenceService;
    }


    public JID getImAdminJID() {
        return adminJID;
    }


    public void setImAdminJID(JID adminJID) {
        this.adminJID = adminJID;
    }


    public String getImClientDefaultPrefix() {
        return imClientDefaultPrefix;
    }


    public void setImClientDefaultPrefix(String imClientDefaultPrefix) {
        this.imClientDefaultPrefix = imClientDefaultPrefix;
    }


    public int getUserClass() {
		return userClass;
	}


	public void setUserClass(int userClass) {
		this.userClass = userClass;
	}


	public String getUserFriendlyName() {
		return userFriendlyName;
	}

	public void setUserFriendlyName(String userFriendlyName) {
		this.userFriendlyName = userFriendlyName;
	}


	public int getStatusCode() {
		return statusCode;
	}


	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}


	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}


	public int getHistoryLimit() {
		return historyLimit;
	}

	public void setHistoryLimit(int historyLimit) {
		this.historyLimit = historyLimit;
	}


	public String getCaseIDFormat() {
		return caseIDFormat;
	}

	public void setCaseIDFormat(String caseIDFormat) {
		this.caseIDFormat = caseIDFormat;
	}

	public int getConfigFlags() {
		return configFlags;
	}

	/**
	 * sslFlags is not read bit by bit; isSSLEnabled only tests whether it is above zero.
	 */
	public void setSSLFlags(int sslFlags) {
		this.sslFlags = sslFlags;
	}
	public int getSSLFlags() {
		return sslFlags;
	}

	public void setConfigFlags(int configFlags) {
		this.configFlags = configFlags;
	}



	public int getRecordPageLimit() {
		return recordPageLimit;
	}



	public void setRecordPageLimit(int defaultPageLimit) {
		this.recordPageLimit = defaultPageLimit;
	}



	public int getUploadLimit() {
		return uploadLimit;
	}



	public void setUploadLimit(int uploadLimit) {
		this.uploadLimit = uploadLimit;
	}



	public String getUploadDir() {
		return uploadDir;
	}



	public void setUploadDir(String uploadDir) {
		this.uploadDir = uploadDir;
	}



	public String[] getDeptNames() {
		return deptNames;
	}



	public void setDeptNames(String[] departmentNames) {
		this.deptNames = departmentNames;
	}



	public Vector<ReportBean> getReports() {
		return reports;
	}



	public void setReports(Vector<ReportBean> reports) {
		this.reports = reports;
	}



	public String[] getClassNames() {
		return classNames;
	}



	public void setClassNames(String[] classNames) {
		this.classNames = classNames;
	}



	public String[] getQueueNames() {
		return queueNames;
	}



	public void setQueueNames(String[] queueNames) {
		this.queueNames = queueNames;
	}

	public boolean getVirtualDomain() {
		return virtualdomain;
	}

	public void setVirtualDomain(boolean virtualdomain) {
		this.virtualdomain = virtualdomain;
	}

	public boolean isStickyNoteEnabled() {
		// Masks out one bit and compares it. For example, configFlags 0x21 gives 0x21 & 0x20 =
		// 0x20, so sticky notes are on. The same holds for the five checks below.
		return (configFlags&STICKYNOTEENABLED) == STICKYNOTEENABLED;
	}

    public boolean isConferenceEnabled() {
        return (configFlags&CONFERENCEENABLED) == CONFERENCEENABLED;
    }

	public boolean isCaseEnabled() {
		return (configFlags&CASEENABLED) == CASEENABLED;
	}

	public boolean isMemberEnabled() {
		return (configFlags&MEMBERENABLED) == MEMBERENABLED;
	}

	public boolean isMonitorEnabled() {
		return (configFlags&MONITORENABLED) == MONITORENABLED;
	}

	public boolean isReportEnabled() {
		return (configFlags&REPORTENABLED) == REPORTENABLED;
	}

	public boolean isAuthenticated() {
		// Only a status of exactly 0 counts; -1 and any other code mean not authenticated.
		return (statusCode == 0) ? true : false;
	}

	public boolean isSSLEnabled() {
		// Any positive value enables SSL; zero or a negative value leaves it off.
		return (sslFlags > 0) ? true : false;
	}

	public boolean isUploadEnabled() {
		// An uploadLimit of zero or less means uploads are off.
		return (uploadLimit > 0) ? true : false;
	}

	public boolean isSupervisor() {
		// True only when userClass is exactly 2.
		return (userClass == USER_SUPERVISOR) ? true : false;
	}

	public boolean isConferenceMuc() {
        // An unset service is never MUC. Otherwise "muc", "MUC" or "Muc" all match.
        if (imConferenceService == null) return false;

        return imConferenceService.equalsIgnoreCase(MUC);
    }


}
