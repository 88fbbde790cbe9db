/*
 * Builds and shows a frame with one member's profile: either a fixed message wrapped in a simple
 * HTML table, or a page loaded from a configured URL. Every setting, including the error texts,
 * the frame title, the size and the allowed protocols, is read from SystemDataBean attributes. The
 * constructor first checks the member ID, and then checks the URL's protocol through isValid. On
 * either failure it shows a warning and returns before any layout, so the frame is never sized or
 * made visible. A failed page load falls back to buildHTML with an error text.
 */
package core;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import shared.InputUtil;
import shared.SystemUtil;

import support.GuiUtilities;
import support.HTMLDisplay;
import support.HsJFrame;
import support.HsJOptionPane;
import support.SystemDataBean;

// Purpose:
//  To display a member profile page
//  with result of processing the URL provided by the client
//
// Constructor arguments:
//
// String companyID
//   Company identifying string
//
// String memberID
//   Identifying string for member
//
// Locale locale
//   Currently selected locale

public class MemberProfile extends HsJFrame
{
	private static final long serialVersionUID = 1L;

	private static final String EMPTY = "";
	private static final String SLASH = "/";

    private static final String KEY_VALIDPROTOCOL = "Protocol.Valid.List2";
    private static final String KEY_ERRORTITLE = "Member.Profile.Error.Title";
    private static final String KEY_ERRORMESSAGE1 = "Member.Profile.Error.Message1";
    private static final String KEY_ERRORMESSAGE2 = "Member.Profile.Error.Message2";
    private static final String KEY_ERRORMESSAGE3 = "Member.Profile.Error.Message3";
	/**
	 * These static texts are read once, when the class is first loaded, so later changes to the
	 * attributes are not seen by them.
	 */
	private static final String ERRORTITLE = (String) SystemDataBean.getAttribute( KEY_ERRORTITLE );
    private static final String ERRORMESSAGE1 = (String) SystemDataBean.getAttribute( KEY_ERRORMESSAGE1 );
    private static final String ERRORMESSAGE2 = (String) SystemDataBean.getAttribute( KEY_ERRORMESSAGE2 );
    private static final String ERRORMESSAGE3 = (String) SystemDataBean.getAttribute( KEY_ERRORMESSAGE3 );

	private static final String KEY_MEMBERPROFILEURL = "Member.Profile.URL";
	private static final String KEY_MEMBERPROFILETITLE = "Member.Profile.Title";
	private static final String KEY_MEMBERPROFILEFRAMESIZE = "Member.Profile.FrameSize";
	private static final String KEY_MEMBERPROFILEID = "Member.Profile.MemberID";
	private static final String KEY_MEMBERPROFILEMSG = "Member.Profile.MSG";
	private static final String KEY_DIALOGSTYLESHEET = "Member.Profile.Stylesheet";
	private static final String KEY_USERID = "UserID";
	private static final String KEY_USERPASSWORD = "UserPassword";
	private String frameTitle = (String) SystemDataBean.getAttribute( KEY_MEMBERPROFILETITLE );
	/**
	 * The instance fields are read each time a frame is created, before the constructor body runs.
	 * A missing or non-numeric frame size attribute makes parseInt throw here, so no frame is
	 * built.
	 */
	private int frameSize = Integer.parseInt((String) SystemDataBean.getAttribute( KEY_MEMBERPROFILEFRAMESIZE ));
	private String memberProfileURL = (String) SystemDataBean.getAttribute( KEY_MEMBERPROFILEURL );
	private String memberProfileID = (String) SystemDataBean.getAttribute( KEY_MEMBERPROFILEID );
    private String memberProfileMsg = (String) SystemDataBean.getAttribute( KEY_MEMBERPROFILEMSG );
	private String DIALOGSTYLESHEET = (String) SystemDataBean.getAttribute( KEY_DIALOGSTYLESHEET );
	private String userID = (String) SystemDataBean.getAttribute( KEY_USERID );
	private String userPassword = (String) SystemDataBean.getAttribute( KEY_USERPASSWORD );
	/**
	 * Holds the protocol prefixes that isValid accepts, parsed from one attribute string by
	 * InputUtil.parseVector.
	 */
	private Vector<String> validProtocol = 
		InputUtil.parseVector((String) SystemDataBean.getAttribute( KEY_VALIDPROTOCOL ));

    // Logger
    static Logger logger = Logger.getLogger( MemberProfile.class );

	//------------------------------------------------------------------------
	// Method name:  	MemberProfile()
	//
	// Input args:		companyID
	//                  memberID
	//                  locale
	//                     
	// Output args:     None
	//
	// Description:  	Constructor accepting companyID, memberID and locale
	//
	//------------------------------------------------------------------------

