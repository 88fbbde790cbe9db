package core;

import org.apache.log4j.Logger;
import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.Packet;
import org.jabber.jabberbeans.PacketEvent;
import org.jabber.jabberbeans.PacketListener;
import org.jabber.jabberbeans.Presence;
import org.jabber.jabberbeans.RosterItem;
import org.jabber.jabberbeans.RosterItemBuilder;
import org.jabber.jabberbeans.util.JID;

import shared.AuthResultBean;
import shared.JIDUtil;
import shared.JbUser;
import shared.SystemUtil;

import support.SystemDataBean;

/**
* Used to handle Presence Packets, keep track of who's online, and what
*        type of presence user has to send out messages.
*/
public class RosterMapPresenceListener implements PacketListener
{

    private RosterMap rosterMap;
    private ConnectionBean cb;
    static Logger logger = Logger.getLogger( RosterMapPresenceListener.class );

    private static final String kPresenceTypeOnline = "online";
    private static final String kPresenceTypeOffline = "offline";
    private static final String kPresenceTypeUnavailable = "unavailable";
	private static final String kPresenceTypeSubscribe = "subscribe";
	private static final String kPresenceTypeSubscribed = "subscribed";
	private static final String kPresenceTypeUnsubscribe = "unsubscribe";
	private static final String kPresenceTypeUnsubscribed = "unsubscribed";
	private static final String kPresenceTypeProbe = "probe";
	private static final String kPresenceTypeError = "error";
    private static final String kPresenceShowChat = "chat";
    private static final String kPresenceShowEmpty = "";
    private static final String kPresenceStatusAvailable = "Available";
    private static final String kPresenceStatusDisconnected = "Disconnected";

	// System data keys
	private static final String KEY_AUTHRESULT = "Auth.Result.Bean";

	private static final char DOT = '.';
	private String clientClassName = "";
	private String[] classNames;

    public RosterMapPresenceListener( RosterMap rm )
    {
        rosterMap = rm;
        cb = rm.getConnectionBean();
		classNames = ((AuthResultBean) SystemDataBean.getAttribute( KEY_AUTHRESULT )).getClassNames();
		clientClassName = classNames[0]; 
    }

