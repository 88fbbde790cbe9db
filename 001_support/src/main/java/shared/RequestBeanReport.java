package shared;

/**
 * Request bean (or request object) for reports. A report is defined by its
 * name (the report ID) and a name:value parameter map, the same shape as a
 * command request, whose name, map and parameter accessors it takes.
 * <p>
 * RequestBeanReport is encapsulated into CoreRequest.
 */
public class RequestBeanReport extends RequestBeanCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor
	 */
	public RequestBeanReport() {
		super();
	}

	/**
	 * Constructor with authentication
	 * 
	 * @param auth authentication bean required by every request
	 */
	public RequestBeanReport(AuthInputBean auth) {
		super(auth);
	}

}