	public MemberProfile( String companyID, String memberID, Locale locale )
	{
		String nwHTML = null;

		// Validate data
		if( memberID == null || memberID.equals( EMPTY ))
		{
			HsJOptionPane.showMessageDialog( null, ERRORMESSAGE1, ERRORTITLE, 
				JOptionPane.WARNING_MESSAGE);
				
			// Returning from the constructor leaves an object that was built but never laid out or
			// shown.
			return;
		}

			// ------
			// Validate URL
			// ------
			if( memberProfileURL != null && !memberProfileURL.equals( EMPTY ))
			{
				// The protocol check runs only when a URL is configured. A null or empty URL is
				// not an error; it selects the static message display further down.
				if( !isValid( memberProfileURL ))
				{
					HsJOptionPane.showMessageDialog( null, ERRORMESSAGE2,
						ERRORTITLE,JOptionPane.WARNING_MESSAGE);
					
					return;
				}
			}

		// ------
		// Layout panel
		// ------
        String htmlStart = "<html><head></head><body><table>";
        htmlStart += "<tr><td width=20%></td>";
        String htmlMiddle = "<td height=300>" + memberProfileMsg + "</td>";
        String htmlEnd = "<td width=15%></td></tr>";
        htmlEnd += "</table></body></html>";
		nwHTML = htmlStart + htmlMiddle + htmlEnd;
		HTMLDisplay htmlPanel = new HTMLDisplay( null,DIALOGSTYLESHEET);
		
		getContentPane().add( htmlPanel );

		// ------
		// Customize frame
		// ------
		setTitle( frameTitle );

		// The prefix and the member ID are joined with no separator, so the prefix must carry its
		// own spacing or punctuation.
		htmlPanel.setCenterLabel( memberProfileID + memberID );

		// Dynamic (default) or static display?
		if( memberProfileURL == null || memberProfileURL.equals( EMPTY ))
			// Static display of the member profile message
			htmlPanel.setText( buildHTML( memberProfileMsg ));
			
			else
			{
				// Dynamic display from hyperlink
				// Directory
				if( memberProfileURL.endsWith( SLASH ))
				{
					// Add key values
					memberProfileURL += "CO=" + SystemUtil.urlEncode( companyID ) + "&LC=" + locale.toString();
					// The key pairs are added only when the URL ends in a slash, and no question
					// mark is inserted. For example, a URL ending "profile/" with locale en_US
					// becomes "profile/CO=<company>&LC=en_US&UID=...&UPW=...&MID=<member>". A URL
					// without a trailing slash is loaded exactly as configured.
					memberProfileURL += "&UID=" + SystemUtil.urlEncode( userID ) + "&UPW=" + SystemUtil.urlEncode( userPassword );
					memberProfileURL += "&MID=" + SystemUtil.urlEncode( memberID );
				}

				// Password is masked in log output
				logger.debug( "Retrieving member profile with URL:" + 
					memberProfileURL.replace( "&UPW=" + SystemUtil.urlEncode( userPassword ), "&UPW=****" ));
				
				try
				{
			        // Any exception from loading the page is caught, so a bad or unreachable URL
			        // does not stop the frame from being shown.
			        htmlPanel.getTextPane().setPage( memberProfileURL );
				}
				catch( Exception e )
				{
					logger.error( "Problem in accessing member data at: " + 
								  memberProfileURL.replace( "&UPW=" + SystemUtil.urlEncode( userPassword ), "&UPW=****" ));
						
					// The fallback text shows the third error message, then the URL with the
					// password masked, then a blank line, then the normal profile message.
					htmlPanel.setText( buildHTML( ERRORMESSAGE3 + 
						memberProfileURL.replace( "&UPW=" + SystemUtil.urlEncode( userPassword ), "&UPW=****" ) + "<BR>&nbsp;<BR>"
						+ memberProfileMsg ));
				}
			}
			
			// Logs whatever the pane holds at this point, which is either the static HTML or the
			// result of setPage.
			logger.debug( "Member HTML:" + htmlPanel.getText() );
			
			// -----------------------------
			// Display component
			// -----------------------------
		    GuiUtilities.setFrameSize(this, frameSize, frameSize);
			// The frame is sized square, frameSize by frameSize, and centred before setVisible
			// shows it.
			GuiUtilities.centerOnScreen( this );
			setVisible(true);
	}

	//------------------------------------------------------------------------
	// Method name:  	isValid()
	//
	// Input args:		URL to evaluate
	//                     
	// Output args:     True if URL starts with a valid protocol
	//
	// Description:  	Evaluates URL for valid protocol
	//
	//------------------------------------------------------------------------

    public boolean isValid( String URL )
    {
		boolean flag = false;
		Enumeration elements = validProtocol.elements();

		while( elements.hasMoreElements())
		{
			String elem = (( String ) elements.nextElement()).trim();
            if( URL.toLowerCase().startsWith( elem )) 
            {
				flag = true;
                break;
            }
        }

        return flag;
    }

    //------------------------------------------------------------------------
    // Method name:     buildHTML()
    //
    // Input args:      Message to be displayed
    //                     
    // Output args:     HTML string
    //------------------------------------------------------------------------
    private String buildHTML( String msg )
    {
        // Wraps msg in one table row of three cells: a 20% left spacer, a content cell 300 high,
        // and a 15% right spacer. msg is inserted verbatim, so it may carry its own markup.
        String htmlStart = "<html><head></head><body><table>";
        htmlStart += "<tr><td width=20%></td>";
        String htmlMiddle = "<td height=300>" + msg + "</td>";
        String htmlEnd = "<td width=15%></td></tr>";
        htmlEnd += "</table></body></html>";
        String htmlOutput = htmlStart + htmlMiddle + htmlEnd;

        return htmlOutput;
    }

}
