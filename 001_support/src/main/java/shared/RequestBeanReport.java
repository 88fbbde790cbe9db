package shared;

import java.util.HashMap;

/**
 * Request bean (or request object) for reports. A report is defined by its
 * name (the report ID) and a name:value parameter map.
 * <p>
 * RequestBeanReport is encapsulated into CoreRequest.
 */
public class RequestBeanReport extends RequestBean {

	/*-------------------------------------------------------------------------------*/
	/* Internal constants */
	/*-------------------------------------------------------------------------------*/

	private static final long serialVersionUID = 1L;

	/*-------------------------------------------------------------------------------*/
	/* Instance variables */
	/*-------------------------------------------------------------------------------*/

	/** report name (report ID) */
	private String name;

	/** report parameters defined as a HashMap */
	private HashMap<String, Object> parmMap;

	/*-------------------------------------------------------------------------------*/
	/* Constructors */
	/*-------------------------------------------------------------------------------*/

	/**
	 * Default constructor
	 */
	public RequestBeanReport() {
		super();
		parmMap = new HashMap<String, Object>();
	}

	/**
	 * Constructor with authentication
	 * 
	 * @param auth authentication bean required by every request
	 */
	public RequestBeanReport(AuthInputBean auth) {
		super(auth);
		parmMap = new HashMap<String, Object>();
	}

	/*-------------------------------------------------------------------------------*/
	/* Getters and Setters */
	/*-------------------------------------------------------------------------------*/

	/**
	 * Method getName gets the report name
	 * 
	 * @return String report name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Method setName sets the report name
	 * 
	 * @param String report name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Method getMap gets the report parameter HashMap
	 * 
	 * @return HashMap report parameter hashmap
	 */
	public HashMap<String, Object> getMap() {
		return parmMap;
	}

	/**
	 * Method setMap sets the report parameter HashMap
	 * 
	 * @param HashMap report parameter hashmap
	 */
	public void setMap(HashMap<String, Object> map) {
		parmMap = map;
	}

}
