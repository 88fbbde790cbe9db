package support;

import java.awt.Insets;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import koala.dynamicjava.gui.resource.MenuFactory;
import koala.dynamicjava.gui.resource.ToolBarFactory;

import org.apache.log4j.Logger;

/**
 * Builds menus, popup menus and toolbars from a ResourceBundle and a
 * CommandMap, and synchronizes menu and toolbar buttons that share
 * the same action.
 */
public class MenuToolBarBuilder {

  private ResourceBundle bundle;
  private CommandMap commands;
  static Logger logger = Logger.getLogger(MenuToolBarBuilder.class);
  private Vector<Vector<AbstractButton>> synchButtonSets = new Vector<Vector<AbstractButton>>();

  /**
   * Encapsulates the ResourceBundle and CommandMap for finding
   * and constructing the menus and toolbar
   */

  public MenuToolBarBuilder(ResourceBundle bundle, CommandMap commands) {
    this.bundle = bundle;
    this.commands = commands;
  }

  /**
   * Builds a menubar with the resource passed.
   * @param menuResource -  resource name in the resource bundle
   */

  public JMenuBar buildMenuBar(String menuResource) {
    // On any failure the error is logged and null is returned, so callers must handle a null bar.
    JMenuBar menu = null;
    try {
      menu = new MenuFactory(bundle, commands)
          .createJMenuBar(menuResource);
    }
    catch (Exception e) {
      logger.error("Problem in building menubar from properties file: ");
      logger.error(e);
    }
    return menu;
  }

/**
 * Very simple wrapper for when a menu can treated as a popup menu
 * in a RichTextComponent or some such similar situation.
 * 
 * @param menuResource -  resource name in the resource bundle
 * @return the popup menu of the built menu
 */

  public JPopupMenu buildPopupMenu(String menuResource) {
    // buildMenu returns null on failure, in which case null is returned, so callers must handle a null popup.
    JMenu menu = buildMenu(menuResource);
    return menu == null ? null : menu.getPopupMenu();
  }
	/**
	 * Builds a menu with the resource passed.
	 * @param menuResource -  resource name in the resource bundle
	 */

	public JMenu buildMenu(String menuResource) {
		JMenu menu = null;
		try {
			menu = new MenuFactory(bundle, commands)
					.createJMenu(menuResource);
		}
		catch (Exception e) {
			logger.error("Problem in building menu from properties file");
			logger.error(e);			
		}
		return menu;
	}
  /**
   * Builds a toolbar with the resource passed.
   * @param toolBarResource -  resource name in the resource bundle
   */
  public JToolBar buildToolBar(String toolBarResource) {

    JToolBar toolBar = null;
    // defaults to none
	String textPosition = null; 
    String outline = null;
	// The insets are read before the try. A present but non-numeric inset value throws
	// NumberFormatException out of this method instead of falling back to the default.
	Insets insets = setButtonInsets(toolBarResource);
    
    try {
		// If the text position is missing it stays null and is passed to the factory as null.
		textPosition = bundle.getString(toolBarResource + ".textposition");
    }
    catch (MissingResourceException mre) {}

	    try {
			toolBar = new ToolBarFactory(
			    bundle, commands, insets, textPosition)
			    .createJToolBar(toolBarResource);
	    }
	    catch (Exception e) {
			logger.error("Problem in building toobar from properties file");
	        logger.error(e);			
	    }
    return toolBar;
  }

  /**
   * Having built the menus and toolbars (like File menu, toolbar save button),
   * then can 'synchronize' the states of the items with the same underlying actions.
   * Every registered set with more than one button gets synchronized.
   */
  public void synchronize() {
    // Every call creates a new ButtonSetSynch for each set, so calling this twice synchronizes the
    // sets twice. Sets with a single button are skipped.
    Enumeration<Vector<AbstractButton>> e = synchButtonSets.elements();
    while(e.hasMoreElements()) {
      Vector<AbstractButton> v = e.nextElement();
      if (v.size() > 1)
        new ButtonSetSynch(v);
    }
  }
  
  /**
   * Register a set of menu-toolbar buttons for synchronization
   * @param v  - the AbstractButton objects to synchronize
   */
  
  public void addSynchButtonSet(Vector<AbstractButton> v) {
    // The Vector is stored by reference with no duplicate check, so buttons added to it later are
    // still seen by synchronize().
    synchButtonSets.addElement(v);
  }

  /**
   * Reads the button insets of a toolbar, falling back to defaults
   * for missing entries.
   * @param toolBarResource -  resource name in the resource bundle
   * @return the button insets
   */
  private Insets setButtonInsets(String toolBarResource) {
    // defaults
    int top = 5;
    int left = 10;
    int bottom = 5;
    int right = 10;
    try {
	top = Integer.valueOf(bundle.getString(toolBarResource + ".insetstop")).intValue();
    }catch (MissingResourceException mre) {}
    try {
	left = Integer.valueOf(bundle.getString(toolBarResource + ".insetsleft")).intValue();
    }catch (MissingResourceException mre) {}
    try {
	bottom = Integer.valueOf(bundle.getString(toolBarResource + ".insetsbottom")).intValue();
    }catch (MissingResourceException mre) {}
    try {
	right = Integer.valueOf(bundle.getString(toolBarResource + ".insetsright")).intValue();
    }catch (MissingResourceException mre) {}
    return new Insets(top, left, bottom, right);
  }



}
