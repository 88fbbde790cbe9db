package shared;

import org.jabber.jabberbeans.Extension.Extension;
import org.jabber.jabberbeans.Extension.ExtensionBuilder;

/** class that builds an XCommand extension object */
public class XCommandBuilder implements ExtensionBuilder {

/*-------------------------------------------------------------------------------*/
/* Internal constants */
/*-------------------------------------------------------------------------------*/	

	private static final String EMPTY		= "";
	
/*-------------------------------------------------------------------------------*/
/* Instance variables */
/*-------------------------------------------------------------------------------*/
	
	/** command ID i.e. recipient's component ID */
	private String ID;
	
	/** parms array */
	private String [] parms;

/*-------------------------------------------------------------------------------*/
/* Methods */
/*-------------------------------------------------------------------------------*/

    /**
     * Constructor XCommandBuilder constructs an XCommand builder object with no data
     */
    public XCommandBuilder() {
    	// Starts from the same state that reset() gives.
    	reset();
    }

    /**
     * Method reset put instance variables to initial/zero values
     */
    @Override
	public void reset() {
    	// An empty string, not null, so XCommand still writes an <ID> element. Null parms means no
    	// <parms> element.
    	ID	= EMPTY;
    	parms = null;
	}

    /**
     * getID getter for the command ID
     * @return	ID String - ID of the command's recipient component
     */
    public String getID() {
    	return ID;
    }

    /**
     * setID setter for the command ID
     * @param	ID String - ID of the command's recipient component
     */
    public void setID(String ID) {
    	this.ID = ID;
    }

    /**
     * getParms getter for the command parms array defined as String []
     * @return	parms array of Strings
     */
    public String [] getParms() {
    	return parms;
    }
    
    /**
     * setParms setter for the command parms array defined as String []
     * @param	parms array of Strings
     */
    public void setParms(String [] parms) {
    	// The array is kept by reference and passed to every XCommand built, so editing it after
    	// build changes those commands.
    	this.parms = parms;
    }

    /**
     * Method build builds the XCommand extension given all data
     * @return	Extension object of command class
     */
	@Override
	public Extension build() throws InstantiationException {
		// The builder is not reset afterwards, so building again reuses the same ID and parms.
		return new XCommand(this);
	}
}
