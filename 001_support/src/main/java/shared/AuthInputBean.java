package shared;

import java.io.Serializable;
import java.util.Locale;

/**
 * Authentication bean required by every request: the company, the user, the
 * password and the user's locale. It is built once per login and travels to
 * the server inside every RequestBean.
 */
public class AuthInputBean implements Serializable {

	/*-------------------------------------------------------------------------------*/
	/* Internal constants */
	/*-------------------------------------------------------------------------------*/

	private static final long serialVersionUID = 1L;

	/*-------------------------------------------------------------------------------*/
	/* Instance variables */
	/*-------------------------------------------------------------------------------*/

	/** company ID */
	private String companyID;

	/** user ID */
	private String userID;

	/** user password */
	private char[] password;

	/** user locale */
	private Locale locale;

	/*-------------------------------------------------------------------------------*/
	/* Constructors */
	/*-------------------------------------------------------------------------------*/

	/**
	 * Constructor with the credentials
	 * 
	 * @param companyID company ID
	 * @param userID user ID
	 * @param password user password
	 * @param locale user locale
	 */
	public AuthInputBean(String companyID, String userID, char[] password, Locale locale) {
		super();
		this.companyID = companyID;
		this.userID = userID;
		this.password = password;
		this.locale = locale;
	}

	/*-------------------------------------------------------------------------------*/
	/* Getters */
	/*-------------------------------------------------------------------------------*/

	/**
	 * Method getCompanyID gets the company ID
	 * 
	 * @return String company ID
	 */
	public String getCompanyID() {
		return companyID;
	}

	/**
	 * Method getUserID gets the user ID
	 * 
	 * @return String user ID
	 */
	public String getUserID() {
		return userID;
	}

	/**
	 * Method getPassword gets the password; the server checks it on every request
	 * 
	 * @return char[] password
	 */
	public char[] getPassword() {
		return password;
	}

	/**
	 * Method getLocale gets the user locale
	 * 
	 * @return Locale user locale
	 */
	public Locale getLocale() {
		return locale;
	}

}
