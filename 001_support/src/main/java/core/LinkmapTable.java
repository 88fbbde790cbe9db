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
 * The implementation of JTable for displaying LINKMAP data, and the support of edit/save process.
 */
public class LinkmapTable extends LinkmapTableBasic
{
    private static final long   serialVersionUID    = 1L;

    private static final String KEY_BUNDLE          = "resources.mtbLinkmap";       // resources bundle name
    private static final String KEY_EDITMENU        = "EditMenu";               // EditMenu from the bundle
    private static final String KEY_LINKMAPMENU     = "LinkmapMenu";                    // LinkmapMenu from the bundle
    private static final String KEY_TOOLBAR         = "ToolBar";                   // ToolBar from the bundle
    /**
     * Boolean.valueOf turns a missing attribute or any value other than "true" (in any case) into
     * false, so printing stays enabled unless this system data key is set to true.
     */
    private static final String KEY_USEWEBSTARTSANDBOX = "webstart.sandbox.use";    // key for the sandbox webstart property
    private static final String NAME_EDITACTION     = "Edit";                       // Edit action
    private static final String NAME_ADDACTION      = "Add";                            // Add action
    private static final String NAME_DELETEACTION   = "Delete";                     // Delete action
     private static final String NAME_RESTOREACTION   = "Restore";                     // Restore action
    private static final String NAME_RESTOREFROMACTION   = "RestoreFrom";                     // Restore From Locale action
    private static final String NAME_REPLACEACTION  = "Replace";                    // Replace action
    private static final String NAME_RELOADACTION   = "Reload";                     // Reload action
    private static final String NAME_PRINTACTION    = "Print";                      // Print action

    // Attributes ---------------------------------------------------------------------------------

    private CommandMap          commandMap; // CommandMap for the actions supported
    private Component           parent;     // parent component for the dialogs
    private JPopupMenu          popup;
    private JMenu               menu;

    private JToolBar            toolBar=null;
    private boolean             isPopupEnabled=true;

    // Actions from the 'Edit' menu
    private Action editAction       = new EditAction(LinkmapTable.NAME_EDITACTION);
    private Action addAction        = new AddAction(LinkmapTable.NAME_ADDACTION);
    private Action deleteAction     = new DeleteAction(LinkmapTable.NAME_DELETEACTION);
    /**
     * Restore, RestoreFrom and Replace share ReplaceAction and differ only in the flags
     * (fromDefault, selectLocale). Restore uses (true, false), RestoreFrom uses (true, true), and
     * Replace gets (false, true) through the one-argument constructor. Each builds its
     * LinkmapReplace here. That works because field initializers run after super(...) has set
     * authInputBean.
     */
    private Action restoreAction    = new ReplaceAction(LinkmapTable.NAME_RESTOREACTION,true,false);
    private Action restoreFromAction = new ReplaceAction(LinkmapTable.NAME_RESTOREFROMACTION,true,true);
    private Action replaceAction    = new ReplaceAction(LinkmapTable.NAME_REPLACEACTION);
    private Action reloadAction     = new ReloadAction(LinkmapTable.NAME_RELOADACTION);
    private Action printAction      = new PrintAction(LinkmapTable.NAME_PRINTACTION);

    // flag for the webstart sandbox (from the system data)
    private static boolean useWebstartSandbox = Boolean.valueOf((String)SystemDataBean.getAttribute(LinkmapTable.KEY_USEWEBSTARTSANDBOX)).booleanValue();
    
    // logging
    static Logger logger = Logger.getLogger(LinkmapTable.class);
   
    // Constructors -------------------------------------------------------------------------------
    /** Constructor 1: calls master constructor 
     */
    public LinkmapTable()
    {
        // With a null bean the superclass constructor returns early, so no model, company, user or
        // locale is set. The action fields and init() still run with those nulls.
        this(null,null,null,null);
    }

