package core;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PrinterException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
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

import support.CommandMap;
import support.MenuToolBarBuilder;
import support.SystemDataBean;

/**
 * Display administration Keymap information for a given locale.
 * 
 * User can select keymap for a specific locale, edit/add/delete entries, restore or replace entries,
 * reload and print the table.
 *
 */
public class KeymapTable extends KeymapTableBasic {
	
	private static final long serialVersionUID = 1L;
	
	private static final String KEY_BUNDLE = "resources.mtbKeymap";
	private static final String KEY_EDITMENU = "EditMenu";
	private static final String KEY_KEYMAPMENU = "KeymapMenu";
	private static final String KEY_TOOLBAR = "ToolBar";
	
	/**
	 * Parsed with new Boolean(String), which is true only for "true" in any letter case. A missing
	 * attribute gives false, so printing stays on.
	 */
	private static final String KEY_USEWEBSTARTSANDBOX = "webstart.sandbox.use";

	// private action names
	private static final String NAME_EDITACTION = "Edit";
	private static final String NAME_ADDACTION = "Add";
	private static final String NAME_DELETEACTION = "Delete";
	private static final String NAME_RESTOREACTION = "Restore";
	private static final String NAME_RESTOREFROMACTION = "RestoreFrom";
	private static final String NAME_REPLACEACTION = "Replace";
	private static final String NAME_RELOADACTION = "Reload";
	private static final String NAME_PRINTACTION ="Print";

	private Component parent =null;
	private JPopupMenu popup;
	private JMenu menu;
	private JToolBar toolBar = null;

	// define command map to handle events
	private CommandMap commandMap;

	// true => popup menu enabled
	private boolean isPopupEnabled = true;
	
	// all actions
	private Action editAction = new EditAction(NAME_EDITACTION);
	private Action addAction = new AddAction(NAME_ADDACTION);
	private Action deleteAction = new DeleteAction(NAME_DELETEACTION);
	/**
	 * Restore copies from the default user in the table's locale. RestoreFrom copies from the
	 * default user in a chosen locale. Replace copies from the table's own user in a chosen
	 * locale.
	 */
	private Action restoreAction = new ReplaceAction(NAME_RESTOREACTION,true,false);
	private Action restoreFromAction = new ReplaceAction(NAME_RESTOREFROMACTION,true,true);
	private Action replaceAction = new ReplaceAction(NAME_REPLACEACTION);
	private Action reloadAction = new ReloadAction(NAME_RELOADACTION);
	private Action printAction = new PrintAction(NAME_PRINTACTION);
	
	
	// true => use sandbox
	private static boolean useWebstartSandbox = new Boolean((String) SystemDataBean
			.getAttribute(KEY_USEWEBSTARTSANDBOX)).booleanValue();


	// static retained logging instance
	static Logger logger = Logger.getLogger(KeymapTable.class);

	/**
	 * Constructor without bean, user, locale or parent.
	 */
	public KeymapTable() {
		this(null,null, null, null);
	}
	
	/**
	 * 	 * Constructor used when there is no caller (such as in an application).
	 * @param authInputBean the AuthInputBean containing the current logged in user and the company id.
	 */
	public KeymapTable(AuthInputBean authInputBean) {
		this(authInputBean,authInputBean.getLocale(), null);

	}
	
	/**
	 * Constructor when there is a caller, such as keymap administration from File Menu.
	 * The parent is used for locating dialogs.
	 * @param authInputBean the AuthInputBean containing the current logged in user and the company id.
	 * @param locale the locale in which data is displayed.
	 * @param parent the parent component that called. In most cases is the parent frame. Used for locating dialogs.
 	 */
	public KeymapTable(AuthInputBean authInputBean,Locale locale, Component parent){
		this(authInputBean,authInputBean.getUserID(), locale,parent);

	}
	
	

	/**
	 * General constructor: 
	 * Parent component is used for locating dialogs. This is allowed to be null when keyboard
	 * table is used by other classes.
	 * 
	 * @param authInputBean the AuthInputBean containing the current logged in user and the company id.
	 * @param userID the user id of the table
	 * @param locale the locale of the table
	 * @param parent the component that created the table
	 */
	public KeymapTable(AuthInputBean authInputBean,String userID, Locale locale, Component parent){
		
		super(authInputBean, userID, locale);
		
		// The actions are created in field initializers before parent is assigned. They read
		// parent only when performed, so they see this value.
		this.parent = parent;

		init();
	}
		

