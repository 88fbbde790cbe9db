/*
 * Shows the transcript of one support session as HTML in an HTMLDisplay, for the row at index in
 * the given JTable. showTranscript reads the row's fields straight from the table when it has
 * several columns. When it has only one column, it treats that column as a session ID and loads
 * the remaining fields through the SESSION_GetTranscript stored procedure. The transcript XML is
 * URL-decoded, its ampersands are replaced, and it is run through the configured XSL together with
 * labelled header lines. Labels, the date format, the enabled flags and the XSL path are all read
 * from SystemDataBean once, when the class loads.
 */
package core;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.sql.rowset.CachedRowSet;
import javax.swing.JTable;

import org.apache.log4j.Logger;

import shared.AuthInputBean;
import shared.AuthResultBean;
import shared.DbTableModel;
import shared.HTMLLinkExtractor;
import shared.JIDUtil;
import shared.MailUtilities;
import shared.RequestBeanSP;
import shared.ResponseBean;
import shared.ResponseBeanSP;
import shared.SystemUtil;

import support.ExecActionSP;
import support.HTMLDisplay;
import support.MessageDialog;
import support.SystemDataBean;

public class HistoryTranscript extends HTMLDisplay {

	// GUI elements
	JTable table;

	// variables
	private int index = 0;
	private static final long serialVersionUID = 1L;
	/**
	 * Separator between a label and its value in the header lines, for example DATEHEADER + ":  "
	 * + the formatted start time.
	 */
	private String COLON = ":  ";
	/**
	 * Marks a field with no value; a header line is built only when the value differs from this.
	 */
	private String EMPTY = "";
	private static final String ENC = "UTF-8";

	// keys for retrieve info from systembean
	private static final String KEY_HISTORYTRANSCRIPTCASE = "History.Transcript.CaseID"; 
	private static final String KEY_HISTORYTRANSCRIPTMEMBER = "History.Transcript.MemberID"; 
	private static final String KEY_HISTORYTRANSCRIPTSESSION = "History.Transcript.SessionID"; 
	private static final String KEY_HISTORYTRANSCRIPTDATE = "History.Transcript.Date"; 
	private static final String KEY_HISTORYTRANSCRIPTDATEFORMAT = "History.Transcript.Date.Format"; 
	private static final String KEY_HISTORYTRANSCRIPTSTYLESHEET = "History.Transcript.Stylesheet"; 
	private static final String KEY_HISTORYTRANSCRIPTXSL = "History.Transcript.XSL"; 
	private static final String KEY_AUTHRESULT = "Auth.Result.Bean";
	
	// values obtained from SystemDataBean
	private static final String CASEHEADER = (String) SystemDataBean
			.getAttribute(KEY_HISTORYTRANSCRIPTCASE);
	
	private static final String MEMBERHEADER = (String) SystemDataBean
			.getAttribute(KEY_HISTORYTRANSCRIPTMEMBER);
	private static final String SESSIONHEADER = (String) SystemDataBean
			.getAttribute(KEY_HISTORYTRANSCRIPTSESSION);
	private static final String DATEHEADER = (String) SystemDataBean
			.getAttribute(KEY_HISTORYTRANSCRIPTDATE); 
	private static final String DATEFORMAT = (String) SystemDataBean
			.getAttribute(KEY_HISTORYTRANSCRIPTDATEFORMAT); 
	private static final String CSS = (String) SystemDataBean
			.getAttribute(KEY_HISTORYTRANSCRIPTSTYLESHEET); 
	private static final String XSL = (String) SystemDataBean
			.getAttribute(KEY_HISTORYTRANSCRIPTXSL); 
	
	//obtain display strings for client, support operator, in different languages, 
	//from class name array in authResultBean
	private static String[] classNames = ((AuthResultBean)SystemDataBean
							.getAttribute(KEY_AUTHRESULT)).getClassNames();
	/**
	 * The client and support labels are the first two entries of the class name array, so the
	 * array needs at least two entries for the class to load.
	 */
	private static String CLIENT = classNames[0];
	private static String SUPPORT = classNames[1] ;
	
	/**
	 * Shared by every instance; the pattern comes from configuration.
	 */
	private static final SimpleDateFormat formatter = new SimpleDateFormat(
			DATEFORMAT);
	
	//to match what is obtained from the authResultBean
	private static final boolean CASEENABLED = 
							((AuthResultBean)SystemDataBean
							.getAttribute(KEY_AUTHRESULT)).isCaseEnabled();
	/**
	 * Together with CASEENABLED, decides whether the case and member header lines are produced at
	 * all, even when the row holds a value.
	 */
	private static final boolean MEMBERENABLED = 
							((AuthResultBean)SystemDataBean
							.getAttribute(KEY_AUTHRESULT)).isMemberEnabled();
	AuthInputBean authInputBean;
	static Logger logger = Logger.getLogger(HistoryTranscript.class);

	/**
	 * Leaves table null, and setIndex and showTranscript both read table, so it must be assigned
	 * before either is called.
	 */
	public HistoryTranscript() {
		super(null, CSS);
	}

	/**
	 * If no row is selected, getSelectedRow returns -1, setIndex ignores it, and index stays 0, so
	 * the first row is shown.
	 */
	public HistoryTranscript(AuthInputBean authInputBean, JTable table) {
		super(null, CSS); 
		this.authInputBean = authInputBean;
		this.table = table;
		this.setIndex(table.getSelectedRow());
		this.showTranscript();
	}

