package shared;

/**
 * ResponseBeanAuth is the response bean for authentication requests.
 * The bean basically contains the authentication result bean.
 */
public class ResponseBeanAuth extends ResponseBean {
	
/*-------------------------------------------------------------------------------*/
/* Internal constants */
/*-------------------------------------------------------------------------------*/

	private static final long serialVersionUID = 1L;

/*-------------------------------------------------------------------------------*/
/* Instance variables */
/*-------------------------------------------------------------------------------*/
	
	/** authentication result bean */
	private AuthResultBean authResultBean;

/*-------------------------------------------------------------------------------*/
/* Getters and Setters */
/*-------------------------------------------------------------------------------*/

	/**
	 * Method getAuthResultBean gets the auth result bean that is returned to
	 * the client.
	 * @return AuthResultBean auth result bean
	 */
	public AuthResultBean getAuthResultBean() {
		// Null until setAuthResultBean is called.
		return authResultBean;
	}
	
	/**
	 * Method setAuthResultBean sets the auth result bean to be returned to
	 * the client.
	 * @param authResultBean auth result bean
	 */
	public void setAuthResultBean(AuthResultBean authResultBean) {
		// The given bean is stored by reference and goes to the client as is.
		this.authResultBean = authResultBean;
	}

}
