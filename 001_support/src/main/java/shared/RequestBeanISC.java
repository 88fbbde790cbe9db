package shared;

/**
 * Request bean (or request object) for ISC communication and messaging.
 * Instances of this class are exchanged by ISC communication, they convey
 * ISC messages between ISC components.
 * <p>
 * RequestBeanISC is encapsulated into CoreRequest.
 */
public class RequestBeanISC extends RequestBean {
	
/*-------------------------------------------------------------------------------*/
/* Internal constants */
/*-------------------------------------------------------------------------------*/

	private static final long serialVersionUID = 1L;

/*-------------------------------------------------------------------------------*/
/* Instance variables */
/*-------------------------------------------------------------------------------*/

	/** ISC message */
	private ISCPacket packet;
	
/*-------------------------------------------------------------------------------*/
/* Constructors */
/*-------------------------------------------------------------------------------*/

	/**
	 * Default constructor
	 */	
	public RequestBeanISC() {
		// The packet stays null until setISCPacket is called.
		super();
	}
	
	/**
	 * Constructor with authentication
	 * @param auth			authentication bean required by every request
	 */
	public RequestBeanISC(AuthInputBean auth) {
		super(auth);
	}
		
/*-------------------------------------------------------------------------------*/
/* Getters and Setters */
/*-------------------------------------------------------------------------------*/

	/**
	 * Method getISCPacket gets the message to send to ISC cluster
	 * @return ISCPacket packet to send
	 */
	public ISCPacket getISCPacket() {
		// May be null when no packet has been set.
		return packet;
	}

	/**
	 * Method setISCPacket sets the message to send to ISC cluster
	 * @param packet ISCPacket packet to send
	 */
	public void setISCPacket(ISCPacket packet) {
		// The caller's packet object is kept as is, so later changes to it show up in this
		// request.
		this.packet = packet;
	}

}