    /** Constructor 2: calls master constructor 
     */
    public LinkmapTable(AuthInputBean authInputBean)
    {
        // The bean must be non-null because its locale is read here. Dialogs opened from this
        // table get a null parent.
        this(authInputBean,authInputBean.getLocale(),null);
    }

    /** Constructor 3: calls master constructor 
     */
    public LinkmapTable(AuthInputBean authInputBean, Locale theLocale,Component theParent)
    {
        // The user ID comes from the same bean. Use the master constructor to show the table for a
        // different user.
        this(authInputBean,authInputBean.getUserID(),theLocale,theParent);
    }

    /**
     * Master constructor.
     * Master constructor calls super(...) to create a JTable,
     * then it calls the init() method to initialize the 'edit' menu and tool bar.
     */
    public LinkmapTable(AuthInputBean authInputBean, String user, Locale theLocale,Component theParent)
    {
        // The superclass must finish first. It sets authInputBean and the locale, which the action
        // fields and init() read.
        super(authInputBean,user,theLocale);

        parent=theParent;

        // Initialize this
        this.init();

       
    }

    /** 
     * Create all action scripts, 
     * the Edit pop-up menu and the tool bar.
     */
    private void init()
    {
        // Get the resource bundle for the current Locale
        ResourceBundle resources=null;
        try
        {
            // getLocale() is overridden in LinkmapTableBasic to return the stored user locale. The
            // bundle therefore follows the constructor's locale rather than the component default.
            resources = ResourceBundle.getBundle(LinkmapTable.KEY_BUNDLE,getLocale());
        }
        catch (MissingResourceException e)
        {
            // When the bundle is missing, resources stays null and is still passed to the builder
            // below.
            LinkmapTable.logger.error("Missing resource FILE - "+LinkmapTable.KEY_BUNDLE+e);
        }

        // Create all actions of the command map
        Action[] commands =
            {
                editAction, addAction, deleteAction, restoreAction, restoreFromAction, replaceAction, reloadAction, printAction
            };
        commandMap   = new CommandMap(commands);

        // Get tool bar and popup menu
        MenuToolBarBuilder builder = new MenuToolBarBuilder(resources,commandMap);
        menu          = builder.buildMenu(LinkmapTable.KEY_LINKMAPMENU);
        // The order of items under EditMenu in the bundle matters, because a double-click on a row
        // runs whatever item comes first in this popup.
        popup         = builder.buildPopupMenu(LinkmapTable.KEY_EDITMENU);
        toolBar = builder.buildToolBar(LinkmapTable.KEY_TOOLBAR);

        // Define the mouse listener for the component and the table header
        CustomMouseListener listen=new CustomMouseListener();
        // One listener serves both the table body and its header. mouseReleased tells them apart
        // by the event source.
        addMouseListener(listen);
        JTableHeader header=this.getTableHeader();
        header.addMouseListener(listen);
        // Reordering stays off because the row getters and hideColumn use fixed view column
        // indexes (0 = link number, 4 = color). A dragged column would make them read or hide the
        // wrong field.
        header.setReorderingAllowed(false);

        // The edit and delete actions depend on the row selected, so
        // initially they are set as not enabled.
        this.setRowActionsEnabled(false);

        // Printing is disabled when the webstart sandbox is used.
        if (LinkmapTable.useWebstartSandbox)
            printAction.setEnabled(false);
    }

    // Methods ------------------------------------------------------------------------------------

    public JPopupMenu getPopupMenu()    { return popup;     }

    public JMenu      getMenu()         { return menu;      }

    public JToolBar   getToolBar()      { return toolBar;   }

    /**
     * The edit and delete actions depend on the row selected
     * @param isEnabled Used to set the isEnabled state of the actions (edit, delete).
     */
    public void setRowActionsEnabled(boolean isEnabled)
    {
        // Only edit and delete depend on a selected row. The other actions keep their own enabled
        // state.
        editAction.setEnabled(isEnabled);
        deleteAction.setEnabled(isEnabled);
    }

