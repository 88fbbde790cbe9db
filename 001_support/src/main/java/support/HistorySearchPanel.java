/*
 * Builds a search panel with a general search tab and a sticky-note tab, configured from
 * SystemDataBean values that are mostly read once when the class loads. The constructor works out
 * a date window and passes it to the general tab. The window runs from the start of the day
 * HISTORYLIMIT days back to today at 23:59:59. validateEntries checks the chosen dates against
 * that window and shows a localized message when they fail. fromRecord, toRecord and totalRecords
 * hold paging state set by callers; reset clears them to -1, and saveCriteria and restoreCriteria
 * forward to both tabs.
 */
package support;

import java.awt.BorderLayout;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

import shared.AuthResultBean;
import shared.InputUtil;

public class HistorySearchPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Separator used to split the single configured string into the BUTTONS array.
	 */
	private static final String DELIMITER = " |";
	private static final String KEY_AUTHRESULT = "Auth.Result.Bean";
	private static final String KEY_LOCALE = "Locale";
	private static final String KEY_TITLE = "History.Search.Title";
	private static final String KEY_PROMPT = "History.Search.Prompt";
	private static final String KEY_BUTTONS = "History.Search.Buttons";
	private static final String KEY_GENERALTAB = "History.Search.Tab.General";
	private static final String KEY_ADVANCEDTAB = "History.Search.Tab.Advanced";
	// Validation
	private static final String KEY_VALIDATE_TITLE = "History.Search.Validate.Title";
	private static final String KEY_VALIDATE_MESSAGE = "History.Search.Validate.Message";

	/**
	 * These statics are read once at class initialization, so later changes to SystemDataBean are
	 * not seen by this class.
	 */
	private static String TITLE = (String) SystemDataBean
			.getAttribute(KEY_TITLE);
	private static String PROMPT = (String) SystemDataBean
			.getAttribute(KEY_PROMPT);
	private static String[] BUTTONS = InputUtil.parseStringArray(
			(String) SystemDataBean.getAttribute(KEY_BUTTONS), DELIMITER);
	private static String GENERALTAB = (String) SystemDataBean
			.getAttribute(KEY_GENERALTAB);
	private static String ADVANCEDTAB = (String) SystemDataBean
			.getAttribute(KEY_ADVANCEDTAB);

	// Validation
	private String VALIDATETITLE = (String) SystemDataBean
			.getAttribute(KEY_VALIDATE_TITLE);
	private static Locale LOCALE = (Locale) SystemDataBean
			.getAttribute(KEY_LOCALE);
	/**
	 * If the Auth.Result.Bean attribute is null when the class loads, these initializers throw and
	 * the class cannot be initialized.
	 */
	private static final boolean CASEENABLED = ((AuthResultBean) SystemDataBean
			.getAttribute(KEY_AUTHRESULT)).isCaseEnabled();
	private static final boolean MEMBERENABLED = ((AuthResultBean) SystemDataBean
			.getAttribute(KEY_AUTHRESULT)).isMemberEnabled();
	private static final boolean STICKYNOTEENABLED = ((AuthResultBean) SystemDataBean
			.getAttribute(KEY_AUTHRESULT)).isStickyNoteEnabled();
	private static int HISTORYLIMIT = ((AuthResultBean) SystemDataBean
			.getAttribute(KEY_AUTHRESULT)).getHistoryLimit();

	private HistorySearchPane gTab;
	private StickyNoteBasic aTab;

	private Date TODAYDATE;
	private Date HISTORYLIMITDATE;

	// search query result parameters
	private int statusCode;
	/**
	 * A value of -1 means no search result has been recorded yet.
	 */
	private int fromRecord = -1;
	private int toRecord = -1;
	private int totalRecords = -1;

	static Logger logger = Logger.getLogger(HistorySearchPanel.class);

	public HistorySearchPanel() {

		// set2Midnight changes the Calendar it is given and returns it, so cal itself now holds
		// today at 23:59:59.000.
		Calendar cal = set2Midnight(Calendar.getInstance());
		TODAYDATE = cal.getTime();

		// Example with HISTORYLIMIT 30: day D at 23:59:59 becomes day D-30 at 23:59:59, and
		// set2ZeroHour then moves it to day D-30 at 00:00:00.
		cal.add(Calendar.DAY_OF_MONTH, -HISTORYLIMIT);
		HISTORYLIMITDATE = set2ZeroHour(cal).getTime();

		final JTabbedPane tabbedPane = new JTabbedPane();
		this.gTab = new HistorySearchPane(LOCALE, TODAYDATE, HISTORYLIMITDATE,
				CASEENABLED, MEMBERENABLED);
		tabbedPane.add(GENERALTAB, gTab);
		this.aTab = new StickyNoteBasic();
		aTab.changeFont(StickyNoteBasic.TRANSCRIPTFONT);
		tabbedPane.add(ADVANCEDTAB, aTab);
		if (!STICKYNOTEENABLED) {
			// Index 1 is the advanced tab, because it is the second tab added.
			tabbedPane.setEnabledAt(1, false);
		}
		this.setLayout(new BorderLayout(2, 10));
		this.add(new JLabel(PROMPT), BorderLayout.NORTH);
		this.add(tabbedPane, BorderLayout.CENTER);
		// empty label at the bottom
		this.add(new JLabel(""), BorderLayout.SOUTH);
		// Must run after both tabs exist, since reset forwards to gTab and aTab.
		reset();
	}

	// getters
	public String getTitle() {
		return TITLE;
	}
	public String[] getButtons() {
		return BUTTONS;
	}

	public HistorySearchPane getGeneralTab() {
		return gTab;
	}
	public StickyNoteBasic getAdvancedTab() {
		return aTab;
	}

	public void setTotalRecords(int i) {
		totalRecords = i;
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setFromRecord(int i) {
		fromRecord = i;
	}

	public int getFromRecord() {
		return fromRecord;
	}

	public void setToRecord(int i) {
		toRecord = i;
	}

	public int getToRecord() {
		return toRecord;
	}

	public boolean isChanged() {
		return (gTab.isChanged() || aTab.isChanged());
	}

	public boolean validateEntries() {
		statusCode = 0;
		// Code 2 means the from date is after the to date; code 3 means it starts before the
		// history limit.
		if ((gTab.getDateFrom()).after(gTab.getDateTo())) {
			statusCode = 2;
		}else{
			Timestamp historyDateTime=new Timestamp((HISTORYLIMITDATE).getTime());
			if ((gTab.getDateFrom()).before(historyDateTime)){
				statusCode = 3;
			}
		}
		if (statusCode == 0) {
			logger.debug("Search validation OK");
			return true;
		} else {
			// The message key is built from the status code, for example
			// History.Search.Validate.Message3.
			HsJOptionPane.showMessageDialog(this, (String) SystemDataBean
					.getAttribute(KEY_VALIDATE_MESSAGE + statusCode),
					VALIDATETITLE, JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
	}

	public void reset() {
		gTab.reset();
		aTab.reset();
		fromRecord = -1;
		toRecord = -1;
		totalRecords = -1;
	}

	public void saveCriteria() {
		gTab.save();
		aTab.save();
	}
	public void restoreCriteria() {
		gTab.restore();
		aTab.restore();
	}

	// set a calendar (parameter) to zero-hour (4 fields to zero)
	private Calendar set2ZeroHour(Calendar cal) {
		// Changes the caller's Calendar in place rather than working on a copy.
		Calendar gc = cal;
		gc.set(Calendar.HOUR_OF_DAY, 0);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		gc.set(Calendar.MILLISECOND, 0);
		return gc;
	}

	// set a calendar (parameter) to midnight-hour (4 fields to last possible)
	private Calendar set2Midnight(Calendar cal) {
		Calendar gc = cal;
		gc.set(Calendar.HOUR_OF_DAY, 23);
		gc.set(Calendar.MINUTE, 59);
		gc.set(Calendar.SECOND, 59);
		gc.set(Calendar.MILLISECOND, 0);
		return gc;
	}
}
