package shared;

import java.io.Serializable;

/**
 * ResponseBean is the base class for all response beans. ResponseBean is
 * encapsulated into CoreResponse.
 */
public class ResponseBean implements Serializable {

	/*-------------------------------------------------------------------------------*/
	/* Internal constants */
	/*-------------------------------------------------------------------------------*/

	private static final long serialVersionUID = 1L;

	/** default value for statusCode */
	private static int DEFAULTSTATUS = -1;

	/*-------------------------------------------------------------------------------*/
	/* Instance variables */
	/*-------------------------------------------------------------------------------*/

	/** integer with status code info */
	private int statusCode;

	/*-------------------------------------------------------------------------------*/
	/* Constructors */
	/*-------------------------------------------------------------------------------*/

	/**
	 * Default constructor
	 */
	public ResponseBean() {
		super();
		// -1 marks a status that has not been set. A real status of -1 cannot be told apart from
		// that default.
		setStatusCode(DEFAULTSTATUS);
	}

	/*-------------------------------------------------------------------------------*/
	/* Getters and Setters */
	/*-------------------------------------------------------------------------------*/

	/**
	 * Method getStatusCode gets the statusCode code
	 * 
	 * @return statusCode code
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Method setStatusCode sets the statusCode code
	 * 
	 * @param statusCode code
	 */
	public void setStatusCode(int statusCode) {
		// Any int is accepted; no range is checked.
		this.statusCode = statusCode;
	}

}