	public void showTranscript() {

		String transcript = "";
		String sessionID = "";
		String supportID = "";
		String clientID = "";
		String transcriptXml = "";
		String caseID = "";
		String memberID = "";
		String sessionStart = "";
		Timestamp timeStamp = null;

		// An empty table fails this check even for index 0, and the display keeps its previous
		// text.
		if (index < 0 || index >= table.getRowCount()) {
			logger.debug("Table is empty, or index out of bound");
			return;
		}
		// Column 0 holds the session ID in both the full history layout and the one-column export
		// table.
		sessionID = (String) table.getValueAt(index, 0);
		
		// session start time -- to make this work for history browser also
		if (table.getColumnCount() > 1) {
			transcriptXml = (String) table.getValueAt(index, 1);
			timeStamp = (Timestamp) table.getValueAt(index, 2);
			sessionStart = formatter.format(timeStamp);
			supportID = (String) table.getValueAt(index, 3);
			clientID = (String) table.getValueAt(index, 4);
			caseID = (String) table.getValueAt(index, 5);
			memberID = (String) table.getValueAt(index, 6);

		} else {
			// do a query to retrieve rest of the data from DB
			DbTableModel model = getSessionTranscript(authInputBean, sessionID);
			// Exactly one row is expected; zero or several rows leave the display unchanged.
			if (model.getRowCount() != 1) {
				logger.debug("DB could not return transcript for sessionID: "
						+ sessionID);
				return;
			}
			transcriptXml = (String) model.getValueAt(0, 1);
			timeStamp = (Timestamp) model.getValueAt(0, 2);
			sessionStart = formatter.format(timeStamp);
			supportID = (String) model.getValueAt(0, 3); 
			clientID = (String) model.getValueAt(0, 4);  
			caseID = (String) model.getValueAt(0, 5);
			memberID = (String) model.getValueAt(0, 6);
		}
		
		// Nulls become EMPTY so that the equals checks further down can run on every field.
		if (caseID == null){
			caseID = EMPTY;
		}
		if (memberID == null){
			memberID = EMPTY;
		}
		
		if (supportID == null){
			supportID = EMPTY;
		}
		
		if (clientID == null){
			clientID = EMPTY;
		}
		
		// URL-decode the transcript XML
		if (transcriptXml != null) {
			// When transcriptXml is null, transcript stays empty and setText below clears the
			// display.
			String decodedTranscript = null;
			// If decoding fails, decodedTranscript stays null and is still passed on.
			try {
				decodedTranscript = URLDecoder.decode(transcriptXml, ENC);
			} catch (UnsupportedEncodingException ex) {
				logger.error("Encoding Exception:" + ex);
			}
			
			// Turns each value into a labelled line or leaves it empty. For example, supportID
			// "op7" becomes SUPPORT + ":  op7", while an empty clientID stays empty.
			caseID = (CASEENABLED && !caseID.equals(EMPTY))? CASEHEADER + COLON + caseID : EMPTY;
			memberID = (MEMBERENABLED && !memberID.equals(EMPTY))? MEMBERHEADER + COLON + memberID : EMPTY;
			
			sessionStart = (sessionStart.equals(EMPTY))? EMPTY : DATEHEADER + COLON + sessionStart;
			supportID = (supportID.equals(EMPTY))? EMPTY : SUPPORT + COLON + supportID;
			clientID = (clientID.equals(EMPTY))? EMPTY : CLIENT + COLON + clientID;
			logger.debug("before transform:" + decodedTranscript + "*****");
			
			//replace & in transcript string with html equivalent
			String decode = HTMLLinkExtractor.replaceAmpersands(decodedTranscript);
			
			
			// If the XSL resource cannot be opened, no transform runs and an empty transcript is
			// displayed.
			InputStream istream = SystemUtil.getFileAsStream(XSL);
			if (istream != null){
			// use xslt to format transcript, then display in html
			transcript = MailUtilities.xmlTransform(decode,
					istream, JIDUtil.getClientDefaultPrefix(), sessionStart,
					supportID, clientID, caseID, memberID);
			}
		}

		logger.debug("after transform: transcript:" + transcript);

		this.setText(transcript);
		// Scrolls back to the top so a newly loaded transcript starts at its beginning.
		this.scroll2Top();

	}

	/**
	 * Out-of-range values are ignored and the previous index is kept.
	 */
	public void setIndex(int index) {
		if (index < 0 || index >= table.getRowCount()) { 
			return;
		}
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public String getSessionID() {
		return (String) table.getValueAt(index, 0);
	}

	// get transcript for a sessionID
	private DbTableModel getSessionTranscript(AuthInputBean authInputBean,
			String sessionID) {
		// Sends the session ID as the only parameter. A zero status means success; a nonzero
		// status shows a dialog, and no response is logged. In both failure cases crs stays null
		// before it is wrapped in the DbTableModel.
		RequestBeanSP req = new RequestBeanSP(authInputBean);
		req.setName("SESSION_GetTranscript");
		req.addParm(0, sessionID);

		// create ExecActionSP and execute it
		ExecActionSP exec = new ExecActionSP(req);
		exec.execute();

		// retrieve returned responseBean
		ResponseBean resp = exec.getResponseBean();

		CachedRowSet crs = null;
		// check results
		if (resp != null && resp.getStatusCode() == 0) {
			ResponseBeanSP respsp = (ResponseBeanSP) resp;
			crs = respsp.getCachedRowSet();
		} else if (resp == null) {
			logger.error("No response returned for sessionID: " + sessionID);
		} else {
			String message = ExecActionSP.MESSAGE + resp.getStatusCode();
			MessageDialog msgdialog = new MessageDialog(ExecActionSP.TITLE,
					resp.getStatusCode(), message);
			msgdialog.showDialog();
		}
		return new DbTableModel(crs);
	}

}
