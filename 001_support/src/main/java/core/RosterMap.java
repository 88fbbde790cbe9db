package core;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;
import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.Extension.Roster;
import org.jabber.jabberbeans.IQBean;
import org.jabber.jabberbeans.InfoQueryBuilder;
import org.jabber.jabberbeans.RosterBean;
import org.jabber.jabberbeans.RosterItem;
import org.jabber.jabberbeans.RosterItemBuilder;
import org.jabber.jabberbeans.RosterListener;
import org.jabber.jabberbeans.util.JID;

import shared.AuthInputBean;
import shared.AuthResultBean;
import shared.DbTableModel;
import shared.JIDUtil;
import shared.JbUser;
import shared.RequestBeanSP;
import shared.ResponseBean;
import shared.ResponseBeanSP;

import support.ExecActionSP;
import support.MessageDialog;
import support.SystemDataBean;

/**
* Keeps roster entries keyed by JID without resource, and notifies
*        registered roster displays of roster changes.
*/
public class RosterMap extends Hashtable<String, RosterEntry> implements RosterListener
{
	private static final long serialVersionUID = 1L;

	private ConnectionBean cb;
    private Vector<RosterDisplay> rosterMapListeners;
    private AuthInputBean authInputBean;

	// System data keys
	private static final String KEY_AUTHRESULT = "Auth.Result.Bean";

	// Constants
    private static final String kPresenceTypeOnline = "online";
	private static final String DOT = ".";

	  // Logger
    static Logger logger = Logger.getLogger( RosterMap.class );

    /**
    * Constructor requiring a ConnectionBean.  Registers a presence
    *        listener on the ConnectionBean and this RosterMap as a roster listener.
    * @param cb ConnectionBean that this RosterMap represents sign-ons on
    */
    public RosterMap( AuthInputBean authInputBean, ConnectionBean cb )
    {
				this.authInputBean = authInputBean;
        this.cb = cb;
        cb.addPacketListener( new RosterMapPresenceListener( this ));
        rosterMapListeners = new Vector<RosterDisplay>();
        
				// Bind RosterMap to server
				InfoQueryBuilder iqBuilder = new InfoQueryBuilder();
				IQBean iqBean = new IQBean( cb );
				RosterBean rosterBean = new RosterBean();
				rosterBean.setIQBean( iqBean );
				rosterBean.addRosterListener( this );
    }

    /**
    * @param jid The key whose presence in the map is to be tested.
    * @return true or false
    */
    public boolean isPresent( JID jid )
    {
        return containsKey( JIDUtil.removeResource( jid ));
    }

    /**
    * Add the JID, RosterEntry to the RosterMap.  The JID is stripped
    *         of its resource before being added as a key in the map.
    * @param jid The key to be added.
    * @param rosterEntry The RosterEntry for the item that the JID represents.
    */
    public void addRosterEntry( JID jid, RosterEntry rosterEntry )
    {
        Object obj = put( JIDUtil.removeResource( jid ), rosterEntry );
    }

    /**
    * Remove the key from the RosterMap.  The JID is stripped of its
    *         resource before the lookup.
    */
    public RosterEntry removeRosterEntry( JID jid )
    {
        Object entry = remove( JIDUtil.removeResource( jid ));
        if ( entry == null )
        {
            return null;
        }
        return ( RosterEntry )entry;
    }

    /**
    * @param jid
    * @return The RosterEntry associated with jid, or null if jid is not
    *       in the map.
    */
    public RosterEntry getRosterEntry( JID jid )
    {
        Object entry = get( JIDUtil.removeResource( jid ));
        if ( entry == null )
        {
            return null;
        }
        return ( RosterEntry )entry;
    }

    public ConnectionBean getConnectionBean()
    {
        return cb;
    }

    public boolean isOnline( JID jid )
    {
        if ( !isPresent( jid ))
            return false;
        if ( getRosterEntry( jid ).getType().equals( kPresenceTypeOnline ))
            return true;
        return false;
    }