    /**
    * Handles any incoming Packet from the server.  Only Presence
    *        packets will be handled, all others will be discarded.
    */
    @Override
    public void receivedPacket( PacketEvent e )
    {
        Packet p = e.getPacket();

        // Filter all but Presence packets
        if ( !( p instanceof Presence ))
            return;

        logger.debug( "Presence packet received: " + p );

        String type = (( Presence )p ).getType();
        String show = (( Presence )p ).getStateShow();
        String status = (( Presence )p ).getStatus();
        JID jid = (( Presence )p ).getFromAddress();
				boolean client = JIDUtil.isClient( jid );
				
		// See if sent as request to be added to buddy list
		// Reciprocate!
		if( type != null && type.equals( kPresenceTypeSubscribe ))
		{	
			JbUser.sendPresence( cb, jid, kPresenceTypeSubscribed, null, null );
			JbUser.sendPresence( cb, jid, kPresenceTypeSubscribe, null, null );
			logger.debug( "Rcd: grant subscribe, reverse subscribe, return" );
			return;
		}
			
        // Ignore presence from JIDs not in the roster
        if ( !rosterMap.isPresent( jid ))
        {
            logger.debug( "Rcd: jid not in rostermap, return" );
            return;
        }

        logger.debug( "Rcd: jid IN rostermap" );
        logger.debug( "Rcd: presence packet:" + p );
        RosterEntry rosterEntry = rosterMap.getRosterEntry( jid );
        if (rosterEntry == null)
        {
        	logger.error( "Roster entry is null:" + rosterEntry );
        	return;
        }
        
        // Available
        if ( type == null )
        {
            logger.debug( "Rcd: type=null ie available" );
            // Show Packet
            // Shown as empty for now...
			type = kPresenceTypeOnline;
            if ( show == null )
            {
                show = kPresenceShowEmpty;
            }
            // Status Message
            if ( status == null )
            {
                status = kPresenceStatusAvailable;
            }

            updateUserStatus( jid, type, show, status );
						rosterMap.repaintRoster();
						// Client update group
						if( client )
						{
							RosterItem ri = rosterEntry.getRosterItem();
							String friendlyName = SystemUtil.urlDecode( JIDUtil.getName( jid ));
							String opName = JIDUtil.getOperatorName( jid );
							if( !opName.equals( "$QUEUE" ))
								opName = SystemUtil.urlDecode( opName );

							rosterEntry.setRosterItem( changeRosterItem( ri, 
								clientClassName + DOT + opName, null, friendlyName ));
						
							// Adjust roster first time client shows
							rosterMap.resetRoster();
							rosterMap.buildRoster();
						}
        }
        else
        {
            logger.debug( "Rcd: type NOT null" );
					// unavailable, subscribe, subscribed, unsubscribe, unsubscribed, probe, error
            if ((( type.equals( kPresenceTypeUnavailable )) ||
				( type.equals( kPresenceTypeSubscribe )) ||
				( type.equals( kPresenceTypeSubscribed)) ||
				( type.equals( kPresenceTypeUnsubscribe)) ||
				( type.equals( kPresenceTypeUnsubscribed)) ||
				( type.equals( kPresenceTypeProbe)) ||
				( type.equals( kPresenceTypeError))) == false )
            {
                // Show Packet
                // Shown as empty for now...

                type = kPresenceTypeOnline;

                if ( show == null )
                {
                    show = kPresenceShowEmpty;
                }

                // Status Message
                if ( status == null )
                {
                    status = kPresenceStatusAvailable;
                }

                updateUserStatus( jid, type, show, status );
								rosterMap.repaintRoster();
								// Client update group
								if( client )
								{
									RosterItem ri = rosterEntry.getRosterItem();
									String friendlyName = SystemUtil.urlDecode( JIDUtil.getName( jid ));
									String opName = JIDUtil.getOperatorName( jid );
									if( !opName.equals( "$QUEUE" ))
										opName = SystemUtil.urlDecode( opName );
	
									rosterEntry.setRosterItem( changeRosterItem( ri, 
										clientClassName + DOT + opName, null, friendlyName ));
								}
            }
            else if ( type.equals( kPresenceTypeUnavailable ))
            {

                // Show Packet
                // Shown as empty for now...

                type = kPresenceTypeOffline;

                if ( show == null )
                {
                    show = kPresenceShowEmpty;
                }

                // Status Message
                if ( status == null )
                {
                    status = kPresenceStatusDisconnected;
                }

                updateUserStatus( jid, type, show, status );
                rosterMap.repaintRoster();
                // Update client group header
                if( client )
                	rosterMap.buildRoster();
            }
        }

        logger.debug( "Rcd: end exit" );
    }
    
    public void sentPacket( PacketEvent e )
    {}

    public void sendFailed( PacketEvent e )
    {}

    /**
    * Update the User's Status based on an incoming Presence Packet.
    * @param jid JID of the user who's Presence changed.
    * @param type Type of Presence.
    * @param show State/Subtype of the Presence.
    * @param status Status line.
    */
    private void updateUserStatus( JID jid, String type, String show, String status )
    {
        RosterEntry rosterEntry = rosterMap.getRosterEntry( jid );
		rosterEntry.setType( type );
        rosterEntry.setShow( show );
        rosterEntry.setStatus( status );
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
		riBuilder.setJID( ri.getJID());
		riBuilder.setSubscriptionType( ri.getSubscriptionType());
		riBuilder.setWaitingStateType( ri.getWaitingStateType());
		riBuilder.setFriendlyName( ri.getFriendlyName());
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
		
		logger.debug( "RosterMapPresenceListener: New ri built: " + newRI );
		return newRI;
	}
}
