package shared;

import javax.sql.rowset.CachedRowSet;

/**
 * ResponseBeanSP is the response bean to stored procedure (SP) calls.
 * <p>
 * The result set of the SP is returned as a CachedRowSet object, together
 * with the record range used for pagination.
 * <p>
 * ResponseBeanSP is encapsulated into CoreResponse.
 */
public class ResponseBeanSP extends ResponseBean {
	
/*-------------------------------------------------------------------------------*/
/* Internal constants */
/*-------------------------------------------------------------------------------*/

	private static final long serialVersionUID = 1L;

/*-------------------------------------------------------------------------------*/
/* Instance variables */
/*-------------------------------------------------------------------------------*/

	/** result set data */
	private CachedRowSet cachedRowSet;

/* the following are used with the pagination! */
	
	/** total number of records contained in the result set data  */
	private int totalRecords		= -1;

	/** record range - starting record */
	private int fromRecord		= -1;

	/** record range - ending record */
	private int toRecord			= -1;

/*-------------------------------------------------------------------------------*/
/* Getters and Setters */
/*-------------------------------------------------------------------------------*/

	/**
	 * Method getCachedRowSet get result table 
	 * @return CachedRowSet result table
	 */
	public CachedRowSet getCachedRowSet() {
		// A CachedRowSet is disconnected, so its rows can be read after the database connection is
		// closed and can travel inside a serialized response.
		return cachedRowSet;
	}

	/**
	 * Method setCachedRowSet set result table 
	 * @param cachedRowSet result table
	 */
	public void setCachedRowSet(CachedRowSet cachedRowSet) {
		this.cachedRowSet = cachedRowSet;
	}

	/**
	 * Method setTotalRecords sets the number of records in the result set. This is the 
	 * total number of records that the client SHOULD expect to receive.
	 * @param int number of records contained in the result set
	 */
	public void setTotalRecords(int totalRecords) {
		// -1 means not set. Nothing here checks that the count agrees with the rows in
		// cachedRowSet.
		this.totalRecords = totalRecords;
	}
	
	/**
	 * Method getTotalRecords gets the total number of records in the result set. 
	 * @return int number of records contained in the result set
	 */
	public int getTotalRecords() {
		return totalRecords;
	}

	/**
	 * Method setFromRecord sets the number of the record from which the result set 
	 * WAS fetched.
	 * @param int number of record the result set WAS fetched from
	 */
	public void setFromRecord(int fromRecord) {
		// The three range fields are stored independently; no rule such as from <= to <= total is
		// enforced here.
		this.fromRecord = fromRecord;
	}
	
	/**
	 * Method getFromRecord gets the number of the record from which the result set 
	 * WAS fetched. 
	 * @return int number of record the result set WAS fetched from
	 */
	public int getFromRecord() {
		return fromRecord;
	}
	
	/**
	 * Method setToRecord sets the number of the record until which the result set 
	 * WAS fetched.
	 * @param int number of record the result set WAS fetched until
	 */
	public void setToRecord(int toRecord) {
		// Stays -1 unless set, so the client can tell "no range given" apart from a real record
		// number.
		this.toRecord = toRecord;
	}
	
	/**
	 * Method getToRecord gets the number of the record until which the result set 
	 * WAS fetched. 
	 * @return int number of record the result set WAS fetched until
	 */
	public int getToRecord() {
		return toRecord;
	}

}
