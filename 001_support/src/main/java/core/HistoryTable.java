package core;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.JTableHeader;

import org.apache.log4j.Logger;

import shared.AuthInputBean;
import shared.AuthResultBean;

import support.CommandMap;
import support.HistorySearchPanel;
import support.HsJOptionPane;
import support.MenuToolBarBuilder;
import support.MtbAbstractAction;
import support.SystemDataBean;
import support.TableSorter;

/**
 * <p>Description:This class creates history table and handles user action </p>
 */
public class HistoryTable extends HistoryTableBasic {
	/** logger for this classs */
	static Logger logger = Logger.getLogger(HistoryTable.class);
	/** unique serial version id for the class */
	private static final long serialVersionUID = 1L;

	// Constants

	private static final String COLON = ":"; //$NON-NLS-1$

	private static final String OUT_OF = " / "; //$NON-NLS-1$

	private static final String KEY_BUNDLE = "resources.mtbHistory"; //$NON-NLS-1$

	private static final String KEY_EDITMENU = "EditMenu"; //$NON-NLS-1$

	private static final String KEY_HISTORYMENU = "HistoryMenu"; //$NON-NLS-1$

	private static final String KEY_TOOLBAR = "ToolBar"; //$NON-NLS-1$

	private static final String KEY_AUTHRESULT = "Auth.Result.Bean"; //$NON-NLS-1$
	private static final String KEY_AUTHINPUTBEAN = "Auth.Input.Bean"; //$NON-NLS-1$
	private static final String KEY_COMPANYID = "CompanyID"; //$NON-NLS-1$

	private static final String NAME_OPENACTION = "Open"; //$NON-NLS-1$

	private static final String NAME_SEARCHACTION = "Search"; //$NON-NLS-1$

	private static final String NAME_RELOADACTION = "Reload"; //$NON-NLS-1$

	private static final String NAME_OPENCASEACTION = "OpenCase"; //$NON-NLS-1$

	private static final String NAME_OPENMEMBERACTION = "OpenMember"; //$NON-NLS-1$

	private static final String NAME_OPENPROFILEACTION = "OpenProfile"; //$NON-NLS-1$

	private static final String NAME_FIRSTACTION = "First"; // $NON-NLS-1$

	private static final String NAME_PREVIOUSACTION = "Previous"; //$NON-NLS-1$

	private static final String NAME_NEXTACTION = "Next"; //$NON-NLS-1$

	private static final String NAME_STATUSACTION = "Status"; //$NON-NLS-1$

	private static final String NAME_LASTACTION = "Last"; //$NON-NLS-1$

	// Data members

	private JPopupMenu popup;

	private JMenu menu;

	private JToolBar toolBar = null;

	/**
	 * This is one search panel for all history tables, so the criteria and the from, to and total
	 * counts shown by the status button are shared between instances.
	 */
	static HistorySearchPanel searchPanel = new HistorySearchPanel();

	private Action openAction = new OpenAction(NAME_OPENACTION);

	private Action searchAction = new SearchAction(NAME_SEARCHACTION);

	private Action reloadAction = new ReloadAction(NAME_RELOADACTION);

	private Action openCaseAction = new OpenCaseAction(NAME_OPENCASEACTION);

	private Action openMemberAction = new OpenMemberAction(NAME_OPENMEMBERACTION);

	private Action openProfileAction = new OpenProfileAction(NAME_OPENPROFILEACTION);

	private Action firstAction = new FirstAction(NAME_FIRSTACTION);

	private Action previousAction = new PreviousAction(NAME_PREVIOUSACTION);

	private Action nextAction = new NextAction(NAME_NEXTACTION);

	private Action lastAction = new LastAction(NAME_LASTACTION);

	private StatusAction statusAction = new StatusAction(NAME_STATUSACTION);

	private AbstractButton statusButton;

	/**
	 * This is read once, when the class is loaded, and shared by every table. The Auth.Result.Bean
	 * attribute must already be set in SystemDataBean by then, because the cast result is
	 * dereferenced at once.
	 */
	private static int recordPageLimit = ((AuthResultBean) SystemDataBean.getAttribute(KEY_AUTHRESULT))
			.getRecordPageLimit();

	private Locale locale;

	/**
	 * no arg constructor: the table of the logged-in user and company
	 */
	public HistoryTable() {
		this((AuthInputBean) SystemDataBean.getAttribute(KEY_AUTHINPUTBEAN), (String) SystemDataBean.getAttribute(KEY_COMPANYID), null);
	}

