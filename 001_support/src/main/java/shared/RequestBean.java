package shared;

import java.io.Serializable;

/**
 * RequestBean is the base class for all request beans. It carries the
 * authentication bean required by every request. RequestBean is encapsulated
 * into CoreRequest.
 */
public class RequestBean implements Serializable {

	/*-------------------------------------------------------------------------------*/
	/* Internal constants */
	/*-------------------------------------------------------------------------------*/

	private static final long serialVersionUID = 1L;

	/*-------------------------------------------------------------------------------*/
	/* Instance variables */
	/*-------------------------------------------------------------------------------*/

	/** authentication bean required by every request */
	private AuthInputBean authInputBean;

	/*-------------------------------------------------------------------------------*/
	/* Constructors */
	/*-------------------------------------------------------------------------------*/

	/**
	 * Default constructor
	 */
	public RequestBean() {
		super();
	}

	/**
	 * Constructor with authentication
	 * 
	 * @param auth authentication bean required by every request
	 */
	public RequestBean(AuthInputBean auth) {
		super();
		authInputBean = auth;
	}

	/*-------------------------------------------------------------------------------*/
	/* Getters and Setters */
	/*-------------------------------------------------------------------------------*/

	/**
	 * Method getAuthInputBean gets the authentication bean
	 * 
	 * @return AuthInputBean authentication bean
	 */
	public AuthInputBean getAuthInputBean() {
		return authInputBean;
	}

	/**
	 * Method setAuthInputBean sets the authentication bean
	 * 
	 * @param auth authentication bean
	 */
	public void setAuthInputBean(AuthInputBean auth) {
		authInputBean = auth;
	}

	/**
	 * Names the request and its user for the debug log; the password is left out.
	 */
	public String toString() {
		return getClass().getName() + (authInputBean == null ? "" :
			"[" + authInputBean.getUserID() + "@" + authInputBean.getCompanyID() + "]");
	}

}
