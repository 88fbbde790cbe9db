/*
 * Shows a list of online roster contacts, a message box and a read-only conference room field, for
 * picking people to invite. setJID stores the user's JID, fills the room from
 * JIDUtil.buildConferenceRoom, adds exclusions and then rebuilds the list. The list is built from
 * the static roster map, skipping the admin and the user. Exclusions are compared on JIDs with the
 * resource removed. Callers read the result back through getMessage, getRoom and getSelectedJIDs.
 */
package support;

import core.RosterEntry;
import core.RosterMap;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;
import org.jabber.jabberbeans.RosterItem;
import org.jabber.jabberbeans.RosterItemBuilder;
import org.jabber.jabberbeans.util.JID;

import shared.JIDUtil;
import shared.SystemUtil;

public class ConferencePanelBasic extends JPanel {

    private static final long serialVersionUID = 1L;
    private static final String kPresenceTypeOnline = "online";
	
	private static final String KEY_ADMINJID = "Admin.JID";

    private JID jid;
    private DefaultListModel listModel;
    private JList list;
    private JTextArea message;
    private JLabel listLabel, messageLabel;
    /**
     * Holds resource-stripped JIDs; addExclusion does not check for duplicates, so the same JID
     * can appear more than once.
     */
    private Vector<String> exclusions = new Vector<String>();
    private JTextField room;
    private JLabel roomLabel;
    private JPanel roomPanel;
    
	private static final String KEY_ROSTERMAP = "RosterMap";
	private static final String KEY_TOOLTIP = "Conference.Invite.Tooltip"; 
	private static final String KEY_ROOM = "Conference.Invite.Room";  

	/**
	 * These statics are read from SystemDataBean once, at class load, so every panel shares the
	 * same room label, tooltip and roster map.
	 */
	private static final String LABEL_ROOM = (String)SystemDataBean.getAttribute(KEY_ROOM);
	private static RosterMap rosterMap = (RosterMap) SystemDataBean.getAttribute(KEY_ROSTERMAP);
    private static final String TOOLTIP = (String)SystemDataBean.getAttribute(KEY_TOOLTIP);
    
    // define log
    static Logger logger;

    public ConferencePanelBasic() {
    	/** Constructor -- no JID argument 
    	 *  Class is used when a JID is not known at startup of the application.  
    	 */
        logger = Logger.getLogger( getClass().getName() );

        // create list objects
        listLabel = new JLabel( "", SwingConstants.LEFT );
        listModel = new DefaultListModel();
        list = new JList( listModel );
        list.setCellRenderer( new CustomCellRenderer() );
        // Matches the list background to the panel so the rows of check boxes blend in.
        list.setBackground( getBackground() );
        // create message objects
        messageLabel = new JLabel( "", SwingConstants.LEFT );
        message = new JTextArea( "", 4, 30 );
        message.setLineWrap( true );
        message.setWrapStyleWord( true );

        // create room objects
        roomLabel = new JLabel( LABEL_ROOM, SwingConstants.LEFT );
        room = new JTextField( 50 );
        // Disabled so the user can see the room but not edit it; only setRoom changes its text.
        room.setEnabled( false );

        // assemble panel
        setLayout( new BorderLayout( 10, 20 ) ); 
        JPanel panel;
        
        //  Set list on top
        panel = new JPanel( new BorderLayout( 0, 5 ) );
        panel.add( listLabel, BorderLayout.NORTH );
        JScrollPane scrollPane = new JScrollPane( list );
        scrollPane.setPreferredSize( new Dimension( 150, 125 ) );
        panel.add( scrollPane, BorderLayout.CENTER );        
        add( panel, BorderLayout.NORTH );        
        // Put message in the center
        panel = new JPanel( new BorderLayout( 0, 5 ) );
        panel.add( messageLabel, BorderLayout.NORTH );
        panel.add( new JScrollPane( message ), BorderLayout.CENTER );
        add( panel, BorderLayout.CENTER );
        //  Put room at the bottom
        roomPanel = new JPanel( new BorderLayout( 0, 5 ) );
        roomPanel.add( roomLabel, BorderLayout.NORTH );
        roomPanel.add( room, BorderLayout.CENTER );
        add( roomPanel, BorderLayout.SOUTH );      
    }

    // Constructor that accepts jid
    public ConferencePanelBasic( JID jid ) {
    	// Builds the components first, so setJID can fill the room and list.
    	this();  //call my GUI constructor whose labels are empty
        setJID( jid );  // calls setJID method
    }

    /*
     *  This is a public method for setting the JID
     *  It also sets the room, the exclusions and builds the list.
     */
    public void setJID( JID jid ) { 
    	
        // A null JID leaves the panel as the constructor built it: empty list, empty room.
        if( jid != null ) {
            this.jid = jid;
            setRoom( JIDUtil.buildConferenceRoom( jid) );
            addExclusions();
            buildList();
        }
    }
    
