package core;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;

import shared.AuthInputBean;
import shared.AuthResultBean;
import shared.DbTableModel;
import shared.RequestBeanSP;
import shared.ResponseBean;
import shared.ResponseBeanSP;
import shared.SystemUtil;

import support.ExecActionSP;
import support.MessageDialog;
import support.SystemDataBean;

/*
 * This class sets up a TableModel for the history JTable, loaded from the DB.
 * It is to be used with a TableSorter object (also an TableModel)
 */

public class HistoryTableModel extends DbTableModel {

	private static final boolean DEBUG = true;
	private static final long serialVersionUID = 1L;
	private static final String KEY_AUTHRESULT = "Auth.Result.Bean";

	// keys for lookup in system bean
	private static final String KEY_SPEXECHISTORYTIMEOUT = "SP.Exec.History.Timeout";	
	/**
	 * Start of the searchable range, used when no start time is given.
	 */
	private static final String KEY_HISTORYLIMITDATE = "History.Limit.Date"; // date limit
																				// for
																				// history
																				// can
																				// be
																				// searched
	private static Calendar historyLimitDate = (Calendar) SystemDataBean
			.getAttribute(KEY_HISTORYLIMITDATE);
	// stored procedure exec timeout
	private static final int TIMEOUT = Integer.parseInt((String) SystemDataBean
			.getAttribute(KEY_SPEXECHISTORYTIMEOUT)); 
	/**
	 * Read once at class load. The auth result bean must already be in SystemDataBean when this
	 * class is first used.
	 */
	private static int recordPageLimit = ((AuthResultBean)SystemDataBean.getAttribute(KEY_AUTHRESULT)).getRecordPageLimit();
	// variables
	private AuthInputBean authInputBean;
	static Logger logger = Logger.getLogger(HistoryTableModel.class);

	public HistoryTableModel() {
		this(null, null);
	}

	/**
	 * Without a company or auth bean the model is left with no data.
	 */
	public HistoryTableModel(AuthInputBean authInputBean, String companyID) {
		this.authInputBean = authInputBean;
		if (companyID == null || authInputBean == null) {
			return;
		}
		this.initModel(this.loadResultSetFromDB(companyID));
	}

	public ResultSet loadResultSetFromDB(String companyID) {
		return this.loadResultSetFromDB(companyID, null, null, null, null,
				null, null, null, 0L, 0L, 0L, 0L, null);
	}

	public ResultSet loadResultSetFromDB(String companyID, Timestamp dateFrom,
			Timestamp dateTo, String clientName,
			String clientEmail, String caseID, String memberID,
			String[] keywords, long interests, long skills,
			long education, long status, String[] noteKeywords){
		return this.loadResultSetFromDB(companyID, dateFrom,
				dateTo, clientName,
				clientEmail, caseID, memberID,
				keywords, interests, skills,
				education, status, noteKeywords, 0, 0);
	}

	public ResultSet loadResultSetFromDB(String companyID, Timestamp dateFrom,
			Timestamp dateTo, String clientName,
			String clientEmail, String caseID, String memberID,
			String[] keywords, long interests, long skills,
			long education, long status, String[] noteKeywords, int pageNumber, int pageSize) {

		// construct request bean
		RequestBeanSP req = new RequestBeanSP(authInputBean);
		req.setName("SESSION_GetHistory");
		req.addParm(0, companyID);

		// Missing times default to the history limit date and the current time of this call.
		if (dateFrom == null) {
			dateFrom = new Timestamp(HistoryTableModel.historyLimitDate
					.getTime().getTime());
		}
		req.addParm(2, dateFrom);
		if (dateTo == null) {
			dateTo = new Timestamp(new Date().getTime());
		}
		req.addParm(2, dateTo);

		// Missing text filters are sent as empty strings.
		if (clientName == null){
			clientName = "";
		}
		req.addParm(0, clientName);
		
		if (clientEmail == null) {
			clientEmail = "";
		}
		req.addParm(0, clientEmail);

		if (caseID == null) {
			caseID = "";
		}
		req.addParm(0, caseID);

		if (memberID == null) {
			memberID = "";
		}
		req.addParm(0, memberID);

		if (keywords == null) {
			keywords = new String[0];
		}
		int i;
		// Sends at most five URL-encoded transcript keywords and drops any extras. Padding always adds
		// exactly five values, so later parameters keep their places. For example, 2 keywords become 2
		// encoded values plus 3 empty strings.
		for (i = 0; i < keywords.length && i < 5; i++) {
			req.addParm(0, SystemUtil.urlEncode(keywords[i]));
		}
		for (; i < 5; i++) {
			req.addParm(0, ""); // add empty strings for
								// those not yet filled,
								// always 5 conditions
		}
		// Bit masks are sent as given, including 0.
		req.addParm(3, new Long(interests));
		req.addParm(3, new Long(skills));
		req.addParm(3, new Long(education));
		req.addParm(3, new Long(status));

		if (noteKeywords == null) {
			noteKeywords = new String[0];
		}
		for (i = 0; i < noteKeywords.length && i < 5; i++) {
			String key = SystemUtil.urlEncode(noteKeywords[i]);
			System.out.println("commentsKeywords " + i + ":" + key);
			req.addParm(0, key);
		}
		for (; i < 5; i++) {
			req.addParm(0, ""); // add empty strings for
								// those not yet filled,
								// always 5 conditions
		}
		
		// Pages are counted from 1. Negative values are passed through unchanged.
		if (pageNumber == 0){
			pageNumber = 1; //at begin, go to first page
		}
		
		req.addParm(1, new Integer(pageNumber));		
		if (pageSize == 0){
			pageSize = HistoryTableModel.recordPageLimit; //at begin, use the configured page size
		}
		req.addParm(1, new Integer(pageSize));

		// we need to retrieve the values of the Output Parameters
		req.setOutputParmsFlag(true);

		// execute/send to server
		ExecActionSP exec = new ExecActionSP(req);
		exec.setTimeout(TIMEOUT);
		exec.execute();

		// get back responseBean
		ResponseBean resp = exec.getResponseBean();

		// check results
		CachedRowSet crs = null;
		if (resp != null && resp.getStatusCode() == 0) {
			ResponseBeanSP respsp = (ResponseBeanSP) resp;
			crs = respsp.getCachedRowSet();
			
			//pagination info becomes available after responseBean is received
			HistoryTable.searchPanel.setTotalRecords(respsp.getTotalRecords());
			HistoryTable.searchPanel.setFromRecord(respsp.getFromRecord());
			HistoryTable.searchPanel.setToRecord(respsp.getToRecord());			
		} else if (resp == null) {
			logger.error(ExecActionSP.TITLE + ": no response received");
		} else {
			String message = ExecActionSP.MESSAGE + resp.getStatusCode();
			MessageDialog msgdialog = new MessageDialog(ExecActionSP.TITLE,
					resp.getStatusCode(), message);
			msgdialog.showDialog();
		}
		// Null after a failed call, once the dialog has been shown.
		return crs;
	}	

}
