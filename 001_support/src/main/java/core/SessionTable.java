/*
 * Shows the session table with a menu, popup menu and toolbar built from a resource bundle, and
 * adds mouse handling for selecting rows and opening the popup. The locale stored in
 * SystemDataBean picks the bundle and also sets the sorting locale of the TableSorter model that
 * the base constructor installed. The single reload action feeds the menus and toolbar, and its
 * actionPerformed reloads the table from the database for the base class's companyID. The mouse
 * listener watches both the table body and its header.
 */
package core;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.table.JTableHeader;

import org.apache.log4j.Logger;

import shared.AuthInputBean;

import support.CommandMap;
import support.MenuToolBarBuilder;
import support.MtbAbstractAction;
import support.SystemDataBean;
import support.TableSorter;


/**
 * Class to display the ActiveSession data as a tabular JTable
 */
public class SessionTable extends SessionTableBasic {
	private static final long serialVersionUID = 1L;

    private static final String  KEY_BUNDLE = "resources.mtbSession";
    private static final String  KEY_EDITMENU      = "EditMenu";
    private static final String  KEY_SESSIONMENU   = "SessionMenu";
    private static final String  KEY_TOOLBAR       = "ToolBar";   
    private static final String  KEY_LOCALE        = "Locale";
    private static final String  NAME_RELOADACTION = "Reload";   

    private JPopupMenu popup;
    private JMenu menu;
    private JToolBar toolBar = null;
    /**
     * One action instance serves every menu, popup and toolbar entry the builder makes, so the
     * reload commands all end up in the same handler.
     */
    private ReloadAction  reloadAction = new ReloadAction(NAME_RELOADACTION);

    static Logger logger = Logger.getLogger(SessionTable.class);

    public SessionTable() {
        this(null, null);
    }

    public SessionTable(AuthInputBean authInputBean, String companyID) {
        super(authInputBean, companyID);

        init();
    }

    private void init() {
    	ResourceBundle resourceBundle = null;
    	// This single locale drives both the bundle lookup and the sorter collation at the end of
    	// init.
    	Locale locale = (Locale)SystemDataBean.getAttribute(KEY_LOCALE);
    	try {
    		resourceBundle = ResourceBundle.getBundle(KEY_BUNDLE, locale);
    	}
    	catch (MissingResourceException e) {
    		// The error is only logged, so the builder below receives a null bundle when the
    		// resource file is missing.
    		logger.error("Missing resource FILE - " + KEY_BUNDLE + e);
    	}
        Action actionList[] = { reloadAction };
        CommandMap commandMap = new CommandMap(actionList);
        MenuToolBarBuilder menuToolbarBuilder = new MenuToolBarBuilder(resourceBundle, commandMap);
        menu    = menuToolbarBuilder .buildMenu(KEY_SESSIONMENU);
        popup   = menuToolbarBuilder .buildPopupMenu(KEY_EDITMENU);
        toolBar = menuToolbarBuilder .buildToolBar(KEY_TOOLBAR);
        // The action gets the builder after building is done, so it can reach the components that
        // were made for it.
        reloadAction.setMenuToolBarBuilder(menuToolbarBuilder);

        CustomMouseListener listener = new CustomMouseListener();
        addMouseListener(listener);
        JTableHeader tableHeader = getTableHeader();
        // The same listener instance serves the body and the header, and mouseReleased uses the
        // event source to tell them apart.
        tableHeader.addMouseListener(listener);
		// With reordering off, view column order stays the same as model order.
		tableHeader.setReorderingAllowed(false);
	
		setRowActionsEnabled(false);

        // Use the passed locale to set up collator for sorting
    	if (getModel() instanceof TableSorter)
    		((TableSorter)getModel()).setLocale(locale);
	}

    public JPopupMenu getPopupMenu() {
		return popup;
	}

	public JMenu getMenu() {
		return menu;
	}

	public JToolBar getToolBar() {
		return toolBar;
	}
    
    public void setRowActionsEnabled(boolean value) {
	}

    /**
     *  The Reload Action
     */
    public void reload() {
        // Reloading goes through the action's button rather than calling loadTableFromDB directly,
        // so the button's listeners fire as they would on a user click.
        reloadAction.getButton().doClick();
    }

	class ReloadAction extends MtbAbstractAction {
		private static final long serialVersionUID = 1L;

		public ReloadAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent event) {
            // This uses the companyID field of the base class, which is set only when the
            // constructor received both arguments.
            loadTableFromDB(companyID);
		}

	}

	class CustomMouseListener implements MouseListener {
		public void mouseClicked(MouseEvent e) {
		}
	
		public void mouseEntered(MouseEvent e) {
		}
	
		public void mouseExited(MouseEvent e) {
		}
	
		/**
		 * Popup handling runs on press and again on release, because the platform decides which of
		 * the two events reports isPopupTrigger.
		 */
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}
	
		public void mouseReleased(MouseEvent e) {
			if (e.getSource() instanceof JTableHeader) {
				logger.debug("Header selected ");
				// A header click drops any row selection.
				clearSelection();
				logger.debug(" table row selected: "+ getSelectedRow());
				setRowActionsEnabled(false);
			} else  {
				logger.debug("Table proper selected ");
				setRowActionsEnabled(true);
			
				// The cast is valid because the listener is only registered on this table and its
				// header, and the header case was handled above.
				SessionTable   table  = (SessionTable)e.getSource();
				int       row    = table.rowAtPoint(e.getPoint());
				int       col    = table.columnAtPoint(e.getPoint());
			
				logger.debug("Select on click: row "+ table.getSelectedRow()+"  col "+ table.getSelectedColumn());
				logger.debug("Point on click: row "+ row+"  col "+ col);
			
				// On right mouse down, need to change the selection for the "what you click is what you get" to work properly
				if ( row != table.getSelectedRow() || col != table.getSelectedColumn()) {
					// changeSelection moves the selection to the clicked cell, so a popup action
					// applies to the row under the pointer.
					table.changeSelection( row, col, false, false );
				}
			
				// A double click triggers the first popup menu item
				if (e.getClickCount() == 2 && ! e.isPopupTrigger() && popup.getComponentCount() > 0) {
					((JMenuItem)popup.getComponent(0)).doClick();
				}
			} 	
			maybeShowPopup(e);
		}
    
    	private void maybeShowPopup(MouseEvent e) {
			   if (! e.isPopupTrigger())
				   return;
			   
			   if (popup != null)
			   		popup .show(e.getComponent(), e.getX() + 10, e.getY() + 5);
		   }
	}
}