    /*
     *  Set Label on java swing componet.  This parameter lable will be dependent on what 
     *  calling the panel. 
     */
    public void setListLabel( String text ) {
    	listLabel.setText(text);
    }    
    
    public void setListSelectionMode(int selectionMode) {
    	list.setSelectionMode(selectionMode);
    }
    
    public void setMessageLabel( String text ) {
        messageLabel.setText( text );
    }
    
    public String getMessage() {
        return message.getText();
    }
    
    public void setMessage( String text ) {
        message.setText( text );
    }
    
    public String getRoom() {
        return room.getText();
    }
    
    public void setRoom( String text ) {
    	// Null is ignored, so the room keeps its previous text.
    	if (text != null) {
    		room.setText( text );
    	}
    }
    
    public void setRoomVisible( boolean visible ) {
        roomPanel.setVisible( visible );
    }
    
    /**
     * Reads the jid field, so call it only after the JID is set, as setJID does; with no JID set,
     * a null is passed on to addExclusion.
     */
    public void addExclusions() {
        // exclude admin
        addExclusion( (JID) SystemDataBean.getAttribute( KEY_ADMINJID ) );
        // exclude self ( my jid )
        addExclusion( jid );
    }
    
    public void addExclusion( JID jid ) {
        exclusions.addElement( JIDUtil.removeResource( jid ) );
    }
    
    public void removeExclusion( JID jid ) {
        // Vector.removeElement removes only the first match, so a JID added twice stays excluded
        // after one call.
        exclusions.removeElement( JIDUtil.removeResource( jid ) );
    }
        
    public void buildList() {
        // Cleared first so repeated calls, such as after each setJID, do not duplicate rows.
        listModel.clear();
        RosterEntry entry;
        RosterItem rosterItem;
        Enumeration enumeration = rosterMap.elements();
        while( enumeration.hasMoreElements() ) {
            entry = (RosterEntry) enumeration.nextElement();
            // Only entries whose type equals "online" exactly, case-sensitively, are listed;
            // others are skipped.
            if( entry.getType().equals( kPresenceTypeOnline ) ) {
                rosterItem = entry.getRosterItem();
                // Checked on the bare JID, so user@host/desk is skipped when user@host is
                // excluded.
                if( !isExcluded( rosterItem.getJID() ) ) {
                    addList( rosterItem );
                }
            }
        }
    }
 
    /**
     * Drops each row whose JID JIDUtil.isClient reports true, leaving the other rows in their
     * order.
     */
    public void removeClients() {
    	RosterItem rosterItem;
    	// walk backwards so removals do not skip the following element
    	for( int i = listModel.size() - 1; i >= 0; i-- ) {
    		rosterItem = (RosterItem) listModel.getElementAt( i );
    		if (JIDUtil.isClient(rosterItem.getJID() )) {
    			listModel.removeElementAt( i );
    		}
    	}
    }
    
  
    public void addList( RosterItem rosterItem ) {
       // Null items are ignored; addList(JID) relies on this when building the item fails.
       if( rosterItem != null ) {
            listModel.addElement( rosterItem );
        }
    }
 
    
    /*
     *  Adds a JID to the list by building a roster item for it.
     */
    
    public void addList( JID jid ) {
    	
        RosterItem item = null;
        RosterItemBuilder rb = new RosterItemBuilder();
        
        rb.setJID(jid);
        // The renderer shows this friendly name: the name part of the JID, URL-decoded.
        rb.setFriendlyName( SystemUtil.urlDecode( JIDUtil.getName(jid)  ));
        try {
        	item = rb.build();
        } catch (Exception e) {
	        // On failure the item stays null, so the call below adds nothing and the list is
	        // unchanged.
	        logger.warn(e.getClass() + e.getMessage());
	    }
        this.addList( item );
    }
    
    private boolean isExcluded( JID jid ) {
        return exclusions.contains( JIDUtil.removeResource( jid ) );
    }
    
    
    public Vector<JID> getSelectedJIDs() {
        Vector<JID> jids = new Vector<JID>();
        // Selected rows come back in index order; with nothing selected the returned vector is
        // empty.
        Object[] rosterItems = list.getSelectedValues();
        for( int i = 0; i < rosterItems.length; i++ ) {
            jids.addElement( ((RosterItem) rosterItems[i]).getJID() );
        }
        return jids;
    }
    
    /**
     * Draws every row with this one JCheckBox, resetting its text, state and font on each call;
     * the tooltip is the same for all rows.
     */
    class CustomCellRenderer extends JCheckBox implements ListCellRenderer {
    	
		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
            RosterItem rosterItem = (RosterItem) value;
            setText( rosterItem.getFriendlyName() );
            setToolTipText( TOOLTIP );
            // The check mark mirrors list selection, so ticking a row is the same as selecting it.
            setSelected( isSelected );
            setEnabled( list.isEnabled() );
            setFont( list.getFont() );
            setOpaque( true );
            return this;
        }
    }
}
