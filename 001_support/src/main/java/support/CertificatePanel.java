/*
 * Builds a Swing panel that shows one X.509 certificate in three parts. The top part is a header
 * with the validity status, the subject and issuer common names and the validity dates. The middle
 * part is a read-only table of nine certificate fields, and the bottom part is a text pane that
 * shows the full value of whichever table row is selected. All label text comes from
 * SystemDataBean attributes looked up by key. The constructor runs init, which fills the details
 * array and creates the pane that the selection listener later reads.
 */
package support;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

import shared.InputUtil;

public class CertificatePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final String SPACE = " ";
	
	private static final String KEY_TITLE = "Certificate.Title";
	private static final String KEY_STATUS_VALID = "Certificate.Status.Valid";
	private static final String KEY_STATUS_EXPIRED = "Certificate.Status.Expired";
	private static final String KEY_STATUS_NOTYETVALID = "Certificate.Status.NotYetValid";
	private static final String KEY_LABEL_ISSUEDTO = "Certificate.Label.IssuedTo";
	private static final String KEY_LABEL_ISSUEDBY = "Certificate.Label.IssuedBy";
	private static final String KEY_LABEL_VALIDFROM = "Certificate.Label.ValidFrom";
	private static final String KEY_LABEL_VALIDTO = "Certificate.Label.ValidTo";
	private static final String KEY_LABEL_DETAILS = "Certificate.Label.Details";
	private static final String KEY_LABEL_COLUMNS = "Certificate.Label.Columns";

	private static final String KEY_VERSION = "Certificate.Version";
	private static final String KEY_SERIALNUMBER = "Certificate.SerialNumber";
	private static final String KEY_SIGALG = "Certificate.SigAlg";
	private static final String KEY_ISSUER = "Certificate.Issuer";
	private static final String KEY_VALIDFROM = "Certificate.ValidFrom";
	private static final String KEY_VALIDTO = "Certificate.ValidTo";
	private static final String KEY_SUBJECT = "Certificate.Subject";
	private static final String KEY_FORMAT = "Certificate.Format";
	private static final String KEY_PUBLICKEY = "Certificate.PublicKey";

	/**
	 * Formats dates as year-month-day with no time part, for the header line only.
	 */
	private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Looked up once per instance at construction and handed out by getTitle.
	 */
	private String title = (String) SystemDataBean.getAttribute(KEY_TITLE);
	
	/**
	 * Parsed from one attribute string; the table gets one column per entry, while each details
	 * row supplies two values.
	 */
	private static String[] headings = InputUtil.parseStringArray((String) SystemDataBean.getAttribute(KEY_LABEL_COLUMNS));

	private X509Certificate cert;
	private JTable table;
	private JTextPane pane;
    /**
     * Holds nine rows of label and value, one per certificate field. The listener uses the
     * selected table row as an index into this array.
     */
    private String[][] details = new String[9][2];

	static Logger logger = Logger.getLogger(CertificatePanel.class);

	public CertificatePanel(X509Certificate cert) {
		super();
		this.cert = cert;
		init();
	}

	public void init( ) {
		String valid = null;
		Pattern keyPattern = Pattern.compile("([0-9]*)[ ]*bit");
		// Captures the CN value up to the next comma. For example, "CN=Example Host, O=Org" yields
		// "Example Host". A DN where CN is the last element has no trailing comma and gives an
		// empty string.
		Pattern sPattern = Pattern.compile("CN=([^,]*),");
		Matcher matcher = sPattern.matcher(cert.getSubjectDN().getName());
		String subjectInfo = matcher.find() ? matcher.group(1) : "";
		matcher = sPattern.matcher(cert.getIssuerDN().getName());
		String issuerInfo = matcher.find() ? matcher.group(1) : "";
		String mindate = formatter.format(cert.getNotBefore());
		String maxdate = formatter.format(cert.getNotAfter());
		
		// Holds an attribute key, not display text. checkValidity compares the certificate against
		// the current time, and only the expired and not-yet-valid cases replace the default key.
		String certStatus = KEY_STATUS_VALID;
		try {
			cert.checkValidity();
		}
		catch (CertificateExpiredException cee) {
			logger.error("Certificate expired: " + cee);
			certStatus = KEY_STATUS_EXPIRED;
		}
		catch (CertificateNotYetValidException cnve) {
			logger.error("Certificate not yet valid: " + cnve);
			certStatus = KEY_STATUS_NOTYETVALID;
		}

		// The status key chosen above is resolved to its display text here.
		JLabel certstatus = new JLabel(
				(String) SystemDataBean.getAttribute(certStatus)
				);
		JLabel subjectinfo = new JLabel(
				(String) SystemDataBean.getAttribute(KEY_LABEL_ISSUEDTO) + SPACE + subjectInfo
				);
		JLabel issuerinfo = new JLabel(
				(String) SystemDataBean.getAttribute(KEY_LABEL_ISSUEDBY) + SPACE + issuerInfo
				);
		JLabel validationinfo = new JLabel(
				(String) SystemDataBean.getAttribute(KEY_LABEL_VALIDFROM) + SPACE + mindate + SPACE
					+ (String) SystemDataBean.getAttribute(KEY_LABEL_VALIDTO) + SPACE + maxdate 
				);
		JLabel detailslabel = new JLabel(
				(String) SystemDataBean.getAttribute(KEY_LABEL_DETAILS)
				);

		// Zero rows and one column lets the grid grow to one label per line, with 10 pixels
		// between lines.
		JPanel headerpane = new JPanel(new GridLayout(0, 1, 0, 10));
		headerpane.add(certstatus);
		headerpane.add(subjectinfo);
		headerpane.add(issuerinfo);
		headerpane.add(validationinfo);
		headerpane.add(detailslabel);
				
		// The order of these rows sets both their order in the table and the row index the
		// listener reads.
		details[0] = new String[] {(String) SystemDataBean.getAttribute(KEY_VERSION),
				new Integer(cert.getVersion()).toString()
				};
		details[1] = new String[] {(String) SystemDataBean.getAttribute(KEY_SERIALNUMBER),
				cert.getSerialNumber().toString()
				};
		details[2] = new String[] {(String) SystemDataBean.getAttribute(KEY_SIGALG),
				cert.getSigAlgName().toString()
				};
		details[3] = new String[] {(String) SystemDataBean.getAttribute(KEY_ISSUER),
				cert.getIssuerDN().getName()
				};
		// Uses Date.toString, so these rows show the full timestamp, unlike the date-only header.
		details[4] = new String[] {(String) SystemDataBean.getAttribute(KEY_VALIDFROM),
				cert.getNotBefore().toString()
				};
		details[5] = new String[] {(String) SystemDataBean.getAttribute(KEY_VALIDTO),
				cert.getNotAfter().toString()
				};
		details[6] = new String[] {(String) SystemDataBean.getAttribute(KEY_SUBJECT),
				cert.getSubjectDN().getName()
				};
		details[7] = new String[] {(String) SystemDataBean.getAttribute(KEY_FORMAT),
				cert.getPublicKey().getFormat().toString()
				};
		details[8] = new String[] {(String) SystemDataBean.getAttribute(KEY_PUBLICKEY),
				cert.getPublicKey().toString()
				};

		// Overriding isCellEditable to return false makes every cell view-only.
		table = new JTable(new DefaultTableModel(details, headings) {

			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		TableColumn column = null;
		int i = 0;
		// Only the first column, which holds the labels, gets width limits; the value column takes
		// the remaining space.
		column = table.getColumnModel().getColumn(i);
		column.setPreferredWidth(150);
		column.setMinWidth(100);
		column.setMaxWidth(200);
		// Single row selection mode
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(new certListSelectionListener());

		// The header goes north, the table center and the value pane south, with 15-pixel gaps.
		setLayout(new BorderLayout(15, 15));
		add(headerpane, BorderLayout.NORTH);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(400, 150));
		add(scrollPane, BorderLayout.CENTER);
		pane = new JTextPane();
		pane.setEditable(false);
		JScrollPane scrollPane1 = new JScrollPane(pane);
		scrollPane1.setPreferredSize(new Dimension(400, 75));
		scrollPane1.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		add(scrollPane1, BorderLayout.SOUTH);
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Copies the value column of the selected row into the text pane, so that long values such as
	 * the public key can be read in full.
	 */
	class certListSelectionListener implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent e) {
			// Skips the intermediate events fired while a selection is still changing, so the pane
			// is updated once per settled selection.
			if (!e.getValueIsAdjusting()) {
				int row = table.getSelectedRow();
				// no row is selected after the selection has been cleared
				if (row >= 0) {
					// The table has no sorter and is built from details, so a view row number is
					// also the array index.
					pane.setText(details[row][1]);
				}
			}
		}
	}
	
}
