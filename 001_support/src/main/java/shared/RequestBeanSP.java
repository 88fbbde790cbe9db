package shared;

import java.io.Serializable;
import java.util.Vector;

/**
 * Request bean (or request object) for stored procedures. All calls to stored
 * procedures are funneled through the request bean.
 * In the request (here) stored procedure parameters are expected to be mixed
 * i.e. IN and OUT, and they are expected to be passed in correct order - the
 * same as expected in the stored procedure.
 * <p>
 * OUT parameters will be set (filled in) in the response bean. At runtime, they
 * need to be fetched from the response bean by the client.
 * <p>
 * RequestBeanSP is encapsulated into CoreRequest.
 */
public class RequestBeanSP extends RequestBean {

	/*-------------------------------------------------------------------------------*/
	/* Internal constants */
	/*-------------------------------------------------------------------------------*/

	/** string */
	public static final int STRING = 0;

	/** integer */
	public static final int INT = 1;

	/** timestamp */
	public static final int TIMESTAMP = 2;

	/** long */
	public static final int LONG = 3;

	private static final long serialVersionUID = 1L;

	/*-------------------------------------------------------------------------------*/
	/* Instance variables */
	/*-------------------------------------------------------------------------------*/

	/** stored procedure name */
	private String name;

	/** vector of data structures for stored procedure parameters */
	private Vector<SPParm> parms;

	/**
	 * switch to indicate whether to return output parameters or result set
	 * FALSE = result set, TRUE = output parms
	 */
	private boolean outputParmsFlag;

	/*-------------------------------------------------------------------------------*/
	/* Constructors */
	/*-------------------------------------------------------------------------------*/

	/**
	 * Default constructor
	 */
	public RequestBeanSP() {
		super();
		// Parameters go into the vector in call order, so addParm must be called in the stored
		// procedure's own parameter order.
		parms = new Vector<SPParm>();
		// False by default, meaning the result set is returned, not the output parameters.
		outputParmsFlag = false;
	}

	/**
	 * Constructor with authentication
	 * 
	 * @param auth authentication bean required by every request
	 */
	public RequestBeanSP(AuthInputBean auth) {
		super(auth);
		parms = new Vector<SPParm>();
		outputParmsFlag = false;
	}

	/*-------------------------------------------------------------------------------*/
	/* Getters and Setters */
	/*-------------------------------------------------------------------------------*/

	/**
	 * Method getName gets the stored proc. name
	 * 
	 * @return String stored procedure name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Method setName the stored procedure name
	 * 
	 * @param name String stored procedure name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Method getParms gets the stored procedure parameter vector
	 * 
	 * @return Vector of stored procedure parameters
	 */
	public Vector getParms() {
		// Returns the live vector; adding to it or removing from it changes this request.
		return parms;
	}

	/**
	 * Method setParms sets the stored procedure parameter vector
	 * 
	 * @param parms Vector of stored procedure parameters
	 */
	public void setParms(Vector<SPParm> parms) {
		// A null vector makes getNoOfParms return 0, while addParm and getParm throw
		// NullPointerException.
		this.parms = parms;
	}

	/**
	 * Method getNoOfParms gets the number of stored procedure parameters
	 * INcluding all IN and OUT parameters. Zero if there are no parameters.
	 * 
	 * @return int number of stored procedure parameters
	 */
	public int getNoOfParms() {
		// Null-safe, so the count is 0 both for a null vector and for an empty one.
		return parms == null ? 0 : parms.size();
	}

	/**
	 * Method addParm adds a stored procedure parameter
	 * 
	 * @param int parameter (data) type
	 * @param Object parameter (data) value
	 */
	public void addParm(int type, Object object) {
		// The type code is not checked against STRING, INT, TIMESTAMP or LONG. Each call appends,
		// so the third addParm gets index 2.
		parms.add(new SPParm(type, object));
	}

	/**
	 * Method getParm return a parm data structure for the parm index supplied
	 * 
	 * @param int parameter index
	 * @return SPParm parameter object
	 */
	public SPParm getParm(int index) {
		// The index is zero-based. An index outside 0..size-1 throws
		// ArrayIndexOutOfBoundsException from Vector.elementAt.
		return (SPParm) parms.elementAt(index);
	}

	/**
	 * Method getParmObject return a parm value (object) for the parm index
	 * supplied
	 * 
	 * @param int parameter index
	 * @return Object parameter object
	 */
	public Object getParmObject(int index) {
		return getParm(index).getObject();
	}

	/**
	 * Method getParmType gets a parm type for the parm index supplied
	 * 
	 * @param int parameter index
	 * @return int parameter type
	 */
	public int getParmType(int index) {
		return getParm(index).getType();
	}

	/**
	 * setOutputParmsFlag sets the flag to return the output parameters or not.
	 * If set to TRUE, the output parameters will be returned in the response
	 * object, instead of the result set. If set to FALSE, only the result set
	 * will be returned in the response object.
	 * 
	 * @param outputParmsFlag boolean flag, set to TRUE if the output parameters
	 *        are required
	 */
	public void setOutputParmsFlag(boolean outputParmsFlag) {
		this.outputParmsFlag = outputParmsFlag;
	}

	/**
	 * getOutputParmsFlag gets the flag to return the output parameters or not.
	 * Returns TRUE if the output flag is set.
	 * 
	 * @return boolean flag
	 */
	public boolean getOutputParmsFlag() {
		return outputParmsFlag;
	}

	/*-------------------------------------------------------------------------------*/
	/* Local methods */
	/*-------------------------------------------------------------------------------*/

	/**
	 * Inner class SPParm wraps a stored procedure parameter. It holds the type
	 * separate from each parameter value, which enables the stored proc.
	 * parameter to be either input or output or both.
	 */
	class SPParm implements Serializable {

		/** unique ID for serialization */
		private static final long serialVersionUID = 1L;

		/** parameter data type */
		private int type;

		/** parameter value at runtime (for output parameters) */
		private Object obj;

		/**
		 * Method CONSTRUCTOR that builds SPParm given parameter type
		 * 
		 * @param int parameter type
		 * @param Object parameter value
		 */
		public SPParm(int type, Object obj) {
			// SPParm is a non-static inner class, so each instance holds its enclosing
			// RequestBeanSP, and serializing one also serializes that bean.
			setType(type);
			setObject(obj);
		}

		/**
		 * Method setType sets the parameter type: one of INT, STRING, LONG or
		 * TIMESTAMP
		 * 
		 * @param int parameter type
		 */
		public void setType(int type) {
			this.type = type;
		}

		/**
		 * Method getType gets the parameter type
		 * 
		 * @return int parameter type
		 */
		public int getType() {
			return type;
		}

		/**
		 * Method setObject sets the parameter value at runtime
		 * 
		 * @param Object parameter value
		 */
		public void setObject(Object obj) {
			// Lets an output value be written back into the same slot that held the input value.
			this.obj = obj;
		}

		/**
		 * Method getObject gets the parameter value at runtime
		 * 
		 * @return Object parameter value
		 */
		public Object getObject() {
			return obj;
		}

	} // eof-class

}