    public String toString()
    {
        String result = new String( "" );
        for ( Enumeration keyEnum = keys();keyEnum.hasMoreElements();)
        {
            if ( result.equals( "" ))
                result = ( keyEnum.nextElement() ).toString();
            else
                result += "|" + ( keyEnum.nextElement() ).toString();
        }

        return result;
    }

    /**
    * Add a RosterMapListener to be notified when RosterMap changes
    * @param l The RosterMapListener to be added.
    */
    public void addRosterMapListener( RosterDisplay l )
    {
        rosterMapListeners.addElement( l );
    }

    public void deleteRosterMapListener( RosterDisplay l )
    {
        rosterMapListeners.removeElement( l );
    }

    /**
    * Notify change listeners by calling their buildRoster() method
    */
    public void buildRoster()
    {
        for ( Enumeration e = rosterMapListeners.elements();e.hasMoreElements();)
        {
            (( RosterDisplay )e.nextElement() ).buildRoster( this );
        }
    }

    /**
    * Notify change listeners by calling their repaintRoster() method
    */
    public void repaintRoster()
    {
        for ( Enumeration e = rosterMapListeners.elements();e.hasMoreElements();)
        {
            (( RosterDisplay )e.nextElement() ).repaintRoster();
        }
    }

    /**
    * Notify change listeners by calling their resetRoster() method
    */
    public void resetRoster()
    {
        for ( Enumeration e = rosterMapListeners.elements();e.hasMoreElements();)
        {
            (( RosterDisplay )e.nextElement() ).resetRoster();
        }
    }

    /**
    * Callback method when a specific number of Roster items have changed.
    * @param r The Roster sent by the server that advertised a change.
    *          Will contain only the changed items.
    */
    public void changedRoster( Roster r )
    {
        logger.debug( "Roster Changed" );
				RosterItem ri = null;
				JID itemJID = null;

        for ( Enumeration e = r.items();e.hasMoreElements();)
        {
            ri = ( RosterItem )e.nextElement();
            logger.debug( "Add/modify rosterMap with: " + ri );
            String subscriptionType = ri.getSubscriptionType();
						// Entry to be removed
						if( subscriptionType != null && subscriptionType.equals( "remove" ))
						{
							removeRosterEntry( ri.getJID());
							logger.debug( "Remove from rosterMap: " + ri );
							continue;
						}
						
					  itemJID = ri.getJID();
            // Item already exists
            if ( isPresent( itemJID ))
            { 
							// update with new entry adds group
						  getRosterEntry( itemJID ).setRosterItem( ri );
						}
						else
            { // created new entry with RI for Presence handling
							addRosterEntry( itemJID, new RosterEntry( ri ));
				    }					
					if ( !ri.enumerateGroups().hasMoreElements())
					{
						processRosterItemSansGroup( ri );
					}
        }
        buildRoster();
			}


    /**
    * Callback method when a complete Roster is initializing, or
    *        replaced by the server.
    */
    public void replacedRoster( Roster r )
		{
        Enumeration e = r.items();
        logger.debug( "Roster replaced/loaded" );
        RosterItem ri = null;

        while ( e.hasMoreElements())
        {
            ri = ( RosterItem )e.nextElement();
            addRosterEntry( ri.getJID(), new RosterEntry( ri ));
						// Group not set
						if ( !ri.enumerateGroups().hasMoreElements())
						{
							processRosterItemSansGroup( ri );
						}
        }
        logger.debug( "Roster Map: \n" + toString());
				buildRoster();
    }

	//---------------------------------------
    // Method name:  	changeRosterItem
	// 	Generates a new roster item
    //---------------------------------------
	private RosterItem changeRosterItem( RosterItem ri, String group, 
		String subscriptionType, String name )
	{
		RosterItem newRI = null;
		RosterItemBuilder riBuilder = new RosterItemBuilder();
		// Original RI attributes
		riBuilder.copyItem( ri );
		// New group
		if( group != null )
			riBuilder.addGroup( group );
		// New subscription criteria
		if( subscriptionType != null )
			riBuilder.setSubscriptionType( subscriptionType );
		// New friendly name
		if( name != null )
			riBuilder.setFriendlyName( name );
		try
		{
			newRI = riBuilder.build();
		}
		catch( Exception e )
		{
			logger.error( "RosterItemBuilderException:" + e );
		}

		logger.debug( "New ri built: " + newRI );

		return newRI;
	}

