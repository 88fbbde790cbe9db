/*
 * Builds a search form for history entries: two date choosers limited to the range from
 * historyLimit to today, optional case and member ID fields, client name, client email and
 * keywords. Besides the widgets it keeps a default set of values and a saved snapshot. save copies
 * the widget values into the snapshot, restore writes the snapshot back into the widgets, reset
 * sets the snapshot to the defaults, and isChanged compares the widgets against the snapshot.
 * Together these let a caller detect edits and roll them back.
 */
package support;

import com.jhlabs.awt.ParagraphLayout;
import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import shared.InputUtil;

public class HistorySearchPane extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Separator handed to InputUtil.parseStringArray when splitting the keyword text.
	 */
	private static final String DELIMITER = " |";
	private static final String EMPTY = "";
	private static final String KEY_LABEL_DATEFROM = "History.Search.DateFrom";
	private static final String KEY_LABEL_DATETO = "History.Search.DateTo";
	private static final String KEY_LABEL_CLIENTNAME = "History.Search.ClientName";
	private static final String KEY_LABEL_CLIENTEMAIL = "History.Search.ClientEmail";
	private static final String KEY_LABEL_CASEID = "History.Search.CaseID";
	private static final String KEY_LABEL_MEMBERID = "History.Search.MemberID";
	private static final String KEY_LABEL_KEYWORDS = "History.Search.Keywords";

	/**
	 * Looked up once at class load, like the other label texts.
	 */
	private static String LABEL_DATEFROM = (String)SystemDataBean.getAttribute(KEY_LABEL_DATEFROM);
	private static String LABEL_DATETO = (String)SystemDataBean.getAttribute(KEY_LABEL_DATETO);
	private static String LABEL_CLIENTNAME = (String)SystemDataBean.getAttribute(KEY_LABEL_CLIENTNAME);
	private static String LABEL_CLIENTEMAIL = (String)SystemDataBean.getAttribute(KEY_LABEL_CLIENTEMAIL);
	private static String LABEL_CASEID = (String)SystemDataBean.getAttribute(KEY_LABEL_CASEID);
	private static String LABEL_MEMBERID = (String)SystemDataBean.getAttribute(KEY_LABEL_MEMBERID);
	private static String LABEL_KEYWORDS = (String)SystemDataBean.getAttribute(KEY_LABEL_KEYWORDS);

	/**
	 * Dates come from the constructor and all text defaults are empty; reset copies these into the
	 * saved snapshot.
	 */
	private Date dateFromDefault;
	private Date dateToDefault;
	private String clientNameDefault;
	private String clientEmailDefault;
	private String caseIDDefault;
	private String memberIDDefault;
	private String keywordsDefault;

	/**
	 * Snapshot that isChanged compares against and restore writes back into the widgets.
	 */
	private Date dateFromSaved;
	private Date dateToSaved;
	private String clientNameSaved;
	private String clientEmailSaved;
	private String caseIDSaved;
	private String memberIDSaved;
	private String keywordsSaved;

	private JLabel dateFromLabel;
	private JLabel dateToLabel;
	private JLabel clientNameLabel;
	private JLabel clientEmailLabel;
	private JLabel caseIDLabel;
	private JLabel memberIDLabel;
	private JLabel keywordsLabel;

	private JDateChooser dateFromChooser;
	private JDateChooser dateToChooser;
	private JTextField clientName;
	private JTextField clientEmail;
	private JTextField caseID;
	private JTextField memberID;
	private JTextField keywords;

	private Date today;
	private Date historyLimit;
	private Locale locale;

	/**
	 * These flags only decide whether the fields are laid out. Hidden fields still exist, are
	 * saved and restored, and their getters return their (empty) text.
	 */
	private boolean caseEnabled;
	private boolean memberEnabled;

	static Logger logger = Logger.getLogger(HistorySearchPane.class.getName());

	public HistorySearchPane(Locale locale, Date today, Date historyLimit) {
		this(locale, today, historyLimit, true, true);
	}

	/**
	 * init runs before reset, and reset only fills the snapshot. The widgets start at the same
	 * values as the defaults, so a new pane compares as unchanged.
	 */
	public HistorySearchPane(Locale locale, Date today, Date historyLimit, boolean caseEnabled, boolean memberEnabled) {
		this.locale = locale;
		this.today = today;
		this.historyLimit = historyLimit;
		this.caseEnabled = caseEnabled;
		this.memberEnabled = memberEnabled;

		dateFromDefault = historyLimit;
		dateToDefault = today;
		clientNameDefault = EMPTY;
		clientEmailDefault = EMPTY;
		caseIDDefault = EMPTY;
		memberIDDefault = EMPTY;
		keywordsDefault = EMPTY;

		init();
		reset();
	}

	private void init() {

		dateFromLabel = new JLabel(LABEL_DATEFROM, SwingConstants.RIGHT);
		// The spinner text is not editable and the model is bounded, so the date can change only
		// within historyLimit to today.
		JSpinnerDateEditor startEditor = new JSpinnerDateEditor();
		setEditable(startEditor, false);
		setStart(startEditor, historyLimit);
		setEnd(startEditor, today);
		dateFromChooser = new JDateChooser(startEditor);
		dateFromChooser.setLocale(locale);
		dateFromChooser.setDate(historyLimit);

		dateToLabel = new JLabel(LABEL_DATETO, SwingConstants.RIGHT);
		JSpinnerDateEditor endEditor = new JSpinnerDateEditor();
		setEditable(endEditor, false);
		setStart(endEditor, historyLimit);
		setEnd(endEditor, today);
		dateToChooser = new JDateChooser(endEditor);
		dateToChooser.setLocale(locale);
		dateToChooser.setDate(today);

		caseIDLabel = new JLabel(LABEL_CASEID, SwingConstants.RIGHT);
		caseID = new JTextField(EMPTY, 20);

		memberIDLabel = new JLabel(LABEL_MEMBERID, SwingConstants.RIGHT);
		memberID = new JTextField(EMPTY, 20);

		clientNameLabel = new JLabel(LABEL_CLIENTNAME, SwingConstants.RIGHT);
		clientName = new JTextField(EMPTY, 20);

		clientEmailLabel = new JLabel(LABEL_CLIENTEMAIL, SwingConstants.RIGHT);
		clientEmail = new JTextField(EMPTY, 20);

		keywordsLabel = new JLabel(LABEL_KEYWORDS, SwingConstants.RIGHT);
		keywords = new JTextField(EMPTY, 20);

		// NEW_PARAGRAPH_TOP starts a new row at each label, and the following component is placed
		// on that row.
		setLayout(new ParagraphLayout());
		add(dateFromLabel, ParagraphLayout.NEW_PARAGRAPH_TOP);
		add(dateFromChooser);
		add(dateToLabel, ParagraphLayout.NEW_PARAGRAPH_TOP);
		add(dateToChooser);
		if (caseEnabled){
			add(caseIDLabel, ParagraphLayout.NEW_PARAGRAPH_TOP);
			add(caseID);
		}
		if (memberEnabled){
			add(memberIDLabel, ParagraphLayout.NEW_PARAGRAPH_TOP);
			add(memberID);
		}
		add(clientNameLabel, ParagraphLayout.NEW_PARAGRAPH_TOP);
		add(clientName);
		add(clientEmailLabel, ParagraphLayout.NEW_PARAGRAPH_TOP);
		add(clientEmail);
		add(keywordsLabel, ParagraphLayout.NEW_PARAGRAPH_TOP);
		add(keywords);
	}

	/**
	 * Throws NullPointerException if the chooser holds no date.
	 */
	public Timestamp getDateFrom() {
		return new Timestamp(dateFromChooser.getDate().getTime());
	}

	public Timestamp getDateTo() {
		return new Timestamp(dateToChooser.getDate().getTime());
	}

	public String getClientName() {
		return clientName.getText();
	}

	public String getClientEmail() {
		return clientEmail.getText();
	}

	public String getCaseID() {
		return caseID.getText();
	}

	public String getMemberID() {
		return memberID.getText();
	}

	/**
	 * Splits the raw keyword text on DELIMITER.
	 */
	public String[] getKeywords() {
		String str = keywords.getText();
		return InputUtil.parseStringArray(str, DELIMITER);
	}

	/**
	 * Leaves the widgets unchanged; call restore afterwards to show the defaults.
	 */
	public void reset() {
		dateFromSaved = dateFromDefault;
		dateToSaved = dateToDefault;
		clientNameSaved = clientNameDefault;
		clientEmailSaved = clientEmailDefault;
		caseIDSaved = caseIDDefault;
		memberIDSaved = memberIDDefault;
		keywordsSaved = keywordsDefault;
	}

	public void save() {
		dateFromSaved = dateFromChooser.getDate();
		dateToSaved = dateToChooser.getDate();
		clientNameSaved = clientName.getText();
		clientEmailSaved = clientEmail.getText();
		caseIDSaved = caseID.getText();
		memberIDSaved = memberID.getText();
		keywordsSaved = keywords.getText();
	}

	public void restore() {
		dateFromChooser.setDate(dateFromSaved);
		dateToChooser.setDate(dateToSaved);
		clientName.setText(clientNameSaved);
		clientEmail.setText(clientEmailSaved);
		caseID.setText(caseIDSaved);
		memberID.setText(memberIDSaved);
		keywords.setText(keywordsSaved);
	}

	/**
	 * Keywords are compared as raw text, not as the parsed array. Typing text and then deleting it
	 * back to the saved value counts as unchanged. A null saved date throws NullPointerException.
	 */
	public boolean isChanged() {
		if (getDateFrom().equals(new Timestamp(dateFromSaved.getTime()))
				&& getDateTo().equals(new Timestamp(dateToSaved.getTime()))
				&& getClientName().equals(clientNameSaved)
				&& getClientEmail().equals(clientEmailSaved)
				&& getCaseID().equals(caseIDSaved)
				&& getMemberID().equals(memberIDSaved)
				&& keywords.getText().equals(keywordsSaved)){
			return false;
		} else {
			return true;
		}
	}

	private void setEditable(JSpinnerDateEditor dateEditor, boolean editable) {
		((JSpinner.DateEditor)dateEditor.getEditor()).getTextField().setEditable(editable);
	}

	/**
	 * The cast relies on the spinner's date editor. Its date model rejects values before start.
	 */
	private void setStart(JSpinnerDateEditor dateEditor, Date date) {
		((JSpinner.DateEditor)dateEditor.getEditor()).getModel().setStart(date);
	}

	/**
	 * Values after end are likewise rejected by the model.
	 */
	private void setEnd(JSpinnerDateEditor dateEditor, Date date) {
		((JSpinner.DateEditor)dateEditor.getEditor()).getModel().setEnd(date);
	}
}
