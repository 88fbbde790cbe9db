/*
 * Lets the user step through the rows of a history table one record at a time, across two tabs.
 * Tab 0 holds a HistoryTranscript over the table, and tab 1 holds a StickyNote for the session of
 * the current record. First, Previous, Next and Last each change the transcript's index, redraw
 * it, point the sticky note at the new session and reload it, then rewrite the status button text.
 * The transcript, sticky note, table and status button are shared by all these actions, so the
 * constructor creates them before the pane is shown.
 */
package core;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

import org.apache.log4j.Logger;

import shared.AuthInputBean;

import support.CommandMap;
import support.MenuToolBarBuilder;
import support.MtbAbstractAction;
import support.StickyNote;
import support.SystemDataBean;

  /**
  * Panel containing various views of history record details 
  */
public class HistoryRecordPane extends JTabbedPane {

	private static final long serialVersionUID    = 1L;

	/**
	 * Separator in the status text between position and total, as in "3 : 10".
	 */
	private static final String iOfn = " : ";

	private static final String    KEY_BUNDLE    = "resources.mtbTranscript";
	private static final String    KEY_TOOLBAR   = "ToolBar";
	private static final String    KEY_LOCALE    = "Locale";

	private static final String    NAME_FIRSTACTION    = "First";
	private static final String    NAME_PREVIOUSACTION = "Previous";
	private static final String    NAME_NEXTACTION     = "Next";
	private static final String    NAME_LASTACTION     = "Last";
	private static final String    NAME_STATUSACTION   = "Status";

	private JToolBar  toolBar = null;

	private Action        firstAction    = new FirstAction   (NAME_FIRSTACTION   );
	private Action        previousAction = new PreviousAction(NAME_PREVIOUSACTION);
	private Action        nextAction     = new NextAction    (NAME_NEXTACTION    );
	private Action        lastAction     = new LastAction    (NAME_LASTACTION    );
	private StatusAction  statusAction   = new StatusAction  (NAME_STATUSACTION  );
	private AbstractButton statusButton;

	private HistoryTranscript historyTranscript;
	private StickyNote stickyNote;

	private JTable table;

	private AuthInputBean authInputBean;
	
	private static final String KEY_TRANSCRIPTTAB    = "History.Record.Tab.Transcript";
	private static final String KEY_NOTETAB   = "History.Record.Tab.Note";
	private static final String KEY_TRANSCRIPTICON   = "History.Record.Tab.Icon.Transcript";
	private static final String KEY_NOTEICON  = "History.Record.Tab.Icon.Note";

	/**
	 * Tab titles and icon paths are read once, when the class loads; the icons are loaded as
	 * class-path resources relative to this class.
	 */
	private static String TRANSCRIPTTAB    = (String)SystemDataBean.getAttribute(KEY_TRANSCRIPTTAB); 
	private static String NOTETAB   = (String)SystemDataBean.getAttribute(KEY_NOTETAB); 
	private static final ImageIcon TRANSCRIPTICON = new ImageIcon(HistoryRecordPane.class.getResource((String)SystemDataBean.getAttribute(KEY_TRANSCRIPTICON)));
	private static final ImageIcon NOTEICON = new ImageIcon(HistoryRecordPane.class.getResource((String)SystemDataBean.getAttribute(KEY_NOTEICON)));

	static Logger logger = Logger.getLogger(HistoryRecordPane.class);


