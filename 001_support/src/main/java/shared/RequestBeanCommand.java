package shared;

import java.util.HashMap;

/**
 * Request bean (or request object) for interconnect commands. Commands are type
 * of requests that are sent to the server with no reply. Command is defined as
 * a name:value parameter pairs.
 * <p>
 * RequestBeanCommand is encapsulated into CoreRequest.
 */
public class RequestBeanCommand extends RequestBean {

	/*-------------------------------------------------------------------------------*/
	/* Internal constants */
	/*-------------------------------------------------------------------------------*/

	private static final long serialVersionUID = 1L;

	/*-------------------------------------------------------------------------------*/
	/* Instance variables */
	/*-------------------------------------------------------------------------------*/

	/** unique command name */
	private String name;

	/** command parameters defined as a HashMap */
	private HashMap<String, Object> parmMap;

	/*-------------------------------------------------------------------------------*/
	/* Constructors */
	/*-------------------------------------------------------------------------------*/

	/**
	 * Default constructor
	 */
	public RequestBeanCommand() {
		super();
		// Both constructors create the map, so setParm and getParm work before setMap is ever
		// called.
		parmMap = new HashMap<String, Object>();
	}

	/**
	 * Constructor with authentication
	 * 
	 * @param auth authentication bean required by every request
	 */
	public RequestBeanCommand(AuthInputBean auth) {
		super(auth);
		parmMap = new HashMap<String, Object>();
	}

	/*-------------------------------------------------------------------------------*/
	/* Getters and Setters */
	/*-------------------------------------------------------------------------------*/

	/**
	 * Method getName gets the unique command name
	 * 
	 * @return String unique command name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Method setName sets the unique command name
	 * 
	 * @param String unique command name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Method getMap gets the command parameter HashMap
	 * 
	 * @return HashMap command parameter hashmap
	 */
	public HashMap<String, Object> getMap() {
		// Returns the bean's own map, not a copy, so a caller's changes go straight into this
		// command.
		return parmMap;
	}

	/**
	 * Method setMap sets the command parameter HashMap
	 * 
	 * @param HashMap command parameter hashmap
	 */
	public void setMap(HashMap<String, Object> map) {
		// After a null map is set, setParm and getParm throw NullPointerException.
		parmMap = map;
	}

	/**
	 * Method setParm sets a command parameter
	 * 
	 * @param String parm name
	 * @param Object parm value
	 */
	public void setParm(String parm, Object value) {
		// A repeated name replaces the earlier value, since names are HashMap keys.
		parmMap.put(parm, value);
	}

	/**
	 * Method getParm gets a command parameter
	 * 
	 * @param String parm name
	 * @return Object parm value
	 */
	public Object getParm(String parm) {
		// Null is returned both for an unknown name and for a parameter stored as null.
		return parmMap.get(parm);
	}

}