	/**
	 * constructor with authinput and companyid
	 * 
	 * @param authBean
	 * @param inCompanyID
	 */
	public HistoryTable(final AuthInputBean authBean, final String inCompanyID) {
		this(authBean, inCompanyID, null);
	}

	/**
	 * constructor with authinput,companyid and historytablemodel
	 * 
	 * @param inAuthInputBean
	 * @param inCompanyID
	 * @param inModel
	 */
	public HistoryTable(final AuthInputBean inAuthInputBean, final String inCompanyID, final HistoryTableModel inModel) {
		super(inAuthInputBean, inCompanyID, inModel);
		init();
	}

	private void init() {
		ResourceBundle bundle = null;

		locale = authInputBean.getLocale();

		try {
			// If the bundle is missing, the error is logged and a null bundle is passed to the
			// builder.
			bundle = ResourceBundle.getBundle(KEY_BUNDLE, locale);
		} catch (MissingResourceException e) {
			logger.error("Missing resource FILE - " + KEY_BUNDLE + e); //$NON-NLS-1$
		}

		// Load actions into Command Map
		Action[] actions = { openAction, searchAction, reloadAction, openCaseAction, openMemberAction,
				openProfileAction, firstAction, previousAction, nextAction, lastAction, statusAction };
		// The builder receives only the actions listed in this array.
		CommandMap map = new CommandMap(actions);

		// create builder from resource and command map
		MenuToolBarBuilder mtBuilder = new MenuToolBarBuilder(bundle, map);

		// create menu, toolbar & popup menu
		menu = mtBuilder.buildMenu(KEY_HISTORYMENU);
		popup = mtBuilder.buildPopupMenu(KEY_EDITMENU);
		toolBar = mtBuilder.buildToolBar(KEY_TOOLBAR);

		// Add custom listener for mouse
		CustomMouseListener customListener = new CustomMouseListener();
		// One listener serves both the table and its header. mouseReleased tells them apart by the
		// event source.
		this.addMouseListener(customListener);

		// Add custom listener for table header also
		JTableHeader th = this.getTableHeader();
		th.addMouseListener(customListener);
		// With dragging turned off, the view column order stays the model column order.
		th.setReorderingAllowed(false);

		// disable actions
		setRowActionsEnabled(false);

		// set locale for column sort
		((TableSorter) getModel()).setLocale(locale);

		// The permissions here only disable actions. Nothing in this class turns them back on.
		boolean caseEnabled = ((AuthResultBean) SystemDataBean.getAttribute(KEY_AUTHRESULT)).isCaseEnabled();
		boolean memberEnabled = ((AuthResultBean) SystemDataBean.getAttribute(KEY_AUTHRESULT)).isMemberEnabled();

		// disable case and member actions the user is not allowed to use
		if (!caseEnabled) {
			openCaseAction.setEnabled(false);
		}

		if (!memberEnabled) {
			// Members and profiles share the member permission.
			openMemberAction.setEnabled(false);
			openProfileAction.setEnabled(false);
		}

		// prepare status button
		statusButton = statusAction.getButton();
		updateStatus();
		// pass the builder to the status action
		statusAction.setMenuToolBarBuilder(mtBuilder);
	}

	/**
	 * @return the popup menu of the table
	 */
	public JPopupMenu getPopupMenu() {
		return popup;
	}

	/**
	 * @return the history menu
	 */
	public JMenu getMenu() {
		return menu;
	}

	/**
	 * @return the history toolbar
	 */
	public JToolBar getToolBar() {
		return toolBar;
	}

	/**
	 * Set ROW action states - enable or disable when no row selected
	 */
	public void setRowActionsEnabled(boolean inEnabled) {
		// Only Open follows the row selection. The case, member and profile actions keep their
		// state.
		openAction.setEnabled(inEnabled);
	}

	// shows the displayed record range and the total on the status button
	private void updateStatus() {
		// The text reads from:to / total, for example 21:40 / 95.
		statusButton.setText(searchPanel.getFromRecord() + COLON + searchPanel.getToRecord() + OUT_OF
				+ searchPanel.getTotalRecords());
	}

	/**
	 * Custom Listener for handling Mouse Event
	 */
	class CustomMouseListener implements MouseListener {
		/**
		 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
		 */
		public void mouseClicked(final MouseEvent inMouseEvent) {
		}

		/**
		 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
		 */
		public void mouseEntered(final MouseEvent inMouseEvent) {
		}

		/**
		 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
		 */
		public void mouseExited(final MouseEvent inMouseEvent) {
		}

		/**
		 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
		 */
		public void mousePressed(final MouseEvent inMouseEvent) {
			// Both press and release check for the popup trigger, because platforms differ on
			// which of the two events reports it.
			maybeShowPopup(inMouseEvent);
		}