	/**
	* @param authInputBean auth input bean from client
	* @param table history table whose rows are browsed
	*/
	public HistoryRecordPane(AuthInputBean authInputBean, JTable table) {
		this.authInputBean = authInputBean;
		this.table = table;

		ResourceBundle bundle = null; 
		// The locale comes from SystemDataBean rather than from the auth bean; a missing bundle is
		// only logged, and the builder then receives a null bundle.
		Locale     locale = (Locale)SystemDataBean.getAttribute(KEY_LOCALE);

		try {
			bundle = ResourceBundle.getBundle(KEY_BUNDLE, locale );
		} catch(MissingResourceException e) { 
			logger.error("Missing resource FILE - " + KEY_BUNDLE + e); 
		}
		
		// The builder takes its toolbar actions from this CommandMap, so each button must have its
		// action listed here.
		Action [] actions = new Action[] { 
			firstAction,
			previousAction,
			nextAction,
			lastAction, 
			statusAction
		}; 
		
		CommandMap mapBean = new CommandMap(actions);
		
		MenuToolBarBuilder mtb = new MenuToolBarBuilder(bundle, mapBean);
		toolBar = mtb.buildToolBar(KEY_TOOLBAR);

		// The transcript is built first because its session ID selects the note to load, and it
		// becomes tab 0.
		historyTranscript = new HistoryTranscript(authInputBean, table);
		this.addTab(TRANSCRIPTTAB, TRANSCRIPTICON, historyTranscript);

		String sessionID = historyTranscript.getSessionID();

		stickyNote = new StickyNote(authInputBean, sessionID);
		// Loads the note for the first record's session before its font is changed.
		stickyNote.getData();
		stickyNote.changeFont(StickyNote.TRANSCRIPTFONT);

		JPanel smallToolBarPanel = new JPanel(new BorderLayout());
		smallToolBarPanel.add(stickyNote.getToolBarSmall(),BorderLayout.EAST);

		JPanel stickyNotePane = new JPanel(new BorderLayout());
		stickyNotePane.add(smallToolBarPanel, BorderLayout.NORTH);
		stickyNotePane.add(new JScrollPane(stickyNote), BorderLayout.CENTER);

		// Added second, so the note tab is index 1, the index that setEnabledNoteTab relies on.
		this.addTab(NOTETAB, NOTEICON, stickyNotePane);

		// The status button is taken from the action and labelled once with the starting position;
		// at index 0 with 12 rows it reads "1 : 12".
		statusButton = statusAction.getButton();
		updateStatus();
		statusAction.setMenuToolBarBuilder(mtb);
	}

	public HistoryTranscript getHistoryTranscript() {
		return historyTranscript;
	}

	public StickyNote getStickyNote() {
		return stickyNote;
	}

	public JToolBar getToolBar() {
		return toolBar;
	}

	private void updateStatus() {
		// The transcript index is zero-based, so one is added for display; index 4 of 10 rows
		// shows "5 : 10".
		statusButton.setText((1 + historyTranscript.getIndex()) + iOfn + table.getRowCount());
	}

	public void setEnabledTranscriptTab(boolean enabled) {
		// Index 0 is the transcript tab, since it was added first.
		setEnabledAt(0, enabled);
	}
	
	public void setEnabledNoteTab(boolean enabled) {
		setEnabledAt(1, enabled);
	}	

	class FirstAction extends AbstractAction {

		private static final long serialVersionUID    = 1L;

		public FirstAction(String key) { 
			super(key);
		}

		public void actionPerformed(ActionEvent ae) {
			// Each navigation action sets the index, redraws the transcript, and only then reads
			// the session ID, so the sticky note follows the record now shown.
			historyTranscript.setIndex(0);
			historyTranscript.showTranscript();
			stickyNote.setSessionID(historyTranscript.getSessionID());
			stickyNote.getData();
			updateStatus();
		}
	}

	class PreviousAction extends AbstractAction {

		private static final long serialVersionUID    = 1L;

		public PreviousAction(String key) { 
			super(key);
		}

		public void actionPerformed(ActionEvent ae) {
			// Moves one row back from the current index.
			historyTranscript.setIndex(historyTranscript.getIndex() - 1);
			historyTranscript.showTranscript();
			stickyNote.setSessionID(historyTranscript.getSessionID());
			stickyNote.getData();
			updateStatus();
		}
	}

	class NextAction extends AbstractAction {

		private static final long serialVersionUID    = 1L;

		public NextAction(String key) { 
			super(key);
		}

		public void actionPerformed(ActionEvent ae) {
			// Moves one row forward from the current index.
			historyTranscript.setIndex(historyTranscript.getIndex() + 1);
			historyTranscript.showTranscript();
			stickyNote.setSessionID(historyTranscript.getSessionID());
			stickyNote.getData();
			updateStatus();
		}
	}

	class LastAction extends AbstractAction {

		private static final long serialVersionUID    = 1L;

		public LastAction(String key) { 
			super(key);
		}

		public void actionPerformed(ActionEvent ae) {
			// The last row is row count minus one; with 12 rows this sets index 11 and the status
			// shows "12 : 12".
			historyTranscript.setIndex(table.getRowCount() - 1);
			historyTranscript.showTranscript();
			stickyNote.setSessionID(historyTranscript.getSessionID());
			stickyNote.getData();
			updateStatus();
		}
	}

	class StatusAction extends MtbAbstractAction {

		private static final long serialVersionUID    = 1L;

		public StatusAction(String key) { 
			super(key);
		}

		/**
		 * Clicking does nothing; the button only displays the text that updateStatus sets.
		 */
		public void actionPerformed(ActionEvent ae) {
		}
	}
}
