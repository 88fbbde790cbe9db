/*
 * Looks up the transcripts recorded for one case and shows them, doing all its work in the
 * constructor. The constructor checks the case ID, calls getCaseTranscripts to run a stored
 * procedure limited by the configured history date, and wraps the returned rows in a JTable. A
 * missing case ID or an empty result produces a warning dialog instead; otherwise the table goes
 * to HistoryRecordDisplay.
 */
package core;

import java.sql.Timestamp;
import java.util.Calendar;

import javax.sql.rowset.CachedRowSet;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import shared.AuthInputBean;
import shared.DbTableModel;
import shared.RequestBeanSP;
import shared.ResponseBean;
import shared.ResponseBeanSP;

import support.ExecActionSP;
import support.HsJOptionPane;
import support.MessageDialog;
import support.SystemDataBean;

public class CaseTranscript {
    private static final String  EMPTY = "";
    private static final String  KEY_ERRORTITLE     = "Case.Error.Title";
    private static final String  KEY_ERRORMESSAGE1  = "Case.Error.Message1";
    private static final String  KEY_ERRORMESSAGE2  = "Case.Error.Message2";
    private static final String  KEY_HISTORYLIMITDATE = "History.Limit.Date";
    private static final String ERRORTITLE =(String)SystemDataBean.getAttribute(KEY_ERRORTITLE);
    private static final String ERRORMESSAGE1 =(String)SystemDataBean.getAttribute(KEY_ERRORMESSAGE1);
    private static final String ERRORMESSAGE2 =(String)SystemDataBean.getAttribute(KEY_ERRORMESSAGE2);
    /**
     * Read once at class load. It must be a Calendar stored in SystemDataBean before this class is
     * first used, because the constructor dereferences it.
     */
    private static Calendar historyLimitDate =(Calendar)SystemDataBean.getAttribute(KEY_HISTORYLIMITDATE);

    public CaseTranscript(AuthInputBean aib, String companyID, String caseID) {
        DbTableModel dbtm;
        JTable tbl;
        // A null or empty case ID skips the query and shows the first error message.
        if (caseID != null && !(caseID.equals(EMPTY))) {
            // Converts Calendar to Date, then to epoch milliseconds, then to Timestamp, so the
            // limit keeps millisecond precision.
            dbtm = getCaseTranscripts(aib, companyID, caseID, new Timestamp(historyLimitDate.getTime().getTime()));
            tbl = new JTable(dbtm);
            // When the table has no rows, the warning shows the second message followed by the
            // case ID.
            if (tbl.getRowCount()<=0){
                HsJOptionPane.showMessageDialog(null,
                                                ERRORMESSAGE2 + caseID,
                                                ERRORTITLE,
                                                JOptionPane.WARNING_MESSAGE);
            } else {
                new HistoryRecordDisplay(aib, tbl, 1);
            }
        } else {
            HsJOptionPane.showMessageDialog(null,
                                            ERRORMESSAGE1,
                                            ERRORTITLE,
                                            JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Parameters are passed as company ID, case ID, then the limit timestamp. Only status 0
     * supplies a row set. A nonzero status shows a MessageDialog with the code, while a null
     * response shows nothing. In every case DbTableModel receives the row set, which may be null.
     */
    private DbTableModel getCaseTranscripts(AuthInputBean aib, String companyID, String caseID, Timestamp historyLimitDate) {
        RequestBeanSP rbSP = new RequestBeanSP(aib);
        rbSP.setName("SESSION_GetTranscripts4Case");
        rbSP.addParm(0,companyID);
        rbSP.addParm(0,caseID);
        rbSP.addParm(2,historyLimitDate);
        ExecActionSP dbExtrn = new ExecActionSP(rbSP);
        dbExtrn.execute();
        ResponseBean rb = dbExtrn.getResponseBean();
        CachedRowSet crs = null;
        if (rb != null && rb.getStatusCode() == 0) {
            // The cast assumes that a successful response for this procedure is a ResponseBeanSP.
            crs = ((ResponseBeanSP)rb).getCachedRowSet();                           
        } else if (rb != null) {
            String message = ExecActionSP.MESSAGE+rb.getStatusCode();
            new MessageDialog(ExecActionSP.TITLE, rb.getStatusCode(),message).showDialog();
        }
        DbTableModel dtm = new DbTableModel(crs);
        return(dtm);
    }
}