		/**
		 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
		 */
		public void mouseReleased(final MouseEvent inMouseEvent) {
			// A release on the header clears the selection and disables the row actions. It then
			// returns before the row-selection code, whose cast to HistoryTable would fail for a
			// header source.
			if (inMouseEvent.getSource() instanceof JTableHeader) {
				logger.debug("Header selected ");
				clearSelection(); // clear selection both in visual & model
				logger.debug(" table row selected: " + getSelectedRow());
				setRowActionsEnabled(false);
				maybeShowPopup(inMouseEvent);
				return;
			} else {
				logger.debug("Table proper selected ");
				setRowActionsEnabled(true);
			}

			// The listener is registered only on this table and its header, so after the header
			// case the source is the table.
			HistoryTable table = (HistoryTable) inMouseEvent.getSource();

			// Select row on click
			int r = table.rowAtPoint(inMouseEvent.getPoint());
			int c = table.columnAtPoint(inMouseEvent.getPoint());
			logger.debug("Select on click: row " + table.getSelectedRow() + "  col " + table.getSelectedColumn());
			logger.debug("Point on click: row " + r + "  col " + c);
			if (r != table.getSelectedRow() || c != table.getSelectedColumn()) {
				// change selection based on current table instead of JTable to
				// take into account of conversion required for sorted display &
				// change will be done on model row selection thru dynamic
				// coversion
				table.changeSelection(r, c, false, false);
			}

			// on double click run the first entry of the popup menu
			if (inMouseEvent.getClickCount() == 2 && !inMouseEvent.isPopupTrigger()) {
				// get first entry of popup from menu & execute
				if (popup.getComponentCount() > 0) {
					// The first popup component must be a JMenuItem. A double click fails the cast
					// otherwise.
					JMenuItem item = (JMenuItem) popup.getComponent(0);
					item.doClick();
				}
			}
			// The popup is shown after the selection moves to the clicked cell, so its actions act
			// on that row.
			maybeShowPopup(inMouseEvent);
		}

		private void maybeShowPopup(final MouseEvent inMouseEvent) {
			if (!inMouseEvent.isPopupTrigger()) {
				return;
			}

			if (popup != null) {
				// The popup opens 10 pixels right of and 5 pixels below the pointer.
				popup.show(inMouseEvent.getComponent(), inMouseEvent.getX() + 10, inMouseEvent.getY() + 5);
			}
		}
	}

	// /////////////////////////////////
	// Inner classes for actions

	class OpenAction extends AbstractAction {
		/** unique serial version id for the class */
		private static final long serialVersionUID = 1L;

		public OpenAction(final String inName) {
			super(inName);
		}

		/**
		 * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(final ActionEvent inActionEvent) {
			Cursor cursor = getCursor();
			setCursor(new Cursor(Cursor.WAIT_CURSOR));

			JTable sessionTable = getSessionIDTable();
			// An empty session table only logs a warning, and no record display is opened.
			if (sessionTable.getRowCount() > 0) {
				int row = getSelectedRow();
				// preset selection back to session id, if row selection happened
				// in visual table
				if (row > -1) {
					// This assumes row i of this table is row i of the session ID table. With no
					// row selected, the session table keeps its own selection.
					sessionTable.changeSelection(row, 0, false, false);
				}
				new HistoryRecordDisplay(authInputBean, sessionTable);
			} else {
				logger.warn("Transcript table is empty");
			}
			setCursor(cursor);
		}
	}

	class SearchAction extends AbstractAction {
		/** unique serial version id for the class */
		private static final long serialVersionUID = 1L;

		public SearchAction(final String inName) {
			super(inName);
		}

		/**
		 * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(final ActionEvent inActionEvent) {
			searchPanel.restoreCriteria();
			int result = HsJOptionPane.showOptionDialog(null, searchPanel, searchPanel.getTitle(),
					JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, searchPanel.getButtons(),
					searchPanel.getButtons()[0]);

			// Closing the dialog, choosing any button other than OK, or keeping the same criteria
			// leaves the table and the status as they are.
			if (result != JOptionPane.OK_OPTION || !searchPanel.isChanged()) {
				return;
			}

			if (searchPanel.validateEntries()) {
				loadTableFromDB(companyID, searchPanel.getGeneralTab().getDateFrom(), searchPanel.getGeneralTab()
						.getDateTo(), searchPanel.getGeneralTab().getClientName(), searchPanel.getGeneralTab()
						.getClientEmail(), searchPanel.getGeneralTab().getCaseID(), searchPanel.getGeneralTab()
						.getMemberID(), searchPanel.getGeneralTab().getKeywords(), searchPanel.getAdvancedTab()
						.getInterests(), searchPanel.getAdvancedTab().getSkills(), searchPanel.getAdvancedTab()
						.getEducation(), searchPanel.getAdvancedTab().getStatus(), searchPanel.getAdvancedTab()
						.getKeywords());

				// The status is refreshed and the criteria are saved only after a valid search has
				// loaded.
				updateStatus();
				searchPanel.saveCriteria();
			} else {
				// Invalid entries reopen the dialog by calling this method again. It repeats until
				// the entries are valid, the dialog is not confirmed, or the criteria are
				// unchanged.
				actionPerformed(inActionEvent); // reprompt
			}
		}
	}

	class OpenCaseAction extends AbstractAction {
		/** unique serial version id for the class */
		private static final long serialVersionUID = 1L;