	/** 
	 * Builds the actions, menus, toolbar and mouse listeners.
	 */
	private void init() {

		// Command properties
		ResourceBundle resourceBundle = null;

		// initialize command properties (mtbKeymap.properties)
		try {
			// Looked up for the table's locale. If the bundle is missing, the error is logged and
			// a null bundle is still passed to MenuToolBarBuilder.
			resourceBundle = 
				ResourceBundle.getBundle(KEY_BUNDLE, getLocale());
		} catch (MissingResourceException missingResource) {
			logger.error("Missing resource FILE - " + KEY_BUNDLE
					+ missingResource);
		}


		// use the actions above
		Action[] actions = { editAction,	
				addAction,
				deleteAction,
				restoreAction,
				restoreFromAction,
				replaceAction,
				reloadAction,
				printAction};

		// All eight actions go into this one map, which the menu, popup and toolbar builders all
		// draw from.
		commandMap = new CommandMap(actions);

		MenuToolBarBuilder menuToolBarBuilder = new MenuToolBarBuilder(
				resourceBundle, commandMap);

		menu = menuToolBarBuilder.buildMenu(KEY_KEYMAPMENU);
		
		popup = menuToolBarBuilder.buildPopupMenu(KEY_EDITMENU);
		
		toolBar = menuToolBarBuilder.buildToolBar(KEY_TOOLBAR);
		
		// mouse listener
		CustomMouseListener listener = new CustomMouseListener();
		addMouseListener(listener);

		//	using mouse listener to add popup feature to the header
		JTableHeader tableHeader = getTableHeader();
		// The header gets the same listener. A release on the header clears the row selection and
		// can still open the popup.
		tableHeader.addMouseListener(listener);
		// Columns cannot be dragged, so view column order stays the model order.
		tableHeader.setReorderingAllowed(false);	
		
		// disable row actions
		setRowActionsEnabled(false);

		// for a sandbox, disable printing
		if (useWebstartSandbox) {
			// Print is disabled once, at construction, when the sandbox flag is set.
			printAction.setEnabled(false);
		}
		
	}

	
	/**
	 * 	 * The command map has prepared all actions, 
	 * and maps them to menu/toolbar items by their names (strings). This method
	 * is especially useful in obtaining the action for a specific row.
	 * @return the command maps.
	 */
	public CommandMap getCommandMap(){
		return commandMap;
	}
	
    
	/**
	 * 	 * Enable/disable popup menu.
	 * @param isPopupEnabled
	 */
	public void setPopupEnabled(boolean isPopupEnabled){
		this.isPopupEnabled=isPopupEnabled;
	}
	
	/**
	 * 	 * Check if popup menu is enabled or not.
	 */
	public boolean getPopupEnabled(){
		return isPopupEnabled;
	}
    
	/**
	 * return the popup menu and menu, in case user want to perform more actions.
	 * @return
	 */
	public JPopupMenu getPopupMenu() {
		return popup;
	}

	public JMenu getMenu() {
		return menu;
	}

	public JToolBar getToolBar() {
		return toolBar;
	}

	/**
	 * Enable/disable the actions that work on a selected row (edit and delete).
	 * @param enabled
	 */
	public void setRowActionsEnabled(boolean enabled) {
		// Only edit and delete depend on a selected row; the other actions keep their state. The
		// mouse listener turns these on for a table row click and off for a header click.
		editAction.setEnabled(enabled);
		deleteAction.setEnabled(enabled);
	}

	//--------------------------- Actions ---------------------

	// nested classes
	// --------------