    public CommandMap getCommandMap() { return commandMap;}

    public void setPopupEnabled(boolean isPopupEnabled)   { this.isPopupEnabled = isPopupEnabled;}

    public boolean getPopupEnabled()   { return this.isPopupEnabled;}

    // Edit, Add, Delete, ReloadAction Classes ----------------------------------------------------

    /** EditAction: edit an existing record in the table */
    class EditAction extends AbstractAction
    {
        
        private static final long serialVersionUID = 1L;

        public EditAction(String caption)
        {
            super(caption);
        }

        /**
         * A new dialog is built on each invocation, so it reflects the table as it is at that
         * moment.
         */
        public void actionPerformed(ActionEvent e)
        {
            // Create a Dialog for editing the data
            LinkmapTableDialogEdit dlg = new LinkmapTableDialogEdit(authInputBean,LinkmapTable.this);

            // Show the dialog.
            dlg.showDialog(parent);
        }
    }

    /** AddAction: add a new record to the table */
    class AddAction extends AbstractAction
    {
        
        private static final long serialVersionUID = 1L;

        public AddAction(String caption)
        {
            super(caption);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Create a Dialog for editing the data
            LinkmapTableDialogAdd dlg = new LinkmapTableDialogAdd(authInputBean,LinkmapTable.this);

            // Show the dialog.
            dlg.showDialog(parent);
        }
    }

    /** DeleteAction: delete a record from the table */
    class DeleteAction extends AbstractAction
    {
        
        private static final long serialVersionUID = 1L;

        public DeleteAction(String caption)
        {
            super(caption);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Create a Dialog for deleting the data
            LinkmapTableDialogDelete dlg = new LinkmapTableDialogDelete(authInputBean,LinkmapTable.this);

            // Show the dialog.
            dlg.showDialog(parent);
        }
    }

    /** LinkMap Replace Action: replace the links in the table */
    class ReplaceAction extends AbstractAction
    {
        
        private static final long serialVersionUID = 1L;

        private LinkmapReplace linkmapReplace;      // replace

        public ReplaceAction(String caption)
        {
            this(caption,false,true);
        }

        public ReplaceAction(String caption, boolean fromDefault, boolean selectLocale)
        {
            super(caption);
            // One LinkmapReplace is created per action instance and reused on every invocation.
            linkmapReplace=new LinkmapReplace(authInputBean,LinkmapTable.this,fromDefault,selectLocale);
        }

        public void actionPerformed(ActionEvent e)
        {
             // Perform the Replace processing
            linkmapReplace.execute(parent);
        }
    }

    /** ReloadAction: reset the contents of the table
     * re-load all records in the table */
    class ReloadAction extends AbstractAction
    {
        
        private static final long serialVersionUID = 1L;

        public ReloadAction(String caption)
        {
            super(caption);
        }

        /**
         * Reloads for the company ID taken from the bean at construction. User and locale come
         * from the table's fields.
         */
        public void actionPerformed(ActionEvent e)
        {
            // Load the contents of DB to the table
            loadTableFromDB(companyID);
        }
    }


    /** PrintAction: print the table */
    class PrintAction extends AbstractAction
    {
        
        private static final long serialVersionUID = 1L;