		public OpenCaseAction(final String inName) {
			super(inName);

		}

		/**
		 * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(final ActionEvent inActionEvent) {
			Cursor cursor = getCursor();
			setCursor(new Cursor(Cursor.WAIT_CURSOR));

			// Get Case ID on row select
			int selectedRow = getSelectedRow();
			// getSelectedRow returns -1 when no row is selected, and that value is passed on
			// unchanged.
			String caseID = getCaseID(selectedRow);

			new CaseTranscript(authInputBean, companyID, caseID);
			setCursor(cursor);
		}
	}

	class OpenMemberAction extends AbstractAction {
		/** unique serial version id for the class */
		private static final long serialVersionUID = 1L;

		public OpenMemberAction(String name) {
			super(name);

		}

		/**
		 * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(final ActionEvent inActionEvent) {
			Cursor cursor = getCursor();
			setCursor(new Cursor(Cursor.WAIT_CURSOR));

			// Get Member ID on row select
			int selectedRow = getSelectedRow();
			// getSelectedRow returns -1 when no row is selected, and that value is passed on
			// unchanged.
			String memberID = getMemberID(selectedRow);

			new MemberTranscript(authInputBean, companyID, memberID);
			setCursor(cursor);
		}
	}

	class OpenProfileAction extends AbstractAction {
		/** unique serial version id for the class */
		private static final long serialVersionUID = 1L;

		public OpenProfileAction(String name) {
			super(name);

		}

		/**
		 * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(final ActionEvent inActionEvent) {
			Cursor cursor = getCursor();
			setCursor(new Cursor(Cursor.WAIT_CURSOR));

			// Get Member ID on row select
			int selectedRow = getSelectedRow();
			// getSelectedRow returns -1 when no row is selected, and that value is passed on
			// unchanged.
			String memberID = getMemberID(selectedRow);

			new MemberProfile(companyID, memberID, locale);
			setCursor(cursor);
		}
	}

	class ReloadAction extends AbstractAction {
		/** unique serial version id for the class */
		private static final long serialVersionUID = 1L;

		public ReloadAction(final String inName) {
			super(inName);

		}

		/**
		 * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(final ActionEvent inActionEvent) {
			// Reload clears the search criteria and loads the company's records without filters.
			searchPanel.reset();
			loadTableFromDB(companyID);
			updateStatus();
		}
	}

	class PreviousAction extends AbstractAction {
		/** unique serial version id for the class */
		private static final long serialVersionUID = 1L;

		public PreviousAction(final String inName) {
			super(inName);

		}

		/**
		 * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(final java.awt.event.ActionEvent inActionEvent) {
			int from = searchPanel.getFromRecord();
			if (from > 1) {
				// Moves back one page but never below record 1. With a limit of 20, a start of 41
				// becomes 21 and a start of 21 becomes 1. A start of 15 also becomes 1, which can
				// happen after the last-page jump.
				from = from <= recordPageLimit ? 1 : from - recordPageLimit;
				// The criteria are restored before they are read, as the search dialog does, so
				// each page is loaded with the same search fields.
				searchPanel.restoreCriteria();
				loadTableFromDB(companyID, searchPanel.getGeneralTab().getDateFrom(), searchPanel.getGeneralTab()
						.getDateTo(), searchPanel.getGeneralTab().getClientName(), searchPanel.getGeneralTab()
						.getClientEmail(), searchPanel.getGeneralTab().getCaseID(), searchPanel.getGeneralTab()
						.getMemberID(), searchPanel.getGeneralTab().getKeywords(), searchPanel.getAdvancedTab()
						.getInterests(), searchPanel.getAdvancedTab().getSkills(), searchPanel.getAdvancedTab()
						.getEducation(), searchPanel.getAdvancedTab().getStatus(), searchPanel.getAdvancedTab()
						.getKeywords(), from, recordPageLimit);
				updateStatus();
			}
		}
	}

	class NextAction extends AbstractAction {
		/** unique serial version id for the class */
		private static final long serialVersionUID = 1L;