	/**
	 * Edit a row information.
	 *
	 */
	class EditAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public EditAction(String name) {
			super(name);
		}
		public void actionPerformed(ActionEvent ev) {
			KeymapTableDialogEdit InputDialogEdit = new KeymapTableDialogEdit(authInputBean,KeymapTable.this);
			//	setup and display the dialog for a response
			InputDialogEdit.showDialog(parent);
		}
	}

	/**
	 * Add a row to keymap table.
	 *
	 */
	class AddAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public AddAction(String name) {
			super(name);
		}
		public void actionPerformed(ActionEvent ev) {
			KeymapTableDialogAdd InputDialogAdd = new KeymapTableDialogAdd(authInputBean,KeymapTable.this);
			//	setup and display the dialog for a response
			InputDialogAdd.showDialog(parent);
		}
	}


	/**
	 * Delete a row from the keymap table.
	 *
	 */
	class DeleteAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public DeleteAction(String name) {
			super(name);
		}
		public void actionPerformed(ActionEvent ev) {
			KeymapTableDialogDelete InputDialogDelete = new KeymapTableDialogDelete(authInputBean,KeymapTable.this);
			//	setup and display the dialog for a response
			InputDialogDelete.showDialog(parent);
		}
	}
	
	/**
	 * Replace all keymap entries in the keymap table by the source entries from KEYMAP in database.
	 *
	 */
	class ReplaceAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private KeymapReplace keymapReplace;
	
		public ReplaceAction(String name){
			// Default form: the source is the table's own user, with the locale chosen in a
			// dialog.
			this(name,false,true);
			
		}
		
		public ReplaceAction(String name,boolean fromDefault, boolean selectLocale){
			super(name);
			// Built once per action. The table's user and locale are read when the action runs,
			// not here.
			keymapReplace =
				new KeymapReplace(authInputBean, KeymapTable.this,fromDefault, selectLocale);
		}
	
		public void actionPerformed(ActionEvent ev) {
			keymapReplace.execute(parent);
		}
	}
	

	/**
	 * Reload keymap table contents from KEYMAP in database.
	 *
	 */
	class ReloadAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ReloadAction(String name) {
			super(name);
		}
		public void actionPerformed(ActionEvent ev) {
			loadTableFromDB(companyID);
		}
	}
	
	
	/**
	 * Print table action
	 *
	 */
	  class PrintAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
	
		public PrintAction(String name) {
			super(name);
		}
	
		public void actionPerformed(ActionEvent ev) {
			try {
				// FIT_WIDTH scales the table down to the page width. A printer error is
				// logged and shown to the user in a dialog.
				print(JTable.PrintMode.FIT_WIDTH);
			} catch (PrinterException pe) {
				logger.error("Printer exception", pe);
				JOptionPane.showMessageDialog(parent, "Printer exception: " + pe.getMessage(),
						NAME_PRINTACTION, JOptionPane.ERROR_MESSAGE);
			}
		}
	}


	// The custom MouseListener
	class CustomMouseListener implements MouseListener {

		public void mouseClicked(MouseEvent ev) {
		}

		public void mouseEntered(MouseEvent ev) {
		}

		public void mouseExited(MouseEvent ev) {
		}

		public void mousePressed(MouseEvent ev) {
			// Popup triggers arrive on press on some platforms and on release on others, so both
			// handlers check.
			maybeShowPopup(ev);
		}

		public void mouseReleased(MouseEvent ev) {

			// set actions for header
			if (ev.getSource() instanceof JTableHeader) {

				// no action selected
				// Record state:

				logger.debug("Header selected ");
				// Clearing the selection leaves edit and delete with no row, so they are switched
				// off next.
				KeymapTable.this.clearSelection();
				logger.debug(" Table row selected: " + KeymapTable.this.getSelectedRow());
				
				setRowActionsEnabled(false);

				maybeShowPopup(ev);

			} else {

				// make the table row selected
				logger.debug("Table proper selected ");
				setRowActionsEnabled(true);
				// The only other source is this table, because the listener is added only to the
				// table and its header.
				KeymapTable table = (KeymapTable) ev.getSource();

				// get row and col at the point
				int row = table.rowAtPoint(ev.getPoint());
				int col = table.columnAtPoint(ev.getPoint());

				// dubugging
				logger.debug("Select on click: row " + table.getSelectedRow()
						+ "  col " + table.getSelectedColumn());
				logger.debug("Point on click: row " + row + "  col " + col);

				// Moves the selection to the clicked cell when it differs, so popup actions apply
				// to the cell under the pointer even when the click did not select it. A
				// double-click then runs the first popup item, which must be a JMenuItem.
				// Double-click is blocked, like the popup, while isPopupEnabled is false.
				if (row != table.getSelectedRow()
						|| col != table.getSelectedColumn()) {
					table.changeSelection(row, col, false, false);
				}

				// Double-click runs the first popup menu item
				if (ev.getClickCount() == 2 && !ev.isPopupTrigger() && isPopupEnabled) {
					// if menu not set or empty do nothing
					if (popup == null || popup.getComponentCount() <= 0)
						return;
					((JMenuItem) popup.getComponent(0)).doClick();

				} else {
					// one click:
					maybeShowPopup(ev);
				}
			}

		}

		// test if right click to show menu
		private void maybeShowPopup(MouseEvent ev) {

			if (!ev.isPopupTrigger())
				return;

			// Opens 10 pixels right and 5 pixels down from the click point. It opens only when a
			// menu was built and setPopupEnabled has not turned it off.
			if (popup != null&&isPopupEnabled)
				popup.show(ev.getComponent(), ev.getX() + 10, ev.getY() + 5);

		}


	}

}// end class
