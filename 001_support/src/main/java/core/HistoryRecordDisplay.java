/*
 * Opens a frame that shows the details of a history table's records. It wraps the table in a
 * HistoryRecordPane, places two labels and the pane's toolbar in a strip across the top, and
 * enables the note tab from the auth result. It then titles the frame by view type, sizes and
 * centers it from SystemDataBean attributes, and shows it. Titles and size are read each time an
 * instance is created, while the sticky-note flag is read once per class load.
 */
package core;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;

import org.apache.log4j.Logger;

import shared.AuthInputBean;
import shared.AuthResultBean;

import support.GuiUtilities;
import support.HsJFrame;
import support.SystemDataBean;

  /**
  * Display on a frame the HistoryRecordPane details for a session.
  */
public class HistoryRecordDisplay extends HsJFrame {

	private static final long serialVersionUID    = 1L;

	private JLabel     leftLabel;
	private JLabel     centerLabel;

	final static String KEY_AUTHRESULT             = "Auth.Result.Bean";
	private static final String KEY_HISTORYRECORDSESSIONTITLE     = "History.Record.SessionTitle";
	private static final String KEY_HISTORYRECORDCASETITLE     = "History.Record.CaseTitle";
	private static final String KEY_HISTORYRECORDMEMBERTITLE     = "History.Record.MemberTitle";
	private static final String KEY_HISTORYRECORDFRAMESIZE = "History.Record.FrameSize";
	/**
	 * Each title is read from SystemDataBean as the instance is created, before the constructor
	 * body runs.
	 */
	private String sessionTitle = (String)SystemDataBean.getAttribute(KEY_HISTORYRECORDSESSIONTITLE);
	private String caseTitle = (String)SystemDataBean.getAttribute(KEY_HISTORYRECORDCASETITLE);
	private String memberTitle = (String)SystemDataBean.getAttribute(KEY_HISTORYRECORDMEMBERTITLE);
	/**
	 * The size is stored as a string attribute and parsed here; the one value is used for both
	 * width and height, so "600" gives a 600 by 600 frame.
	 */
	private int frameSize = Integer.parseInt((String)SystemDataBean.getAttribute(KEY_HISTORYRECORDFRAMESIZE));

	/**
	 * Static, so it is read only once, when the class is first initialized; later frames keep that
	 * first value.
	 */
	private static final boolean STICKYNOTEENABLED = ((AuthResultBean)SystemDataBean.getAttribute(KEY_AUTHRESULT)).isStickyNoteEnabled();

	static Logger logger = Logger.getLogger(HistoryRecordDisplay.class);


	public HistoryRecordDisplay(AuthInputBean authBean, JTable historyTable) {
		// Defaults to view type 0, which gives the session title.
		this(authBean, historyTable, 0);
	}


	/**
	* @param viewType 0 - session view, 1 - case view, 2 - member view
	*/
	public HistoryRecordDisplay(AuthInputBean authBean, JTable historyTable, int viewType) {
		// With no rows the constructor returns before adding any component, so the frame is never
		// made visible.
		if (historyTable.getRowCount() <= 0) {
			logger.debug("No past history records: table is empty");
			return;
		}
		
		HistoryRecordPane historyRecordPane = new HistoryRecordPane(authBean, historyTable);

		JPanel northPanel = new JPanel();
		northPanel.setLayout(new BorderLayout(2, 2));

		leftLabel   = new JLabel();
		centerLabel = new JLabel();
		centerLabel.setHorizontalAlignment(JLabel.CENTER);

		northPanel.add(leftLabel,   BorderLayout.WEST);
		northPanel.add(centerLabel, BorderLayout.CENTER);

		JToolBar toolBar = historyRecordPane.getToolBar();

		// The pane's toolbar is added only when it exists.
		if (toolBar != null) {
			northPanel.add(toolBar, BorderLayout.EAST);
		}

		this.getContentPane().setLayout(new BorderLayout(2, 2));
		this.getContentPane().add(northPanel, BorderLayout.NORTH);
		this.getContentPane().add(historyRecordPane, BorderLayout.CENTER);

		historyRecordPane.getStickyNote().setFrame(this);

		// The note tab is tab index 1 of the pane; it is greyed out when the auth result does not
		// enable sticky notes.
		historyRecordPane.setEnabledNoteTab(STICKYNOTEENABLED);
		
		
		// Type 1 picks the case title and 2 the member title; 0 and any other value, negative ones
		// included, fall back to the session title.
		switch(viewType) {
			case 0: { 
				setTitle(sessionTitle);
				break;
			}
			case 1: { 
				setTitle(caseTitle);
				break;
			}
			case 2: { 
				setTitle(memberTitle);
				break;
			}
			default : {
				setTitle(sessionTitle);
				break;
			}
		}
		
		GuiUtilities.setFrameSize(this, frameSize, frameSize);
		GuiUtilities.centerOnScreen(this);
		this.setVisible(true);
	}

	public String getLeftLabel() {
		return leftLabel.getText();
	}

	public void setLeftLabel(String s) {
		leftLabel.setText(s);
	}

	public String getCenterLabel() {
		return centerLabel.getText();
	}

	public void setCenterLabel(String s) {
		centerLabel.setText(s);
	}
}