		public NextAction(final String inName) {
			super(inName);

		}

		/**
		 * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(final java.awt.event.ActionEvent inActionEvent) {
			int to = searchPanel.getToRecord();
			// Loads only while records remain past the current page. The next page starts right
			// after the current one: with 21 to 40 of 95 shown, it starts at 41.
			if (to < searchPanel.getTotalRecords()) {
				searchPanel.restoreCriteria();
				loadTableFromDB(companyID, searchPanel.getGeneralTab().getDateFrom(), searchPanel.getGeneralTab()
						.getDateTo(), searchPanel.getGeneralTab().getClientName(), searchPanel.getGeneralTab()
						.getClientEmail(), searchPanel.getGeneralTab().getCaseID(), searchPanel.getGeneralTab()
						.getMemberID(), searchPanel.getGeneralTab().getKeywords(), searchPanel.getAdvancedTab()
						.getInterests(), searchPanel.getAdvancedTab().getSkills(), searchPanel.getAdvancedTab()
						.getEducation(), searchPanel.getAdvancedTab().getStatus(), searchPanel.getAdvancedTab()
						.getKeywords(), to + 1, recordPageLimit);

				updateStatus();
			}
		}
	}

	class StatusAction extends MtbAbstractAction {
		/** unique serial version id for the class */
		private static final long serialVersionUID = 1L;

		public StatusAction(final String inName) {
			super(inName);

		}

		/**
		 * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(final ActionEvent inActionEvent) {
			// should not do anything
		}
	}

	class FirstAction extends AbstractAction {
		/** unique serial version id for the class */
		private static final long serialVersionUID = 1L;

		public FirstAction(final String inName) {
			super(inName);

		}

		/**
		 * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(final java.awt.event.ActionEvent inActionEvent) {
			int from = searchPanel.getFromRecord();
			// The table is reloaded only when it does not already start at record 1.
			if (from > 1) {
				// first starts from 1
				from = 1;
				searchPanel.restoreCriteria();
				loadTableFromDB(companyID, searchPanel.getGeneralTab().getDateFrom(), searchPanel.getGeneralTab()
						.getDateTo(), searchPanel.getGeneralTab().getClientName(), searchPanel.getGeneralTab()
						.getClientEmail(), searchPanel.getGeneralTab().getCaseID(), searchPanel.getGeneralTab()
						.getMemberID(), searchPanel.getGeneralTab().getKeywords(), searchPanel.getAdvancedTab()
						.getInterests(), searchPanel.getAdvancedTab().getSkills(), searchPanel.getAdvancedTab()
						.getEducation(), searchPanel.getAdvancedTab().getStatus(), searchPanel.getAdvancedTab()
						.getKeywords(), from, recordPageLimit);
				updateStatus();
			}
		}
	}

	class LastAction extends AbstractAction {
		/** unique serial version id for the class */
		private static final long serialVersionUID = 1L;

		public LastAction(final String inName) {
			super(inName);

		}

		/**
		 * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(final java.awt.event.ActionEvent inActionEvent) {
			int from = searchPanel.getFromRecord();
			int toRecords = searchPanel.getTotalRecords();
			// The last page starts at total - limit + 1, so it always holds a full page: with 95
			// records and a limit of 20 it starts at 76 and shows 76 to 95. When the total fits in
			// one page, or the table already starts there, nothing is reloaded.
			if (toRecords > recordPageLimit && from != (toRecords - recordPageLimit + 1)) {
				// start from the last page adjusting
				from = toRecords - recordPageLimit + 1; // last page
				searchPanel.restoreCriteria();
				loadTableFromDB(companyID, searchPanel.getGeneralTab().getDateFrom(), searchPanel.getGeneralTab()
						.getDateTo(), searchPanel.getGeneralTab().getClientName(), searchPanel.getGeneralTab()
						.getClientEmail(), searchPanel.getGeneralTab().getCaseID(), searchPanel.getGeneralTab()
						.getMemberID(), searchPanel.getGeneralTab().getKeywords(), searchPanel.getAdvancedTab()
						.getInterests(), searchPanel.getAdvancedTab().getSkills(), searchPanel.getAdvancedTab()
						.getEducation(), searchPanel.getAdvancedTab().getStatus(), searchPanel.getAdvancedTab()
						.getKeywords(), from, recordPageLimit);
				updateStatus();
			}
		}
	}
}