        public PrintAction(String caption)
        {
            super(caption);
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // FIT_WIDTH scales the table down to the page width. The boolean result, which is
                // false when the user cancels, is ignored. A PrinterException is logged and shown
                // to the user in a dialog.
                print(JTable.PrintMode.FIT_WIDTH);
            }
            catch (PrinterException ex)
            {
                LinkmapTable.logger.error("Printer exception", ex);
                JOptionPane.showMessageDialog(parent, "Printer exception: " + ex.getMessage(),
                        LinkmapTable.NAME_PRINTACTION, JOptionPane.ERROR_MESSAGE);
          }
        }
    }

    // Private classes ----------------------------------------------------------------------------
    // Mouse Listener class

    class CustomMouseListener implements MouseListener
    {
        // Listens on the table header and on the table itself:
        //      - a click on the header clears the selection and disables the row actions
        //      - a click on the table selects the clicked cell and enables the row actions
        //      - a double-click on the table triggers the first item of the popup menu
        //      - a popup trigger shows the popup menu

        public void mouseClicked(MouseEvent e){ }
        public void mouseEntered(MouseEvent e){ }
        public void mouseExited (MouseEvent e){ }

        /**
         * The popup is checked on both press and release because platforms differ on which of the
         * two events is the popup trigger.
         */
        public void mousePressed(MouseEvent e)
        {
            this.maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            // If clicked on header:
            //      - clear the selection
            //      - disable row actions

            // If clicked on table:
            //      - select the clicked cell
            //      - enable row actions

            if (e.getSource() instanceof JTableHeader)
            {
                LinkmapTable.logger.debug("Header selected ");

                // A header click reorders rows through the sorter, so a remembered row index would
                // point at another record. The selection is cleared and Edit and Delete are
                // disabled for that reason.
                LinkmapTable.this.clearSelection();
                LinkmapTable.logger.debug("Table row selected: "+LinkmapTable.this.getSelectedRow());
                LinkmapTable.this.setRowActionsEnabled(false);

                // If popup mouse trigger then:
                //      - show the popup menu for the table
                this.maybeShowPopup(e);
                // Returning here means the cast below only ever sees events from the table body.
                return;
            }

            LinkmapTable.logger.debug("Table proper selected ");
            LinkmapTable.this.setRowActionsEnabled(LinkmapTable.this.rowAtPoint(e.getPoint()) >= 0);

            // This listener is attached only to this table and its header, so any non-header
            // source is this LinkmapTable.
            LinkmapTable tbl = (LinkmapTable)e.getSource();
            
            // Move the selection to the clicked cell
            int row = tbl.rowAtPoint(e.getPoint());   
            int col =tbl.columnAtPoint(e.getPoint()); 
            LinkmapTable.logger.debug("Select on click: row " + tbl.getSelectedRow() + "  col " + tbl.getSelectedColumn() );
            LinkmapTable.logger.debug("Point on click: row " + row + "  col " + col);

            // Moving the selection before maybeShowPopup below makes a right-click select the cell
            // under the pointer, so the popup actions work on that row.
            if ((row != tbl.getSelectedRow()) || (col != tbl.getSelectedColumn() ))
            {
              tbl.changeSelection(row, col, false, false);
            } 

            // if clicked twice:
            //      - trigger the first item of the popup menu
            if ((e.getClickCount()==2)&&(!e.isPopupTrigger())&&(LinkmapTable.this.isPopupEnabled))
            {
                // Runs only for a plain double-click while the popup is enabled. An empty popup
                // makes it a no-op.
                int selectedCount=LinkmapTable.this.popup.getComponentCount();

                if  (selectedCount > 0)
                {
                    // we assume the Edit action is the first one
                    JMenuItem theMenuItem = (JMenuItem)LinkmapTable.this.popup.getComponent(0);
                    // doClick fires the item's action as if the user had chosen it. A disabled
                    // item does nothing.
                    theMenuItem.doClick();
                }
            }

            // If the popup mouse trigger then:
            //      - show the popup menu for the table
            this.maybeShowPopup(e);
        }

        // check for a popup trigger - 
        // If so display the popup menu - if not then returns
        private void maybeShowPopup(MouseEvent e)
        {
            // Non-trigger events return at once, so calling this from both handlers shows the
            // popup at most once per gesture.
            if (!e.isPopupTrigger())
                return;

            if ((LinkmapTable.this.popup != null)&&(LinkmapTable.this.isPopupEnabled))
            {
                // The popup is placed relative to the event's component (table or header), offset
                // 10 and 5 pixels from the pointer.
                LinkmapTable.this.popup.show(e.getComponent(), e.getX()+10, e.getY()+5);
            }
        }
    }
}