	//---------------------------------------
    // Method name:  	processRosterItemSansGroup()
	// 	Performs additional processing when an 
	//	incoming RosterItem does not contain group
	//	setting.  
    //---------------------------------------
	private void processRosterItemSansGroup( RosterItem ri )
	{
		String name = null;
		String baseGroup = "";
		
		JID jid = ri.getJID();
		String companyID = JIDUtil.getCompanyID( jid );
		String userID = JIDUtil.getUserID( jid );
		String[] classNames = ((AuthResultBean) SystemDataBean.getAttribute( KEY_AUTHRESULT )).getClassNames();
		String[] deptNames = ((AuthResultBean) SystemDataBean.getAttribute( KEY_AUTHRESULT )).getDeptNames();
		
		// Get member name
		DbTableModel dtm = getUserProfile( companyID, userID );
		if( dtm.getRowCount() == 1 )
		{ // Got user profile
			name = ( String ) dtm.getValueAt( 0, 0 );
			int classNameIndex = (( Integer ) dtm.getValueAt( 0, 1 )).intValue();
			int deptNameIndex = (( Integer ) dtm.getValueAt( 0, 2 )).intValue();
						
			// Set base group name using class name
			if( classNameIndex < classNames.length )
				baseGroup = classNames[classNameIndex];
						
			// Modify base group name using department name
			if( deptNameIndex < deptNames.length  && deptNameIndex > 0)
				baseGroup += (baseGroup.equals( "" ) ? deptNames[deptNameIndex] : 
					DOT + deptNames[deptNameIndex]);
				
		}
		
		// Generate RosterItem with the group and name from the user profile
		RosterItem riNew = changeRosterItem( ri, baseGroup,
			null, name );
		if( riNew == null )
			return;

				// Prep item(s) to be used in roster update request
    	Vector<RosterItem> updateItems = new Vector<RosterItem>();

		// Add the new RI
 	   	updateItems.addElement( riNew );
		
		// Send update request!
        JbUser.updateRoster( cb, updateItems );
	}
	
	//---------------------------------------
    // Method name:  	getUserProfile()
	// 	Acquires member profile name and user type
	//	based on passed parameters.  Returns a 
	// 	DbTableModel containing retrieved name 
	// 	and indexes to class and department names.
    //---------------------------------------
    private DbTableModel getUserProfile( String companyID, String userID )
    {
        // Set up request bean for procedure
        RequestBeanSP requestBeanSP = new RequestBeanSP( authInputBean );

        // Configure parameters (0 = string)
        requestBeanSP.setName( "ROSTER_GetUserProfile" );
        requestBeanSP.addParm( 0, companyID );
        requestBeanSP.addParm( 0, userID );

        // Process stored proc
        ExecActionSP execActionSP = new ExecActionSP( requestBeanSP );
        execActionSP.execute();

        // Check for resultset
        // Build resultset from cached row set
        ResponseBean responseBean = execActionSP.getResponseBean();
        CachedRowSet crs = null;

        if( ( responseBean != null) &&
                responseBean.getStatusCode() ==  0)
        {
            crs = ((ResponseBeanSP) responseBean ).getCachedRowSet();
        }
        else if( responseBean != null )
            // Show error message
        {
            String msg = ExecActionSP.MESSAGE
                + responseBean.getStatusCode();

            MessageDialog msgDialog = new MessageDialog( ExecActionSP.TITLE,
            		responseBean.getStatusCode(), msg );

            msgDialog.showDialog();
        }

        // Populate model with data
        return new DbTableModel( crs );
    }
}
